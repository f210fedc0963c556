/*
 * Paints a filled triangle pointing right, left, down or up. It draws a border triangle and then a
 * smaller inner triangle over it, so the border shows only as a rim. Colors come from UIManager
 * keys, with built-in fallbacks. Every constructor funnels into the private one, which builds both
 * polygons once for a square, odd-sized icon. Shared right-pointing plain and rollover icons are
 * built on first request, wrapped in BufferedIcon and kept in static fields.
 */
package com.fenvetro.tos.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

public class ArrowIcon implements Icon {
    public enum Direction {
        RIGHT, LEFT, DOWN, UP;
    }

    /**
     * @deprecated use {@link Direction#RIGHT} instead
     */
    @Deprecated
    public static final Direction RIGHT = Direction.RIGHT;

    /**
     * @deprecated use {@link Direction#LEFT} instead
     */
    @Deprecated
    public static final Direction LEFT = Direction.LEFT;

    /**
     * @deprecated use {@link Direction#DOWN} instead
     */
    @Deprecated
    public static final Direction DOWN = Direction.DOWN;

    /**
     * @deprecated use {@link Direction#UP} instead
     */
    @Deprecated
    public static final Direction UP = Direction.UP;

    /**
     * Read only at construction, so changing it does not resize icons that already exist,
     * including the shared ones.
     */
    private static int default_size = 13;

    private static Icon the_icon;

    private static Icon rollover_icon;

    /** Sets the default icon size, forced to be odd and within 13..21. */
    public static void setDefaultSize(int size) {
        // Setting bit 0 makes the value odd before it is clamped. For example, 14 becomes 15 and
        // stays 15, 22 becomes 23 and is cut to 21, and 10 becomes 11 and is raised to 13.
        default_size = Math.max(13, Math.min(21, size | 1));
    }

    public static Icon getIcon() {
        if (the_icon == null) {
            the_icon = new BufferedIcon(new ArrowIcon(RIGHT));
        }
        return the_icon;
    }

    public static Icon getRolloverIcon() {
        if (rollover_icon == null) {
            rollover_icon = new BufferedIcon(new ArrowIcon(RIGHT, true));
        }
        return rollover_icon;
    }

    public ArrowIcon(boolean over) {
        this(RIGHT, over);
    }

    /**
     * @deprecated use {{@link #ArrowIcon(Direction, boolean)}} instead
     */
    @Deprecated
    public ArrowIcon(int direction, boolean over) {
        // The int is used as an ordinal: 0 is RIGHT, 1 is LEFT, 2 is DOWN and 3 is UP. Any other
        // value throws ArrayIndexOutOfBoundsException.
        this(Direction.values()[direction], over);
    }

    /**
     * @deprecated use {{@link #ArrowIcon(Direction)}} instead
     */
    @Deprecated
    public ArrowIcon(int direction) {
        this(Direction.values()[direction]);
    }

    public ArrowIcon(Direction direction, boolean over) {
        this(
            over ? getColor("Arrow.color.over", false, true, false) : getColor("Arrow.color", false, false, false),
            over ? getColor("Arrow.border.over", false, true, true) : getColor("Arrow.border", false, false, true),
            direction
        );
    }

    /**
     * The fallback is yellow when over is set, else gray for a header, else blue. Border colors
     * take the darker shade of that fallback. A color found in UIManager is returned unchanged.
     */
    static Color getColor(@NonNls String key, boolean header, boolean over, boolean border) {
        Color result = UIManager.getColor(key);
        if (result == null) {
            result = over ? Color.YELLOW : header ? Color.GRAY : Color.BLUE;
            if (border) {
                result = result.darker();
            }
        }
        return result;
    }

    public ArrowIcon(Direction direction) {
        this(direction, false);
    }

    public ArrowIcon(Color color, Color border, Direction direction) {
        this(color, border, direction, default_size);
    }

    public ArrowIcon(Color color, Direction direction) {
        // The border halves each channel with a right shift and gives an opaque color. For
        // example, (200, 100, 50) gives (100, 50, 25).
        this(color, new Color(color.getRed() >> 1, color.getGreen() >> 1, color.getBlue() >> 1), direction, default_size);
    }

    protected final Color interior_color;
    protected final Color border_color;
    protected final Direction direction;

    protected final int size;

    protected final Polygon border_polygon;
    protected final Polygon interior_polygon;

    private ArrowIcon(Color interior_color, Color border_color, Direction direction, int size) {
        this.interior_color = interior_color;
        this.border_color = border_color;
        this.direction = direction;
        // Both the field and the local parameter become odd, for example 14 becomes 15. This is
        // what lets halfsize + halfsize equal size - 1.
        this.size = size |= 1;

        // With size 13, halfsize is 6 and the arrow tip sits at 12, the last pixel.
        int halfsize = size / 2;

        switch (direction) {
            case RIGHT:
                // Size 13 gives a border triangle of (6,0), (12,6), (6,12) in the right half. The
                // interior is (7,2), (11,6), (7,10), inset by about one pixel.
                border_polygon = new Polygon(new int[] { halfsize, halfsize + halfsize, halfsize },
                        new int[] { 0, halfsize, size - 1 }, 3);
                interior_polygon = new Polygon(new int[] { halfsize + 1, halfsize + halfsize - 1, halfsize + 1 },
                        new int[] { 2, halfsize, size - 3 }, 3);
                break;
            case LEFT:
                // This mirrors RIGHT into the left half, with the tip at x = 0.
                border_polygon = new Polygon(new int[] { halfsize, 0, halfsize },
                        new int[] { 0, halfsize, size - 1 }, 3);
                interior_polygon = new Polygon(new int[] { halfsize - 1, 1, halfsize - 1 },
                        new int[] { 2, halfsize, size - 3 }, 3);
                break;
            case DOWN:
                // This transposes RIGHT, so the triangle fills the lower half with its tip at the
                // bottom edge.
                border_polygon = new Polygon(new int[] {0, halfsize, size - 1},
                        new int[] { halfsize, halfsize + halfsize, halfsize }, 3);
                interior_polygon = new Polygon(new int[] { 2, halfsize, size - 3 },
                        new int[] { halfsize + 1, halfsize + halfsize - 1, halfsize + 1 }, 3);
                break;
            case UP:
                // This mirrors DOWN into the upper half, with the tip at y = 0.
                border_polygon = new Polygon(new int[] {0, halfsize, size - 1}, new int[] { halfsize, 0, halfsize }, 3);
                interior_polygon = new Polygon(new int[] { 2, halfsize, size - 3 },
                        new int[] { halfsize - 1, 1, halfsize - 1 }, 3);
                break;
            // A null direction fails at the switch with a NullPointerException before this branch
            // is reached.
            default:
                throw new IllegalArgumentException("unknown direction: " + direction);
        }
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g;
        // The previous hint is kept so it can be restored at the end and the caller's Graphics is
        // not left antialiased.
        Object old_antialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color old_color = g.getColor();
        // The polygons are built around (0,0), so the origin is moved to (x, y) and moved back
        // after filling.
        g.translate(x, y);
        g.setColor(border_color);
        g.fillPolygon(border_polygon);
        g.setColor(interior_color);
        g.fillPolygon(interior_polygon);
        g.translate(-x, -y);
        g.setColor(old_color);

        g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, old_antialiasing));
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }

    @Override
    public String toString() {
        return "*";
    }

}
