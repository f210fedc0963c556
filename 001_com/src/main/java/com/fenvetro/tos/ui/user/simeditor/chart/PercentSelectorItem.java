package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Preset probability ranges of the probability control: the share of a normal distribution that
 * lies within one, two or three standard deviations of the mean, as a fraction.
 */
public enum PercentSelectorItem {
    PLUS_MINUS_1_SIGMA(0.6827, LocalizerHook.getString_u("userbase.simeditor.chart.PercentSelectorItem.PlusMinus1Sigma", "\u00b11\u03c3 (68.27%)")),
    PLUS_MINUS_2_SIGMA(0.9545, LocalizerHook.getString_u("userbase.simeditor.chart.PercentSelectorItem.PlusMinus2Sigma", "\u00b12\u03c3 (95.45%)")),
    PLUS_MINUS_3_SIGMA(0.9973, LocalizerHook.getString_u("userbase.simeditor.chart.PercentSelectorItem.PlusMinus3Sigma", "\u00b13\u03c3 (99.73%)"));

    private final double value;
    private final String name;

    PercentSelectorItem(double value, String name) {
        this.value = value;
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    /**
     * The text the drop-down list shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
