package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

/**
 * Text displayed in the center of a pie chart: a label, optionally bold, and a value.
 */
public class PieChartText {
    /**
     * This type is immutable, and nothing checks label or value for null.
     */
    private final String label;
    private final boolean labelBold;
    private final String value;

    public PieChartText(String label, boolean labelBold, String value) {
        this.label = label;
        this.labelBold = labelBold;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isLabelBold() {
        return labelBold;
    }

    public String getValue() {
        return value;
    }
}
