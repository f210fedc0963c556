/*
 * Defines the fixed list of portfolio alert conditions the dialog offers. Each item pairs an alert
 * field with an inverted-threshold flag and keeps its localized label for display through
 * toString. Lookups scan that list by field and flag. The default item depends on whether the
 * account has an assigned forex account.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.localization.LocalizableString;

import static com.fenvetro.tos.enums.AlertField.*;

public class PortfolioAlertFieldItem {

    /**
     * The defaults are the same instances placed in PORTFOLIO_CONDITIONS, so
     * getItem(NET_LIQ_CHANGE, false) returns DEFAULT_NON_FX_ITEM itself and reference comparison
     * holds. They must be declared above the array, because static fields initialize in text order
     * and the array would otherwise hold null.
     */
    private static final PortfolioAlertFieldItem NET_LIQ_CHANGE_ITEM = new PortfolioAlertFieldItem(NET_LIQ_CHANGE, false);
    public static final PortfolioAlertFieldItem DEFAULT_NON_FX_ITEM = NET_LIQ_CHANGE_ITEM;

    private static final PortfolioAlertFieldItem FX_BUYING_POWER_ITEM = new PortfolioAlertFieldItem(FX_BUYING_POWER, false);
    public static final PortfolioAlertFieldItem DEFAULT_FX_ITEM = FX_BUYING_POWER_ITEM;

    /**
     * List order is display order. Fields offered both ways appear twice, once per flag, and
     * getItem returns the first entry that matches.
     */
    static final PortfolioAlertFieldItem[] PORTFOLIO_CONDITIONS = new PortfolioAlertFieldItem[]{
            new PortfolioAlertFieldItem(CLOSED_PL_YTD, false),
            new PortfolioAlertFieldItem(CLOSED_PL_YTD, true),
            new PortfolioAlertFieldItem(OPEN_PL, false),
            new PortfolioAlertFieldItem(OPEN_PL, true),
            new PortfolioAlertFieldItem(OMR, false),
            new PortfolioAlertFieldItem(PORTFOLIO_DELTA, false),
            new PortfolioAlertFieldItem(PORTFOLIO_GAMMA, false),
            new PortfolioAlertFieldItem(PORTFOLIO_VEGA, false),
            new PortfolioAlertFieldItem(PORTFOLIO_THETA, false),
            new PortfolioAlertFieldItem(AlertField.STOCK_BP, false),
            new PortfolioAlertFieldItem(AlertField.OPTION_BP, false),
            DEFAULT_NON_FX_ITEM,
            new PortfolioAlertFieldItem(AlertField.NET_LIQ, false),
            new PortfolioAlertFieldItem(FX_RISK_LEVEL, false),
            new PortfolioAlertFieldItem(FX_EQUITY, false),
            new PortfolioAlertFieldItem(FX_OPEN_PL, false),
            new PortfolioAlertFieldItem(FX_OPEN_PL, true),
            new PortfolioAlertFieldItem(FX_UNREALIZED_PL, false),
            new PortfolioAlertFieldItem(FX_UNREALIZED_PL, true),
            new PortfolioAlertFieldItem(FX_SETTLED_PL, false),
            new PortfolioAlertFieldItem(FX_SETTLED_PL, true),
            new PortfolioAlertFieldItem(FX_FLOATING_PL, false),
            new PortfolioAlertFieldItem(FX_FLOATING_PL, true),
            FX_BUYING_POWER_ITEM};

    private final String guiValue;
    private final AlertField field;
    private final boolean invertValue;

    /**
     * The label is read from the inverted or plain gui name once, here, so the stored string does
     * not follow later locale changes.
     */
    PortfolioAlertFieldItem(final AlertField field, final boolean invertValue) {
        this.field = field;
        this.invertValue = invertValue;
        LocalizableString guiName = invertValue ? field.getInvertedGuiName() : field.getGuiName();
        this.guiValue = guiName.getLocalized();
    }

    /**
     * Matches on both field identity and flag. For example, (OPEN_PL, true) returns the fourth
     * entry. It returns null when nothing matches, such as a null field or a field that is not in
     * the list, so callers must handle null.
     */
    public static PortfolioAlertFieldItem getItem(final AlertField alertField, final boolean invertValue) {
        for (PortfolioAlertFieldItem portfolioAlertFieldItem : PORTFOLIO_CONDITIONS) {
            if (alertField == portfolioAlertFieldItem.field && invertValue == portfolioAlertFieldItem.invertValue)
                return portfolioAlertFieldItem;
        }
        return null;
    }

    /**
     * The account must be non-null. An account with an assigned forex account gets
     * FX_BUYING_POWER; any other account gets NET_LIQ_CHANGE.
     */
    static PortfolioAlertFieldItem getDefaultAlertFieldItem(AccountSummary account) {
        if (account.hasAssignedForexAccount())
            return DEFAULT_FX_ITEM;
        return DEFAULT_NON_FX_ITEM;
    }

    public AlertField getField() {
        return field;
    }

    public boolean isInvertValue() {
        return invertValue;
    }

    public boolean isForex() {
        return field.isForex();
    }

    /**
     * Returns the cached label, so any component that renders items by toString shows the
     * localized name.
     */
    @Override
    public String toString() {
        return guiValue;
    }

}
