/*
 * Formats a summary's stock and option buying power as display strings, using the summary's
 * currency and the context, and holds them for the panel to read. A null summary resets both
 * strings to empty. For TDA green accounts with TDA data, stock buying power comes from that data;
 * option buying power always comes from the summary.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;

public class BuyingPowerPanelModel {

    private static final String EMPTY_TEXT = "";

    private final ContextDescriptor cd;
    private String stockBP = EMPTY_TEXT;
    private String optionBP = EMPTY_TEXT;

    public BuyingPowerPanelModel(ContextDescriptor cd) {
        this.cd = cd;
    }

    public void setData(AccountSummary accountSummary) {
        if (accountSummary == null) {
            stockBP = EMPTY_TEXT;
            optionBP = EMPTY_TEXT;
        } else {
            Currency bc = accountSummary.getCurrency();
            // tdaData stays null for other accounts, or when the summary returns none, and the
            // summary's own stock value is then used.
            TDAAccountData tdaData = accountSummary.getAccountKey().isTDAGreenAccount() ? accountSummary.getTdaAccountData(): null;

            stockBP = ExtCommonFormatters.convertAndFormatBP(
                    tdaData != null ? tdaData.getStockBP() : accountSummary.getStockBP(), cd, bc);
            optionBP = ExtCommonFormatters.convertAndFormatBP(accountSummary.getOptionBP(), cd, bc);
        }
    }

    public String getStockBP() {
        return stockBP;
    }

    public String getOptionBP() {
        return optionBP;
    }
}
