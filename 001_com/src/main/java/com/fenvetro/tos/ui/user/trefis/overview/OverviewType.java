/*
 * Kinds of overview, each with a localized display label (with an English fallback) shown on the
 * section header, and a fixed, unlocalized configuration name used when the section is built.
 */
package com.fenvetro.tos.ui.user.trefis.overview;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

public enum OverviewType {
    COMPANY(LocalizerHook.getString_u("userbase.trefis.overview.Constants.CompanyOverview", "Company Overview"), "Company Overview"),
    DIVISION(LocalizerHook.getString_u("userbase.trefis.overview.Constants.DivisionOverview", "Division Overview"), "Division Overview"),
    DRIVER(LocalizerHook.getString_u("userbase.trefis.overview.Constants.DriverAnalysis", "Driver Analysis"), "Driver Analysis");

    private final String text;
    private final String configurationName;

    /**
     * configurationName stays the same in every locale, unlike text.
     */
    OverviewType(String text, @NonNls String configurationName) {
        this.text = text;
        this.configurationName = configurationName;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public String getText() {
        return text;
    }
}
