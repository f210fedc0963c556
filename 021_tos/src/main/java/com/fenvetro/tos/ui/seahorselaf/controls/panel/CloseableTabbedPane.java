package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.AlwaysFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.SeahorseFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.tabs.SeahorseTabbedPaneDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TabbedPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TabbedPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.IconButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.ShowingOnlyAWTEventListeners;
import com.fenvetro.tos.ui.seahorselaf.util.SingleFocusListener;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * {@code CloseableTabbedPane} similar to {@link CustomTabbedPane} with ability to close tabs.
 *
 * <p>Each tab added as closeable uses a {@link CloseableTabComponent} as its tab component, which provides
 * button to close associated tab. Supports 3 states of tab in which any state is represented by corresponding
 * component from {@code SeahorseButtonColorScheme}: normal, hover and selected. Note that only active tab on focused
 * pane renders focus border.
 */
public class CloseableTabbedPane extends CustomTabbedPane {

    /**
     * Adds a new {@code CloseableTab} which is always available for closing with specified title and associated
     * content.
     * @param title the title of the tab
     * @param component the component associated with the tab
     * @see #addCloseableTab(String, Component, Supplier)
     * @see #addCloseableTab(String, Component, Supplier, Runnable)
     */
    public void addCloseableTab(String title, Component component) {
        // The confirmation always returns true, so the close button removes the tab without
        // asking.
        addCloseableTab(title, component, () -> true);
    }

    /**
     * Adds a new {@code CloseableTab} which is available for closing if supplier holds truth at the moment of the
     * closing with specified title and associated content.
     * @param title the title of the tab
     * @param component the component associated with the tab
     * @param confirmation a supplier to ask for user agreement
     * @see #addCloseableTab(String, Component)
     * @see #addCloseableTab(String, Component, Supplier, Runnable)
     */
    public void addCloseableTab(String title, Component component, Supplier<Boolean> confirmation) {
        // The close listener does nothing, so closing only removes the tab and detaches its
        // listeners.
        addCloseableTab(title, component, confirmation, () -> {});
    }

    /**
     * Adds a new {@code CloseableTab} which is available for closing if supplier holds truth at the moment of the
     * closing with specified title and associated content.
     * <p>Runnable should be used as reaction to the event of the removal of tab.
     * <p>If the closed tab was selected, the selection model's change listeners are notified after removal
     * (the model is expected to be a {@link javax.swing.DefaultSingleSelectionModel}).
     * @param title the title of the tab
     * @param component the component associated with the tab
     * @param confirmation a supplier to ask for user agreement
     * @param closeListener a runnable which will be called after removal of the tab
     * @see #addCloseableTab(String, Component)
     * @see #addCloseableTab(String, Component, Supplier)
     */
    public void addCloseableTab(String title, Component component, Supplier<Boolean> confirmation,
            Runnable closeListener) {
        // addTab appends, so the new tab is always at getTabCount() - 1. Inserting elsewhere would
        // put the close component on the wrong tab.
        addTab(title, component);
        CloseableTabComponent tabComponent = new CloseableTabComponent(title, this, confirmation, closeListener);
        setTabComponentAt(getTabCount() - 1, tabComponent);
        tabComponent.updateSelected();
        tabComponent.updateFocus();
    }

    /**
     * The tab component draws its own button, so pane changes must be mirrored onto it. The pane
     * is updated first, then the closeable component.
     */
    @Override
    public void setIconAt(int index, Icon icon) {
        super.setIconAt(index, icon);
        ifCloseableAt(index, tabComponent -> tabComponent.setIcon(icon));
    }

    @Override
    public void setTitleAt(int index, String title) {
        super.setTitleAt(index, title);
        ifCloseableAt(index, tabComponent -> tabComponent.setTitle(title));
    }

    @Override
    public void setEnabledAt(int index, boolean enabled) {
        super.setEnabledAt(index, enabled);
        ifCloseableAt(index, tabComponent -> tabComponent.setTabEnabled(enabled));
    }

    /**
     * getTabComponentAt returns null for tabs without a custom component. instanceof is false for
     * null, so only tabs added through addCloseableTab reach the consumer.
     */
    private void ifCloseableAt(int index, Consumer<CloseableTabComponent> consumer) {
        Component tabComponent = getTabComponentAt(index);
        if (tabComponent instanceof CloseableTabComponent) {
            consumer.accept((CloseableTabComponent) tabComponent);
        }
    }

