/*
 * Holds the display labels for the PriceLink constants, plus three labels for the offset kinds.
 * Each label is fetched once from LocalizerHook, by key and default text, when the class is
 * loaded. PriceLink passes these strings into its constructor, and fromGuiName compares user text
 * against them. Each per-link default equals the id of the PriceLink constant that uses it.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;

class PriceLinkGuiName {
    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private PriceLinkGuiName() { }

    /**
     * Like every field here, this is a plain string fixed at class initialization, so a later
     * locale change does not alter it.
     */
    public static final String MAN = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.Man", "MAN");

    public static final String TRG = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.Trg", "TRG");
    public static final String TRG_PERCENT = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.TrgPercent", "TRG%");
    public static final String TRG_T = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.TrgT", "TRG T");

    public static final String LAST = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.Last", "LAST");
    public static final String LAST_PERCENT = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.LastPercent", "LAST%");
    public static final String LAST_T = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.LastT", "LAST T");

    public static final String BID = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.Bid", "BID");
    public static final String BID_PERCENT = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.BidPercent", "BID%");
    public static final String BID_T = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.BidT", "BID T");

    public static final String ASK = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.Ask", "ASK");
    public static final String ASK_PERCENT = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.AskPercent", "ASK%");
    public static final String ASK_T = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.AskT", "ASK T");

    public static final String ASK_BID = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.AskBid", "ASK/BID");
    public static final String ASK_BID_PERCENT = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.AskBidPercent", "ASK/BID%");
    public static final String ASK_BID_T = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.AskBidT", "ASK/BID T");

    public static final String MARK = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.Mark", "MARK");
    public static final String MARK_PERCENT = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.MarkPercent", "MARK%");
    public static final String MARK_T = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.MarkT", "MARK T");

    /**
     * The default "BASE" is the same as the default label of PriceLinkBase.BASE.
     */
    public static final String BASE_ORDER_PRICE = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.BaseOrderPrice", "BASE");

    public static final String AVG_PRC = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.AvgPrc", "AVG PRC");
    public static final String AVG_PRC_PERCENT = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.AvgPrcPercent", "AVG PRC%");
    public static final String AVG_PRC_T = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.AvgPrcT", "AVG PRC T");

    /**
     * Labels for the offset kinds themselves, separate from the per-link labels above.
     */
    public static final String PERCENT = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.Percent", "PERCENT");
    public static final String TICK = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.Tick", "TICK");
    public static final String ABSOLUTE = LocalizerHook.getString_u("commonorder.enums.PriceLinkGuiName.Absolute", "ABSOLUTE");
}
