/*
 * Draws a string as an icon, either level (EAST) or turned a quarter turn (SOUTH, NORTH). Glyphs
 * and sizes are measured in the constructor, or again when setCompact changes mode, with an
 * antialiased, fractional-metrics context. paintIcon only replays the stored glyph vector. For
 * turned directions the reported width and height are swapped.
 */
package com.fenvetro.tos.ui.user.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

public class TextIcon implements Icon {
    private Direction direction;
    private Font font;
    private GlyphVector glyphs;
    private float width;
    private float height;
    private float ascent;
    private RenderingHints renderingHints;
    private Color color;
    /**
     * Unpadded text, kept so setCompact can rebuild the glyphs.
     */
    private final String initialText;
    private boolean compact = false;

    public TextIcon(Direction direction, Font font, String text) {
        this(direction, font, text, null);
    }

    public TextIcon(Direction direction, Font font, String text, Color color) {
        this.initialText = text;
        this.direction = direction;
        this.font = font;
        this.color = color;
        // Turned text gets two spaces on each side, lengthening its box along the reading
        // direction.
        if (direction != Direction.EAST) {
            text = String.format("  %s  ", text);
        }
        FontRenderContext ctx = new FontRenderContext(null, true, true);
        glyphs = font.createGlyphVector(ctx, text);
        // Adds four pixels of slack, then truncates: a logical width of 37.6 gives 41. EAST
        // painting uses half of the slack as a left inset.
        width = (int) (glyphs.getLogicalBounds().getWidth() + 4.0);
        LineMetrics lm = font.getLineMetrics(text, ctx);
        ascent = lm.getAscent();
        height = (int) lm.getHeight();
        renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    @Override public void paintIcon(Component c, Graphics g, int x, int y) {
        // Without a fixed color the component's foreground is needed, so nothing is drawn when
        // both are null.
        if (color == null && c == null)
            return;
        Graphics2D g2d = (Graphics2D)g;
        g2d.setFont(font);
        AffineTransform oldTr = g2d.getTransform();
        RenderingHints oldHints = g2d.getRenderingHints();
        g2d.setRenderingHints(renderingHints);
        g2d.setColor(color != null ? color : c.getForeground());
        if (direction == Direction.EAST) {
            g2d.drawGlyphVector(glyphs, x + 2, y + ascent);
        } else if (direction == Direction.SOUTH) {
            AffineTransform tr = new AffineTransform();
            tr.concatenate(oldTr);
            tr.translate(x, y + 2);
            // Turns about the centre of the height-by-width icon box. The width-by-height text box
            // is then drawn at ((height-width)/2, (width-height)/2), so both boxes share that
            // centre. A direction other than EAST, SOUTH or NORTH draws nothing.
            tr.rotate(Math.PI / 2, height / 2.0f, width / 2.0f);
            g2d.setTransform(tr);
            g2d.drawGlyphVector(glyphs, (height - width) / 2.0f, (width - height) / 2 + ascent);
        } else if (direction == Direction.NORTH) {
            AffineTransform tr = new AffineTransform();
            tr.concatenate(oldTr);
            tr.translate(x, y - 2);
            tr.rotate(1.5 * Math.PI, height / 2.0f, width / 2.0f);
            g2d.setTransform(tr);
            g2d.drawGlyphVector(glyphs, (height - width) / 2.0f, (width - height) / 2 + ascent);
        }
        g2d.setTransform(oldTr);
        g2d.setRenderingHints(oldHints);
    }

    @Override public int getIconWidth() {
        return (int) (direction == Direction.EAST ? width : height);
    }

    @Override public int getIconHeight() {
        return (int) (direction == Direction.EAST ? height : width);
    }

    public boolean isCompact() {
        return compact;
    }

    /**
     * Compact mode drops all padding. Leaving it pads with one space per side in every direction,
     * not the constructor's two. A call with an unchanged mode keeps the current layout.
     */
    public void setCompact(boolean compact) {
        if (this.compact == compact)
            return;
        this.compact = compact;
        FontRenderContext ctx = new FontRenderContext(null, true, true);
        String text = compact ? initialText : String.format(" %s ", initialText);
        glyphs = font.createGlyphVector(ctx, text);
        width = (int) (glyphs.getLogicalBounds().getWidth() + 4.0);
        LineMetrics lm = font.getLineMetrics(text, ctx);
        ascent = lm.getAscent();
        height = (int) lm.getHeight();
    }
}
