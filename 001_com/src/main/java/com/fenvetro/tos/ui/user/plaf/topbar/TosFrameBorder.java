/*
 * Draws a thin matte border around a root pane, with a color that follows the enclosing window
 * when that window is a BorderColorProvider. updateSubscription finds the window that holds the
 * root pane and moves the listener registration to it, and updateColor then takes the provider's
 * getter and repaints. Ancestor events keep the subscription current, provider notifications
 * refresh the color, and uninstall drops both registrations.
 */
package com.fenvetro.tos.ui.user.plaf.topbar;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.plaf.BorderColorGetterListener;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.UIResource;

public class TosFrameBorder extends SeahorseMatteBorder implements BorderColorGetterListener, AncestorListener, UIResource {
    private static final float THICKNESS = 0.2f;
    /**
     * Starting color getter, kept until a provider hands over a different one.
     */
    public static final ResourceGetter<Color> REGULAR_BACKGROUND = new SimpleColorGetter(ColorKey.D_108, ColorKey.B_235);
    private final JRootPane rootPane;
    private BorderColorProvider provider;

    public TosFrameBorder(JRootPane rootPane) {
        super(THICKNESS, THICKNESS, THICKNESS, THICKNESS, REGULAR_BACKGROUND);
        this.rootPane = rootPane;
        // Subscription comes first because updateColor reads the provider that it sets.
        updateSubscription();
        updateColor();
    }

    public void uninstall() {
        rootPane.removeAncestorListener(this);
        if (provider != null) {
            provider.removeBorderColorGetterListener(this);
        }
    }

    private void updateSubscription() {
        Window window = SwingUtilities.getWindowAncestor(rootPane);
        // Identity check: the same window, or no window while no provider is held, needs no
        // change.
        if (provider == window) {
            return;
        }
        if (provider != null) {
            provider.removeBorderColorGetterListener(this);
        }
        if (window instanceof BorderColorProvider) {
            provider = (BorderColorProvider) window;
            provider.addBorderColorGetterListener(this);
        }
    }

    protected void updateColor() {
        if (provider != null) {
            ResourceGetter<Color> borderColorGetter = provider.getBorderColorGetter();
            // Compared by identity, so the border is refreshed and repainted only when the
            // provider returns a different getter object.
            if (borderColorGetter != getColorGetter()) {
                setColorGetter(borderColorGetter);
                // Re-resolves the new getter against the root pane's current look and feel before
                // the repaint.
                lookAndFeelUpdated(LAFUtil.getCurrent(rootPane));
                rootPane.repaint();
            }
        }
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        updateSubscription();
        updateColor();
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        updateSubscription();
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
        updateSubscription();
    }

    @Override
    public void borderColorGetterChanged() {
        updateColor();
    }
}
