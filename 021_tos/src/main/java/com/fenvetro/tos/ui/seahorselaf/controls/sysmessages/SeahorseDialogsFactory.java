/*
 * Builds the option panes and undecorated, see-through dialogs used to show messages, and chooses
 * modal or not modal from the message type: error and question messages are modal, all others are
 * not. createOptionPane picks the color and size scheme getters for the pane. createDialog finds
 * the owning window, may force modality through the owner frame's root pane client property, and
 * builds a plain or an animated dialog. initDialog wraps the pane with a close button and borders
 * and wires listeners that repack the dialog, hide it when the pane gets a value, auto-hide not
 * modal dialogs and clean up on close. setLocationRelativeTo then lines the dialog's top up with
 * the lowest showing top edge among the target component and its ancestors.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.sysmessages;

import com.fenvetro.tos.gui.widgets.DefaultDialogsFactory;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomOptionPane;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseShadowBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ModalOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.OptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseDialogsUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.jetbrains.annotations.Nullable;

/**
 * Default dialogs factory for Seahorse look and feel.
 * Error and question messages are shown in modal dialogs, other messages in not modal dialogs that hide
 * automatically. Setting the {@link #MODAL_ANYWAY_PROPERTY} client property of a frame's root pane to
 * {@code true} makes every dialog owned by that frame modal.
 */
