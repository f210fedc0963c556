/*
 * Defines the volatility series the fit-all chart can toggle, each with a localized label, a theme
 * color getter and a preference key. FitAllZoomModeModel selects and stores the options by key and
 * resolves their colors for the chart. VolatilityPanel shows a checkbox and a color swatch for
 * each option.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

enum VolatilityOption {
    IMPLIED_VOLATILITY(Constants.IMPLIED, new SimpleColorGetter(ColorKey.D_137, ColorKey.B_221), "IMPL_VOL"),
    HISTORICAL_VOLATILITY(Constants.HISTORICAL, new SimpleColorGetter(ColorKey.D_152, ColorKey.B_226), "HIST_VOL");

    private final String uiName;
    private final ResourceGetter<Color> colorGetter;
    private final String configKey;

    VolatilityOption(String uiName, ResourceGetter<Color> colorGetter, @NonNls String configKey) {
        this.uiName = uiName;
        this.colorGetter = colorGetter;
        this.configKey = configKey;
    }

    public String getUiName() {
        return uiName;
    }

    public ResourceGetter<Color> getColorGetter() {
        return colorGetter;
    }

    public String getConfigKey() {
        return configKey;
    }

    /**
     * Scans the constants in order; an unknown or null key yields null.
     */
    public static VolatilityOption getByConfigKey(String configKey) {
        for (VolatilityOption option : values())
            if (option.configKey.equals(configKey))
                return option;
        return null;
    }


    /**
     * The labels live in a nested class because enum constant arguments cannot refer to the enum's
     * own static fields. Java allows those fields only after the constants, where they would not
     * yet be set.
     */
    @SuppressWarnings("PublicInnerClass")
    private static class Constants {
        public static final String IMPLIED = LocalizerHook.getString_u("userbase.earnings.fitall.VolatilityOption.Constants.Implied", "Implied");
        public static final String HISTORICAL = LocalizerHook.getString_u("userbase.earnings.fitall.VolatilityOption.Constants.Historical", "Historical");
    }
}
