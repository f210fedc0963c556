/*
 * Holds the names of the open, high, low, close, bid and ask price fields, each resolved once
 * through LocalizerHook.getString_u at class initialization.
 */
package com.fenvetro.tos.ui.user.util.text;

import com.fenvetro.tos.localizer.LocalizerHook;

public class Market {
    private Market() {
    }

    /**
     * This is separate from Buttons.CLOSE and has its own Market key, so the two can be translated
     * differently.
     */
    public static final String CLOSE = LocalizerHook.getString_u("clientbase.util.text.Market.Close", "Close");

    public static final String OPEN = LocalizerHook.getString_u("clientbase.util.text.Market.Open", "Open");

    public static final String HIGH = LocalizerHook.getString_u("clientbase.util.text.Market.High", "High");

    public static final String LOW = LocalizerHook.getString_u("clientbase.util.text.Market.Low", "Low");

    public static final String BID = LocalizerHook.getString_u("clientbase.util.text.Market.Bid", "Bid");

    public static final String ASK = LocalizerHook.getString_u("clientbase.util.text.Market.Ask", "Ask");
}
