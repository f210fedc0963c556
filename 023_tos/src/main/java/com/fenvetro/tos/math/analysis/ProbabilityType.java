/*
 * Lists the probability kinds, each with a display name from LocalizerHook that falls back to
 * English. Pricer treats TOUCHING specially and handles ITM and OTM alike.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum ProbabilityType {
    ITM(LocalizerHook.getString_u("commonaccount.math.analysis.ProbabilityType.Itm", "ITM")),
    OTM(LocalizerHook.getString_u("commonaccount.math.analysis.ProbabilityType.Otm", "OTM")),
    TOUCHING(LocalizerHook.getString_u("commonaccount.math.analysis.ProbabilityType.Touching", "Touching"));

    public String getName() {
        return name;
    }

    private final String name;

    ProbabilityType(String name) {
        this.name = name;
    }
}
