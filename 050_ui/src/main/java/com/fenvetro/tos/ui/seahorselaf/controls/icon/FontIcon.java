package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.PaintableCharacter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Icon that paints one font glyph centered in a box sized from the glyph bounds.
 */
public class FontIcon implements Icon {
    private final PaintableCharacter character;

    private final Dimension size;

    /**
     * Constructor of FontIcon.
     *
     * @param iconCharacter        the character
     * @param font                 the font
     */
    public FontIcon(IconFontCharacter iconCharacter, Font font) {
        this(iconCharacter, font, false);
    }

    /**
     * Constructor of FontIcon.
     *
     * @param iconCharacter        the character
     * @param font                 the font
     * @param fixedMinimumSize     if {@code true} then icon size should be at least
     *                             font size.
     */
    public FontIcon(IconFontCharacter iconCharacter, Font font, boolean fixedMinimumSize) {
        // This overridable method runs from the constructor, so a subclass override runs before
        // the subclass's own fields are initialized.
        this.character = getPaintableCharacter(iconCharacter, font);

        Rectangle2D bounds = character.getBounds();
        int fontSize = font.getSize();

        // Fractional bounds round up, e.g. 11.2 x 9.6 becomes 12 x 10, so the box never cuts off
        // the glyph.
        this.size = new Dimension((int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
        // For example, a 12 x 10 glyph in a 14-point font gives a 14 x 14 icon.
        if (fixedMinimumSize) {
            size.width = Math.max(fontSize, size.width);
            size.height = Math.max(fontSize, size.height);
        }
    }

    /**
     * Takes the glyph and returns an object that can
     * paint the symbol.
     *
     * @param iconCharacter        the character
     * @param font                 the font
     * @return painter
     */
    protected PaintableCharacter getPaintableCharacter(IconFontCharacter iconCharacter, Font font) {
        return new PaintableCharacter(iconCharacter, font);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Centering within the full icon box keeps the glyph in the middle when the minimum size
        // enlarged it.
        character.paintCentered(g, x, y, getIconWidth(), getIconHeight());
    }

    @Override
    public int getIconWidth() {
        return size.width;
    }

    @Override
    public int getIconHeight() {
        return size.height;
    }
}
