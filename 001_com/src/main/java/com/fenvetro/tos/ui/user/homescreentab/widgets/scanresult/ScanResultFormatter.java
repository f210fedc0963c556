/*
 * Turns a FullQuote into display strings for last price, net change and percent change. It uses a
 * localized N/A text when there is no quote.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;

public class ScanResultFormatter {
    private ScanResultFormatter() {
    }

    public static String formatLast(FullQuote quote, ContextDescriptor cd) {
        if (quote == null)
            return NA_VALUE;
        // A null split value from SplitFormattedValue also falls back to N/A, the same as a null
        // quote.
        FormattedValue splitQuote = SplitFormattedValue.getSplitQuote(cd, quote.getLast(), quote, true);
        return splitQuote != null ? splitQuote.toString() : NA_VALUE;
    }

    public static String formatNetChange(FullQuote quote, ContextDescriptor cd) {
        if (quote == null)
            return NA_VALUE;
        FormattedValue splitNetChange = SplitFormattedValue.getSplitNetChange(cd, quote.getNetChange(), quote);
        return splitNetChange != null ? splitNetChange.toString() : NA_VALUE;
    }

    public static String formatPercentChange(FullQuote quote, ContextDescriptor cd) {
        if (quote == null)
            return NA_VALUE;
        // Unlike the other two methods, this one uses the percent-change result without a null
        // fallback.
        FormattedValue percentChange = FormattedValue.getPercentChange(quote.getPercentChange());
        return percentChange.toString();
    }

    /**
     * Declared last, but initialized with the class, before any of the static methods can run.
     */
    private static final String NA_VALUE = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.scanresult.ScanResultFormatter.NaValue", "N/A");
}
