// Stand-in for com.miginfocom.ashape.shapes.AShape of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.ashape.shapes;

import com.miginfocom.util.PropertyKey;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A named part of what paints an activity. The A_ keys name the attributes that overrides set.
 */
public abstract class AShape {
    public static final PropertyKey A_PAINT = new PropertyKey("paint");
    public static final PropertyKey A_VISIBILITY = new PropertyKey("visibility");
    public static final PropertyKey A_PLACE_RECT = new PropertyKey("placeRect");
    public static final PropertyKey A_TEXT = new PropertyKey("text");
    public static final PropertyKey A_MOUSE_CURSOR = new PropertyKey("mouseCursor");

    private final String name;

    protected AShape(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Paints the shape inside the reference rectangle.
     */
    public abstract void paint(Graphics2D g, Rectangle ref, Component c);
}
