/*
 * Computes where a component's tooltip should appear so that it stays inside the usable area of
 * the screen under the mouse. It takes the preferred size of a tooltip built by the component,
 * picks the screen from the cursor position and removes that screen's insets. It then tests a spot
 * just below the cursor. Only if that spot overflows does it use a spot below the component's
 * center, clamped to the screen edges, and return it relative to the component.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;

@SuppressWarnings("Duplicates")
class CustomTooltipLocationProvider {

    /**
     * Returns null when the component is not showing or when the spot 20 pixels below the cursor
     * fits, and otherwise returns a point in component coordinates. Example: on a screen with x
     * from 0 to 1920 and a tip 200 wide, a fallback x of 1800 overflows because 1800 + 200 > 1920,
     * so x becomes 0 + max(0, 1720) = 1720.
     */
    @SuppressWarnings("SameParameterValue")
    public static Point calculateToolTipLocation(MouseEvent event, JComponent component) {
        if (!component.isShowing()) return null;
        JToolTip tip = component.createToolTip();
        tip.setTipText(component.getToolTipText());
        Dimension toolTipSize = tip.getPreferredSize();

        Point componentLocation = component.getLocationOnScreen();
        // The screen comes from the cursor position, so a component spanning two monitors uses the
        // one the mouse is on. The component's own configuration is used when no screen bounds
        // contain the point.
        GraphicsConfiguration graphicsConfig = chooseDrawingGC(event.getLocationOnScreen());
        if (graphicsConfig == null) {
            graphicsConfig = component.getGraphicsConfiguration();
        }
        Rectangle screenBounds = calculateScreenBounds(graphicsConfig);

        Point defaultTipLocation = new Point(
                componentLocation.x + event.getX(),
                componentLocation.y + event.getY() + 20
        );
        boolean outOfScreenWidth = isOutOfScreenWidth(screenBounds, toolTipSize, defaultTipLocation);
        boolean outOfScreenHeight = isOutOfScreenHeight(screenBounds, toolTipSize, defaultTipLocation);
        if (!outOfScreenWidth && !outOfScreenHeight) {
            return null;
        }
        Point customTipLocation = new Point(
                componentLocation.x + component.getSize().width / 2,
                componentLocation.y + component.getSize().height
        );
        outOfScreenWidth = isOutOfScreenWidth(screenBounds, toolTipSize, customTipLocation);
        outOfScreenHeight = isOutOfScreenHeight(screenBounds, toolTipSize, customTipLocation);
        if (outOfScreenWidth) {
            customTipLocation.x = screenBounds.x + Math.max(0, screenBounds.width - toolTipSize.width);
        }
        // When the tip would pass the bottom, it moves above the component but never above the
        // screen top. Example: a component at y 1000 and a tip 40 high give y 960, which becomes
        // -40 relative to the component.
        if (outOfScreenHeight) {
            customTipLocation.y = Math.max(screenBounds.y, componentLocation.y - toolTipSize.height);
        }
        return new Point(customTipLocation.x - componentLocation.x, customTipLocation.y - componentLocation.y);
    }

    private static boolean isOutOfScreenHeight(Rectangle screenBounds, Dimension tipSize, Point tipLocation) {
        return (tipLocation.y - screenBounds.y + tipSize.height > screenBounds.height);
    }

    private static boolean isOutOfScreenWidth(Rectangle screenBounds, Dimension toolTipSize, Point tipLocation) {
        return (tipLocation.x - screenBounds.x + toolTipSize.width > screenBounds.width);
    }

    private static GraphicsConfiguration chooseDrawingGC(Point toFind) {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = env.getScreenDevices();

        for (GraphicsDevice device : devices) {

            GraphicsConfiguration[] configs = device.getConfigurations();

            for (GraphicsConfiguration config : configs) {
                Rectangle rect = config.getBounds();
                if (rect.contains(toFind)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Shrinks the configuration bounds by the insets the toolkit reports, so a 1080-high screen
     * with a 40-pixel bottom inset yields a usable height of 1040.
     */
    private static Rectangle calculateScreenBounds(GraphicsConfiguration configuration) {
        Rectangle screenBounds = configuration.getBounds();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Insets screenInsets = toolkit.getScreenInsets(configuration);
        screenBounds.x += screenInsets.left;
        screenBounds.y += screenInsets.top;
        screenBounds.width -= (screenInsets.left + screenInsets.right);
        screenBounds.height -= (screenInsets.top + screenInsets.bottom);
        return screenBounds;
    }
}
