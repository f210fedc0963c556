package com.fenvetro.tos.ui.seahorselaf.commonui.flat;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.PaintableCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.PaintableCharacterCache;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * Tool that provides paint method of diagonal corner
 * for different components.
 */
public class CornerPainter {
    /**
     * Symbol of diagonal corner
     */
    private final PaintableCharacter cornerPaintableCharacter;

    /**
     * Horizontal distance from right border to left border
     * of diagonal corner
     */
    private final int dx;

    /**
     * Vertical distance from bottom border to upper border
     * of diagonal corner
     */
    private final int dy;

    /**
     * The font and gap are resolved once here and kept in final fields, so this instance does not
     * follow later font-size changes of the look and feel.
     */
    public CornerPainter(SeahorseLookAndFeel laf) {
        Font font = laf.getFontResolver().resolveFont(FontSettings.DEFAULT_ICON_FONT_SETTINGS);
        cornerPaintableCharacter =
                PaintableCharacterCache.get(IconFontCharacter.CORNER, font);
        Rectangle2D visualBounds =
                cornerPaintableCharacter.getBounds();
        int gap = laf.getFontSizeResolver()
                .convertFontSizeToPixels(0.2F);
        // Right edge of the glyph (x offset plus width, truncated) plus a gap. For example, x 1,
        // width 6 and gap 2 give dx 9, so on a 100-pixel-wide component the glyph is drawn at x
        // 91.
        dx = (int) (visualBounds.getWidth() + visualBounds.getX()) + gap;
        dy = (int) (visualBounds.getHeight() + visualBounds.getY()) + gap;
    }

    public void paintCorner(Component c, Graphics g) {
        // Only the component size is read per call, so the corner tracks resizing.
        cornerPaintableCharacter.paint(g, c.getWidth() - dx, c.getHeight() - dy);
    }
}
