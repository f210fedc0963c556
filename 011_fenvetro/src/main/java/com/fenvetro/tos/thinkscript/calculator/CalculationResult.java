/*
 * One named output value of a script at a bar, with background and foreground colors and optional
 * text. All fields are final, and equals and hashCode compare every field, so results behave
 * consistently as set members or map keys.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.thinkscript.data.CustomColor;

public class CalculationResult {

    private final String name;
    private final int bar;
    private final double value;
    private final CustomColor backgroundColor;
    private final CustomColor foregroundColor;
    private final String text;

    public CalculationResult(String name, int bar, double value, CustomColor backgroundColor, CustomColor foregroundColor, String text) {
        this.text = text;
        // Name and both colors must be non-null, while text may be null. A failed check throws
        // IllegalArgumentException before those fields are set.
        if (name == null)
            throw new IllegalArgumentException("Name can't be null");
        if (backgroundColor == null)
            throw new IllegalArgumentException("Background color can't be null");
        if (foregroundColor == null)
            throw new IllegalArgumentException("Foreground color can't be null");
        this.name = name;
        this.value = value;
        this.bar = bar;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
    }

    public double getValue() {
        return value;
    }

    public int getBar() {
        return bar;
    }

    public String getName() {
        return name;
    }

    public CustomColor getBackgroundColor() {
        return backgroundColor;
    }

    public CustomColor getForegroundColor() {
        return foregroundColor;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CalculationResult that = (CalculationResult) o;

        if (bar != that.bar)
            return false;
        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, which matches
        // the bit-based hash below.
        if (Double.compare(that.value, value) != 0)
            return false;
        if (!backgroundColor.equals(that.backgroundColor))
            return false;
        if (!foregroundColor.equals(that.foregroundColor))
            return false;
        if (!name.equals(that.name))
            return false;
        return text != null ? text.equals(that.text) : that.text == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = name.hashCode();
        result = 31 * result + bar;
        // The 64 bits of value are folded into an int by xoring the high half into the low half.
        // For 1.0, the bits 0x3FF0000000000000 give 0x3FF00000.
        temp = Double.doubleToLongBits(value);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + backgroundColor.hashCode();
        result = 31 * result + foregroundColor.hashCode();
        // A null text contributes 0, consistent with equals treating two null texts as equal.
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CalculationResult{" +
            "name='" + name + '\'' +
            ", bar=" + bar +
            ", value=" + value +
            ", backgroundColor=" + backgroundColor +
            ", foregroundColor=" + foregroundColor +
            ", text='" + text + '\'' +
            '}';
    }
}
