/*
 * Immutable holder for a label's level, displayed value, above flag and color. The constructor
 * stores each argument as given, without checks, so a null color is kept as is.
 */
package com.fenvetro.tos.thinkscript.data;

public class ValueLabel {
    private final double level;
    private final double displayedValue;
    private final boolean above;
    private final CustomColor color;

    public ValueLabel(double level, double displayedValue, boolean above, CustomColor color) {
        this.level = level;
        this.displayedValue = displayedValue;
        this.above = above;
        this.color = color;
    }

    public double getLevel() {
        return level;
    }

    public double getDisplayedValue() {
        return displayedValue;
    }

    public boolean isAbove() {
        return above;
    }

    public CustomColor getColor() {
        return color;
    }
}
