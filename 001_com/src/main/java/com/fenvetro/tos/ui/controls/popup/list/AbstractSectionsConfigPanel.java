/*
 * Builds a popup menu with a fixed section and a draggable section split by a separator, and
 * requests its closing by setting the context's customization mode key to false. Subclasses fill
 * the sections in addMenuItems, which initLayout calls after clearing the panel and creating a new
 * separator. While visible, the panel receives every mouse and focus event from the toolkit and
 * listens to its frame's focus. A press outside it, lost window focus or focus moving elsewhere
 * triggers the hide request, and a release ends any drag tracked by the mouse listener. Becoming
 * hidden removes these listeners and ends dragging.
 */
package com.fenvetro.tos.ui.controls.popup.list;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.DropdownBorderPopupPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.TriangleOrientation;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * This panel represents a drop-down menu containing a list of items from two sections: fixed (permanently visible) items
 * and flexible items that can be reordered or removed by the user.
 *
 */
@NonNls
public abstract class AbstractSectionsConfigPanel<T> extends DropdownBorderPopupPanel implements AWTEventListener {
    /**
     * Title border insets in font-size units, passed to SeahorseEmptyBorder in createTitle: the
     * vertical value for top and bottom, the horizontal one for left and right.
     */
    public static final float FS_VERTICAL_INSETS = 0.8f;
    public static final float FS_HORIZONTAL_INSETS = 0.7f;

    /**
     * Minimum separator width in unscaled pixels, scaled only once, when SEPARATOR_CONSTRAINT is
     * built at class initialization.
     */
    private static final int PX_MINIMUM_SIZE = 160;

    /**
     * MigLayout constraint: rows stretch horizontally and keep exactly their preferred height.
     */
    protected static final String ITEM_LAYOUT_CONSTRAINT = "growx, h pref!";
    /**
     * Static, so the scaled width is fixed at class load; if getScaledSize returned 240, this
     * holds "growx, wmin 240, h pref!, ".
     */
    protected static final String SEPARATOR_CONSTRAINT = createSeparatorConstraint();

    private final static ResourceGetter<ComponentColorScheme> TITLE_LABEL_COLOR_SCHEME_GETTER = createTitleLabelColorSchemeGetter();

    /**
     * Context whose customization mode key is set to false to request hiding.
     */
    private final ContextDescriptor cd;

    /**
     * Null until initLayout first runs; it is replaced on every initLayout call, and removeItem
     * dereferences it.
     */
    protected Component separatorComponent;
    // draggable section of the menu
    protected final JPanel draggableItemsPanel;
    // fixed section of the menu
    protected final JPanel undraggableItemsPanel;

    /**
     * Also consulted by eventDispatched: while it holds a dragged component, outside presses do
     * not hide the menu.
     */
    private final SectionsConfigPanelMouseListener<T> menuMouseListener;

    /**
     * Registered on the frame only while the panel is visible.
     */
    private final WindowFocusListener windowFocusListener;

