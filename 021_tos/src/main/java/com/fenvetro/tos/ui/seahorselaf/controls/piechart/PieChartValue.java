package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

/**
 * Single section of a pie chart.
 */
public class PieChartValue {
    /**
     * This type is immutable and does not override equals, so selection sets and ghost lookups
     * match by instance.
     */
    private final double percent;
    private final Object colorId;
    private final boolean empty;
    private final boolean rolloverEnabled;
    private final String tooltip;

    public PieChartValue(double percent, Object colorId, boolean empty, boolean rolloverEnabled) {
        // This constructor leaves the tooltip null, meaning the section has no tooltip.
        this(percent, colorId, empty, rolloverEnabled, null);
    }

    public PieChartValue(double percent, Object colorId, boolean empty, boolean rolloverEnabled, String tooltip) {
        this.percent = percent;
        this.colorId = colorId;
        this.empty = empty;
        this.rolloverEnabled = rolloverEnabled;
        this.tooltip = tooltip;
    }

    /**
     * Percent of this value.
     */
    public double getPercent() {
        return percent;
    }

    /**
     * Color id associated with this value.
     */
    public Object getColorId() {
        return colorId;
    }

    /**
     * Whether this section is shown as empty.
     */
    public boolean isEmpty() {
        return empty;
    }

    /**
     * Whether rollover highlighting is enabled for this section.
     */
    public boolean isRolloverEnabled() {
        return rolloverEnabled;
    }

    public String getTooltip() {
        return tooltip;
    }
}
