package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.PanelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Provides popup panel representation for dropdown border.
 * Allows specification of the triangle orientation:
 * with {@code DOWN} the panel is placed above the button, otherwise below it.
 * By default will occupy {@link JLayeredPane#DEFAULT_LAYER} + 1.
 */
public class DropdownBorderPopupPanel extends ShadowBorderPanel {

    /**
     * Uses the popup menu background and takes all other colors from the panel scheme.
     */
    private static final ResourceGetter<ComponentColorScheme> POPUP_PANEL_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(laf -> new PanelColorSchemeAdapter(laf.getColorScheme()) {
        @Override
        public Color getBackgroundColor() {
            return laf.getColorScheme().getPopupMenuColorScheme().getPopupBackground();
        }
    });

    protected final JComponent parent;
    protected final JComponent button;
    protected final TriangleOrientation triangleOrientation;
    private final ComponentAdapter parentComponentListener;

    /**
     * A null orientation is allowed and places the panel below the button, as any value other than
     * DOWN does.
     */
    public DropdownBorderPopupPanel(JComponent parent, JComponent button, TriangleOrientation triangleOrientation) {
        if (parent == null) {
            throw new IllegalArgumentException("Null parent is not allowed");
        }
        if (button == null) {
            throw new IllegalArgumentException("Null button is not allowed");
        }
        this.parent = parent;
        this.button = button;
        this.triangleOrientation = triangleOrientation;
        setColorSchemeGetter(POPUP_PANEL_COLOR_SCHEME_GETTER);

        parentComponentListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Repositions only while the panel is shown.
                if (isVisible()) {
                    updateLocation();
                }
            }
        };
    }

    @Override
    public void setVisible(boolean visible) {
        // only react to actual visibility changes
        if (visible != isVisible()) {
            if (visible) {
                // The panel is added and positioned before super.setVisible, so it first appears
                // in place. The parent must be inside a root pane, or getLayeredPane returns null.
                getLayeredPane().add(this, Integer.valueOf(JLayeredPane.DEFAULT_LAYER + 1));
                // keep location in sync when the parent is resized
                parent.addComponentListener(parentComponentListener);
                updateBounds();
            }
            super.setVisible(visible);
            if (!visible) {
                getLayeredPane().remove(this);
                parent.removeComponentListener(parentComponentListener);
            }
        }
    }

    /**
     * Returns the component this popup will be displayed relative to.
     */
    public Component getInvoker() {
        return button;
    }

    // parent component should always belong to some root pane
    private JLayeredPane getLayeredPane() {
        JRootPane rootPane = SwingUtilities.getRootPane(parent);
        return (rootPane != null) ? rootPane.getLayeredPane() : null;
    }

    /**
     * Updates location of menu.
     */
    protected void updateLocation() {
        Point menuLocation = getPanelLocation();
        setLocation(shiftPanelIntoFrame(menuLocation));
    }

    /**
     * Updates size of menu.
     */
    protected void updateSize() {
        setSize(getPreferredSize());
    }

    /**
     * Updates both size and location of menu.
     */
    protected void updateBounds() {
        updateSize();
        updateLocation();
    }

    /*
     * The X and Y location.
     */
    private Point getPanelLocation() {
        // The button must be showing, or getLocationOnScreen throws. Screen coordinates are
        // converted into the layered pane's space.
        Point buttonLocation = button.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(buttonLocation, SwingUtilities.getRootPane(parent).getLayeredPane());
        final int buttonHeight = button.getHeight();

        int x = buttonLocation.x;
        int y = buttonLocation.y;
        if (triangleOrientation == TriangleOrientation.DOWN) {
            y -= getPreferredSize().height;
        } else {
            y += buttonHeight;
        }
        // show panel just in the center of the button
        x += button.getWidth() / 2 - getPreferredSize().width / 2;

        return new Point(x,y);
    }

    private Point shiftPanelIntoFrame(Point menuLocation) {
        final int frameWidth = SwingUtilities.getRootPane(parent).getWidth();
        final int width = getWidth();
        final Insets insets = getInsets();

        // Clamps x between the left inset and the frame width minus panel width and right inset.
        // min is applied last, so a panel wider than the frame is aligned by its right limit. Only
        // x is clamped; y is not.
        int x = Math.max(menuLocation.x, insets.left);
        x = Math.min(x, frameWidth - width - insets.right);

        return new Point(x, menuLocation.y);
    }
}