    protected AbstractSectionsConfigPanel(ContextDescriptor cd, JComponent parent, JComponent button,
                                          TriangleOrientation triangleOrientation)
    {
        super(parent, button, triangleOrientation);
        this.cd = cd;
        draggableItemsPanel = createItemsPanel();
        undraggableItemsPanel = createItemsPanel();

        menuMouseListener = new SectionsConfigPanelMouseListener<>(this);
        addMouseListener(menuMouseListener);
        addMouseMotionListener(menuMouseListener);

        windowFocusListener = new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                sendHideMenuEvent();
            }
        };

        // Calls the superclass directly, so the overridden setVisible does not try to remove
        // listeners that were never added.
        super.setVisible(false);
    }

    protected JPanel createItemsPanel() {
        @NonNls String layoutConstraints = "fillx, flowy, ins 0, gap 0";
        // Fills the width, stacks children vertically, with no insets or gaps between rows.
        JPanel panel = UIName.set(new JPanel(new MigLayout(layoutConstraints)), "AbstractSectionsConfigPanel.2");
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Only the draggable section is touched. updateBounds and then validate resize the popup and
     * re-lay out the remaining rows.
     */
    protected void removeItem(AbstractSectionsConfigItem<T> item) {
        draggableItemsPanel.remove(item);
        // hide the separator if there are no flexible items
        if (draggableItemsPanel.getComponentCount() == 0) {
            separatorComponent.setVisible(false);
        }
        updateBounds();
        validate();
    }

    @Override
    public void eventDispatched(AWTEvent event) {

        // Runs for events anywhere in the application while visible, hence the window check below.
        if (event instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) event;

            // only consider components in the window of this panel
            if (!SwingUtilities.isDescendingFrom(me.getComponent(), SwingUtilities.getRoot(this)))
                return;

            // While a row is dragged, an outside press does not hide the menu and falls through to
            // the button check, so for example a right click mid-drag ends the drag.
            if (me.getID() == MouseEvent.MOUSE_PRESSED) {

                // hide menu on click outside of it
                if (!contains(me.getPoint(), me.getComponent()) && menuMouseListener.draggableComponent == null) {
                    sendHideMenuEvent();
                    // finish dragging on a press of any button other than the left one
                } else if (!SwingUtilities.isLeftMouseButton(me))
                    menuMouseListener.finishDragging();
            }
            // Any release ends the drag, whatever the button and wherever the pointer is.
            if (me.getID() == MouseEvent.MOUSE_RELEASED)
                menuMouseListener.finishDragging();

        } else if (event instanceof FocusEvent) {
            // Null when focus leaves to no known component, such as another application.
            FocusEvent e = (FocusEvent) event;
            Component opposite = e.getOppositeComponent();

            // if the focus goes to a component that is not our menu, hide the menu
            if (e.getID() == FocusEvent.FOCUS_LOST && !e.isTemporary()) {

                // && binds tighter than ||, so a null opposite always hides. Otherwise hiding
                // needs all four: not the button, not inside this panel, not inside the dragged
                // component, not this panel's root pane.
                if (opposite == null || opposite != button && !SwingUtilities.isDescendingFrom(opposite, this)
                    // ignore focus moving into the dragged component
                    && !(menuMouseListener.draggableComponent != null &&
                         SwingUtilities.isDescendingFrom(opposite, menuMouseListener.draggableComponent))
                    // ignore focus moving to the root pane of this panel
                    && opposite != SwingUtilities.getRootPane(this))
                {
                    sendHideMenuEvent();
                }
            }
        }
    }

    /**
     * Does not call setVisible itself; it only changes the key's value for the context.
     */
    private void sendHideMenuEvent() {
        Util.CUSTOMIZATION_MODE_KEY.setValue(cd, Boolean.FALSE);
    }

    /**
     * Converts the point from the source's coordinates to this panel's before testing containment.
     */
    private boolean contains(Point point, Component source) {
        Point pointOnMenu = SwingUtilities.convertPoint(source, point, this);
        return this.contains(pointOnMenu);
    }

    @Override
    public void setVisible(boolean visible) {
        // The guard keeps listeners from being added twice, e.g. when setVisible(true) is called
        // again while already shown.
        if (visible != isVisible()) {
            if (visible) {
                // Listeners are added before showing and removed after hiding, so they are in
                // place for the whole visible period.
                Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
                Dialogs.frameForComponent(this).addWindowFocusListener(windowFocusListener);
            }
            super.setVisible(visible);
            if (!visible) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                Dialogs.frameForComponent(this).removeWindowFocusListener(windowFocusListener);
                // Ends any drag in progress so no dragged row remains after the menu closes.
                menuMouseListener.finishDragging();
            }
        }
    }

    // hide the menu when its location cannot be computed
    @Override
    protected void updateLocation() {
        try {
            // AWT throws this from getLocationOnScreen for components not on screen; here it
            // becomes a hide request instead of propagating.
            super.updateLocation();
        } catch (IllegalComponentStateException ignored) {
            sendHideMenuEvent();
        }
    }

    /**
     * Rebuilds everything from scratch on each call. A null title adds no title row, the separator
     * is recreated before addMenuItems places it, and updateSize then sizes the popup to the new
     * content.
     */
    protected void initLayout(String topTitle) {
        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        if (topTitle != null) {
            add(createTitle(topTitle));
        }

        separatorComponent = UIName.set(new JSeparator(), "AbstractSectionsConfigPanel.1");
        addMenuItems();

        updateSize();
    }

    protected JComponent createTitle(String topTitle) {
        CustomLabel titleLabel = UIName.set(new CustomLabel(topTitle), "AbstractSectionsConfigPanel.3");
        titleLabel.setColorSchemeGetter(TITLE_LABEL_COLOR_SCHEME_GETTER);
        titleLabel.setBorder(new SeahorseEmptyBorder(FS_VERTICAL_INSETS, FS_HORIZONTAL_INSETS,
                FS_VERTICAL_INSETS, FS_HORIZONTAL_INSETS));
        return titleLabel;
    }

    @Override
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);
    }

    /**
     * Declared public, widening Component's protected method; behaviour is just the superclass's.
     */
    @Override
    public void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
    }

    /**
     * Adds the menu items to this panel. Called from {@link #initLayout}.
     */
    protected abstract void addMenuItems();

    /**
     * This callback allows you to rearrange items and/or process the addition of flexible items to the container.
     *
     */
    protected abstract void draggingFinished(AbstractSectionsConfigItem<T> droppedItem);

    @NonNls
    private static String createSeparatorConstraint() {
        return "growx, wmin " + UIMetrics.getScaledSize(PX_MINIMUM_SIZE) + ", h pref!, ";
    }

    /**
     * Keeps the label adapter's scheme but replaces the foreground with the menu item accelerator
     * foreground, read from the current scheme on each call.
     */
    private static ResourceGetter<ComponentColorScheme> createTitleLabelColorSchemeGetter() {
        return new SingleResourceGetter<>(laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
            @Override
            public Color getForegroundColor() {
                return laf.getColorScheme().getMenuItemColorScheme().getMenuItemAcceleratorForeground();
            }
        });
    }
}
