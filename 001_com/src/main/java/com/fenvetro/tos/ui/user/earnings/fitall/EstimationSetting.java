/*
 * Lists the on/off estimate display settings, each with a localized label and a key for stored
 * preferences. FitAllZoomModeModel selects them and MetricPanel shows one checkbox per setting.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

enum EstimationSetting {

    ESTIMATE_TREND_LINES(LocalizerHook.getString_u(
            "userbase.earnings.fitall.EstimationSetting.Constants.ShowTrendLines", "Show trend lines"), "ESTIMATE_TREND_LINES");
    private final String uiName;
    private final String configKey;

    EstimationSetting(String uiName, @NonNls String configKey) {
        this.uiName = uiName;
        this.configKey = configKey;
    }

    public String getUiName() {
        return uiName;
    }

    public String getConfigKey() {
        return configKey;
    }

    /**
     * Scans the constants in order. An unknown key matches nothing and returns null, and so does a
     * null key, because equals(null) is false. Callers must handle a missing setting.
     */
    public static EstimationSetting getByConfigKey(String configKey) {
        for (EstimationSetting option : values())
            if (option.configKey.equals(configKey))
                return option;
        return null;
    }
}
