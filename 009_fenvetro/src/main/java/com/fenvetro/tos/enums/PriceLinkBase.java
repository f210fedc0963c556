/*
 * Lists the reference prices a linked order price can follow. Each has a localizable short label
 * and a longer description, and some also have an alert field and a stop type for the same source.
 * getPriceLink maps a base plus a PriceLink.OffsetMode back to a PriceLink by scanning PriceLink's
 * constants, so the result depends on the pairs declared there.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.localizer.LocalizerHook;

public enum PriceLinkBase {
    /**
     * TRG, BASE and AVG_PRC have no alert field. Only LAST, BID, ASK and MARK have a stop type.
     */
    TRG(null, Constants.TRG_GUI_NAME, Constants.TRG_LONG_NAME, null),
    LAST(AlertField.LAST, Constants.LAST_GUI_NAME, Constants.LAST_LONG_NAME, StopType.LAST),
    BID(AlertField.BID, Constants.BID_GUI_NAME, Constants.BID_LONG_NAME, StopType.BID),
    ASK(AlertField.ASK, Constants.ASK_GUI_NAME, Constants.ASK_LONG_NAME, StopType.ASK),
    ASK_BID(AlertField.ASK_BID, Constants.ASK_BID_GUI_NAME, Constants.ASK_BID_LONG_NAME, null),
    MARK(AlertField.MARK, Constants.MARK_GUI_NAME, Constants.MARK_LONG_NAME, StopType.MARK),
    BASE(null, Constants.BASE_GUI_NAME, Constants.BASE_LONG_NAME, null),
    AVG_PRC(null, Constants.AVG_PRC_GUI_NAME, Constants.AVG_PRC_LONG_NAME, null);

    private final AlertField alertField;
    private final String longName;
    private final StopType stopType;
    private final LocalizableString guiName;

    PriceLinkBase(AlertField alertField, LocalizableString guiName, String longName, StopType stopType) {
        this.alertField = alertField;
        this.longName = longName;
        this.stopType = stopType;
        this.guiName = guiName;
    }

    public AlertField getAlertField() {
        return alertField;
    }

    public String getLongName() {
        return longName;
    }

    public LocalizableString getGuiName() {
        return guiName;
    }

    public StopType getStopType() {
        return stopType;
    }

    /**
     * A null base returns MAN whatever the offset mode. Otherwise the first PriceLink with the
     * same base and the same mode is returned: (LAST, TICK) gives LAST_T and (BASE, null) gives
     * BASE_ORDER_PRICE.
     */
    public static PriceLink getPriceLink(PriceLinkBase priceLinkBase, PriceLink.OffsetMode offsetMode) {
        if (priceLinkBase == null) {
            return PriceLink.MAN;
        }

        for (final PriceLink priceLink : PriceLink.values()) {
            if (priceLinkBase == priceLink.getPriceLinkBase() && offsetMode == priceLink.getOffsetMode()) {
                return priceLink;
            }
        }

        // Reached for pairs no constant declares, such as (BASE, PERCENT) or (TRG, null).
        throw new IllegalStateException("not found by " + priceLinkBase + " and " + offsetMode);
    }

    /**
     * A nested holder, so that these values exist before the enum constants that take them as
     * arguments are built.
     */
    private static class Constants {
        /**
         * Each label pairs a localization key with default text. The default "ASK BID" below
         * differs from the "ASK/BID" used in PriceLinkGuiName.
         */
        public static final LocalizableString TRG_GUI_NAME = new LocalizableString(
            "commonorder.enums.PriceLinkBase.Constants.TrgGuiName", "TRG"
        );

        public static final LocalizableString LAST_GUI_NAME = new LocalizableString(
            "commonorder.enums.PriceLinkBase.Constants.LastGuiName", "LAST"
        );

        public static final LocalizableString BID_GUI_NAME = new LocalizableString(
            "commonorder.enums.PriceLinkBase.Constants.BidGuiName", "BID"
        );

        public static final LocalizableString ASK_GUI_NAME = new LocalizableString(
            "commonorder.enums.PriceLinkBase.Constants.AskGuiName", "ASK"
        );

        public static final LocalizableString ASK_BID_GUI_NAME = new LocalizableString(
            "commonorder.enums.PriceLinkBase.Constants.AskBidGuiName", "ASK BID"
        );

        public static final LocalizableString MARK_GUI_NAME = new LocalizableString(
            "commonorder.enums.PriceLinkBase.Constants.MarkGuiName", "MARK"
        );

        public static final LocalizableString BASE_GUI_NAME = new LocalizableString(
            "commonorder.enums.PriceLinkBase.Constants.BaseGuiName", "BASE"
        );

        public static final LocalizableString AVG_PRC_GUI_NAME = new LocalizableString(
            "commonorder.enums.PriceLinkBase.Constants.AvgPrcGuiName", "AVG PRC"
        );

        /**
         * The long descriptions are resolved into plain strings once, when this holder is first
         * loaded, and keep that text afterwards.
         */
        private static final String TRG_LONG_NAME = LocalizerHook.getString_u("commonorder.enums.PriceLinkBase.Constants.TrgLongName", "fill price of the base triggered order");
        private static final String LAST_LONG_NAME = LocalizerHook.getString_u("commonorder.enums.PriceLinkBase.Constants.LastLongName", "deal price");
        private static final String BID_LONG_NAME = LocalizerHook.getString_u("commonorder.enums.PriceLinkBase.Constants.BidLongName", "market bid");
        private static final String ASK_LONG_NAME = LocalizerHook.getString_u("commonorder.enums.PriceLinkBase.Constants.AskLongName", "market ask");
        private static final String ASK_BID_LONG_NAME = LocalizerHook.getString_u("commonorder.enums.PriceLinkBase.Constants.AskBidLongName", "market ask/bid depending on side");
        private static final String MARK_LONG_NAME = LocalizerHook.getString_u("commonorder.enums.PriceLinkBase.Constants.MarkLongName", "mark price");
        private static final String BASE_LONG_NAME = LocalizerHook.getString_u("commonorder.enums.PriceLinkBase.Constants.BaseLongName", "price of the base triggered order");
        private static final String AVG_PRC_LONG_NAME = LocalizerHook.getString_u("commonorder.enums.PriceLinkBase.Constants.AvgPrcLongName", "average fill price of the position");
    }
}
