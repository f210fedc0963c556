// Stand-in for com.teamdev.jxbrowser.ui.Point of the outside embedded browser, which no registry
// serves.
package com.teamdev.jxbrowser.ui;

/**
 * A point in a browser view, in pixels from its top left corner.
 */
public final class Point {

    private final int x;
    private final int y;

    private Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Point of(int x, int y) {
        return new Point(x, y);
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }
}
