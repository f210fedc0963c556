/*
 * Maps each InvestmentIndicator value to a localized display label and resolves every label once,
 * when the enum class is initialized. Each constant pairs a lookup key and fallback text with the
 * indicator it names. A static block then copies those pairs into an EnumMap, which get reads.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.data.etfholding.InvestmentIndicator;

import java.util.EnumMap;
import java.util.Map;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public enum InvestmentIndicatorUiName {
    LONG_TERM(getString_u("userbase.fundamentals.section.fundweighting.InvestmentIndicatorUiName.LongTerm", "Long Term"), InvestmentIndicator.LONG_TERM),
    SHORT_TERM(getString_u("userbase.fundamentals.section.fundweighting.InvestmentIndicatorUiName.ShortTerm", "Short Term"), InvestmentIndicator.SHORT_TERM),
    LONG_FUTURE(getString_u("userbase.fundamentals.section.fundweighting.InvestmentIndicatorUiName.LongFuture", "Long Future"), InvestmentIndicator.LONG_FUTURE),
    SHORT_FUTURE(getString_u("userbase.fundamentals.section.fundweighting.InvestmentIndicatorUiName.ShortFuture", "Short Future"), InvestmentIndicator.SHORT_FUTURE),
    OPTION_WRITTEN(getString_u("userbase.fundamentals.section.fundweighting.InvestmentIndicatorUiName.OptionWritten", "Option Written"), InvestmentIndicator.OPTION_WRITTEN),
    OPTION_PURCHASE(getString_u("userbase.fundamentals.section.fundweighting.InvestmentIndicatorUiName.OptionPurchase", "Option Purchase"), InvestmentIndicator.OPTION_PURCHASE),
    /**
     * UNDEFINED has an entry with an empty label, so get returns a non-null string for it instead
     * of null.
     */
    UNDEFINED("", InvestmentIndicator.UNDEFINED),
    ;

    private static final Map<InvestmentIndicator, String> LOCALIZATIONS_MAP = new EnumMap<>(InvestmentIndicator.class);
    private final String uiName;
    private final InvestmentIndicator indicator;

    InvestmentIndicatorUiName(String uiName, InvestmentIndicator indicator) {
        this.uiName = uiName;
        this.indicator = indicator;
    }

    /**
     * Returns null for any indicator that no constant lists.
     */
    public static String get(InvestmentIndicator indicator) {
        return LOCALIZATIONS_MAP.get(indicator);
    }

    static {
        // The map is filled here and not in the constructor, because enum constructors may not
        // refer to the class's non-constant static fields. This block runs only after every
        // constant has been built.
        for(InvestmentIndicatorUiName indicatorUiName : InvestmentIndicatorUiName.values()) {
            LOCALIZATIONS_MAP.put(indicatorUiName.indicator, indicatorUiName.uiName);
        }
    }
}
