/*
 * Tracks whether the mouse is over a top strip of a wrapped component and reports each change to a
 * listener. Mouse moves, including those on child components after conversion to layer
 * coordinates, are compared with a pixel limit derived from the look and feel. Leaving the layer
 * always clears the hover state. The listener only hears transitions, never repeats.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.SeahorseLayerUI;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLayer;
import javax.swing.SwingUtilities;

public class WidgetHoverTrackingLayerUI extends SeahorseLayerUI<Component> {
    private static final long serialVersionUID = 2927462108674775554L;

    /**
     * Height of the hover strip in font-size units; lookAndFeelUpdated turns it into the pixel
     * limit maxY.
     */
    private static final float HOVER_HEIGHT_FS = 2.7f;

    public interface Listener {
        void onHover(boolean hovered);
    }

    private final Listener hoverListener;

    /**
     * Stays 0 until lookAndFeelUpdated runs, so before that only a negative y counts as a hover.
     */
    private int maxY;

    private boolean hover;

    public WidgetHoverTrackingLayerUI(Listener hoverListener) {
        this.hoverListener = hoverListener;
    }

    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends Component> l) {
        // Only moves and exits matter here; clicks, presses and enters are ignored.
        switch (e.getID()) {
            case MouseEvent.MOUSE_MOVED:
                processMouseMotionEvent(e, l);
                break;
            case MouseEvent.MOUSE_EXITED:
                setHover(false);
                break;
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends Component> l) {
        Object source = e.getSource();
        // Events from child components carry child coordinates, so y is converted to be measured
        // from the layer's top.
        if (source instanceof Component && source != l) {
            e = SwingUtilities.convertMouseEvent((Component) source, e, l);
        }
        checkHover(e.getY());
    }

    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        maxY = laf.getFontSizeResolver().convertFontSizeToPixels(HOVER_HEIGHT_FS);
    }

    private void checkHover(int y) {
        setHover(y < maxY);
    }

    private void setHover(boolean hover) {
        // With maxY 30, moves at y 5 then y 12 fire onHover(true) once, and a move to y 40 fires
        // onHover(false) once.
        if (this.hover != hover) {
            Listener hoverListener = this.hoverListener;
            this.hover = hover;
            hoverListener.onHover(hover);
        }
    }
}
