/*
 * Lists the panels of the all-products view, each with a localized title and a configuration name.
 * getShortName swaps in a shorter localized label only for OPTION_STATISTICS. getId is used by
 * AllProductsPanelState as the preferences key, and it returns the constant's name for every panel
 * except PRODUCT_DEPTH.
 */
package com.fenvetro.tos.ui.user.qsheet.panelsmodel;

import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

public enum AllProductsPanelType implements KeyId<String> {
    UNDERLYING(LocalizerHook.getString_u("userbase.qsheet.panelsmodel.AllProductsPanelType.Underlying", "Underlying"), "UNDERLYING"),
    TRADE_GRID(LocalizerHook.getString_u("userbase.qsheet.panelsmodel.AllProductsPanelType.TradeGrid", "Trade Grid"), "TRADE_GRID"),
    OPTION_CHAIN(LocalizerHook.getString_u("userbase.qsheet.panelsmodel.AllProductsPanelType.OptionChain", "Option Chain"), "OPTION_CHAIN"),
    /**
     * The configuration name "OPTIONS_STATISTIC" differs from the constant name, so
     * getConfigurationName and getId return different strings here.
     */
    OPTION_STATISTICS(LocalizerHook.getString_u("userbase.qsheet.panelsmodel.AllProductsPanelType.OptionsStatistics", "Today's Options Statistics"), "OPTIONS_STATISTIC"),
    OPTION_TIME_AND_SALES(LocalizerHook.getString_u("userbase.qsheet.panelsmodel.AllProductsPanelType.OptionsTimeAndSales", "Options Time & Sales"), "OPTIONS_TIME_AND_SALES"),
    PRODUCT_DEPTH(LocalizerHook.getString_u("userbase.qsheet.panelsmodel.AllProductsPanelType.ProductDepth", "Product Depth"), "PRODUCT_DEPTH");

    private static final String OPTION_STATISTICS_SHORT_NAME = LocalizerHook.getString_u("userbase.qsheet.panelsmodel.AllProductsPanelType.OptionStatisticsShortName", "Options Statistics");

    private final String title;
    private final String configurationName;

    AllProductsPanelType(String title, @NonNls String configurationName) {
        this.title = title;
        this.configurationName = configurationName;
    }

    public String getTitle() {
        return title;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public String getShortName() {
        return this == OPTION_STATISTICS ? OPTION_STATISTICS_SHORT_NAME : getTitle();
    }

    @Override
    @NonNls
    public String getId() {
        // The id is name() for every other constant, so renaming one of them changes the
        // preferences node its settings are stored under.
        return this == PRODUCT_DEPTH ? "WIDGET 360" : name();
    }
}
