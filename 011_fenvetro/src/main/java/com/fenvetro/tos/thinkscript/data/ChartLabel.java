/*
 * Immutable pair of the text a chart label shows and the color it is drawn in.
 */
package com.fenvetro.tos.thinkscript.data;

public class ChartLabel {
    private final String text;
    private final CustomColor color;

    public ChartLabel(String text, CustomColor color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public CustomColor getColor() {
        return color;
    }
}
