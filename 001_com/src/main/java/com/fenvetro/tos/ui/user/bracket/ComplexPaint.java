/*
 * Paints its list of Paintables in two passes. Icons go first under the incoming clip, then every
 * other paintable is drawn with each icon's padded rectangle removed from the clip, so lines break
 * around icons instead of crossing them.
 */
package com.fenvetro.tos.ui.user.bracket;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/** Combines many {@link Paintable}s to draw it all at once.
 */
public class ComplexPaint implements Paintable {
    private final List<Paintable> paints = new ArrayList<>();
    private final List<Rectangle> iconRects = new ArrayList<>();
    private final int lineThickness;

    public ComplexPaint(int lineThickness) {
        this.lineThickness = lineThickness;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        for (Paintable paintable : paints) {
            if (paintable instanceof IconPaint) {
                paintable.paint(g2);
            }
        }

        // The clip comes from the original graphics, with each padded icon rectangle subtracted.
        Area area = new Area(g.getClip());
        for (Rectangle iconRect : iconRects) {
            area.subtract(new Area(iconRect));
        }
        g2.setClip(area);

        for (Paintable paintable : paints) {
            if (!(paintable instanceof IconPaint)) {
                paintable.paint(g2);
            }
        }

        g2.dispose();
    }

    public void addPaintable(Paintable paintable) {
        paints.add(paintable);
    }

    public void addIcon(Component component, Icon icon, Point p) {
        addIcon(component, icon, p.x, p.y);
    }

    public void addIcon(Component component, Icon icon, int x, int y) {
        paints.add(new IconPaint(component, icon, x, y));

        int doubleThickness = lineThickness * 2;
        // Pads the icon by lineThickness on both sides horizontally only. A 16-pixel icon at x 30
        // with thickness 2 reserves x 28 to 48.
        iconRects.add(new Rectangle(x - lineThickness, y, icon.getIconWidth() + doubleThickness, icon.getIconHeight()));
    }

}
