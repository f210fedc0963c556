/*
 * Defines the fixed set of column groups, each holding two labels: the string
 * LocalizerHook.getString_u returns for a resource key, exposed by getGuiName, and the plain
 * English text, returned by toString. NAME_COMPARATOR orders categories by the first label, so
 * sorted order can differ from declaration order.
 */
package com.fenvetro.tos;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Comparator;

public enum ColumnCategory {
    /**
     * Each constant passes the LocalizerHook result first and the English text second, which
     * matches the constructor's (guiName, text) order; swapping them would make toString return
     * the looked-up string instead.
     */
    BASIC(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.Basic", "Basic"), "Basic"),
    PORTFOLIO(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.Portfolio", "Portfolio"), "Portfolio"),
    QUOTE_BASIC(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.QuoteBasic", "Basic Price & Quote"), "Basic Price & Quote"),
    QUOTE_OPTIONS(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.QuoteOptions", "Option Theoreticals & Greeks"), "Option Theoreticals & Greeks"),
    QUOTE_FUNDAMENTAL(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.QuoteFundamental", "Stock Fundamentals"), "Stock Fundamentals"),
    QUOTE_OPTIONABLE(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.QuoteOptionable", "Optionable Underlying Metrics"), "Optionable Underlying Metrics"),
    ACTION(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.Action", "Action Columns"), "Action Columns"),
    ORDER_BASIC(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.OrderBasic", "Basic Order Info"), "Basic Order Info"),
    /**
     * ORDER_OPTIONS has the same English text as QUOTE_OPTIONS, so toString alone does not tell
     * these two apart; compare the constants themselves.
     */
    ORDER_OPTIONS(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.OrderOptions", "Option Theoreticals & Greeks"), "Option Theoreticals & Greeks"),
    CUSTOM(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.Custom", "Custom Quotes"), "Custom Quotes"),
    TRADE(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.Trade", "Trade"), "Trade"),
    CANCEL(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.Cancel", "Cancel"), "Cancel"),
    INSTRUMENT(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.Instrument", "Instrument Details"), "Instrument Details"),
    THINKSCRIPT_PREDEFINED(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.ThinkscriptPredefined", "Studies"), "Studies"),
    SOCIAL_METRICS(LocalizerHook.getString_u("toscommonscannerfeature.ColumnCategory.SocialMetrics", "Social Metrics"), "Social Metrics");

    private final String text;
    private final String guiName;

    ColumnCategory(String guiName, String text) {
        this.text = text;
        this.guiName = guiName;
    }

    /**
     * Returns the English text rather than getGuiName, so anything that prints or concatenates a
     * category gets the second constructor argument.
     */
    @Override
    public String toString() {
        return text;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * Sorts by getGuiName using String natural ordering, which is case-sensitive; two categories
     * with equal labels compare as 0.
     */
    public static final Comparator<ColumnCategory> NAME_COMPARATOR = Comparator.comparing(ColumnCategory::getGuiName);
}
