/*
 * Draws a check box icon as a rounded square box, with an icon-font check mark inside when the
 * button is selected. The constructor lays out the glyph once: the icon's width and height come
 * from the glyph's logical bounds, and a box of fixed pixel size is centered in that area.
 * RadioButtonIcon picks the color scheme from the button state and then calls the overridden
 * paintIcon, which draws the box first and the check mark over it.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CheckBoxIcon extends RadioButtonIcon {
    protected final int boxSize;
    protected final float boxThickness;
    /**
     * Passed on to the rounded rectangle drawing; the short constructor leaves it null.
     */
    protected final @Nullable Float arcMultiplier;
    /**
     * Offset of the box inside the glyph area; a glyph 20 pixels wide and a 16 pixel box give (20
     * - 16) / 2 = 2.
     */
    protected final int boxx;
    protected final int boxy;
    /**
     * Top of the glyph's logical bounds relative to its baseline, usually negative; subtracting it
     * from y puts the glyph's top at y.
     */
    protected final float checkY;
    protected final int width;
    protected final int height;
    private final @NotNull Font font;
    protected final @NotNull GlyphVector glyphs;

    public CheckBoxIcon(@NotNull FontSizeResolver fontSizeResolver, @NotNull FontResolver fontResolver) {
        this(fontSizeResolver, fontResolver,
            IconFontCharacter.CHECKBOX_CHECK_MARK,
            SeahorseCheckBoxDefaults.BOX_SIZE_FS,
            SeahorseCheckBoxDefaults.BOX_THICKNESS_FS, null);
    }

    public CheckBoxIcon(@NotNull FontSizeResolver fontSizeResolver, @NotNull FontResolver fontResolver,
        @NotNull IconFontCharacter checkIconChar, float boxSizeFs, float boxThicknessFs,
        @Nullable Float arcMultiplier) {

        super(fontSizeResolver);
        this.font = fontResolver.resolveFont(FontSettings.DEFAULT_ICON_FONT_SETTINGS);

        // No transform, with antialiasing and fractional metrics on, so bounds are measured
        // unscaled.
        FontRenderContext frc = new FontRenderContext(null, true, true);
        glyphs = font.createGlyphVector(frc, checkIconChar.getStringValue());

        Rectangle2D logicalBounds = glyphs.getLogicalBounds();

        // Box size and thickness scale with the font size; thickness stays fractional here and is
        // rounded when painting.
        boxSize = fontSizeResolver.convertFontSizeToPixels(boxSizeFs);
        boxThickness = fontSizeResolver.convertFontSizeToFloatPixels(boxThicknessFs);
        this.arcMultiplier = arcMultiplier;

        this.checkY = (float) logicalBounds.getY();
        // Floored so the icon never reports more room than the glyph measures; a width of 15.7
        // gives 15.
        this.width = (int) Math.floor(logicalBounds.getWidth());
        this.height = (int) Math.floor(logicalBounds.getHeight());
        // Integer division centers the box; when the box is larger than the glyph, these offsets
        // go negative.
        boxx = (width - boxSize) / 2;
        boxy = (height - boxSize) / 2;
    }


    @Override
    protected void paintIcon(@NotNull RadioButtonIconColorScheme colorScheme, @NotNull final AbstractButton button,
        @NotNull Graphics g, int x, int y) {

        Graphics2D g2 = (Graphics2D) g;

        paintBox(colorScheme, g2, x, y);

        if (button.isSelected()) {
            paintCheck(colorScheme, g2, x, y);
        }
    }

    protected void paintBox(@NotNull RadioButtonIconColorScheme colorScheme, @NotNull Graphics2D g, int x, int y) {
        Color oldColor = g.getColor();

        g.setColor(colorScheme.getBorderColor());
        // The box sits at the icon's left edge but is centered vertically by boxy; paintCheck
        // shifts the glyph left by boxx to line it up.
        SeahorseDrawing.fillRoundedRect(g, x, y + boxy, boxSize, boxSize, fontSizeResolver, arcMultiplier);

        // The inner fill is inset by the rounded thickness on each side; a 16 pixel box with
        // thickness 1.6 rounds to 2 and leaves a 12 pixel interior.
        int boxThicknessInt = Math.round(boxThickness);
        int size = boxSize - 2 * boxThicknessInt;

        g.setColor(colorScheme.getBackgroundColor());
        SeahorseDrawing.fillRoundedRect(g, x + boxThicknessInt, y + boxy + boxThicknessInt, size, size, fontSizeResolver, arcMultiplier);

        g.setColor(oldColor);
    }

    protected void paintCheck(@NotNull RadioButtonIconColorScheme colorScheme, @NotNull Graphics2D g, int x, int y) {
        // Font and color are saved and restored so the caller's graphics state is unchanged.
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();

        g.setFont(font);
        g.setColor(colorScheme.getForegroundColor());
        // x - boxx moves the glyph so its centered box position meets the box drawn at x; y -
        // checkY puts the glyph's top at y.
        g.drawGlyphVector(glyphs, x - boxx, y - checkY);

        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
