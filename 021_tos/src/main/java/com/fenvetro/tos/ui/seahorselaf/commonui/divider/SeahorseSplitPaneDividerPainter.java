package com.fenvetro.tos.ui.seahorselaf.commonui.divider;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SplitPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Color;
import java.awt.Graphics;

/**
 * <p>{@code SeahorseSplitPaneDividerPainter} handles the following parts:
 *    <ul>
 *      <li> paints {@link SplitPaneColorScheme#getDividerBackgroundColor()}
 *      <li> paints {@link SplitPaneColorScheme#getDividerRegularColor()} when enabled, but not moving or hovered
 *      <li> paints {@link SplitPaneColorScheme#getDividerDisabledColor()} when disabled
 *      <li> paints {@link SplitPaneColorScheme#getDividerHoverColor()} when mouse hovered
 *      <li> paints {@link SplitPaneColorScheme#getDividerMovingColor()} when pressed
 *    </ul>
 *
 * <p>Paints with plain filled rectangles
 * (painting can be customized using {@link #paintInnerArea(Graphics, int, int, int, int, boolean, boolean, boolean, boolean)}).
 *
 * <p>Contains {@link #getPreferredDividerSize()} calculation using {@link #calcInnterSize(FontSizeResolver)}
 *                                              and {@link #calcBorderSize(FontSizeResolver)}
 *
 * @see SplitPaneColorScheme
 */
public class SeahorseSplitPaneDividerPainter {
    /**
     * Sizes are in font-relative units and are converted to pixels by the resolver.
     */
    private static final float INNER_SIZE = 0.1f;
    private static final float BORDER_SIZE = 0.1f;

    protected final Color backgroundColor;
    protected final Color regularColor;
    protected final Color disabledColor;
    protected final Color hoverColor;
    protected final Color movingColor;

    protected final int dividerSize;
    protected final int borderSize;

    public SeahorseSplitPaneDividerPainter(SplitPaneColorScheme splitPaneColorScheme, FontSizeResolver sizeResolver, FontResolver fontResolver) {
        backgroundColor = splitPaneColorScheme.getDividerBackgroundColor();
        regularColor = splitPaneColorScheme.getDividerRegularColor();
        disabledColor = splitPaneColorScheme.getDividerDisabledColor();
        hoverColor = splitPaneColorScheme.getDividerHoverColor();
        movingColor = splitPaneColorScheme.getDividerMovingColor();
        int innerSize = calcInnterSize(sizeResolver);
        borderSize = calcBorderSize(sizeResolver);
        // Computed once here. Example: if the resolver maps 0.1 to 2 px, the divider is 2 + 2 * 2
        // = 6 px.
        dividerSize = innerSize + borderSize * 2;
    }

    protected int calcBorderSize(FontSizeResolver sizeResolver) {
        // The result is also the inset used in paint on every side.
        return sizeResolver.convertFontSizeToPixels(BORDER_SIZE);
    }

    protected int calcInnterSize(FontSizeResolver sizeResolver) {
        return sizeResolver.convertFontSizeToPixels(INNER_SIZE);
    }

    /**
     * Returns {@link #borderSize}
     */
    public int getBorderSize() {
        return borderSize;
    }

    /**
     * Paints the scheme described in {@link SeahorseSplitPaneDividerPainter}
     */
    public void paint(Graphics g, int x, int y, int width, int height, boolean horisontal, boolean enabled, boolean hover, boolean moving) {
        // save color
        Color initialColor = g.getColor();
        // backround
        g.setColor(backgroundColor);
        // The whole area is first filled with the background; the border strips keep this color.
        g.fillRect(x, y, width, height);
        // central position
        int doubleBorderSize = borderSize * 2;
        // The inner area is inset by borderSize on each side. Example: width 6 with border 2 gives
        // inner width 2.
        paintInnerArea(g, x + borderSize, y + borderSize, width - doubleBorderSize, height - doubleBorderSize, horisontal, enabled, hover, moving);
        // restore color
        g.setColor(initialColor);
    }

    /**
     * Paints the actual divider part as a filled rectangle
     *
     * @param g Graphics in use
     * @param x start x position
     * @param y start y position
     * @param width part width
     * @param height part height
     * @param horisontal is split pane horizontal
     * @param enabled is target split pane enabled
     * @param hover is target split pane hovered
     * @param moving is target split pane moving
     */
    protected void paintInnerArea(Graphics g, int x, int y, int width, int height, boolean horisontal, boolean enabled, boolean hover, boolean moving) {
        Color innerColor;
        // Priority is disabled, then moving, then hover, then regular.
        if (!enabled) {
            innerColor = disabledColor;
        } else if (moving) {
            innerColor = movingColor;
        } else if (hover) {
            innerColor = hoverColor;
        } else {
            innerColor = regularColor;
        }
        // A null scheme color leaves only the background visible.
        if (innerColor != null) {
            g.setColor(innerColor);
            g.fillRect(x, y, width, height);
        }
    }

    /**
     * Returns preferred divider size: sum of inner and double border sizes
     */
    public int getPreferredDividerSize() {
        return dividerSize;
    }
}
