/*
 * Saves the chosen metric list as a config string. A single metric is saved by its enum name. Any
 * other list is saved as "ALL", which decodes back to both metrics.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.ui.user.config.SimpleNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class PLOpenMetricNode extends SimpleNode<List<PLOpenMetric>> {
    private static final String ALL_METRICS_CONFIG = "ALL";

    protected PLOpenMetricNode(@NonNls String name, List<PLOpenMetric> defValue) {
        super(name, defValue);
    }

    @Override
    public List<PLOpenMetric> decode(String config) {
        if (ALL_METRICS_CONFIG.equals(config)) {
            // The order matches PLOpenPreferencePanelModel's list for both metrics, so equal
            // selections compare equal.
            return Arrays.asList(PLOpenMetric.PL_OPEN, PLOpenMetric.FX_PL_OPEN);
        }
        try {
            // An unknown name makes valueOf throw IllegalArgumentException, and decode then
            // returns null instead of a list.
            return Collections.singletonList(PLOpenMetric.valueOf(config));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    public String encode(List<PLOpenMetric> metrics) {
        if (metrics.size() == 1) {
            return metrics.get(0).name();
        }
        // Both an empty list and a two-metric list encode as "ALL", so both decode as both
        // metrics.
        return ALL_METRICS_CONFIG;
    }
}
