/*
 * Look-and-feel delegate for seminar panels that paints a selected or plain background, draws a
 * hover color over it while the mouse is inside the panel, and restyles nested labels when the
 * selection property changes. installListeners attaches three listeners: a hover listener on the
 * panel, a listener on the panel's button that ignores clicks, presses and releases, and a
 * listener for the "seminar.selection" property. When that property changes, the selection
 * listener walks the panel's component tree, swaps each CustomLabel's color scheme getter and
 * schedules a repaint. update paints the base panel first and then the hover overlay on top.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.chat;

import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.controls.popup.list.TransparentMouseListenerAdapter;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorsePanelUI;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.chat.seminar.panel.SeminarPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jetbrains.annotations.NonNls;

public class SeminarPanelUI extends SeahorsePanelUI {

    /**
     * Firing a property change under this name on the panel makes the selection listener restyle
     * its labels and repaint it.
     */
    @NonNls
    public static final String SELECTION = "seminar.selection";

    /**
     * Used for every label in a selected panel, link labels included, so they match the table
     * selection colors.
     */
    private static final ResourceGetter<ComponentColorScheme> SELECTED_RESOURCE_GETTER = new SingleResourceGetter<>(
            laf -> laf.getColorScheme().getTableSelectedCellRendererColorScheme());

    /**
     * Used for non-link labels in an unselected panel.
     */
    private static final ResourceGetter<ComponentColorScheme> NORMAL_RESOURCE_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getLabelColorScheme());
    /**
     * Listener fields stay null until installed and are reset to null on uninstall. The null
     * checks in the install methods keep a repeated install from attaching a second copy.
     */
    private HoverListener hoverListener;
    private TranparentButtonMouseListener transparentListener;
    private PropertyChangeListener selectionListener;

    public SeminarPanelUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(final JComponent c) {
        return new SeminarPanelUI(LAFUtil.getCurrent(c));
    }

    @Override
    public void update(Graphics g, JComponent c) {
        super.update(g, c);
        // Painted after the base update so the hover color lies over the background.
        paintHover(g, c);
    }

    @Override
    public void installUI(JComponent c) {
        SeminarPanel panel = (SeminarPanel) c;
        // An uninitialized panel gets no defaults or listeners at all, and installUI must run
        // again after initialization for them to be installed.
        if (panel.isInitialized()) {
            super.installUI(c);
        }
    }

    @Override
    protected void installListeners(JComponent c) {
        super.installListeners(c);
        installHoverListener(c);
        installButtonTransparentListener(c);
        installSelectionListener(c);
    }

    private void installHoverListener(JComponent c) {
        if (hoverListener == null) {
            hoverListener = new HoverListener(c);
            c.addMouseListener(hoverListener);
            c.addMouseMotionListener(hoverListener);
        }
    }

    private void installButtonTransparentListener(JComponent c) {
        SeminarPanel panel = (SeminarPanel) c;
        AbstractButton button = panel.getButton();
        // A panel without a button gets no transparent listener, and the field stays null.
        if (button == null) {
            return;
        }
        if (transparentListener == null) {
            transparentListener = new TranparentButtonMouseListener(button, c);
            button.addMouseListener(transparentListener);
            button.addMouseMotionListener(transparentListener);
        }
    }

    private void installSelectionListener(JComponent c) {
        if (selectionListener == null) {
            selectionListener = new SelectionPropertyListener((SeminarPanel) c);
            c.addPropertyChangeListener(SELECTION, selectionListener);
        }
    }

    @Override
    protected void uninstallListeners(JComponent c) {
        super.uninstallListeners(c);
        uninstallHoverListener(c);
        uninstallButtonTransparentListener(c);
        uninstallSelectionListener(c);
    }

    private void uninstallHoverListener(JComponent c) {
        // If no hover listener was installed, these calls get null, which AWT ignores.
        c.removeMouseListener(hoverListener);
        c.removeMouseMotionListener(hoverListener);
        hoverListener = null;
    }

    private void uninstallSelectionListener(JComponent c) {
        c.removePropertyChangeListener(SELECTION, selectionListener);
        selectionListener = null;
    }

    private void uninstallButtonTransparentListener(JComponent c) {
        SeminarPanel panel = (SeminarPanel) c;
        AbstractButton button = panel.getButton();
        // Returns early when the panel has no button, leaving the field unchanged.
        if (button == null) {
            return;
        }
        button.removeMouseMotionListener(transparentListener);
        button.removeMouseListener(transparentListener);
        transparentListener = null;
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeminarPanel panel = (SeminarPanel) c;
        // Selected panels use the table selection background, and all other panels use the
        // component's own background color.
        SeahorseDrawing.drawBackground(g, c, getBackgroundColor(c, panel.isSelected()));
    }

    private void paintHover(Graphics g, JComponent c) {
        // Fills the same rectangle drawBackground uses with the table hover color. The previous
        // Graphics color is restored so later painting is not tinted.
        if (hoverListener != null && hoverListener.isHover()) {
            Color old = g.getColor();
            g.setColor(laf.getColorScheme().getTableColorScheme().getHoverColor());
            Rectangle rectangle = SeahorseDrawing.getBackgroundRect(c);
            g.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            g.setColor(old);
        }
    }

    /**
     * Only the children are examined, never the component itself. A CustomLabel child gets its
     * getter and its own children are not visited, while any other child is searched recursively.
     * For example, panel → inner JPanel → CustomLabel: the JPanel is not a label, so it is
     * searched, and the label inside it is updated. Non-container components end the recursion.
     */
    public static void changeColorSchemeGetter(Component component, boolean selected) {
        if (!(component instanceof Container)) {
            return;
        }
        Container container = (Container) component;
        Arrays.stream(container.getComponents())
                .filter(c -> !trySetResourceGetter(c, selected))
                .forEach(c -> changeColorSchemeGetter(c, selected));
    }

    /**
     * Returns true when the component was a CustomLabel and was updated, which tells the caller
     * not to descend into it.
     */
    private static boolean trySetResourceGetter(Component component, boolean selected) {
        if (component instanceof CustomLabel) {
            ((CustomLabel) component).setColorSchemeGetter(getResourceGetter(selected, component instanceof BlueLinkLabel));
            return true;
        }
        return false;
    }

    public static ResourceGetter<ComponentColorScheme> getResourceGetter(boolean selected, boolean link) {
        // Selection takes priority over link status. selected=true gives the selected getter for
        // any label, selected=false with link=true gives BlueLinkLabel's link getter, and
        // otherwise the normal label getter is used. The raw cast lets the link getter be returned
        // under this return type.
        return selected ?
                SELECTED_RESOURCE_GETTER
                : link ?
                    (ResourceGetter) BlueLinkLabel.LINK_COLOR_SCHEME_GETTER
                    : NORMAL_RESOURCE_GETTER;
    }

    private Color getBackgroundColor(Component c, boolean selected) {
        return selected ?
                laf.getColorScheme().getTableColorScheme().getSelectionColorScheme().getBackgroundColor() :
                c.getBackground();
    }

    /**
     * The enter and exit handlers flip the hover flag and repaint the component, so paintHover
     * sees the new state on the next paint.
     */
    public static class HoverListener extends MouseAdapter {
        private final Component comp;
        private boolean hover;

        public HoverListener(Component component) {
            this.comp = component;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            hover = true;
            comp.repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            hover = false;
            comp.repaint();
        }

        public boolean isHover() {
            return hover;
        }
    }

    /**
     * The three empty overrides leave clicks, presses and releases on the button unhandled by this
     * listener, while all other mouse events keep the adapter's behaviour.
     */
    private static class TranparentButtonMouseListener extends TransparentMouseListenerAdapter {

        public TranparentButtonMouseListener(Component source, Component destination) {
            super(source, destination);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Do nothing
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Do nothing
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Do nothing
        }
    }

    private static class SelectionPropertyListener implements PropertyChangeListener {
        private final SeminarPanel panel;

        SelectionPropertyListener(SeminarPanel panel) {
            this.panel = panel;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (!SELECTION.equals(evt.getPropertyName())) {
                return;
            }
            // Labels get their new getters before the repaint, so the next paint uses the colors
            // for the current selection. repaint(50) asks for the repaint within 50 ms.
            changeColorSchemeGetter(panel, panel.isSelected());
            panel.repaint(50);
        }
    }
}
