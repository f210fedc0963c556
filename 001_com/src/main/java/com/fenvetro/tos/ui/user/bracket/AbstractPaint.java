/*
 * Base for paintables that keep a fixed x and y origin set at construction.
 */
package com.fenvetro.tos.ui.user.bracket;

public abstract class AbstractPaint implements Paintable {
    protected final int x;
    protected final int y;

    protected AbstractPaint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
