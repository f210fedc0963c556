/*
 * Holds the short alert-field labels, one LocalizableString per field, each made from a key under
 * commonorder.enums.AlertFieldShortGuiName and a compact English text. The set is wider than the
 * long-label class in this package. It covers quote fields such as LAST, BID, ASK and MARK,
 * volatility and Greek fields, event and watchlist kinds, and an OFF_ family. Profit and loss
 * metrics have a single entry here, with no _INVERTED form. All constants are built once at class
 * initialization and are reached only statically, since the constructor is private.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

/**
 * Package-private, so the labels are reachable only from com.fenvetro.tos.enums. Keys follow the
 * prefix plus the field name in camel case, e.g. NET_LIQ_CHANGE maps to the key ending
 * NetLiqChange while its text is shortened to NET LIQ C. OFF_SIZZLE_IDX is the one entry whose key
 * spells out OffSizzleIndex.
 */
class AlertFieldShortGuiName {
    /**
     * NONE through MARK carry the plain field name as their text.
     */
    public static final LocalizableString NONE = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.None", "NONE");
    public static final LocalizableString LAST = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Last", "LAST");
    public static final LocalizableString BID = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Bid", "BID");
    public static final LocalizableString ASK = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Ask", "ASK");
    public static final LocalizableString MARK = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Mark", "MARK");
    public static final LocalizableString VOL_INDEX = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.VolIndex", "VOL INDEX");
    public static final LocalizableString FRONT_VOL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.FrontVol", "FRONT VOL");
    public static final LocalizableString BACK_VOL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.BackVol", "BACK VOL");
    public static final LocalizableString VOL_DIFF = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.VolDiff", "VOL DIFF");
    public static final LocalizableString IMPL_VOL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.ImplVol", "IMPL VOL");
    public static final LocalizableString DELTA = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Delta", "DELTA");
    /**
     * The key and the text differ here. The key ends in Thinkscript, but the label text is STUDY,
     * so trace this entry by its key rather than by its text.
     */
    public static final LocalizableString THINKSCRIPT = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Thinkscript", "STUDY");
    public static final LocalizableString SIZZLE_IDX = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.SizzleIdx", "SIZZLE IDX");
    public static final LocalizableString CLOSE = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Close", "CLOSE");
    public static final LocalizableString NEWS = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.News", "NEWS");
    /**
     * ASK/BID holds both quote sides in one label and one key.
     */
    public static final LocalizableString ASK_BID = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.AskBid", "ASK/BID");
    /**
     * The portfolio metrics start here. Each has one label for both profit and loss, often
     * abbreviated, e.g. PORTFOLIO_DELTA shows P DELTA.
     */
    public static final LocalizableString CLOSED_PL_YTD = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.ClosedPlYtd", "CLOSED PL");
    public static final LocalizableString OPEN_PL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OpenPl", "OPEN PL");
    public static final LocalizableString PORTFOLIO_DELTA = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.PortfolioDelta", "P DELTA");
    public static final LocalizableString PORTFOLIO_GAMMA = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.PortfolioGamma", "P GAMMA");
    public static final LocalizableString PORTFOLIO_THETA = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.PortfolioTheta", "P THETA");
    public static final LocalizableString PORTFOLIO_VEGA = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.PortfolioVega", "P VEGA");
    public static final LocalizableString STOCK_BP = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.StockBp", "STOCK BP");
    public static final LocalizableString OPTION_BP = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OptionBp", "OPTION BP");
    public static final LocalizableString NET_LIQ_CHANGE = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.NetLiqChange", "NET LIQ C");
    public static final LocalizableString OMR = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Omr", "OMR");
    /**
     * Forex metrics use an FX prefix and shortened words, e.g. FX_UNREALIZED_PL shows FX UNR PL
     * and FX_SETTLED_PL shows FX SET PL.
     */
    public static final LocalizableString FX_RISK_LEVEL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.FxRiskLevel", "FX RISK");
    public static final LocalizableString FX_EQUITY = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.FxEquity", "FX EQUITY");
    public static final LocalizableString FX_OPEN_PL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.FxOpenPl", "FX OP PL");
    public static final LocalizableString FX_UNREALIZED_PL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.FxUnrealizedPl", "FX UNR PL");
    public static final LocalizableString FX_SETTLED_PL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.FxSettledPl", "FX SET PL");
    public static final LocalizableString FX_FLOATING_PL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.FxFloatingPl", "FX FL PL");
    public static final LocalizableString FX_BUYING_POWER = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.FxBuyingPower", "FX BP");
    public static final LocalizableString CANDLE = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Candle", "CANDLE");
    public static final LocalizableString TIME = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Time", "TIME");
    /**
     * From CALENDAR_EVENT on, most texts keep underscores as in the constant name instead of the
     * spaces used above, e.g. ANY_FUTURES_LIQUIDATION shows ANY_FUT_LIQ.
     */
    public static final LocalizableString CALENDAR_EVENT = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.CalendarEvent", "CALENDAR_EVENT");
    public static final LocalizableString NEXT_CORP_ACTION = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.NextCorpAction", "NEXT_CORP_ACTION");
    public static final LocalizableString ANY_CORP_ACTION = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.AnyCorpAction", "ANY_CORP_ACTION");
    public static final LocalizableString CONC_CORP_ACTION = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.ConcCorpAction", "CONC_CORP_ACTION");
    /**
     * ANY_ and CONC_ variants come in pairs for Econoday events, just as they do for corporate
     * actions above and futures liquidation below.
     */
    public static final LocalizableString ANY_ECONODAY = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.AnyEconoday", "ANY_ECONODAY");
    public static final LocalizableString CONC_ECONODAY = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.ConcEconoday", "CONC_ECONODAY");
    public static final LocalizableString DYNAMIC_WATCHLIST = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.DynamicWatchlist", "DYNAMIC_WL");
    public static final LocalizableString DIGEST_WATCHLIST = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.DigestWatchlist", "DIGEST_WL");
    public static final LocalizableString ANY_FUTURES_LIQUIDATION = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.AnyFuturesLiquidation", "ANY_FUT_LIQ");
    public static final LocalizableString CONC_FUTURES_LIQUIDATION = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.ConcFuturesLiquidation", "CONC_FUT_LIQ");
    public static final LocalizableString VOLUME = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.Volume", "VOLUME");
    /**
     * HIGH_LOW drops the separator entirely and shows HIGHLOW.
     */
    public static final LocalizableString HIGH_LOW = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.HighLow", "HIGHLOW");
    public static final LocalizableString LAST_OFF_CLOSE = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.LastOffClose", "LAST_OFF_CLOSE");
    /**
     * The OFF_ family mirrors the twelve quote, volatility, Greek, close and sizzle fields above,
     * one for one, with an OFF_ prefix on both the constant and the text. For example, DELTA shows
     * DELTA and OFF_DELTA shows OFF_DELTA.
     */
    public static final LocalizableString OFF_LAST = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffLast", "OFF_LAST");
    public static final LocalizableString OFF_BID = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffBid", "OFF_BID");
    public static final LocalizableString OFF_ASK = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffAsk", "OFF_ASK");
    public static final LocalizableString OFF_MARK = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffMark", "OFF_MARK");
    public static final LocalizableString OFF_VOL_INDEX = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffVolIndex", "OFF_VOL_INDEX");
    public static final LocalizableString OFF_FRONT_VOL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffFrontVol", "OFF_FRONT_VOL");
    public static final LocalizableString OFF_BACK_VOL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffBackVol", "OFF_BACK_VOL");
    public static final LocalizableString OFF_VOL_DIFF = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffVolDiff", "OFF_VOL_DIFF");
    public static final LocalizableString OFF_IMPL_VOL = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffImplVol", "OFF_IMPL_VOL");
    public static final LocalizableString OFF_DELTA = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffDelta", "OFF_DELTA");
    public static final LocalizableString OFF_CLOSE = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffClose", "OFF_CLOSE");
    public static final LocalizableString OFF_SIZZLE_IDX = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.OffSizzleIndex", "OFF_SIZZLE_IDX");
    /**
     * NET_LIQ is distinct from NET_LIQ_CHANGE; its text is NET LIQ, without the trailing C.
     */
    public static final LocalizableString NET_LIQ = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.NetLiq", "NET LIQ");

    /**
     * RATING_CHANGE stands apart at the end and keeps the underscore style of the event entries.
     */
    public static final LocalizableString RATING_CHANGE = new LocalizableString("commonorder.enums.AlertFieldShortGuiName.RatingChange", "RATING_CHANGE");

    /**
     * The constructor is private and empty, so no instance is ever created.
     */
    private AlertFieldShortGuiName() {}
}
