package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Paintable character can be used instead of <code>Icon</code> - there is an caching of icon bounds
 * and glyph vectors instead of creating them every time you paint.
 */
public class PaintableCharacter {


    /**
     * Built once and reused on every paint instead of being recreated.
     */
    private final GlyphVector glyphs;
    private final Rectangle2D characterBounds;


    public PaintableCharacter(IconFontCharacter iconCharacter, Font font) {
        this(iconCharacter, font, false);
    }

    public PaintableCharacter(IconFontCharacter iconCharacter, Font font, boolean useVisualBounds) {
        this(iconCharacter, font, useVisualBounds, null);
    }

    /**
     *
     * @param iconCharacter character to paint.
     * @param font font that represents theme of this icon.
     * @param useVisualBounds specifies if returned bounds of characters should be represented as visually boundaries of character, visible pixels or as logical boundaries connected with actual character values.
     * @param transform transform applied to each glyph, may be null.
     */
    public PaintableCharacter(IconFontCharacter iconCharacter, Font font, boolean useVisualBounds, AffineTransform transform) {
        // Identity transform, antialiased, fractional metrics. Bounds are measured in this
        // context.
        this.glyphs = font.createGlyphVector(new FontRenderContext(null, true, true), iconCharacter.getStringValue());
        if (transform != null) {
            for (int i = 0; i < glyphs.getNumGlyphs(); i++) {
                // Applied before the bounds are taken, so the bounds include the transform.
                glyphs.setGlyphTransform(i, transform);
            }
        }
        if (useVisualBounds) {
            characterBounds = glyphs.getVisualBounds();
        } else {
            characterBounds = glyphs.getLogicalBounds();
        }
    }


    /** @return copy of logical/visual bounds of character - aligned by font as usual character. */
    public Rectangle2D getBounds() {
        Rectangle2D.Float rect = new Rectangle2D.Float();
        // Returns a copy so callers cannot change the cached bounds.
        rect.setRect(characterBounds);
        return rect;
    }


    /** Painting character with specified location. Character location always relays to the left bottom point. */
    public void paint(Graphics g, float x, float y) {
        ((Graphics2D) g).drawGlyphVector(glyphs, x, y);
    }


    /** Paint centered icon centered on given rectangle and size. */
    public void paintCentered(Graphics g, Rectangle bounds) {
        paintCentered(g, bounds.x, bounds.y, bounds.width, bounds.height);
    }


    /** Paint icon using using its geometrical center as centering anchor. */
    public void paintCentered(Graphics g, int x, int y, int w, int h) {
        // w / 2 is integer division. With w=h=20 and bounds x=1, y=-14, width 12, height 14, dx=4
        // and dy=3, so the glyph draws at x+3 with its baseline at y+17. Subtracting the bounds
        // origin puts the box's top-left at the offset.
        float dx = w / 2 - ((float) characterBounds.getWidth()) / 2;
        float dy = h / 2 - ((float) characterBounds.getHeight()) / 2;
        paint(g, x + dx - (float)characterBounds.getX(), y + dy - (float)characterBounds.getY());
    }
}