public class SeahorseDialogsFactory extends DefaultDialogsFactory {
    /**
     * Each getter reads one value from the current look and feel through its lambda; the MODAL_
     * getters read the modal option dialog schemes and the NOT_MODAL_ getters the not modal ones,
     * so both dialog kinds can be styled apart.
     */
    private static final ResourceGetter<ModalOptionDialogColorScheme> MODAL_DIALOG_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getColorScheme().getModalOptionDialogColorScheme()
    );
    private static final ResourceGetter<Color> MODAL_DIALOG_BORDER_COLOR_GETTER = new SingleResourceGetter<>(
        laf -> {
            ModalOptionDialogColorScheme modalOptionDialogColorScheme = laf.getColorScheme().getModalOptionDialogColorScheme();
            return modalOptionDialogColorScheme.getBorderColor();
        }
    );
    private static final ResourceGetter<ShadowBorderColorScheme> MODAL_DIALOG_SHADOW_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> {
            ModalOptionDialogColorScheme modalOptionDialogColorScheme = laf.getColorScheme().getModalOptionDialogColorScheme();
            return modalOptionDialogColorScheme.getShadowColorScheme();
        }
    );
    private static final ResourceGetter<ComponentColorScheme> MODAL_DIALOG_DISABLED_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
            laf -> laf.getColorScheme().getModalOptionDialogColorScheme().getDisabledComponentScheme()
    );

    private static final ResourceGetter<OptionDialogColorScheme> NOT_MODAL_DIALOG_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getColorScheme().getNotModalOptionDialogColorScheme()
    );
    private static final ResourceGetter<Color> NOT_MODAL_DIALOG_BORDER_COLOR_GETTER = new SingleResourceGetter<>(
        laf -> {
            OptionDialogColorScheme optionDialogColorScheme = laf.getColorScheme()
                .getNotModalOptionDialogColorScheme();
            return optionDialogColorScheme.getBorderColor();
        }
    );
    private static final ResourceGetter<ShadowBorderColorScheme> NOT_MODAL_DIALOG_SHADOW_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> {
            OptionDialogColorScheme optionDialogColorScheme = laf.getColorScheme()
                .getNotModalOptionDialogColorScheme();
            return optionDialogColorScheme.getShadowColorScheme();
        }
    );
    /**
     * Size getters follow the same split as the color getters: option pane size, border thickness
     * and shadow size each come from the modal or the not modal dialog size scheme.
     */
    private static final ResourceGetter<OptionPaneSizeScheme> NOT_MODAL_OPTION_PANE_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getControlsSizeScheme().getNotModalOptionDialogSizeScheme().getOptionPaneSizeScheme()
    );
    private static final ResourceGetter<Float> NOT_MODAL_DIALOG_BORDER_THICKNESS_GETTER = new SingleResourceGetter<>(
        laf -> laf.getControlsSizeScheme().getNotModalOptionDialogSizeScheme().getBorderThickness()
    );
    private static final ResourceGetter<ShadowBorderSizeScheme> NOT_MODAL_DIALOG_SHADOW_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getControlsSizeScheme().getNotModalOptionDialogSizeScheme().getShadowSizeScheme()
    );
    private static final ResourceGetter<OptionPaneSizeScheme> MODAL_OPTION_PANE_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getControlsSizeScheme().getModalOptionDialogSizeScheme().getOptionPaneSizeScheme()
    );

    private static final ResourceGetter<Float> MODAL_DIALOG_BORDER_THICKNESS_GETTER = new SingleResourceGetter<>(
        laf -> laf.getControlsSizeScheme().getModalOptionDialogSizeScheme().getBorderThickness()
    );
    private static final ResourceGetter<ShadowBorderSizeScheme> MODAL_DIALOG_SHADOW_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getControlsSizeScheme().getModalOptionDialogSizeScheme().getShadowSizeScheme()
    );

    /**
     * AUTOHIDE_DELAY is the milliseconds a not modal dialog stays open. The other two go to
     * AnimatedDialog: hiddenPercent starts at 100 and drops 15 per tick, so the ticks give 85, 70,
     * 55, 40, 25, 10 and then 0 after clamping, and with no initial delay the slide-in ends about
     * 6 * 38 = 228 ms after showing.
     */
    private static final int AUTOHIDE_DELAY = 4000;
    private static final int ANIMATION_DELAY = 38;
    private static final int SHIFT_PERCENT = 15;

    /**
     * Not modal panes get this in place of the caller's options, and a null initial value, so the
     * caller's options are dropped for them.
     */
    public static final Object[] EMPTY_OPTIONS = new Object[0];
    /**
     * Read as a Boolean from a JFrame owner's root pane; absent or false leaves modality to the
     * message type, and any non-Boolean value would fail the cast in createDialog.
     */
    public static final String MODAL_ANYWAY_PROPERTY = "dialog.modal";

    /**
     * The same isModal test as createDialog decides the branch, so a pane and its dialog get
     * matching schemes unless the owner frame forces modality.
     */
    public JOptionPane createOptionPane(Object message, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
        CustomOptionPane pane;
        if (isModal(messageType)) {
            pane = new CustomOptionPane(message, messageType, optionType, icon, options, initialValue);
            pane.setColorSchemeGetter(MODAL_DIALOG_COLOR_SCHEME_GETTER);
            pane.setSizeSchemeGetter(MODAL_OPTION_PANE_SIZE_SCHEME_GETTER);
        } else {
            pane = new CustomOptionPane(message, messageType, optionType, icon, EMPTY_OPTIONS, null);
            pane.setColorSchemeGetter(NOT_MODAL_DIALOG_COLOR_SCHEME_GETTER);
            pane.setSizeSchemeGetter(NOT_MODAL_OPTION_PANE_SIZE_SCHEME_GETTER);
        }
        return pane;
    }

    /**
     * A null parent yields the shared owner frame. Otherwise the parent's window, or its window
     * ancestor, is replaced by its blocker, then that blocker's blocker and so on, so the dialog
     * is owned by the last window in the blocker chain rather than by one that is itself blocked.
     */
    private static Window findWindowOwner(@Nullable Component parentComponent) {
        if (parentComponent == null) {
            return Dialogs.getSharedOwnerFrame();
        }
        Window window = parentComponent instanceof Window ?
            (Window) parentComponent :
            SwingUtilities.getWindowAncestor(parentComponent);
        Window blocker = SeahorseDialogsUtil.getWindowBlocker(window);
        while (blocker != null) {
            window = blocker;
            blocker = SeahorseDialogsUtil.getWindowBlocker(window);
        }
        return window;
    }

    public JDialog createDialog(final JOptionPane pane, Component parentComponent, String title, boolean notAnimated) {
            Window window = findWindowOwner(parentComponent);
            // Starting modality comes from the pane's message type, the same rule createOptionPane
            // used.
            boolean modal = isModal(pane.getMessageType());

            // Only JFrame owners are checked for the property; a dialog owner never forces
            // modality.
            if (window instanceof JFrame) {
                JRootPane rootPane = ((RootPaneContainer) window).getRootPane();
                Boolean modalAnyWay = false;
                if (rootPane != null) {
                    modalAnyWay = (Boolean)rootPane.getClientProperty(MODAL_ANYWAY_PROPERTY);
                }
                // When forced, customize switches the pane to the modal color and size schemes so
                // it matches the modal dialog built below.
                if (modalAnyWay != null && modalAnyWay) {
                    modal = true;
                    customize(pane);
                }
            }

            // DEFAULT_MODALITY_TYPE is APPLICATION_MODAL, so a modal dialog blocks every window of
            // the application.
            Dialog.ModalityType modalityType = modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS;

            JDialog dialog;
            // A plain JDialog appears at once; AnimatedDialog slides its content in and out with
            // the timing constants above.
            if (notAnimated) {
                dialog = new JDialog(window, title, modalityType);
            } else {
                dialog = new AnimatedDialog(window, title, modalityType, SHIFT_PERCENT, ANIMATION_DELAY);
            }

            // With no decorations, a non-opaque window and a fully transparent root pane, only the
            // bordered content is painted and the area around it, including the shadow, shows what
            // is behind the dialog.
            dialog.setUndecorated(true);
            AwrySwingUtil.setWindowOpaque(dialog, false);
            dialog.getRootPane().setBackground(new Color(0, 0, 0, 0));

            // isModal is true here just when modalityType is not MODELESS, so this follows the
            // modal flag computed above.
            if (dialog.isModal()) {
                initDialog(dialog, pane,
                    MODAL_DIALOG_COLOR_SCHEME_GETTER,
                    MODAL_DIALOG_BORDER_COLOR_GETTER,
                    MODAL_DIALOG_BORDER_THICKNESS_GETTER,
                    MODAL_DIALOG_SHADOW_COLOR_SCHEME_GETTER,
                    MODAL_DIALOG_SHADOW_SIZE_SCHEME_GETTER
                );
            } else {
                initDialog(dialog, pane,
                    NOT_MODAL_DIALOG_COLOR_SCHEME_GETTER,
                    NOT_MODAL_DIALOG_BORDER_COLOR_GETTER,
                    NOT_MODAL_DIALOG_BORDER_THICKNESS_GETTER,
                    NOT_MODAL_DIALOG_SHADOW_COLOR_SCHEME_GETTER,
                    NOT_MODAL_DIALOG_SHADOW_SIZE_SCHEME_GETTER
                );
            }
            // This calls JDialog's own positioning, not this factory's override below.
            dialog.setLocationRelativeTo(parentComponent);
            return dialog;
    }

    /**
     * Panes that are not CustomOptionPane are left with their current look.
     */
    private static void customize(JOptionPane pane) {
        if (pane instanceof CustomOptionPane) {
            CustomOptionPane customOptionPane = (CustomOptionPane) pane;
            customOptionPane.setColorSchemeGetter(MODAL_DIALOG_COLOR_SCHEME_GETTER);
            customOptionPane.setSizeSchemeGetter(MODAL_OPTION_PANE_SIZE_SCHEME_GETTER);
        }
    }

    /**
     * INFORMATION_MESSAGE, WARNING_MESSAGE, PLAIN_MESSAGE and any other value give a not modal
     * dialog.
     */
    private static boolean isModal(int messageType) {
        return messageType == JOptionPane.ERROR_MESSAGE || messageType == JOptionPane.QUESTION_MESSAGE;
    }

    @Override
    public void setLocationRelativeTo(Window window, Component c) {
        // The superclass result stands when c is null or not showing; the showing check is also
        // needed because getLocationOnScreen throws for a component that is not showing.
        super.setLocationRelativeTo(window, c);

        if (c != null && c.isShowing()) {
            // Only the vertical position changes; the x chosen by the superclass is kept.
            window.setLocation(window.getLocation().x, extractY(c));
        }
    }

    /**
     * Takes the max among showing parents to get the closest top border to c.
     */
    private static int extractY(Component c) {
        // Example: c is at screen y 300 and at y 40 inside its parent, giving 260; if the parent's
        // screen y is 260 and the window's is 100, the max stays 260 and the dialog's top lines up
        // there.
        int y = c.getLocationOnScreen().y;
        // A window's getY is already a screen coordinate rather than an offset in a parent, so it
        // is not subtracted.
        if (!(c instanceof Window)) {
            y -= c.getY();
        }
        Component parent = c.getParent();
        // The walk stops at the first parent that is not showing, because getLocationOnScreen
        // would throw for it.
        while (parent != null && parent.isShowing()) {
            y = Math.max(y, parent.getLocationOnScreen().y);
            parent = parent.getParent();
        }
        return y;
    }

    /**
     * Called once per dialog after it is undecorated. The listeners are added before the pane so
     * that the pane's nested containers get the repacking listener as soon as the pane is added.
     */
    protected void initDialog(final JDialog dialog, final JOptionPane pane,
        ResourceGetter<? extends OptionDialogColorScheme> colorSchemeGetter,
        ResourceGetter<Color> borderColorGetter,
        ResourceGetter<Float> borderThicknessGetter,
        ResourceGetter<ShadowBorderColorScheme> shadowColorSchemeGetter,
        ResourceGetter<ShadowBorderSizeScheme> shadowBorderSizeSchemeGetter
    ) {
        final Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());

        // Any size change of the content pane repacks the dialog so the window keeps fitting its
        // content.
        contentPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void 	componentResized(ComponentEvent e) {
                dialog.pack();
            }
        });
        // This listener spreads itself to nested containers so that components added or removed
        // deep inside the pane also repack the dialog.
        contentPane.addContainerListener(new ContainerListener() {
            @Override
            public void componentAdded(ContainerEvent e) {
                Component child = e.getChild();
                // For an added container it registers on the containers below it, not on the added
                // container itself.
                if (child instanceof Container && !containsListener((Container) child)) {
                    addListenerToChildren((Container) child);
                }
                // pack makes a window displayable, so it is skipped while the dialog is still
                // being built; the explicit pack further down sizes it then.
                if (dialog.isDisplayable()) {
                    dialog.pack();
                }
            }
            // Comparison is against this same listener instance, which keeps it from being added
            // twice to one container.
            private boolean containsListener(Container container) {
                for(ContainerListener listener: container.getContainerListeners()) {
                    if (listener.equals(this)) return true;
                }
                return false;
            }

            // Recurses once per nesting level; a container that already has the listener is
            // skipped together with its subtree.
            private void addListenerToChildren (Container container) {
                for (Component component: container.getComponents()) {
                    if (component instanceof Container && !containsListener((Container) component)) {
                        ((Container)component).addContainerListener(this);
                        addListenerToChildren((Container) component);
                    }
                }
            }

            @Override
            public void componentRemoved(ContainerEvent e) {
                if (dialog.isDisplayable()) {
                    dialog.pack();
                }
            }
        });
        contentPane.add(pane, BorderLayout.CENTER);

        // Closing only hides the dialog; it is not focusable so the pane keeps keyboard focus.
        IconButton closeButton = new IconButton(IconFontCharacter.BIG_CLOSE);
        closeButton.addActionListener(e -> dialog.setVisible(false));
        closeButton.setFocusable(false);

        // The wrapper puts the button at the top of a column on the right, painted with the
        // dialog's color scheme.
        CustomPanel buttonWrapper = new CustomPanel(new BorderLayout());
        buttonWrapper.add(closeButton, BorderLayout.NORTH);
        buttonWrapper.setColorSchemeGetter(colorSchemeGetter);
        contentPane.add(buttonWrapper, BorderLayout.EAST);

        // The top inset is zeroed, so no room is kept for a line along the top edge.
        Border lineBorder = new SeahorseLineBorder(borderThicknessGetter, borderColorGetter) {
            @Override
            public Insets getBorderInsets(Component c, Insets insets) {
                insets = super.getBorderInsets(c, insets);
                insets.top = 0;
                return insets;
            }
        };
        // The shadow and line borders are only set when the content pane is a JComponent;
        // otherwise it stays without a border.
        if (contentPane instanceof JComponent) {
            Border shadowBorder = new SeahorseShadowBorder(shadowBorderSizeSchemeGetter, shadowColorSchemeGetter) {
                @Override
                public Insets getBorderInsets(Component c, Insets insets) {
                    insets = super.getBorderInsets(c, insets);
                    // no shadow space is reserved at the top border
                    insets.top = 0;
                    return insets;
                }
            };

            ((JComponent) contentPane).setBorder(new SeahorseCompoundBorder(shadowBorder, lineBorder));
        }

        // Packing after the borders are set makes the size include their insets.
        dialog.setResizable(false);
        dialog.pack();

        // The same listener is registered on the pane and handed to the window adapter, which
        // removes it when the dialog is closed.
        PropertyChangeListener listener = createPropertyListener(dialog, pane);

        WindowAdapter adapter = createWindowAdapter(dialog, pane, listener);
        dialog.addWindowListener(adapter);
        dialog.addWindowFocusListener(adapter);
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void 	componentShown(ComponentEvent ce) {
                /*
                 * Reset the value to JOptionPane.UNINITIALIZED_VALUE now. This
                 * way we don't prematurely get the old value, then later get
                 * the real value.
                 */
                pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            }
        });
        // Registered last, after the dialog is fully built and sized.
        pane.addPropertyChangeListener(listener);
    }

    /**
     * Modal dialogs get the subclass that also dims their content while inactive; both kinds share
     * the focus, auto-hide and cleanup logic.
     */
    protected WindowAdapter createWindowAdapter(JDialog dialog, JOptionPane pane, PropertyChangeListener listener) {
        if(dialog.isModal()) {
            return new ModalOptionDialogListener(dialog, pane, listener, MODAL_DIALOG_DISABLED_COLOR_SCHEME_GETTER);
        } else {
            return new NotModalOptionDialogListener(dialog, pane, listener);
        }
    }

    /**
     * Only a real value on the shown dialog's own pane hides it; null, which windowClosing sets,
     * and UNINITIALIZED_VALUE, set when the dialog appears, are ignored, so those resets never
     * close it.
     */
    protected PropertyChangeListener createPropertyListener(JDialog dialog, JOptionPane pane) {
        return e -> {
            if (dialog.isVisible()
                    && e.getSource() == pane
                    && JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())
                    && e.getNewValue() != null
                    && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                dialog.setVisible(false);
            }
        };
    }

    /**
     * Listen to the window.
     * <ul>
     *     <li>selects the initial value on first focus
     *     <li>hides not modal dialogs after a delay
     *     <li>cleans up when the dialog is closed
     * </ul>
     */
    private static class NotModalOptionDialogListener extends WindowAdapter {

        protected final JDialog dialog;
        protected final JOptionPane pane;

        private final PropertyChangeListener listener;
        /**
         * Makes selectInitialValue run only on the first focus gain of this listener's dialog.
         */
        private boolean gotFocus;

        // timer is created only for not modal dialogs
        private Timer timer;

        private NotModalOptionDialogListener(JDialog dialog, JOptionPane pane, PropertyChangeListener listener) {
            this.dialog = dialog;
            this.pane = pane;
            this.listener = listener;
        }

        /**
         * Only not modal dialogs start the auto-hide timer; modal ones stay open until a value is
         * chosen or they are closed.
         */
        @Override
        public void windowOpened(WindowEvent we) {
            if (! dialog.isModal()) {
                // A Swing Timer repeats by default, so the action stops and clears it before
                // hiding the dialog, and it fires only once.
                timer = new Timer(AUTOHIDE_DELAY, ae -> {
                    timer.stop();
                    timer = null;
                    dialog.setVisible(false);
                });
                timer.start();
            }
        }

        @Override
        public void windowClosing(WindowEvent we) {
            // Clearing the value leaves the caller with null when the window is closed without a
            // choice.
            pane.setValue(null);

            // Stopping the pending timer keeps a later auto-hide from acting on a closing dialog.
            if (timer != null) {
                timer.stop();
                timer = null;
            }
        }

        @Override
        public void windowClosed(WindowEvent we) {
            // windowClosed runs only after the dialog is disposed, not on setVisible(false); it
            // detaches the property listener and empties the content pane.
            pane.removePropertyChangeListener(listener);
            dialog.getContentPane().removeAll();
        }

        @Override
        public void windowGainedFocus(WindowEvent we) {
            if (!gotFocus) {
                pane.selectInitialValue();
                gotFocus = true;
            }
        }

    }


    /**
     * Adds a covering panel on top of the modal dialog's layered pane, shown while the dialog is
     * inactive and hidden while it is active.
     */
    private static class ModalOptionDialogListener extends NotModalOptionDialogListener {

        /**
         * This panel covers the dialog content while the dialog is inactive.
         */
        private final JPanel disablingPanel;
        private final ResourceGetter<ComponentColorScheme> disabledComponentColorSchemeGetter;

        public ModalOptionDialogListener(JDialog dialog, JOptionPane pane, PropertyChangeListener listener,
            ResourceGetter<ComponentColorScheme> disabledComponentColorSchemeGetter) {
            super(dialog, pane, listener);
            this.disabledComponentColorSchemeGetter = disabledComponentColorSchemeGetter;
            // The panel is added when the listener is built, so it exists before the dialog is
            // first shown or deactivated.
            dialog.getLayeredPane().add(disablingPanel = createDisablingPanel());
        }

        @Override
        public void windowActivated(WindowEvent e) {
            super.windowActivated(e);
            disablingPanel.setVisible(false);
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
            super.windowDeactivated(e);
            // moveToFront keeps the panel above the content pane inside its layer of the layered
            // pane.
            disablingPanel.setVisible(true);
            dialog.getLayeredPane().moveToFront(disablingPanel);
        }

        /**
         * Creates the disabling panel, which follows the background bounds of the content pane.
         */
        private CustomPanel createDisablingPanel() {
            // The panel is painted with the disabled component color scheme of the modal dialog.
            CustomPanel panel = new CustomPanel(disabledComponentColorSchemeGetter);

            final Container contentPane = dialog.getContentPane();
            // Its bounds follow the content pane's background bounds, updated on each resize or
            // move, so until the first such event it keeps its initial bounds.
            contentPane.addComponentListener(new ComponentAdapter() {
                @Override
                public void 	componentResized(ComponentEvent e) {
                    updateBounds();
                }
                @Override
                public void componentMoved(ComponentEvent e) {
                    updateBounds();
                }
                private void updateBounds() {
                    // For a JComponent content pane the background bounds from SeahorseDrawing are
                    // used; otherwise the whole content pane bounds.
                    Rectangle bounds = (contentPane instanceof JComponent)
                        ? SeahorseDrawing.getBackgroundBounds((JComponent) contentPane)
                        : contentPane.getBounds();
                    panel.setBounds(bounds);
                }
            });
            return panel;
        }
    }
}
