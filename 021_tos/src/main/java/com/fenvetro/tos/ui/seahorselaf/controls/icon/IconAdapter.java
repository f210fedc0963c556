package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon that stands for another icon, set later and replaceable, so holders keep one icon object
 * while what it paints changes. Without an icon it is empty: zero size, paints nothing.
 */
public class IconAdapter implements Icon {
    private Icon icon;

    protected void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (icon != null) {
            icon.paintIcon(c, g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        return icon == null ? 0 : icon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return icon == null ? 0 : icon.getIconHeight();
    }
}
