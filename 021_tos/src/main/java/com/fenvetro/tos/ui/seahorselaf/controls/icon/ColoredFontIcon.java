/*
 * Paints a cached font icon in a color held by the icon, set at construction or later through
 * setColor. paintIcon works on a copy of the graphics, so the caller's color is left as it was.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Font icon painted in a color of its own rather than the current color of the graphics.
 */
public class ColoredFontIcon extends CachedFontIcon {
    private Color color;

    public ColoredFontIcon(IconFontCharacter iconCharacter,
                           FontSettings fontSettings,
                           FontResolver fontResolver,
                           Color color,
                           boolean fixedMinimumSize) {
        super(iconCharacter, fontSettings, fontResolver, fixedMinimumSize);
        this.color = color;
    }

    /**
     * Takes effect at the next paint.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The copy is disposed in finally, even when painting throws.
        Graphics g2 = g.create();
        try {
            // The parent's paintIcon then runs with this color as the current color.
            g2.setColor(color);
            super.paintIcon(c, g2, x, y);
        } finally {
            g2.dispose();
        }
    }
}