    /**
     * Tab component for {@code CloseableTabbedPane}. Normally component behaves as a toggle button with additional
     * button inside to close the tab. Uses the header height of the parent pane's size scheme.
     * <p>Has 3 states of tab: normal, hover and selected.
     * Listeners attached to the parent pane are detached when the tab is closed through its close button.
     */
    private static class CloseableTabComponent extends CustomPanel implements LAFAware {

        private final CustomTabbedPane pane;

        private final Supplier<Boolean> confirmation;
        private final Runnable closeListener;

        private final FocusListener paneFocusListener;
        private final ChangeListener paneSelectionListener;

        /**
         * This button is never added to the panel. It is only painted as the background and holds
         * the rollover and selected state.
         */
        private final CustomToggleButton backgroundButton;
        private final JComponent closeButton;

        /**
         * Both fields are set in lookAndFeelUpdated, because they depend on the font size.
         */
        private Border focusBorder;
        private int rightInset;

        public CloseableTabComponent(String title, CustomTabbedPane pane, Supplier<Boolean> confirmation,
                Runnable closeListener) {

            this.pane = pane;
            this.confirmation = confirmation;
            this.closeListener = closeListener;

            // The height comes from the pane's header size scheme, and the width is left null.
            setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf -> new LayoutSizeSchemeImpl(
                    null, (float)resolvePaneSizeScheme(laf).getHeaderSizeScheme().getHeight())));

            backgroundButton = createBackgroundButton(title);
            // The detached button cannot repaint itself, so any change in its model repaints this
            // panel.
            backgroundButton.getModel().addChangeListener(e -> repaint());

            closeButton = createCloseButton();
            add(closeButton);

            // Both listeners are kept in fields so cleanup can remove the same instances from the
            // pane.
            pane.getModel().addChangeListener(paneSelectionListener = e -> { updateSelected(); updateFocus(); });
            pane.addFocusListener(paneFocusListener = new SingleFocusListener(e -> updateFocus()));

            // rollover state is tracked through global mouse motion events
            ShowingOnlyAWTEventListeners.getInstance().addListener(this, e -> updateRollover(),
                    AWTEvent.MOUSE_MOTION_EVENT_MASK);

