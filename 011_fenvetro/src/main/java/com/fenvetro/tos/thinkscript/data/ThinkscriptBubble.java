/*
 * Chart label whose text and color are extended with a location value and an up flag, all fixed at
 * construction and exposed through getters.
 */
package com.fenvetro.tos.thinkscript.data;

/**
 * A Thinkscript bubble
 */
public class ThinkscriptBubble extends ChartLabel {
    private final double location;
    private final boolean up;

    public ThinkscriptBubble(String text, CustomColor color, double location, boolean up) {
        super(text, color);
        this.location = location;
        this.up = up;
    }

    public double getLocation() {
        return location;
    }

    public boolean isUp() {
        return up;
    }
}
