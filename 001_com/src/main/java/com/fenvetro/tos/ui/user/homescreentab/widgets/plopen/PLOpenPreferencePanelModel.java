/*
 * Keeps the preference panel's rules free of Swing. Validation requires at least one metric. Two
 * conversions map between a metric list and the two check-box states.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PLOpenPreferencePanelModel {
    public Collection<String> validateInput(boolean plOpen, boolean fxPlOpen) {
        if(!plOpen && !fxPlOpen) {
            // A single localized message means the input is invalid. An empty collection means it
            // is valid.
            return Collections.singletonList(AT_LEAST_ONE_METRIC_IS_REQUIRED);
        }
        return Collections.emptyList();
    }

    /**
     * Returns whether one box should be checked. isFXPLOpen picks the box. For example,
     * [FX_PL_OPEN] gives false for the P/L box and true for the forex box.
     */
    public boolean setPLOpenMetrics(List<PLOpenMetric> metrics, boolean isFXPLOpen) {
        if (isFXPLOpen) {
            return metrics.contains(PLOpenMetric.FX_PL_OPEN);
        } else {
            return metrics.contains(PLOpenMetric.PL_OPEN);
        }
    }

    public List<PLOpenMetric> getPLOpenMetrics(boolean plOpen, boolean fxPlOpen) {
        if (plOpen && fxPlOpen) {
            // Same order as PLOpenMetricNode's "ALL" list, so the model's equality check in
            // setMetrics treats the two lists as equal.
            return Arrays.asList(PLOpenMetric.PL_OPEN, PLOpenMetric.FX_PL_OPEN);
        } else if (plOpen) {
            return Collections.singletonList(PLOpenMetric.PL_OPEN);
        } else if (fxPlOpen) {
            return Collections.singletonList(PLOpenMetric.FX_PL_OPEN);
        }
        // Only reached when both are false, a state that validateInput reports as an error.
        return Collections.emptyList();
    }

    private static final String AT_LEAST_ONE_METRIC_IS_REQUIRED = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.plopen.PLOpenPreferencePanelModel.AtLeastOneMetricIsRequired",
            "At least one metric is required");
}
