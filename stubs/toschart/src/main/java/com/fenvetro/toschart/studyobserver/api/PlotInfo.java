// Stand-in for the chart engine (com.fenvetro.toschart): a plot of a study and its value.
package com.fenvetro.toschart.studyobserver.api;

import java.awt.Color;

public class PlotInfo {
    private final String name;
    private final Color color;
    private final double lastValue;
    private final String formattedValue;

    public PlotInfo(String name, Color color, double lastValue, String formattedValue) {
        this.name = name;
        this.color = color;
        this.lastValue = lastValue;
        this.formattedValue = formattedValue;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    public double getLastValue() {
        return lastValue;
    }

    public String getFormattedValue() {
        return formattedValue;
    }
}
