/*
 * Draws one vertical bracket shaped like a left square bracket, running from the smallest to the
 * largest stored y, plus a horizontal mark or arrow at each stored y. Marks are kept in a TreeMap
 * keyed by y, so firstKey and lastKey give the span, and a second item at the same y replaces the
 * first. With no marks nothing is drawn.
 */
package com.fenvetro.tos.ui.user.bracket;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.util.TreeMap;

import javax.swing.Icon;

public class BracketPaint implements Paintable {
    private final int x;
    private final int markWidth;
    private final int thickness;
    private final Icon arrowIcon;
    private final TreeMap<Integer, Paintable> marks = new TreeMap<>();

    public BracketPaint(int x, int markWidth, int thickness, Icon arrowIcon) {
        this.x = x;
        this.markWidth = markWidth;
        this.thickness = thickness;
        this.arrowIcon = arrowIcon;
    }

    @Override
    public void paint(Graphics g) {
        if (marks.isEmpty()) {
            return;
        }
        int min = marks.firstKey();
        int max = marks.lastKey();
        // Height is max minus min plus one plus half a thickness; marks at 10 and 50 with
        // thickness 2 give 42.
        paintBracket(g, x,
            min, // y
            thickness, // width
            max - min + 1 + thickness / 2, // height
            thickness); // thickness

        for (Paintable paintable : marks.values()) {
            paintable.paint(g);
        }
    }

    public void addMark(int y) {
        // The mark starts just right of the bracket line and is markWidth long.
        marks.put(y, new MarkPaint(x + thickness, y, markWidth, thickness));
    }

    public void addArrow(int y) {
        // An arrow is a stub one thickness long plus the arrow icon two thicknesses further right,
        // centred on y. For x 14 and thickness 2, the stub starts at 16 and the icon at 20.
        ComplexPaint arrowPaint = new ComplexPaint(thickness);
        arrowPaint.addPaintable(new MarkPaint(x + thickness, y, thickness, thickness));
        arrowPaint.addIcon(null, arrowIcon, x + thickness * 3, y - arrowIcon.getIconHeight() / 2);
        marks.put(y, arrowPaint);
    }

    /** {@code width} and {@code height} do not include thickness.
     */
    private static void paintBracket(Graphics g, int x, int y, int w, int h, int lineThickness) {
        // Works on a copy of the graphics so clip and stroke changes don't reach the caller.
        Graphics2D g2 = (Graphics2D) g.create();
        w += lineThickness; // simplify calculating
        g2.setStroke(new BasicStroke(lineThickness));
        int arc = lineThickness * 3;

        // Builds a rounded ring twice as wide as w, then clips it to its left half so only the
        // vertical side and the rounded ends of the top and bottom arms show.
        RoundRectangle2D.Double outer = new RoundRectangle2D.Double(x, y, w * 2, h, arc, arc);
        RoundRectangle2D.Double inner = new RoundRectangle2D.Double(outer.getX() + lineThickness,
            outer.getY() + lineThickness,
            outer.getWidth() - 2 * lineThickness,
            outer.getHeight() - 2 * lineThickness,
            arc,
            arc);

        Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
        path.append(outer, false);
        path.append(inner, false);
        Area area = new Area(new Rectangle(x, y, w, h));

        // The new clip is intersected with the existing one, so icon gaps cut out by ComplexPaint
        // still apply.
        area.intersect(new Area(g2.getClip()));
        g2.setClip(area);

        g2.fill(path);
        g2.dispose();
    }
}
