/*
 * Holds field captions for description, symbol, time, date, quantity, price and link, each
 * resolved once through LocalizerHook.getString_u when the class initializes.
 */
package com.fenvetro.tos.ui.user.util.text;

import com.fenvetro.tos.localizer.LocalizerHook;

public class Labels {
    private Labels() {
    }

    /**
     * Each key is the clientbase.util.text.Labels prefix plus the caption name, and the values
     * cannot change after class initialization.
     */
    public static final String DESCRIPTION =
            LocalizerHook.getString_u("clientbase.util.text.Labels.Description", "Description");
    public static final String SYMBOL = LocalizerHook.getString_u("clientbase.util.text.Labels.Symbol", "Symbol");
    public static final String TIME = LocalizerHook.getString_u("clientbase.util.text.Labels.Time", "Time");
    public static final String DATE = LocalizerHook.getString_u("clientbase.util.text.Labels.Date", "Date");
    public static final String QTY = LocalizerHook.getString_u("clientbase.util.text.Labels.Qty", "Qty");
    public static final String PRICE = LocalizerHook.getString_u("clientbase.util.text.Labels.Price", "Price");
    public static final String LINK = LocalizerHook.getString_u("clientbase.util.text.Labels.Link", "Link");
}