            // Syncs selected, focus and rollover state once, before any event arrives.
            updateSelected();
            updateFocus();
            updateRollover();
        }

        private CustomToggleButton createBackgroundButton(String text) {
            CustomToggleButton button = new CustomToggleButton(text);
            button.setColorSchemeGetter(new SingleResourceGetter<>(laf ->
                    resolvePaneColorScheme(laf).getButtonColorScheme()));
            button.setSizeSchemeGetter(new SingleResourceGetter<>(laf -> new ButtonSizeSchemeImpl(
                    resolvePaneSizeScheme(laf).getButtonSizeScheme()) {
                // Only the right gap is overridden. Every other size comes from the pane's button
                // size scheme.
                @Override
                public float getButtonRightGap() {
                    return 0.4f;
                }
            }));
            button.setFontSettings(resolvePaneFontSettings());
            // The pane, not the tab, owns keyboard focus. The focus border is drawn by this panel
            // in updateFocus.
            button.setFocusable(false);
            button.setHorizontalAlignment(LEFT);
            return button;
        }

        private JComponent createCloseButton() {
            CustomButton button = new IconButton(IconFontCharacter.CLOSE);
            button.setFocusable(false);
            button.addActionListener(e -> close());
            button.setSizeSchemeGetter(new SingleResourceGetter<>(laf -> new IconButtonSizeSchemeImpl() {
                @Override
                public Float getButtonHeight() {
                    return null;
                }
            }));
            return button;
        }

        private void updateFocus() {
            // The border shows only while the pane owns focus and this tab is the selected one.
            boolean focused = pane.isFocusOwner() && pane.getSelectedIndex() == pane.indexOfTabComponent(this);
            setBorder(focused ? focusBorder : null);
        }

        private void updateRollover() {
            // A null mouse position counts as no rollover.
            boolean rollover = Optional.ofNullable(GlobalMouseTracker.getMousePosition(this))
                    .map(this::contains)
                    .orElse(false);
            backgroundButton.getModel().setRollover(rollover);
        }

        private void updateSelected() {
            // Selection follows the pane's selection model, not the toggle button's own clicks.
            backgroundButton.getModel().setSelected(pane.getSelectedIndex() == pane.indexOfTabComponent(this));
        }

        private TabbedPaneColorScheme resolvePaneColorScheme(SeahorseLookAndFeel laf) {
            // Falls back to the tabbed pane defaults when the pane has no getter of its own. The
            // size and font resolvers below do the same.
            return LAFUtil.resolve(laf, (pane.getColorSchemeGetter() != null)
                    ? pane.getColorSchemeGetter()
                    : SeahorseTabbedPaneDefaults.TABBED_PANE_COLOR_SCHEME_GETTER);
        }

        private TabbedPaneSizeScheme resolvePaneSizeScheme(SeahorseLookAndFeel laf) {
            return LAFUtil.resolve(laf, (pane.getSizeSchemeGetter() != null)
                    ? pane.getSizeSchemeGetter()
                    : SeahorseTabbedPaneDefaults.TABBED_PANE_SIZE_SCHEME_GETTER);
        }

        private FontSettings resolvePaneFontSettings() {
            return (pane.getFontSettings() != null)
                    ? pane.getFontSettings()
                    : SeahorseTabbedPaneDefaults.DEFAULT_TABBED_PANE_FONT_SETTINGS;
        }

        @Override
        public void doLayout() {
            super.doLayout();

            // The close button sits at the right edge, minus rightInset, and is centred
            // vertically. For example, width 120, rightInset 5 and button width 16 give x = 99.
            backgroundButton.setSize(getSize());
            closeButton.setBounds(getWidth() - rightInset - closeButton.getWidth(),
                    (getHeight() - closeButton.getHeight()) / 2,
                    closeButton.getWidth(),
                    closeButton.getHeight());
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Only the background button is painted here. Children such as the close button are
            // painted after it, so they appear on top.
            backgroundButton.paint(g);
        }

        /*
        We use super method for height to use the height of parent component.
         */
        @Override
        public Dimension getPreferredSize() {
            // The width is the text button plus the close button plus the right inset. The height
            // comes from the layout size scheme.
            return new Dimension(backgroundButton.getPreferredSize().width +
                    closeButton.getPreferredSize().width + rightInset, super.getPreferredSize().height);
        }

        @Override
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            focusBorder = createFocusBorder(laf);
            // The 0.4 font-relative inset is converted to pixels, so it scales with the font size.
            rightInset = laf.getFontSizeResolver().convertFontSizeToPixels(0.4f);

            // the background button is not part of the component tree, so it is updated explicitly
            LAFUtil.updateComponentTreeUI(backgroundButton);

            repaint();
        }

        private Border createFocusBorder(SeahorseLookAndFeel laf) {
            FocusColorScheme focusColorScheme = resolvePaneColorScheme(laf)
                    .getButtonColorScheme().getButtonFocusColorScheme();
            return new SeahorseFocusBorder(laf.getFontSizeResolver(), focusColorScheme,
                    AlwaysFocusProvider.INSTANCE, null, true, Rounding.NONE);
        }

        private void close() {
            // Nothing happens when the confirmation returns false.
            if (confirmation.get()) {
                // The index must be read before removal, because afterwards indexOfTabComponent no
                // longer finds this component.
                int closedTabIndex = pane.indexOfTabComponent(this);
                boolean isActiveTabClosed = pane.getSelectedIndex() == closedTabIndex;
                // this triggers change of selected tab to next or previous if closed tab was selected
                pane.removeTabAt(closedTabIndex);
                // Pane listeners are removed before closeListener runs, so a removed tab no longer
                // reacts to selection or focus changes.
                cleanup();
                closeListener.run();
                // if we delete active tab, then no change event will be triggered. Let's update it here
                if (isActiveTabClosed) Arrays.stream(((DefaultSingleSelectionModel)pane.getModel()).getChangeListeners())
                        .forEach(l -> l.stateChanged(new ChangeEvent(this)));
            }
        }

        private void cleanup() {
            pane.getModel().removeChangeListener(paneSelectionListener);
            pane.removeFocusListener(paneFocusListener);
        }

        public void setIcon(Icon icon) {
            backgroundButton.setIcon(icon);
        }

        public void setTitle(String title) {
            backgroundButton.setText(title);
        }

        /**
         * Disabling a tab also disables its close button, so a disabled tab cannot be closed.
         */
        public void setTabEnabled(boolean enabled) {
            backgroundButton.setEnabled(enabled);
            closeButton.setEnabled(enabled);
        }
    }
}
