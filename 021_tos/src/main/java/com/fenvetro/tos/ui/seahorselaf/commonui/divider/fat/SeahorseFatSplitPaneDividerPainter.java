/*
 * Paints the fat divider's inner area as two strips on either side of the open/close button. Each
 * strip gets a state-dependent fill color and a centered dots glyph from the icon font. The
 * divider passes its button through setOpenCloseButton, and the painter reads the button's current
 * bounds at paint time, so the strips follow the divider layout. The vertical glyph is used as
 * drawn, and a copy rotated about the glyph's center serves horizontal painting.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat;

import com.fenvetro.tos.ui.seahorselaf.commonui.divider.SeahorseSplitPaneDividerPainter;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SplitPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.PaintableCharacter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;

public class SeahorseFatSplitPaneDividerPainter extends SeahorseSplitPaneDividerPainter {

    /**
     * Inner size in font-size units; calcInnterSize converts it to pixels.
     */
    private static final float INNER_SIZE = 0.7f;
    private static final double ROTATE_ANGLE_270 = 4.71238898038469; // 270 degrees in radians

    private final Color dotsRegularColor;
    private final Color dotsDisabledColor;
    private final Color dotsHoverColor;
    private final Color dotsMovingColor;

    /**
     * Set by the divider after construction; paintInnerArea reads its bounds, so it must be set
     * before the first paint.
     */
    private AbstractButton openCloseButton;
    private final PaintableCharacter verticalDots;
    private final PaintableCharacter horisontalDots;

    public SeahorseFatSplitPaneDividerPainter(SplitPaneColorScheme splitPaneColorScheme, FontSizeResolver sizeResolver, FontResolver fontResolver) {
        super(splitPaneColorScheme, sizeResolver, fontResolver);

        dotsRegularColor = splitPaneColorScheme.getDotsRegularColor();
        dotsDisabledColor = splitPaneColorScheme.getDotsDisabledColor();
        dotsHoverColor = splitPaneColorScheme.getDotsHoverColor();
        dotsMovingColor = splitPaneColorScheme.getDotsMovingColor();

        verticalDots = createDotsCharaster(fontResolver, null);
        // verticalDots must be assigned first, because the rotation is centered on its bounds.
        horisontalDots = createDotsCharaster(fontResolver, createHorisontalTransformation());
    }

    /**
     * Rotation around the center of the vertical dots character that makes it horisontal.
     */
    private AffineTransform createHorisontalTransformation() {
        Rectangle2D charBounds = verticalDots.getBounds();
        // Rotating about the glyph's own center keeps the rotated glyph where the unrotated one
        // was drawn.
        double dx = charBounds.getX() + charBounds.getWidth() / 2;
        double dy = charBounds.getY() + charBounds.getHeight() / 2;
        return AffineTransform.getRotateInstance(ROTATE_ANGLE_270, dx, dy);
    }

    private static PaintableCharacter createDotsCharaster(FontResolver fontResolver, AffineTransform affineTransform) {
        Font font = fontResolver.resolveFont(FontSettings.DEFAULT_ICON_FONT_SETTINGS);
        return new PaintableCharacter(IconFontCharacter.SPLITTER, font, true, affineTransform);
    }

    public void setOpenCloseButton(AbstractButton openCloseButton) {
        this.openCloseButton = openCloseButton;
    }

    @Override
    protected int calcInnterSize(FontSizeResolver sizeResolver) {
        return sizeResolver.convertFontSizeToPixels(INNER_SIZE);
    }

    @Override
    protected void paintInnerArea(Graphics g, int x, int y, int width, int height,
        boolean horisontal, boolean enabled, boolean hover, boolean moving)
    {
        Color innerColor;
        Color dotsColor;
        // State colors are chosen in order of precedence: disabled, then moving, then hover, then
        // regular.
        if (!enabled) {
            innerColor = disabledColor;
            dotsColor = dotsDisabledColor;
        } else if (moving) {
            innerColor = movingColor;
            dotsColor = dotsMovingColor;
        } else if (hover) {
            innerColor = hoverColor;
            dotsColor = dotsHoverColor;
        } else {
            innerColor = regularColor;
            dotsColor = dotsRegularColor;
        }

        // Areas are split by the button's y for horizontal painting (the divider lays the button
        // out centred vertically there) and by its x otherwise. Example: y 0, height
        // 100, button y 40 and height 20, border 2 gives h1 = 38, y2 = 62, h2 = 38.
        int x1 = x;
        int y1 = y;
        int w1 = horisontal ? width : openCloseButton.getX() - x - borderSize;
        int h1 = horisontal ? openCloseButton.getY() - y - borderSize : height;

        // The second strip starts one border past the button's far edge and runs to the end of the
        // area.
        int x2 = horisontal ? x : openCloseButton.getX() + openCloseButton.getWidth() + borderSize;
        int y2 = horisontal ? openCloseButton.getY() + openCloseButton.getHeight() + borderSize : y;
        int w2 = horisontal ? width : x + width - x2;
        int h2 = horisontal ? y + height - y2 : height;

        // A null fill color from the scheme skips the fills, and a null dots color skips the
        // glyphs.
        if (innerColor != null) {
            g.setColor(innerColor);
            g.fillRect(x1, y1, w1, h1);
            g.fillRect(x2, y2, w2, h2);
        }

        if (dotsColor != null) {
            g.setColor(dotsColor);
            PaintableCharacter character = horisontal ? horisontalDots : verticalDots;
            character.paintCentered(g, x1, y1, w1, h1);
            character.paintCentered(g, x2, y2, w2, h2);
        }
    }

}
