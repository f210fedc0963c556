/*
 * Paints the switcher icon: a rounded rectangle 1.0 by 1.2 font-size units, filled with the
 * scheme's switcher background, with the drag glyph from the icon font centered in it. The
 * background and glyph colors switch to their disabled variants when the toggle is disabled. The
 * size is recomputed from the font size resolver on every call, while the color scheme is fixed
 * when the icon is constructed.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.toggle;

import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Toggle icon that contains "drag" symbol.
 */
class SwitcherIcon implements Icon {
    /**
     * The glyph always uses the icon font, whatever font the toggle has.
     */
    private static final FontSettings ICON_FONT_SETTINGS = FontSettings.DEFAULT_ICON_FONT_SETTINGS;

    private final FontSizeResolver fontSizeResolver;
    private final FontResolver fontResolver;
    private final ToggleColorScheme toggleColorScheme;

    public SwitcherIcon(FontSizeResolver fontSizeResolver, FontResolver fontResolver,
                        ToggleColorScheme toggleColorScheme) {
        this.fontSizeResolver   = fontSizeResolver;
        this.fontResolver       = fontResolver;
        this.toggleColorScheme  = toggleColorScheme;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The component passed in must be a Toggle.
        Toggle toggle = (Toggle) c;

        Color oldColor = g.getColor();
        Font oldFont = g.getFont();

        // Translating the origin lets the helpers draw at 0,0; afterwards the translation is
        // undone and the font and color are restored.
        g.translate(x, y);
        paintBackground(toggle, g);
        paintGlyph(toggle, g);
        g.translate(-x, -y);

        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    private void paintBackground(Toggle toggle, Graphics g) {
        // The corner arc is 0.2 font-size units, converted to pixels.
        int arcDiameter = fontSizeResolver.convertFontSizeToPixels(0.2f);

        g.setColor(resolveBackground(toggle));
        g.fillRoundRect(0, 0, getIconWidth(), getIconHeight(), arcDiameter, arcDiameter);
    }

    private void paintGlyph(Toggle toggle, Graphics g) {
        Rectangle bounds = new Rectangle(0, 0, getIconWidth(), getIconHeight());

        g.setColor(resolveForeground(toggle));
        g.setFont(fontResolver.resolveFont(ICON_FONT_SETTINGS));
        drawCenteredCharacter(g, IconFontCharacter.DRAG, bounds);
    }

    private Color resolveBackground(Toggle toggle) {
        return toggle.isEnabled() ? toggleColorScheme.getSwitcherBackgroundColor() :
                toggleColorScheme.getSwitcherDisabledBackgroundColor();
    }

    private Color resolveForeground(Toggle toggle) {
        return toggle.isEnabled() ? toggleColorScheme.getSwitcherForegroundColor() :
                toggleColorScheme.getSwitcherDisabledForegroundColor();
    }

    public int getIconWidth() {
        return fontSizeResolver.convertFontSizeToPixels(1.0f);
    }

    public int getIconHeight() {
        return fontSizeResolver.convertFontSizeToPixels(1.2f);
    }

    private static void drawCenteredCharacter(Graphics g, IconFontCharacter character, Rectangle bounds) {
        // A wide, equal margin on every side keeps layoutCompoundLabel from clipping the glyph,
        // and because the center does not move, the glyph stays centered in bounds.
        int bigInset = 0x1FFF;
        Rectangle viewR = new Rectangle(bounds.x - bigInset, bounds.y - bigInset,
                bounds.width + 2 * bigInset, bounds.height + 2 * bigInset);
        Rectangle textR = new Rectangle();
        // Each of the four zero alignment arguments is SwingConstants.CENTER.
        SwingUtilities.layoutCompoundLabel(g.getFontMetrics(), character.getStringValue(), null, 0, 0, 0, 0,
                viewR, new Rectangle(), textR, 0);
        // The ascent turns the top of the text rectangle into the baseline that drawString
        // expects.
        g.drawString(character.getStringValue(), textR.x, textR.y + g.getFontMetrics().getAscent());
    }
}
