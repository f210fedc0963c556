/*
 * Immutable holder for a vertical line's color, text and java.awt.Stroke. The constructor stores
 * each argument without checks, and the getters return those same references.
 */
package com.fenvetro.tos.thinkscript.data;

import java.awt.Stroke;

public class VerticalLine {
    private final CustomColor color;
    private final String text;
    private final Stroke stroke;

    public VerticalLine(CustomColor color, String text, Stroke stroke) {
        this.color = color;
        this.text = text;
        this.stroke = stroke;
    }

    public CustomColor getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public Stroke getStroke() {
        return stroke;
    }
}
