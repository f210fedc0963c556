package com.fenvetro.tos.ui.user.homescreentab.ticker;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Colors, sizes and image helpers shared by the ticker tape panel and its symbol items; not
 * instantiable.
 */
public class TickerTapeUtil {
    public static final ResourceGetter<ComponentColorScheme> BACKGROUND_COLOR_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_STATIC_HEADER_BACKGROUND, ColorKey.B_STATIC_HEADER_BACKGROUND);

    public static final ResourceGetter<ComponentColorScheme> TEXT_COLOR_GETTER =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_TEXT_AND_VALUES, ColorKey.B_TEXT_AND_VALUES);

    public static final ResourceGetter<ComponentColorScheme> SEPARATOR_COLOR_GETTER =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_206);

    private TickerTapeUtil() {
    }

    /**
     * Tape height in pixels: the header height of the look and feel's size scheme. A null look
     * and feel stands for the current one.
     */
    public static int deriveHeight(SeahorseLookAndFeel laf) {
        SeahorseLookAndFeel current = laf != null ? laf : LAFUtil.getCurrent();
        return LAFUtil.convertFontSizeToPixels(current, current.getControlsSizeScheme().getHeaderSizeScheme().getHeight());
    }

    /**
     * Width of the separator drawn between symbols: one space of the given font.
     */
    public static int getSeparatorWidth(FontMetrics fm) {
        return Math.max(1, fm.charWidth(' '));
    }

    /**
     * Vertical separator between the tape and its buttons, colored like the separators between
     * symbols.
     */
    public static CustomSeparator createSeparator() {
        CustomSeparator separator = new CustomSeparator(SwingConstants.VERTICAL);
        separator.setColorSchemeGetter(SEPARATOR_COLOR_GETTER);
        return separator;
    }

    /**
     * Fixes the component's minimum, preferred and maximum sizes to size.
     */
    public static void setComponentSize(Component component, Dimension size) {
        component.setMinimumSize(size);
        component.setPreferredSize(size);
        component.setMaximumSize(size);
    }

    /**
     * Image of separator width and the given height, filled with background and crossed by a
     * one-pixel vertical line of separatorColor in its middle.
     */
    public static BufferedImage createSeparatorImage(FontMetrics fm, Color background, Color separatorColor, int height) {
        int width = getSeparatorWidth(fm);
        BufferedImage image = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(background);
            g.fillRect(0, 0, width, image.getHeight());
            g.setColor(separatorColor);
            g.drawLine(width / 2, 0, width / 2, image.getHeight() - 1);
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * Image of the given size (at least 1 x 1) compatible with the component's screen; a
     * component not yet on screen gets a plain ARGB image.
     */
    public static BufferedImage createCompatibleImage(Component component, Dimension size) {
        int width = Math.max(1, size.width);
        int height = Math.max(1, size.height);
        GraphicsConfiguration gc = component.getGraphicsConfiguration();
        return gc != null ? gc.createCompatibleImage(width, height) : new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Paints a panel that is not on screen into an image of its preferred size. The panel is sized
     * and laid out first.
     */
    public static BufferedImage createImage(JPanel panel) {
        Dimension size = panel.getPreferredSize();
        panel.setSize(size);
        layoutTree(panel);
        BufferedImage image = createCompatibleImage(panel, size);
        Graphics2D g = image.createGraphics();
        try {
            panel.paint(g);
        } finally {
            g.dispose();
        }
        return image;
    }

    private static void layoutTree(Container container) {
        container.doLayout();
        for (Component child : container.getComponents()) {
            if (child instanceof Container) {
                layoutTree((Container) child);
            }
        }
    }
}
