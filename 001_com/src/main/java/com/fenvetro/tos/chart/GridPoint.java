package com.fenvetro.tos.chart;

import org.jetbrains.annotations.NonNls;

/**
 * One grid line: its value, its pixel position along the axis and its label text.
 */
public class GridPoint {
    public double point; // value of metric on grid line (measured vertically or horizontally)
    public int x; // x coordinate of line
    public String label; // grid label (line with value of metric)

    @Override
    @NonNls
    public String toString() {
        return "GridPoint(point: " + point + "; x: " + x + "; label: " + label;
    }
}
