// Stand-in for the chart engine (com.fenvetro.toschart): a color a chart setting holds.
package com.fenvetro.toschart.regular.model;

import java.awt.Color;
import java.util.Objects;

public final class ChartColor {
    private final Color color;

    public ChartColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChartColor && Objects.equals(color, ((ChartColor) o).color);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return "ChartColor" + color;
    }
}
