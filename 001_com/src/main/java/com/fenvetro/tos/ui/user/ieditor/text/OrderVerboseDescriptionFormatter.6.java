package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

/**
 * Builds a plain-language sentence describing an order by picking a localized template and filling
 * in positional arguments. The numbered placeholders in every template refer to fixed slots of the
 * args array filled in getOrderFormat. Translations must keep the same positions.
 */
public class OrderVerboseDescriptionFormatter {
    /**
     * With zero quantity, or a type that has no case in the switch, the output is only the order
     * description in %1$s.
     */
    private static final String NO_QTY_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.NoQtyOrder",
            "%1$s");
    private static final String MARKET_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.MarketOrder",
            "%1$s at current market price.");
    /**
     * %3$s is the order's own limit price, args[2].
     */
    private static final String MAN_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManLimitOrder",
            "%1$s at %3$s or better.");
    /**
     * %4$s is the long name of the price link, args[3]. %5$s is the unsigned offset, args[4]; the
     * plus or minus wording supplies its sign.
     */
    private static final String BUY_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyLimitOrder",
            "%1$s when the ask is at or below the %4$s. I.e. when the order is issued its price is set to the %4$s.");
    private static final String BUY_PLUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyPlusLimitOrder",
            "%1$s when the ask is at or below the %4$s plus %5$s. I.e. when the order is issued its price is set to the %4$s plus %5$s.");
    private static final String BUY_MINUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyMinusLimitOrder",
            "%1$s when the ask is at or below the %4$s minus %5$s. I.e. when the order is issued its price is set to the %4$s minus %5$s.");
    private static final String SELL_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellLimitOrder",
            "%1$s when the bid is at or above the %4$s. I.e. when the order is issued its price is set to the %4$s.");
    private static final String SELL_PLUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellPlusLimitOrder",
            "%1$s when the bid is at or above the %4$s plus %5$s. I.e. when the order is issued its price is set to the %4$s plus %5$s.");
    private static final String SELL_MINUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellMinusLimitOrder",
            "%1$s when the bid is at or above the %4$s minus %5$s. I.e. when the order is issued its price is set to the %4$s minus %5$s.");
    private static final String SECUR_BUY_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyLimitOrder",
            "%1$s when the ask is at or below the %4$s of the security when the order is submitted. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment.");
    private static final String SECUR_SELL_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellLimitOrder",
            "%1$s when the bid is at or above the %4$s of the security when the order is submitted. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment.");
    private static final String MARKET_ON_CLOSE_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.MarketOnCloseOrder",
            "%1$s at the current market price just before the close of trading.");
    private static final String LIMIT_ON_CLOSE_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.LimitOnCloseOrder",
            "%1$s at %3$s or better just before the close of trading.");
    /**
     * Stored in args[1] (%2$s), but only for STOPLIMIT and TRAILSTOPLIMIT orders.
     */
    private static final String STOP_LIMIT = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.StopLimit",
            "STOP LIMIT");
    private static final String TRAIL_STOP_LIMIT = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.TrailStopLimit",
            "TRAIL STOP LIMIT");

    /**
     * The text comes first and the number second. For example, "Buy" with lineCount at 0 gives
     * "\n1. Buy\n".
     */
    private static final String NEXT_NUMBERED_LINE = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.NextNumberedLine",
            "\n%2$s. %1$s\n");
    private static final String NEXT_LINE = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.NextLine",
            "\n%s");
    private static final String NEXT_STATEMENT = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.NextStatement",
            " %s");

    /**
     * Shared by every caller and only ever increased here, so numbering continues from the last
     * numbered line produced.
     */
    private static int lineCount;

    /**
     * Unlike the other helpers, an empty string is not skipped; it yields a bare line break.
     */
    private static String getNextLineFormat(String s) {
        return String.format(NEXT_LINE, s);
    }

    /**
     * Returns "" for empty input so that no lone leading space is appended.
     */
    private static String getNextStatementFormat(String s) {
        return s.isEmpty() ? "" : String.format(NEXT_STATEMENT, s);
    }

    /**
     * Empty input returns "" without consuming a number, so blank items leave no gaps in the
     * numbering.
     */
    private static String getNextNumberedLineFormat(String s) {
        return s.isEmpty() ? "" : String.format(NEXT_NUMBERED_LINE, s, ++lineCount);
    }

    /**
     * Fills args and returns the template that consumes them. args needs at least 9 slots. args[1]
     * is written only for stop-limit types; otherwise it keeps whatever the caller put there.
     */
    private static String getOrderFormat(OrderData order, ContextDescriptor contextDescriptor, String[] args) {
        PriceLink priceLink = order.getPriceLink();
        PriceLink stopPriceLink = order.getStopPriceLink();
        StopType stopType = getOrderStopType(order);

        DoubleFormat price = SpreadUtil.getFormat(DoubleFormatGroup.PRICE, (Composite) order);

        // All slots are filled before the quantity check, so args is populated even when the
        // no-quantity template is returned.
        args[0] = formatOrderDesc(order, contextDescriptor);
        args[2] = formatPrice(order.getPrice(), price);
        // Stop-side values start at args[5] and mirror the limit-side slots 2..4.
        args[3] = priceLink.getLongName();
        args[4] = formatPriceOffset(order.getPriceOffset(), priceLink, order);
        args[5] = StopTypeFormatter.formatPriceName(stopType);
        args[6] = formatPrice(order.getStopPrice(), price);
        args[7] = stopPriceLink.getLongName();
        args[8] = formatPriceOffset(order.getStopPriceOffset(), stopPriceLink, order);

        // Zero quantity has no side, and the buy/sell templates below depend on its sign.
        if (!TosMath.isZero(order.getQuantity()))
            switch(order.getType()) {
                case MARKET:
                    return MARKET_ORDER;
                case LIMIT:
                    return getLimitOrderFormat(order);
                case STOP:
                    return getStopOrderFormat(order, stopType);
                case TRAILSTOP:
                    return getTrailStopOrderFormat(order, stopType);
                case STOPLIMIT:
                    args[1] = STOP_LIMIT;
                    return getStopLimitOrderFormat(order, stopType);
                case TRAILSTOPLIMIT:
                    args[1] = TRAIL_STOP_LIMIT;
                    return getTrailStopLimitOrderFormat(order, stopType);
                case MOC:
                    return MARKET_ON_CLOSE_ORDER;
                case LOC:
                    return LIMIT_ON_CLOSE_ORDER;
            }

        return NO_QTY_ORDER;
    }

    /**
     * An explicit non-STD stop type is always kept. STD is also kept for STOP and STOPLIMIT on a
     * STOCK spread. Every other STD is replaced with the side that applies.
     */
    private static StopType getOrderStopType(OrderData order) {
        if (order.getStopType() != StopType.STD ||
                ((order.getType() == OrderType.STOP || order.getType() == OrderType.STOPLIMIT) &&
                 order.getSpread() == Spread.STOCK))
            return order.getStopType();
        else {
            // Positive quantity is a buy; zero or negative is treated as a sell.
            boolean buy = TosMath.isPositive(order.getQuantity());
            // STOCK and FOREX map a buy to ASK, while every other spread maps a buy to BID. A
            // TRAILSTOP on STOCK with STD therefore becomes ASK or BID.
            if (order.getSpread() == Spread.STOCK || order.getSpread() == Spread.FOREX)
                return buy ? StopType.ASK : StopType.BID;
            else
                return buy ? StopType.BID : StopType.ASK;
        }
    }

    private static String formatOrderDesc(OrderData order, ContextDescriptor contextDescriptor) {
        StringBuilder sb = new StringBuilder();
        // Whether the position effect is left out of the description depends on the user's
        // passport setting for this context.
        boolean ignorePositionEffect = OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.lookup(contextDescriptor));
        DataFormatters.LOCALIZED_HIDE_NS.appendOrderDescriptionWithoutConditions(sb, order,
                false, false, true, false, ignorePositionEffect, false, false);
        return sb.toString();
    }

    private static String formatPrice(double price, DoubleFormat format) {
        return FormattedValue.getDouble(price, format).toString();
    }

    /**
     * The offset is formatted with the format group of its price link, which can differ from the
     * PRICE group used for plain prices.
     */
    private static String formatPriceOffset(double priceOffset, PriceLink priceLink, OrderData order) {
        DoubleFormat format = SpreadUtil.getFormat(priceLink.getFormatGroup(), (Composite) order);
        return formatPriceOffset(priceOffset, format);
    }

    /**
     * The sign is dropped because templates express direction with plus or minus wording. For
     * example, -0.05 is shown as "0.05" inside a "minus" template.
     */
    public static String formatPriceOffset(double priceOffset, DoubleFormat format) {
        String offsetValue = FormattedValue.getDouble(priceOffset, format).toString();
        if (offsetValue.startsWith("-"))
            offsetValue = offsetValue.substring(1);
        return offsetValue;
    }

    /**
     * MAN means a fixed limit price, so no link or offset wording applies.
     */
    private static String getLimitOrderFormat(OrderData order) {
        PriceLink priceLink = order.getPriceLink();
        if (priceLink == PriceLink.MAN)
            return MAN_LIMIT_ORDER;

        // The offset sign selects the no-offset, plus or minus variant of each template.
        int offsetSign = TosMath.compare(order.getPriceOffset(), 0.0);
        // Links triggered by the order use the BUY_/SELL_ bid-ask wording. Other links use the
        // SECUR_ wording, which takes the security's value at submission.
        if (priceLink.isTriggeredByOrder()) {
            if (TosMath.isPositive(order.getQuantity()))
                return chooseFormatByPriceOffset(offsetSign, BUY_LIMIT_ORDER, BUY_PLUS_LIMIT_ORDER, BUY_MINUS_LIMIT_ORDER);
            else
                return chooseFormatByPriceOffset(offsetSign, SELL_LIMIT_ORDER, SELL_PLUS_LIMIT_ORDER, SELL_MINUS_LIMIT_ORDER);
        } else {
            if (TosMath.isPositive(order.getQuantity()))
                return chooseFormatByPriceOffset(offsetSign, SECUR_BUY_LIMIT_ORDER, SECUR_BUY_PLUS_LIMIT_ORDER, SECUR_BUY_MINUS_LIMIT_ORDER);
            else
                return chooseFormatByPriceOffset(offsetSign, SECUR_SELL_LIMIT_ORDER, SECUR_SELL_PLUS_LIMIT_ORDER, SECUR_SELL_MINUS_LIMIT_ORDER);
        }
    }

    /**
     * The arguments are in the order zero, positive, negative.
     */
    private static String chooseFormatByPriceOffset(int priceOffsetSign, String formatNoOffset, String formatPlusOffset, String formatMinusOffset) {
        if (priceOffsetSign == 0)
            return formatNoOffset;
        else if (priceOffsetSign > 0)
            return formatPlusOffset;
        else
            return formatMinusOffset;
    }

    /**
     * Same structure as the limit case, with one further split on STD versus non-STD stop type.
     */
    private static String getStopOrderFormat(OrderData order, StopType orderStopType) {
        PriceLink priceLink = order.getStopPriceLink();
        // A manual stop price needs no offset wording, so it has its own templates.
        if (priceLink == PriceLink.MAN)
            return getManStopOrderFormat(order, orderStopType);

        int priceOffsetSign = TosMath.compare(order.getStopPriceOffset(), 0.0);
        if (priceLink.isTriggeredByOrder()) {
            if (TosMath.isPositive(order.getQuantity()))
                if (orderStopType == StopType.STD)
                    return chooseFormatByPriceOffset(priceOffsetSign, BUY_STD_STOP_ORDER, BUY_STD_PLUS_STOP_ORDER, BUY_STD_MINUS_STOP_ORDER);
                else
                    return chooseFormatByPriceOffset(priceOffsetSign, BUY_NONSTD_STOP_ORDER, BUY_NONSTD_PLUS_STOP_ORDER, BUY_NONSTD_MINUS_STOP_ORDER);
            else
                if (orderStopType == StopType.STD)
                    return chooseFormatByPriceOffset(priceOffsetSign, SELL_STD_STOP_ORDER, SELL_STD_PLUS_STOP_ORDER, SELL_STD_MINUS_STOP_ORDER);
                else
                    return chooseFormatByPriceOffset(priceOffsetSign, SELL_NONSTD_STOP_ORDER, SELL_NONSTD_PLUS_STOP_ORDER, SELL_NONSTD_MINUS_STOP_ORDER);
        } else {
            if (TosMath.isPositive(order.getQuantity()))
                if (orderStopType == StopType.STD)
                    return chooseFormatByPriceOffset(priceOffsetSign, SECUR_BUY_STD_STOP_ORDER, SECUR_BUY_STD_PLUS_STOP_ORDER, SECUR_BUY_STD_MINUS_STOP_ORDER);
                else
                    return chooseFormatByPriceOffset(priceOffsetSign, SECUR_BUY_NONSTD_STOP_ORDER, SECUR_BUY_NONSTD_PLUS_STOP_ORDER, SECUR_BUY_NONSTD_MINUS_STOP_ORDER);
            else
                if (orderStopType == StopType.STD)
                    return chooseFormatByPriceOffset(priceOffsetSign, SECUR_SELL_STD_STOP_ORDER, SECUR_SELL_STD_PLUS_STOP_ORDER, SECUR_SELL_STD_MINUS_STOP_ORDER);
                else
                    return chooseFormatByPriceOffset(priceOffsetSign, SECUR_SELL_NONSTD_STOP_ORDER, SECUR_SELL_NONSTD_PLUS_STOP_ORDER, SECUR_SELL_NONSTD_MINUS_STOP_ORDER);
        }
    }

    /**
     * Only the side and the STD / non-STD choice matter here, because a manual stop has no link or
     * offset.
     */
    private static String getManStopOrderFormat(OrderData order, StopType orderStopType) {
        if (TosMath.isPositive(order.getQuantity())) {
            if (orderStopType == StopType.STD)
                return MAN_BUY_STD_STOP_ORDER;
            else
                return MAN_BUY_NONSTD_STOP_ORDER;
        } else {
            if (orderStopType == StopType.STD)
                return MAN_SELL_STD_STOP_ORDER;
            else
                return MAN_SELL_NONSTD_STOP_ORDER;
        }
    }

    /**
     * There is no MAN branch here, so a MAN link falls into the link-based choices below.
     */
    private static String getTrailStopOrderFormat(OrderData order, StopType orderStopType) {
        PriceLink priceLink = order.getStopPriceLink();
        int priceOffsetSign = TosMath.compare(order.getStopPriceOffset(), 0.0);
        if (priceLink.isTriggeredByOrder()) {
            if (TosMath.isPositive(order.getQuantity()))
                if (orderStopType == StopType.STD)
                    return chooseFormatByPriceOffset(priceOffsetSign, BUY_STD_TRAIL_STOP_ORDER, BUY_STD_PLUS_TRAIL_STOP_ORDER, BUY_STD_MINUS_TRAIL_STOP_ORDER);
                else
                    return chooseFormatByPriceOffset(priceOffsetSign, BUY_NONSTD_TRAIL_STOP_ORDER, BUY_NONSTD_PLUS_TRAIL_STOP_ORDER, BUY_NONSTD_MINUS_TRAIL_STOP_ORDER);
            else
                if (orderStopType == StopType.STD)
                    return chooseFormatByPriceOffset(priceOffsetSign, SELL_STD_TRAIL_STOP_ORDER, SELL_STD_PLUS_TRAIL_STOP_ORDER, SELL_STD_MINUS_TRAIL_STOP_ORDER);
                else
                    return chooseFormatByPriceOffset(priceOffsetSign, SELL_NONSTD_TRAIL_STOP_ORDER, SELL_NONSTD_PLUS_TRAIL_STOP_ORDER, SELL_NONSTD_MINUS_TRAIL_STOP_ORDER);
        } else {
            if (TosMath.isPositive(order.getQuantity()))
                if (orderStopType == StopType.STD)
                    return chooseFormatByPriceOffset(priceOffsetSign, SECUR_BUY_STD_TRAIL_STOP_ORDER, SECUR_BUY_STD_PLUS_TRAIL_STOP_ORDER, SECUR_BUY_STD_MINUS_TRAIL_STOP_ORDER);
                else
                    return chooseFormatByPriceOffset(priceOffsetSign, SECUR_BUY_NONSTD_TRAIL_STOP_ORDER, SECUR_BUY_NONSTD_PLUS_TRAIL_STOP_ORDER, SECUR_BUY_NONSTD_MINUS_TRAIL_STOP_ORDER);
            else
                if (orderStopType == StopType.STD)
                    return chooseFormatByPriceOffset(priceOffsetSign, SECUR_SELL_STD_TRAIL_STOP_ORDER, SECUR_SELL_STD_PLUS_TRAIL_STOP_ORDER, SECUR_SELL_STD_MINUS_TRAIL_STOP_ORDER);
                else
                    return chooseFormatByPriceOffset(priceOffsetSign, SECUR_SELL_NONSTD_TRAIL_STOP_ORDER, SECUR_SELL_NONSTD_PLUS_TRAIL_STOP_ORDER, SECUR_SELL_NONSTD_MINUS_TRAIL_STOP_ORDER);
        }
    }

    /**
     * The sign of the stop offset picks the row and the sign of the limit offset picks the column,
     * giving nine templates per side and stop type. The "2" in a name refers to the limit offset.
     * Unlike the other types, there is no split on isTriggeredByOrder.
     */
    private static String getStopLimitOrderFormat(OrderData order, StopType orderStopType) {
        PriceLink priceLink = order.getStopPriceLink();
        if (priceLink == PriceLink.MAN)
            return getManStopLimitOrderFormat(order, orderStopType);

        int priceOffsetSign = TosMath.compare(order.getStopPriceOffset(), 0.0);
        int limitOffsetSign = TosMath.compare(order.getPriceOffset(), 0.0);
        if (TosMath.isPositive(order.getQuantity()))
            if (orderStopType == StopType.STD)
                if (priceOffsetSign == 0)
                    return chooseFormatByPriceOffset(limitOffsetSign, BUY_STD_STOP_LIMIT_ORDER, BUY_STD_PLUS2_STOP_LIMIT_ORDER, BUY_STD_MINUS2_STOP_LIMIT_ORDER);
                else if (priceOffsetSign > 0)
                    return chooseFormatByPriceOffset(limitOffsetSign, BUY_STD_PLUS_STOP_LIMIT_ORDER, BUY_STD_PLUS_PLUS2_STOP_LIMIT_ORDER, BUY_STD_PLUS_MINUS2_STOP_LIMIT_ORDER);
                else
                    return chooseFormatByPriceOffset(limitOffsetSign, BUY_STD_MINUS_STOP_LIMIT_ORDER, BUY_STD_MINUS_PLUS2_STOP_LIMIT_ORDER, BUY_STD_MINUS_MINUS2_STOP_LIMIT_ORDER);
            else
                if (priceOffsetSign == 0)
                    return chooseFormatByPriceOffset(limitOffsetSign, BUY_NONSTD_STOP_LIMIT_ORDER, BUY_NONSTD_PLUS2_STOP_LIMIT_ORDER, BUY_NONSTD_MINUS2_STOP_LIMIT_ORDER);
                else if (priceOffsetSign > 0)
                    return chooseFormatByPriceOffset(limitOffsetSign, BUY_NONSTD_PLUS_STOP_LIMIT_ORDER, BUY_NONSTD_PLUS_PLUS2_STOP_LIMIT_ORDER, BUY_NONSTD_PLUS_MINUS2_STOP_LIMIT_ORDER);
                else
                    return chooseFormatByPriceOffset(limitOffsetSign, BUY_NONSTD_MINUS_STOP_LIMIT_ORDER, BUY_NONSTD_MINUS_PLUS2_STOP_LIMIT_ORDER, BUY_NONSTD_MINUS_MINUS2_STOP_LIMIT_ORDER);
        else
            if (orderStopType == StopType.STD)
                if (priceOffsetSign == 0)
                    return chooseFormatByPriceOffset(limitOffsetSign, SELL_STD_STOP_LIMIT_ORDER, SELL_STD_PLUS2_STOP_LIMIT_ORDER, SELL_STD_MINUS2_STOP_LIMIT_ORDER);
                else if (priceOffsetSign > 0)
                    return chooseFormatByPriceOffset(limitOffsetSign, SELL_STD_PLUS_STOP_LIMIT_ORDER, SELL_STD_PLUS_PLUS2_STOP_LIMIT_ORDER, SELL_STD_PLUS_MINUS2_STOP_LIMIT_ORDER);
                else
                    return chooseFormatByPriceOffset(limitOffsetSign, SELL_STD_MINUS_STOP_LIMIT_ORDER, SELL_STD_MINUS_PLUS2_STOP_LIMIT_ORDER, SELL_STD_MINUS_MINUS2_STOP_LIMIT_ORDER);
            else
                if (priceOffsetSign == 0)
                    return chooseFormatByPriceOffset(limitOffsetSign, SELL_NONSTD_STOP_LIMIT_ORDER, SELL_NONSTD_PLUS2_STOP_LIMIT_ORDER, SELL_NONSTD_MINUS2_STOP_LIMIT_ORDER);
                else if (priceOffsetSign > 0)
                    return chooseFormatByPriceOffset(limitOffsetSign, SELL_NONSTD_PLUS_STOP_LIMIT_ORDER, SELL_NONSTD_PLUS_PLUS2_STOP_LIMIT_ORDER, SELL_NONSTD_PLUS_MINUS2_STOP_LIMIT_ORDER);
                else
                    return chooseFormatByPriceOffset(limitOffsetSign, SELL_NONSTD_MINUS_STOP_LIMIT_ORDER, SELL_NONSTD_MINUS_PLUS2_STOP_LIMIT_ORDER, SELL_NONSTD_MINUS_MINUS2_STOP_LIMIT_ORDER);
    }

    /**
     * Covers the manual stop price case, with the same side and STD / non-STD split as
     * getManStopOrderFormat.
     */
    private static String getManStopLimitOrderFormat(OrderData order, StopType orderStopType) {
        if (TosMath.isPositive(order.getQuantity())) {
            if (orderStopType == StopType.STD)
                return MAN_BUY_STD_STOP_LIMIT_ORDER;
            else
                return MAN_BUY_NONSTD_STOP_LIMIT_ORDER;
        } else {
            if (orderStopType == StopType.STD)
                return MAN_SELL_STD_STOP_LIMIT_ORDER;
            else
                return MAN_SELL_NONSTD_STOP_LIMIT_ORDER;
        }
    }

}
