/*
 * Lists the ways the simulation editor can analyse positions. Each mode has a localized label,
 * returned by toString, and a flag for whether it weights by beta; only PORTFOLIO sets that flag.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum AnalyseMode {
    SINGLE_SYMBOL (LocalizerHook.getString_u("userbase.simeditor.analysismodel.AnalyseMode.SingleSymbol", "Single Symbol"), false),
    PORTFOLIO(LocalizerHook.getString_u("userbase.simeditor.analysismodel.AnalyseMode.PortfolioBetaWeighted", "Portfolio, Beta Weighted"), true),
    UNIFORM_STRESS_TEST(LocalizerHook.getString_u("userbase.simeditor.analysismodel.AnalyseMode.UniformStressTest", "Portfolio, Uniform Stress Test"), false);

    private final String displayName;
    private final boolean betaWeighted;

    AnalyseMode(String displayName, boolean betaWeighted) {
        this.displayName = displayName;
        this.betaWeighted = betaWeighted;
    }

    @Override
    public String toString() {
        return displayName;
    }

    public boolean isBetaWeighted() {
        return betaWeighted;
    }
}
