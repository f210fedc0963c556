// Stand-in for com.miginfocom.ashape.shapes.ImageAShape of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.ashape.shapes;

import com.miginfocom.util.gfx.geometry.AlignRect;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * An icon placed in the reference rectangle.
 */
public class ImageAShape extends AShape {
    private final Icon icon;
    private final AlignRect place;

    public ImageAShape(String name, Icon icon, AlignRect place) {
        super(name);
        this.icon = icon;
        this.place = place;
    }

    @Override
    public void paint(Graphics2D g, Rectangle ref, Component c) {
        if (icon == null)
            return;
        Rectangle r = place.getRect(ref, new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        icon.paintIcon(c, g, r.x, r.y);
    }
}
