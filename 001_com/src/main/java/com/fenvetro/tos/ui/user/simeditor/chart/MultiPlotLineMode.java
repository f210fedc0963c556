/*
 * Lists the five ways of plotting multiple lines, each with a display name looked up by key or,
 * for FIXED_DATE, taken from a shared date label.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.text.Labels;

public enum MultiPlotLineMode {
    SINGLE(LocalizerHook.getString_u("userbase.simeditor.chart.MultiPlotLineMode.Single", "Single")),
    FIXED_DATE(Labels.DATE),
    DAY_STEP(LocalizerHook.getString_u("userbase.simeditor.chart.MultiPlotLineMode.DayStep", "Day Step")),
    VOL_STEP(LocalizerHook.getString_u("userbase.simeditor.chart.MultiPlotLineMode.VolStep", "Vol Step")),
    EXP_DATE(LocalizerHook.getString_u("userbase.simeditor.chart.MultiPlotLineMode.Expiration", "Expiration")),
    ;

    private final String name;

    private MultiPlotLineMode(String name) {
        this.name = name;
    }

    /**
     * Returns the display label, which differs from the constant's own name().
     */
    public String getName() {
        return name;
    }
}
