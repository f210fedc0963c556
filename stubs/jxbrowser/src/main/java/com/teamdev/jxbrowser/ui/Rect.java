// Stand-in for com.teamdev.jxbrowser.ui.Rect of the outside embedded browser, which no registry
// serves.
package com.teamdev.jxbrowser.ui;

/**
 * The size of a box in a page, in pixels.
 */
public final class Rect {

    private final int width;
    private final int height;

    public Rect(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
