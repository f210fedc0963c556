/*
 * Maps each DistributionFrequency to its display text: a localized label for monthly, quarterly
 * and semi-annual, and a plain dash for undefined. Each constant pairs a label with a frequency. A
 * static block copies these pairs into an EnumMap once, and get looks the label up there.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.etf;

import com.fenvetro.tos.data.etfholding.DistributionFrequency;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.EnumMap;
import java.util.Map;

public enum DistributionFrequencyUiName {

    MONTHLY(LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.DistributionFrequencyUiName.Monthly", "Monthly"), DistributionFrequency.MONTHLY),
    QUARTERLY(LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.DistributionFrequencyUiName.Quarterly", "Quarterly"), DistributionFrequency.QUARTERLY),
    SEMI_ANNUAL(LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.DistributionFrequencyUiName.SemiAnnual", "Semi-Annual"), DistributionFrequency.SEMI_ANNUAL),
    UNDEFINED("-", DistributionFrequency.UNDEFINED);

    /**
     * The static block below runs after every constant has been constructed, so values() already
     * returns the full set when it fills this map.
     */
    private final static Map<DistributionFrequency, String> LOCALIZATIONS_MAP = new EnumMap<DistributionFrequency, String>(DistributionFrequency.class);
    static {
        for (DistributionFrequencyUiName frequencyUiName : values()) {
            LOCALIZATIONS_MAP.put(frequencyUiName.frequency, frequencyUiName.uiName);
        }
    }

    private final String uiName;
    private final DistributionFrequency frequency;

    private DistributionFrequencyUiName(String uiName, DistributionFrequency frequency) {
        this.uiName = uiName;
        this.frequency = frequency;
    }

    /**
     * Returns null for a frequency that no constant names, or for a null argument.
     */
    public static String get(DistributionFrequency frequency) {
        return LOCALIZATIONS_MAP.get(frequency);
    }
}
