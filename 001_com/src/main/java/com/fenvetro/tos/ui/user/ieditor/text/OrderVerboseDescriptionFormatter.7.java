package com.fenvetro.tos.ui.user.ieditor.text;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the localized sentences of the verbose order description. Each helper returns a format
 * string and fills the slots of the shared argsOut array that its format reads; an empty result
 * means no sentence and no slot written.
 */
public class OrderVerboseDescriptionFormatter {
    /**
     * Placeholders are 1-based positional, so %10$s reads argsOut[9]. Every %N$s here maps to
     * argsOut[N-1], and renumbering a placeholder means moving the matching argsOut write too.
     */
    private static final String WAIT_STOP_STATUS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.WaitStopStatus",
            "This order will show a %10$s status as it waits for the stop to be triggered.");
    private static final String WORKING_STATUS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.WorkingStatus",
            "This order will show a %10$s status until it is filled or cancelled.");

    private static final String GROUP_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.GroupCondition",
            "Wait until the trigger order for this group is filled (current order has %11$s status during waiting).");
    private static final String SUBMIT_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SubmitCondition",
            "Wait until %12$s (the order has %11$s status during waiting).");
    private static final String ORDER_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderCondition",
            "Wait until the following condition is satisfied: %14$s. This order will show a %13$s status during waiting.");
    private static final String ORDER_CONDITIONS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderConditions",
            "Wait until at least the %15$s of the following conditions is satisfied (this order will show a %13$s status during waiting):\n%14$s.");
    private static final String ORDER_CANCEL_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderCancelCondition",
            "Cancel if the following condition is satisfied: %16$s.");
    private static final String ORDER_CANCEL_CONDITIONS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderCancelConditions",
            "Cancel if at least the one of the following conditions is satisfied:\n%16$s.");
    private static final String CANCEL_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.CancelCondition",
            "Cancel the order automatically at %17$s if it is still active.");
    private static final String ONE = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.One",
            "one");

    /**
     * The format depends on five inputs: price link (MAN is handled separately), whether the stop
     * link is triggered by the order (otherwise the SECUR_ family), buy or sell, STD or non-STD
     * stop type, and the sign of the stop offset. The sign of the price offset is resolved inside
     * chooseFormatByPriceOffset.
     */
    private static String getTrailStopLimitOrderFormat(OrderData order, StopType stopType) {
        PriceLink priceLink = order.getPriceLink();
        PriceLink stopPriceLink = order.getStopPriceLink();
        // MAN ignores the price offset, so it uses a smaller table keyed on the stop offset alone.
        if (priceLink == PriceLink.MAN)
            return getManTrailStopLimitOrderFormat(order, stopType);

        // Signs are -1, 0 or 1 from TosMath.compare. A zero offset gets its own wording, separate
        // from plus and minus.
        int stopOffsetSign = TosMath.compare(order.getStopPriceOffset(), 0);
        int offsetSign = TosMath.compare(order.getPriceOffset(), 0);
        if (stopPriceLink.isTriggeredByOrder()) {
            // Only a positive quantity counts as a buy. Zero and negative quantities both take the
            // sell wording.
            if (TosMath.isPositive(order.getQuantity())) {
                if (stopType == StopType.STD) {
                    // Candidates are always passed in zero, PLUS, MINUS order. Keep that order
                    // when adding rows.
                    if (stopOffsetSign == 0)
                        return chooseFormatByPriceOffset(offsetSign, BUY_STD_TRAIL_STOP_LIMIT_ORDER,
                                BUY_STD_PLUS2_TRAIL_STOP_LIMIT_ORDER, BUY_STD_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    if (stopOffsetSign > 0)
                        return chooseFormatByPriceOffset(offsetSign, BUY_STD_PLUS_TRAIL_STOP_LIMIT_ORDER,
                                BUY_STD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, BUY_STD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    return chooseFormatByPriceOffset(offsetSign, BUY_STD_MINUS_TRAIL_STOP_LIMIT_ORDER,
                            BUY_STD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, BUY_STD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                } else {
                    if (stopOffsetSign == 0)
                        return chooseFormatByPriceOffset(offsetSign, BUY_NONSTD_TRAIL_STOP_LIMIT_ORDER,
                                BUY_NONSTD_PLUS2_TRAIL_STOP_LIMIT_ORDER, BUY_NONSTD_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    if (stopOffsetSign > 0)
                        return chooseFormatByPriceOffset(offsetSign, BUY_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER,
                                BUY_NONSTD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, BUY_NONSTD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    return chooseFormatByPriceOffset(offsetSign, BUY_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER,
                            BUY_NONSTD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, BUY_NONSTD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                }
            } else {
                if (stopType == StopType.STD) {
                    if (stopOffsetSign == 0)
                        return chooseFormatByPriceOffset(offsetSign, SELL_STD_TRAIL_STOP_LIMIT_ORDER,
                                SELL_STD_PLUS2_TRAIL_STOP_LIMIT_ORDER, SELL_STD_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    if (stopOffsetSign > 0)
                        return chooseFormatByPriceOffset(offsetSign, SELL_STD_PLUS_TRAIL_STOP_LIMIT_ORDER,
                                SELL_STD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SELL_STD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    return chooseFormatByPriceOffset(offsetSign, SELL_STD_MINUS_TRAIL_STOP_LIMIT_ORDER,
                            SELL_STD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SELL_STD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                } else {
                    if (stopOffsetSign == 0)
                        return chooseFormatByPriceOffset(offsetSign, SELL_NONSTD_TRAIL_STOP_LIMIT_ORDER,
                                SELL_NONSTD_PLUS2_TRAIL_STOP_LIMIT_ORDER, SELL_NONSTD_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    if (stopOffsetSign > 0)
                        return chooseFormatByPriceOffset(offsetSign, SELL_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER,
                                SELL_NONSTD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SELL_NONSTD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    return chooseFormatByPriceOffset(offsetSign, SELL_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER,
                            SELL_NONSTD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SELL_NONSTD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                }
            }
        } else {
            if (TosMath.isPositive(order.getQuantity())) {
                if (stopType == StopType.STD) {
                    if (stopOffsetSign == 0)
                        return chooseFormatByPriceOffset(offsetSign, SECUR_BUY_STD_TRAIL_STOP_LIMIT_ORDER,
                                SECUR_BUY_STD_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_BUY_STD_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    if (stopOffsetSign > 0)
                        return chooseFormatByPriceOffset(offsetSign, SECUR_BUY_STD_PLUS_TRAIL_STOP_LIMIT_ORDER,
                                SECUR_BUY_STD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_BUY_STD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    return chooseFormatByPriceOffset(offsetSign, SECUR_BUY_STD_MINUS_TRAIL_STOP_LIMIT_ORDER,
                            SECUR_BUY_STD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_BUY_STD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                } else {
                    if (stopOffsetSign == 0)
                        return chooseFormatByPriceOffset(offsetSign, SECUR_BUY_NONSTD_TRAIL_STOP_LIMIT_ORDER,
                                SECUR_BUY_NONSTD_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_BUY_NONSTD_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    if (stopOffsetSign > 0)
                        return chooseFormatByPriceOffset(offsetSign, SECUR_BUY_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER,
                                SECUR_BUY_NONSTD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_BUY_NONSTD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    return chooseFormatByPriceOffset(offsetSign, SECUR_BUY_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER,
                            SECUR_BUY_NONSTD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_BUY_NONSTD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                }
            } else {
                if (stopType == StopType.STD) {
                    if (stopOffsetSign == 0)
                        return chooseFormatByPriceOffset(offsetSign, SECUR_SELL_STD_TRAIL_STOP_LIMIT_ORDER,
                                SECUR_SELL_STD_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_SELL_STD_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    if (stopOffsetSign > 0)
                        return chooseFormatByPriceOffset(offsetSign, SECUR_SELL_STD_PLUS_TRAIL_STOP_LIMIT_ORDER,
                                SECUR_SELL_STD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_SELL_STD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    return chooseFormatByPriceOffset(offsetSign, SECUR_SELL_STD_MINUS_TRAIL_STOP_LIMIT_ORDER,
                            SECUR_SELL_STD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_SELL_STD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                } else {
                    if (stopOffsetSign == 0)
                        return chooseFormatByPriceOffset(offsetSign, SECUR_SELL_NONSTD_TRAIL_STOP_LIMIT_ORDER,
                                SECUR_SELL_NONSTD_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_SELL_NONSTD_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    if (stopOffsetSign > 0)
                        return chooseFormatByPriceOffset(offsetSign, SECUR_SELL_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER,
                                SECUR_SELL_NONSTD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_SELL_NONSTD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                    return chooseFormatByPriceOffset(offsetSign, SECUR_SELL_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER,
                            SECUR_SELL_NONSTD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER, SECUR_SELL_NONSTD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER);
                }
            }
        }
    }

    /**
     * Here the stop offset sign is passed to chooseFormatByPriceOffset in place of a price offset
     * sign, selecting among the zero, PLUS and MINUS variants.
     */
    private static String getManTrailStopLimitOrderFormat(OrderData order, StopType stopType) {
        PriceLink stopPriceLink = order.getStopPriceLink();
        int stopOffsetSign = TosMath.compare(order.getStopPriceOffset(), 0);
        if (stopPriceLink.isTriggeredByOrder()) {
            if (TosMath.isPositive(order.getQuantity()))
                if (stopType == StopType.STD)
                    return chooseFormatByPriceOffset(stopOffsetSign, MAN_BUY_STD_TRAIL_STOP_LIMIT_ORDER,
                            MAN_BUY_STD_PLUS_TRAIL_STOP_LIMIT_ORDER, MAN_BUY_STD_MINUS_TRAIL_STOP_LIMIT_ORDER);
                else
                    return chooseFormatByPriceOffset(stopOffsetSign, MAN_BUY_NONSTD_TRAIL_STOP_LIMIT_ORDER,
                            MAN_BUY_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER, MAN_BUY_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER);
            else
                if (stopType == StopType.STD)
                    return chooseFormatByPriceOffset(stopOffsetSign, MAN_SELL_STD_TRAIL_STOP_LIMIT_ORDER,
                            MAN_SELL_STD_PLUS_TRAIL_STOP_LIMIT_ORDER, MAN_SELL_STD_MINUS_TRAIL_STOP_LIMIT_ORDER);
                else
                    return chooseFormatByPriceOffset(stopOffsetSign, MAN_SELL_NONSTD_TRAIL_STOP_LIMIT_ORDER,
                            MAN_SELL_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER, MAN_SELL_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER);
        } else {
            if (TosMath.isPositive(order.getQuantity()))
                if (stopType == StopType.STD)
                    return chooseFormatByPriceOffset(stopOffsetSign, MAN_SECUR_BUY_STD_TRAIL_STOP_LIMIT_ORDER,
                            MAN_SECUR_BUY_STD_PLUS_TRAIL_STOP_LIMIT_ORDER, MAN_SECUR_BUY_STD_MINUS_TRAIL_STOP_LIMIT_ORDER);
                else
                    return chooseFormatByPriceOffset(stopOffsetSign, MAN_SECUR_BUY_NONSTD_TRAIL_STOP_LIMIT_ORDER,
                            MAN_SECUR_BUY_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER, MAN_SECUR_BUY_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER);
            else
                if (stopType == StopType.STD)
                    return chooseFormatByPriceOffset(stopOffsetSign, MAN_SECUR_SELL_STD_TRAIL_STOP_LIMIT_ORDER,
                            MAN_SECUR_SELL_STD_PLUS_TRAIL_STOP_LIMIT_ORDER, MAN_SECUR_SELL_STD_MINUS_TRAIL_STOP_LIMIT_ORDER);
                else
                    return chooseFormatByPriceOffset(stopOffsetSign, MAN_SECUR_SELL_NONSTD_TRAIL_STOP_LIMIT_ORDER,
                            MAN_SECUR_SELL_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER, MAN_SECUR_SELL_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER);
        }
    }

    /**
     * Orders without a stop price get no status sentence, and slot 9 stays unset.
     */
    private static String getStatusFormat(OrderData order, String[] argsOut) {
        if (order.getType().hasStopPrice()) {
            // Only a standard stop on a non-forex spread shows WORKING. Forex, or any other stop
            // type, waits in WAIT_STOP until triggered.
            if (order.getStopType() == StopType.STD && !order.getSpread().isForex()) {
                argsOut[9] = OrderStatus.WORKING.getGuiName().getLocalized();
                return WORKING_STATUS;
            } else {
                argsOut[9] = OrderStatus.WAIT_STOP.getGuiName().getLocalized();
                return WAIT_STOP_STATUS;
            }
        } else
            return "";
    }

    private static String getGroupConditionFormat(OrderData order, String[] argsOut) {
        // A trigger order id of 0 means the order is not in a triggered group.
        if (order.getTriggerOrderId() != 0) {
            // Slot 10 (%11$s) is also written by getSubmitConditionFormat with the same WAIT_TRG
            // name, so calling both helpers leaves the same value.
            argsOut[10] = OrderStatus.WAIT_TRG.getGuiName().getLocalized();
            return GROUP_CONDITION;
        }
        return "";
    }

    /**
     * Fixed US pattern, independent of the UI language: month unpadded, day two digits, 24-hour
     * clock. Zone and format come from SimpleDateFormat defaults; one instance is shared by the
     * submit and cancel sentences.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("M/dd/yy HH:mm:ss", Locale.US);

    private static String getSubmitConditionFormat(OrderData order, String[] argsOut) {
        long triggerTime = order.getTriggerTime();
        // A trigger time of 0 means no timed submit. Other values are epoch milliseconds,
        // formatted with TIME_FORMAT.
        if (triggerTime != 0) {
            argsOut[10] = OrderStatus.WAIT_TRG.getGuiName().getLocalized();
            argsOut[11] = TIME_FORMAT.format(new Date(triggerTime));
            return SUBMIT_CONDITION;
        }
        return "";
    }

    private static String getOrderConditionsFormat(OrderData order, String[] argsOut) {
        // getConditions must not return null. An empty list yields no sentence.
        List<OrderCondition> conditions = order.getConditions();
        if (conditions.isEmpty())
            return "";
        argsOut[12] = OrderStatus.WAIT_COND.getGuiName().getLocalized();
        argsOut[13] = OrderConditionFormatter.formatDescription(conditions);
        // Only ORDER_CONDITIONS reads %15$s. It is filled for a single condition as well, where
        // the format ignores it.
        argsOut[14] = ONE;
        // One condition uses the singular wording, and two or more use the "at least one of"
        // wording. The descriptions are joined by OrderConditionFormatter in both cases.
        if (conditions.size() == 1)
            return ORDER_CONDITION;
        return ORDER_CONDITIONS;
    }

    private static String getOrderCancelConditionsFormat(OrderData order, String[] argsOut) {
        // getCancelConditions must not return null. Singular and plural are chosen as for the
        // submit conditions.
        List<OrderCondition> conditions = order.getCancelConditions();
        if (conditions.isEmpty())
            return "";
        // Both cancel formats read %16$s, so the slot is filled before the singular or plural form
        // is picked.
        argsOut[15] = OrderConditionFormatter.formatDescription(conditions);
        if (conditions.size() == 1)
            return ORDER_CANCEL_CONDITION;
        return ORDER_CANCEL_CONDITIONS;
    }

    private static String getCancelConditionFormat(OrderData order, String[] argsOut) {
        long cancelTime = order.getCancelTime();
        // A cancel time of 0 means no automatic cancel.
        if (cancelTime != 0) {
            argsOut[16] = TIME_FORMAT.format(new Date(cancelTime));
            return CANCEL_CONDITION;
        }
        return  "";
    }
}
