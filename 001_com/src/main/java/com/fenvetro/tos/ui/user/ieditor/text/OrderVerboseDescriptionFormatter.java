/*
 * Builds a long, localized sentence that explains what an order will do, and returns it as
 * SelectedText. format first picks one order template, judging by the order type, the side (the
 * sign of the quantity), the resolved stop type, the price links and the signs of the two offsets.
 * It then appends status, price mode, TTL, special instruction and category text, followed by
 * numbered lines for group, submit-time, condition, cancel-condition and cancel-time rules. The
 * templates are never filled in here: their %n$s slots pass through string concatenation
 * untouched. A 17-entry argument array, filled along the way, goes to
 * LocalizableSelectedTextFactory together with the combined format and a style array; entry n-1
 * pairs with slot %n$s, as the ARG_*_INDEX constants show. A static line counter, which format
 * resets, numbers the extra lines.
 */
package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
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
import com.fenvetro.tos.ui.user.controls.selections.LocalizableSelectedTextFactory;
import com.fenvetro.tos.ui.user.controls.selections.SelectedText;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;

/**
 * Holds the sentences that spell out what an order will do, one per kind of order. Every template
 * uses java.util.Formatter positional slots such as %4$s, so all of them share one argument
 * layout. As the sentences read, slot 1 is the leading order text and 3 is a fixed limit price.
 * Slots 4 and 5 are a limit price reference and its offset, and 6 names the price that triggers a
 * stop. Slot 7 is a fixed stop price, and slots 8 and 9 are a stop price reference and its offset.
 * Under Formatter rules, arguments a template does not reference are
 * ignored, so one argument array can fill any template here. A template that names a slot beyond
 * the supplied arguments throws MissingFormatArgumentException.
 */
public class OrderVerboseDescriptionFormatter {

    /**
     * getOrderFormat returns this when TosMath.isZero accepts the quantity. It also returns it
     * when the order type has no case in its switch. Only slot 1, the order description, is read,
     * so none of the price entries that were computed appear.
     */
    private static final String NO_QTY_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.NoQtyOrder", "%1$s");
    /**
     * Used for MARKET orders with a nonzero quantity. Like NO_QTY_ORDER it reads only slot 1, so
     * the prices and links that getOrderFormat wrote into args stay unused.
     */
    private static final String MARKET_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.MarketOrder", "%1$s at current market price.");
    /**
     * getLimitOrderFormat returns this when the limit price link is PriceLink.MAN. Slot 3 holds
     * order.getPrice() formatted with the spread's PRICE format, so the offset in slot 5 never
     * appears in this sentence.
     */
    private static final String MAN_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManLimitOrder", "%1$s at %3$s or better.");

    /**
     * getLimitOrderFormat picks this when the link is not MAN and reports isTriggeredByOrder, the
     * quantity is positive, and TosMath.compare rates the limit offset as zero. Slot 4 is the
     * link's long name.
     */
    private static final String BUY_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyLimitOrder",
            "%1$s when the ask is at or below the %4$s. I.e. when the order is issued its price is set to the %4$s.");
    /**
     * Same branch as BUY_LIMIT_ORDER but with a positive offset. Slot 5 is the offset with any
     * leading minus removed. Example: an offset of 0.25 reads as the link name plus the formatted
     * 0.25.
     */
    private static final String BUY_PLUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyPlusLimitOrder",
            "%1$s when the ask is at or below the %4$s plus %5$s. I.e. when the order is issued its price is set to the %4$s plus %5$s.");
    /**
     * Same branch with a negative offset. formatPriceOffset strips the sign, so an offset of -0.25
     * prints as 0.25 after the word minus, and the sign is not shown twice.
     */
    private static final String BUY_MINUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyMinusLimitOrder",
            "%1$s when the ask is at or below the %4$s minus %5$s. I.e. when the order is issued its price is set to the %4$s minus %5$s.");

    /**
     * Sell side of the triggered-link limit branch. getLimitOrderFormat treats any quantity that
     * TosMath.isPositive rejects as a sell. A zero quantity never gets here, because
     * getOrderFormat has already returned NO_QTY_ORDER.
     */
    private static final String SELL_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellLimitOrder",
            "%1$s when the bid is at or above the %4$s. I.e. when the order is issued its price is set to the %4$s.");
    /**
     * Sell, triggered link, positive limit offset. Reads slots 1, 4 and 5, all filled by
     * getOrderFormat before the type switch.
     */
    private static final String SELL_PLUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellPlusLimitOrder",
            "%1$s when the bid is at or above the %4$s plus %5$s. I.e. when the order is issued its price is set to the %4$s plus %5$s.");
    /**
     * Sell, triggered link, negative limit offset. Slot 5 holds the unsigned magnitude, and the
     * word minus carries the sign.
     */
    private static final String SELL_MINUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellMinusLimitOrder",
            "%1$s when the bid is at or above the %4$s minus %5$s. I.e. when the order is issued its price is set to the %4$s minus %5$s.");

    /**
     * Picked when the non-MAN limit link reports isTriggeredByOrder as false, the quantity is
     * positive and the offset is zero. The SECUR sentences add wording about the value at
     * submission time but read the same slots as the BUY family.
     */
    private static final String SECUR_BUY_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyLimitOrder",
            "%1$s when the ask is at or below the %4$s of the security when the order is submitted. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment.");
    /**
     * SECUR buy with a positive limit offset. Example: with an offset of 0.10 the sentence ends
     * with the link name at that moment plus the formatted 0.10.
     */
    private static final String SECUR_BUY_PLUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyPlusLimitOrder",
            "%1$s when the ask is at or below the %4$s of the security when the order is submitted plus %5$s. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment plus %5$s.");
    /**
     * SECUR buy with a negative limit offset. The magnitude in slot 5 is unsigned, and minus comes
     * from this template.
     */
    private static final String SECUR_BUY_MINUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyMinusLimitOrder",
            "%1$s when the ask is at or below the %4$s of the security when the order is submitted minus %5$s. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment minus %5$s." );

    /**
     * Sell side of the branch where the limit link is not triggered by the order, with a zero
     * limit offset.
     */
    private static final String SECUR_SELL_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellLimitOrder",
            "%1$s when the bid is at or above the %4$s of the security when the order is submitted. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment.");
    /**
     * SECUR sell with a positive limit offset. Reads slots 1, 4 and 5.
     */
    private static final String SECUR_SELL_PLUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellPlusLimitOrder",
            "%1$s when the bid is at or above the %4$s of the security when the order is submitted plus %5$s. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment plus %5$s.");
    /**
     * SECUR sell with a negative limit offset. Example: -0.10 is shown as the formatted 0.10 after
     * minus.
     */
    private static final String SECUR_SELL_MINUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellMinusLimitOrder",
            "%1$s when the bid is at or above the %4$s of the security when the order is submitted minus %5$s. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment minus %5$s.");

    /**
     * getManStopOrderFormat returns this when the stop link is MAN, the quantity is positive and
     * the resolved stop type is STD. Slot 7 is order.getStopPrice() in the spread's PRICE format.
     * getOrderStopType keeps STD only for STOP or STOPLIMIT orders on Spread.STOCK, so a manual
     * stop on any other spread lands on the NONSTD sentence.
     */
    private static final String MAN_BUY_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyStdStopOrder",
            "%1$s when a trade occurs at or above %7$s.");
    /**
     * Manual stop buy whose resolved stop type is not STD. Slot 6 is
     * StopTypeFormatter.formatPriceName of that type. Example: a STD stop buy on Spread.FOREX
     * resolves to ASK, and on a spread other than STOCK or FOREX it resolves to BID, so slot 6
     * names that quote.
     */
    private static final String MAN_BUY_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyNonstdStopOrder",
            "%1$s when the %6$s price is at or above %7$s.");
    /**
     * Manual stop sell with a STD resolved type. Slot 7 is the fixed stop price, and the sentence
     * speaks of trades rather than of a quote.
     */
    private static final String MAN_SELL_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellStdStopOrder",
            "%1$s when a trade occurs at or below %7$s.");
    /**
     * Manual stop sell with a non-STD resolved type. For a STD sell, getOrderStopType gives BID on
     * STOCK or FOREX and ASK on other spreads; on STOCK, though, a STOP order keeps STD and does
     * not come here.
     */
    private static final String MAN_SELL_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellNonstdStopOrder",
            "%1$s when the %6$s price is at or below %7$s.");

    /**
     * getStopOrderFormat picks this when the stop link is not MAN and reports isTriggeredByOrder,
     * the quantity is positive, the stop type is STD and the stop offset is zero. Slot 8 is the
     * stop link's long name. The fixed stop price in slot 7 is filled but not read.
     */
    private static final String BUY_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdStopOrder",
            "%1$s when a trade occurs at or above the %8$s. I.e. when the order is issued its stop price is set to the %8$s.");
    /**
     * Same as BUY_STD_STOP_ORDER but with a positive stop offset. Slot 9 holds the unsigned stop
     * offset, formatted with the stop link's own format group.
     */
    private static final String BUY_STD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusStopOrder",
            "%1$s when a trade occurs at or above the %8$s plus %9$s. I.e. when the order is issued its stop price is set to the %8$s plus %9$s.");
    /**
     * Triggered stop link, buy, STD, negative stop offset. Example: a stop offset of -0.05 reads
     * as the link name minus the formatted 0.05.
     */
    private static final String BUY_STD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusStopOrder",
            "%1$s when a trade occurs at or above the %8$s minus %9$s. I.e. when the order is issued its stop price is set to the %8$s minus %9$s.");
    /**
     * Triggered stop link, buy, non-STD stop type, zero stop offset. Slot 6 names the quote that
     * getOrderStopType resolved for the trigger.
     */
    private static final String BUY_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdStopOrder",
            "%1$s when the %6$s price is at or above the %8$s. I.e. when the order is issued its stop price is set to the %8$s.");
    /**
     * Triggered stop link, buy, non-STD stop type, positive stop offset. Reads slots 1, 6, 8 and
     * 9.
     */
    private static final String BUY_NONSTD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusStopOrder",
            "%1$s when the %6$s price is at or above the %8$s plus %9$s. I.e. when the order is issued its stop price is set to the %8$s plus %9$s.");
    /**
     * Triggered stop link, buy, non-STD stop type, negative stop offset. Slot 9 has the sign
     * removed by formatPriceOffset.
     */
    private static final String BUY_NONSTD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusStopOrder",
            "%1$s when the %6$s price is at or above the %8$s minus %9$s. I.e. when the order is issued its stop price is set to the %8$s minus %9$s.");

    /**
     * Sell counterpart of BUY_STD_STOP_ORDER. The side follows TosMath.isPositive on the quantity,
     * so every nonzero quantity that is not positive reads as a sell.
     */
    private static final String SELL_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdStopOrder",
            "%1$s when a trade occurs at or below the %8$s. I.e. when the order is issued its stop price is set to the %8$s.");
    /**
     * Triggered stop link, sell, STD, positive stop offset.
     */
    private static final String SELL_STD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusStopOrder",
            "%1$s when a trade occurs at or below the %8$s plus %9$s. I.e. when the order is issued its stop price is set to the %8$s plus %9$s.");
    /**
     * Triggered stop link, sell, STD, negative stop offset. The word minus, not the number,
     * carries the sign.
     */
    private static final String SELL_STD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusStopOrder",
            "%1$s when a trade occurs at or below the %8$s minus %9$s. I.e. when the order is issued its stop price is set to the %8$s minus %9$s.");
    /**
     * Triggered stop link, sell, non-STD stop type, zero stop offset. Slot 6 names the triggering
     * quote.
     */
    private static final String SELL_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdStopOrder",
            "%1$s when the %6$s price is at or below the %8$s. I.e. when the order is issued its stop price is set to the %8$s.");
    /**
     * Triggered stop link, sell, non-STD stop type, positive stop offset.
     */
    private static final String SELL_NONSTD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusStopOrder",
            "%1$s when the %6$s price is at or below the %8$s plus %9$s. I.e. when the order is issued its stop price is set to the %8$s plus %9$s.");
    /**
     * Triggered stop link, sell, non-STD stop type, negative stop offset.
     */
    private static final String SELL_NONSTD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusStopOrder",
            "%1$s when the %6$s price is at or below the %8$s minus %9$s. I.e. when the order is issued its stop price is set to the %8$s minus %9$s.");

    /**
     * getStopOrderFormat takes the SECUR branch when the non-MAN stop link reports
     * isTriggeredByOrder as false. This one is for a buy with a STD stop type and a zero stop
     * offset. The slots are the same as in BUY_STD_STOP_ORDER.
     */
    private static final String SECUR_BUY_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdStopOrder",
            "%1$s when a trade occurs at or above the %8$s of the security when the order is submitted. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment.");
    /**
     * SECUR buy, STD, positive stop offset. Slot 9 follows the submission-time wording.
     */
    private static final String SECUR_BUY_STD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdPlusStopOrder",
            "%1$s when a trade occurs at or above the %8$s of the security when the order is submitted plus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment plus %9$s.");
    /**
     * SECUR buy, STD, negative stop offset.
     */
    private static final String SECUR_BUY_STD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdMinusStopOrder",
            "%1$s when a trade occurs at or above the %8$s of the security when the order is submitted minus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment minus %9$s.");
    /**
     * SECUR buy with a non-STD stop type and a zero stop offset. Slot 6 names the quote.
     */
    private static final String SECUR_BUY_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdStopOrder",
            "%1$s when the %6$s price is at or above the %8$s of the security when the order is submitted. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment.");
    /**
     * SECUR buy, non-STD stop type, positive stop offset.
     */
    private static final String SECUR_BUY_NONSTD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdPlusStopOrder",
            "%1$s when the %6$s price is at or above the %8$s of the security when the order is submitted plus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment plus %9$s.");
    /**
     * SECUR buy, non-STD stop type, negative stop offset.
     */
    private static final String SECUR_BUY_NONSTD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdMinusStopOrder",
            "%1$s when the %6$s price is at or above the %8$s of the security when the order is submitted minus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment minus %9$s.");
    /**
     * SECUR sell, STD, zero stop offset.
     */
    private static final String SECUR_SELL_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdStopOrder",
            "%1$s when a trade occurs at or below the %8$s of the security when the order is submitted. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment.");
    /**
     * SECUR sell, STD, positive stop offset.
     */
    private static final String SECUR_SELL_STD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusStopOrder",
            "%1$s when a trade occurs at or below the %8$s of the security when the order is submitted plus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment plus %9$s.");
    /**
     * SECUR sell, STD, negative stop offset.
     */
    private static final String SECUR_SELL_STD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusStopOrder",
            "%1$s when a trade occurs at or below the %8$s of the security when the order is submitted minus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment minus %9$s.");
    /**
     * SECUR sell, non-STD stop type, zero stop offset.
     */
    private static final String SECUR_SELL_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdStopOrder",
            "%1$s when the %6$s price is at or below the %8$s of the security when the order is submitted. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment.");
    /**
     * SECUR sell, non-STD stop type, positive stop offset.
     */
    private static final String SECUR_SELL_NONSTD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusStopOrder",
            "%1$s when the %6$s price is at or below the %8$s of the security when the order is submitted plus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment plus %9$s.");
    /**
     * SECUR sell, non-STD stop type, negative stop offset. The offset in slot 9 has no sign.
     */
    private static final String SECUR_SELL_NONSTD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusStopOrder",
            "%1$s when the %6$s price is at or below the %8$s of the security when the order is submitted minus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment minus %9$s.");

    /**
     * getTrailStopOrderFormat picks this for a stop link that reports isTriggeredByOrder, a buy, a
     * STD stop type passed in, and a zero stop offset. Trail stop sentences never read a fixed
     * stop price; the starting point is the stop link name in slot 8.
     */
    private static final String BUY_STD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s. The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");
    /**
     * Trail stop, triggered link, buy, STD, positive stop offset. Slot 9 carries the unsigned
     * offset.
     */
    private static final String BUY_STD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    /**
     * Trail stop, triggered link, buy, STD, negative stop offset. Example: a stop offset of -0.30
     * reads as the link name minus the formatted 0.30.
     */
    private static final String BUY_STD_MINUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    /**
     * Trail stop, triggered link, buy, non-STD stop type, zero offset. Slot 6 appears several
     * times, so the quote name repeats throughout the sentence.
     */
    private static final String BUY_NONSTD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "lower, but does not change if the %6$s price moves up. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");
    /**
     * Trail stop, triggered link, buy, non-STD stop type, positive stop offset.
     */
    private static final String BUY_NONSTD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "lower, but does not change if the %6$s price moves up. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");
    /**
     * Trail stop, triggered link, buy, non-STD stop type, negative stop offset.
     */
    private static final String BUY_NONSTD_MINUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "lower, but does not change if the %6$s price moves up. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");

    /**
     * Trail stop, triggered link, sell, STD, zero stop offset. Sell sentences state the opposite
     * direction of adjustment from buy sentences.
     */
    private static final String SELL_STD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s. The trail stop price is continually updated if and when the trade moves " +
                    "up, but does not change if the trade moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    /**
     * Trail stop, triggered link, sell, STD, positive stop offset.
     */
    private static final String SELL_STD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "up, but does not change if the trade moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    /**
     * Trail stop, triggered link, sell, STD, negative stop offset.
     */
    private static final String SELL_STD_MINUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "up, but does not change if the trade moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");
    /**
     * Trail stop, triggered link, sell, non-STD stop type, zero stop offset. Reads slots 1, 6 and
     * 8.
     */
    private static final String SELL_NONSTD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "up, but does not change if the %6$s price moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");
    /**
     * Trail stop, triggered link, sell, non-STD stop type, positive stop offset.
     */
    private static final String SELL_NONSTD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "up, but does not change if the %6$s price moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");
    /**
     * Trail stop, triggered link, sell, non-STD stop type, negative stop offset.
     */
    private static final String SELL_NONSTD_MINUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "up, but does not change if the %6$s price moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");

    /**
     * Trail stop with a stop link that isTriggeredByOrder rejects, a buy, a STD stop type and a
     * zero offset. getTrailStopOrderFormat has no MAN test, so a MAN stop link is routed by its
     * isTriggeredByOrder result like any other link.
     */
    private static final String SECUR_BUY_STD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s of the security when the order is submitted. " +
                    "The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    /**
     * SECUR trail stop buy, STD, positive stop offset.
     */
    private static final String SECUR_BUY_STD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdPlusTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");



    /**
     * SECUR trail stop buy, STD, negative stop offset.
     */
    private static final String SECUR_BUY_STD_MINUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdMinusTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from "
                + "%8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if "
                + "and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is "
                + "automatically adjusted when the trade moves in a \"favorable\" direction.");
    /**
     * SECUR trail stop buy, non-STD stop type, zero stop offset. Slot 6 names the quote.
     */
    private static final String SECUR_BUY_NONSTD_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from "
                + "%8$s of the security when the order is submitted. The trail stop price is continually updated if and when the "
                + "%6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is "
                + "automatically adjusted when the %6$s price moves in a \"favorable\" direction.");
    /**
     * SECUR trail stop buy, non-STD stop type, positive stop offset.
     */
    private static final String SECUR_BUY_NONSTD_PLUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdPlusTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from "
                + "%8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if "
                + "and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop "
                + "price is automatically adjusted when the %6$s price moves in a \"favorable\" direction.");
    /**
     * SECUR trail stop buy, non-STD stop type, negative stop offset.
     */
    private static final String SECUR_BUY_NONSTD_MINUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdMinusTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from "
                + "%8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if "
                + "and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop "
                + "price is automatically adjusted when the %6$s price moves in a \"favorable\" direction.");
    /**
     * SECUR trail stop sell, STD, zero stop offset.
     */
    private static final String SECUR_SELL_STD_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of "
                + "the security when the order is submitted. The trail stop price is continually updated if and when the trade moves "
                + "up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the"
                + " trade moves in a \"favorable\" direction.");
    /**
     * SECUR trail stop sell, STD, positive stop offset.
     */
    private static final String SECUR_SELL_STD_PLUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of "
                + "the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the "
                + "trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically "
                + "adjusted when the trade moves in a \"favorable\" direction.");
    /**
     * SECUR trail stop sell, STD, negative stop offset.
     */
    private static final String SECUR_SELL_STD_MINUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of "
                + "the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the "
                + "trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically "
                + "adjusted when the trade moves in a \"favorable\" direction.");
    /**
     * SECUR trail stop sell, non-STD stop type, zero stop offset.
     */
    private static final String SECUR_SELL_NONSTD_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s "
                + "of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price"
                + " moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically "
                + "adjusted when the %6$s price moves in a \"favorable\" direction.");
    /**
     * SECUR trail stop sell, non-STD stop type, positive stop offset.
     */
    private static final String SECUR_SELL_NONSTD_PLUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s "
                + "of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the "
                + "%6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is "
                + "automatically adjusted when the %6$s price moves in a \"favorable\" direction.");
    /**
     * SECUR trail stop sell, non-STD stop type, negative stop offset. Slot 9 is unsigned.
     */
    private static final String SECUR_SELL_NONSTD_MINUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s "
                + "of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the "
                + "%6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is "
                + "automatically adjusted when the %6$s price moves in a \"favorable\" direction.");

    /**
     * getManStopLimitOrderFormat returns this when the stop link is MAN, the quantity is positive
     * and the stop type is STD. Slot 2 is the STOP LIMIT label that getOrderFormat put in args[1].
     * Slot 7 is the fixed stop price and slot 3 the fixed limit price, whatever the limit link is.
     */
    private static final String MAN_BUY_STD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyStdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %7$s, the Stop is "
                + "triggered and the Limit order will be submitted to execute at %3$s or better.");
    /**
     * Manual stop limit buy with a non-STD resolved stop type. It reads slot 6 for the quote name
     * in addition to slots 2, 3 and 7.
     */
    private static final String MAN_BUY_NONSTD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyNonstdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %7$s, the Stop is "
                + "triggered and the Limit order will be submitted to execute at %3$s or better.");
    /**
     * Manual stop limit sell with a STD stop type. For STOPLIMIT, getOrderStopType keeps STD only
     * on Spread.STOCK.
     */
    private static final String MAN_SELL_STD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellStdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %7$s, the Stop is "
                + "triggered and the Limit order will be submitted to execute at %3$s or better.");
    /**
     * Manual stop limit sell with a non-STD stop type. Slot 6 names the quote.
     */
    private static final String MAN_SELL_NONSTD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellNonstdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or below %7$s, the Stop is "
                + "triggered and the Limit order will be submitted to execute at %3$s or better.");

    /**
     * getStopLimitOrderFormat picks this for a non-MAN stop link, a buy, a STD stop type and both
     * offsets zero. That method does not consult isTriggeredByOrder, so stop limit sentences have
     * no SECUR variants. Slot 8 names the stop link and slot 4 the limit link.
     */
    private static final String BUY_STD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Buy STD stop limit with a zero stop offset and a positive limit offset. The suffix 2 marks
     * the limit offset (slot 5), while the first PLUS or MINUS in a name marks the stop offset
     * (slot 9).
     */
    private static final String BUY_STD_PLUS2_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    /**
     * Buy STD, zero stop offset, negative limit offset. Example: a limit offset of -0.05 reads as
     * the limit link name minus the formatted 0.05.
     */
    private static final String BUY_STD_MINUS2_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    /**
     * Buy STD, positive stop offset, zero limit offset. Reads slot 9 but not slot 5.
     */
    private static final String BUY_STD_PLUS_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Buy STD, both offsets positive. Both magnitudes are unsigned, each formatted with its own
     * link's format group.
     */
    private static final String BUY_STD_PLUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    /**
     * Buy STD, positive stop offset, negative limit offset. Example: a stop offset of 0.20 and a
     * limit offset of -0.05 pick this sentence, showing plus 0.20 and minus 0.05.
     */
    private static final String BUY_STD_PLUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    /**
     * Buy STD, negative stop offset, zero limit offset.
     */
    private static final String BUY_STD_MINUS_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Buy STD, negative stop offset, positive limit offset.
     */
    private static final String BUY_STD_MINUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    /**
     * Buy STD, both offsets negative. Both numbers print without a sign.
     */
    private static final String BUY_STD_MINUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    /**
     * Buy with a non-STD stop type and both offsets zero. Slot 6 names the quote that triggers the
     * stop.
     */
    private static final String BUY_NONSTD_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Buy non-STD stop type, zero stop offset, positive limit offset.
     */
    private static final String BUY_NONSTD_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    /**
     * Buy non-STD stop type, zero stop offset, negative limit offset.
     */
    private static final String BUY_NONSTD_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    /**
     * Buy non-STD stop type, positive stop offset, zero limit offset.
     */
    private static final String BUY_NONSTD_PLUS_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Buy non-STD stop type, both offsets positive.
     */
    private static final String BUY_NONSTD_PLUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    /**
     * Buy non-STD stop type, positive stop offset, negative limit offset.
     */
    private static final String BUY_NONSTD_PLUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    /**
     * Buy non-STD stop type, negative stop offset, zero limit offset.
     */
    private static final String BUY_NONSTD_MINUS_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Buy non-STD stop type, negative stop offset, positive limit offset.
     */
    private static final String BUY_NONSTD_MINUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    /**
     * Buy non-STD stop type, both offsets negative.
     */
    private static final String BUY_NONSTD_MINUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");

    /**
     * Sell STD stop limit with both offsets zero. The side is read from the quantity's sign, as
     * everywhere in this class.
     */
    private static final String SELL_STD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Sell STD, zero stop offset, positive limit offset.
     */
    private static final String SELL_STD_PLUS2_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    /**
     * Sell STD, zero stop offset, negative limit offset.
     */
    private static final String SELL_STD_MINUS2_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    /**
     * Sell STD, positive stop offset, zero limit offset.
     */
    private static final String SELL_STD_PLUS_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Sell STD, both offsets positive.
     */
    private static final String SELL_STD_PLUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    /**
     * Sell STD, positive stop offset, negative limit offset.
     */
    private static final String SELL_STD_PLUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    /**
     * Sell STD, negative stop offset, zero limit offset.
     */
    private static final String SELL_STD_MINUS_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Sell STD, negative stop offset, positive limit offset.
     */
    private static final String SELL_STD_MINUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    /**
     * Sell STD, both offsets negative.
     */
    private static final String SELL_STD_MINUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    /**
     * Sell with a non-STD stop type and both offsets zero. Slot 6 names the triggering quote.
     */
    private static final String SELL_NONSTD_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time or better.");
    /**
     * Sell non-STD stop type, zero stop offset, positive limit offset.
     */
    private static final String SELL_NONSTD_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time plus %5$s or better.");


    /**
     * Sell non-STD stop type, zero stop offset, negative limit offset.
     */
    private static final String SELL_NONSTD_MINUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time minus %5$s or better."
    );
    /**
     * Sell non-STD stop type, positive stop offset, zero limit offset.
     */
    private static final String SELL_NONSTD_PLUS_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time or better."
    );
    /**
     * Sell non-STD stop type, both offsets positive.
     */
    private static final String SELL_NONSTD_PLUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time plus %5$s or better."
    );
    /**
     * Sell non-STD stop type, positive stop offset, negative limit offset.
     */
    private static final String SELL_NONSTD_PLUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time minus %5$s or better."
    );
    /**
     * Sell non-STD stop type, negative stop offset, zero limit offset.
     */
    private static final String SELL_NONSTD_MINUS_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time or better."
    );
    /**
     * Sell non-STD stop type, negative stop offset, positive limit offset.
     */
    private static final String SELL_NONSTD_MINUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time plus %5$s or better."
    );
    /**
     * Sell non-STD stop type, both offsets negative. Reads slots 1, 2, 4, 5, 6, 8 and 9.
     */
    private static final String SELL_NONSTD_MINUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time minus %5$s or better."
    );
    /**
     * getManTrailStopLimitOrderFormat returns this when the limit link is MAN, the stop link
     * reports isTriggeredByOrder, the quantity is positive, the stop type is STD and the stop
     * offset is zero. Slot 2 is the TRAIL STOP LIMIT label and slot 3 the fixed limit price.
     */
    private static final String MAN_BUY_STD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyStdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or above the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s. The " +
                    "trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. That is, the trail " +
                    "stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, buy, STD, positive stop offset. No limit
     * offset is shown, because the limit is the fixed price in slot 3.
     */
    private static final String MAN_BUY_STD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyStdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or above the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s plus " +
                    "%9$s. The trail stop price is continually updated if and when the trade " +
                    "moves lower, but does not change if the trade moves up. That is, the " +
                    "trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, buy, STD, negative stop offset.
     */
    private static final String MAN_BUY_STD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyStdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or above the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s minus " +
                    "%9$s. The trail stop price is continually updated if and when the trade " +
                    "moves lower, but does not change if the trade moves up. That is, the " +
                    "trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, buy, non-STD stop type, zero stop
     * offset. Slot 6 repeats the quote name.
     */
    private static final String MAN_BUY_NONSTD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyNonstdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or above the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s. " +
                    "The trail stop price is continually updated if and when the %6$s " +
                    "price moves lower, but does not change if the %6$s price moves up. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s " +
                    "price moves in a \"favorable\" direction. The Limit order is to " +
                    "execute at %3$s or better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, buy, non-STD stop type, positive stop
     * offset.
     */
    private static final String MAN_BUY_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyNonstdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or above the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "plus %9$s. The trail stop price is continually updated if and when the " +
                    "%6$s price moves lower, but does not change if the %6$s price moves " +
                    "up. That is, the trail stop price is automatically adjusted when the " +
                    "%6$s price moves in a \"favorable\" direction. The Limit order is to " +
                    "execute at %3$s or better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, buy, non-STD stop type, negative stop
     * offset.
     */
    private static final String MAN_BUY_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyNonstdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or above the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "minus %9$s. The trail stop price is continually updated if and when " +
                    "the %6$s price moves lower, but does not change if the %6$s price " +
                    "moves up. That is, the trail stop price is automatically adjusted when " +
                    "the %6$s price moves in a \"favorable\" direction. The Limit order " +
                    "is to execute at %3$s or better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, sell, STD, zero stop offset.
     */
    private static final String MAN_SELL_STD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellStdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or below the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s. The " +
                    "trail stop price is continually updated if and when the trade moves " +
                    "up, but does not change if the trade moves lower. That is, the trail " +
                    "stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, sell, STD, positive stop offset.
     */
    private static final String MAN_SELL_STD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellStdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or below the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s plus " +
                    "%9$s. The trail stop price is continually updated if and when the trade " +
                    "moves up, but does not change if the trade moves lower. That is, the " +
                    "trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, sell, STD, negative stop offset.
     */
    private static final String MAN_SELL_STD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellStdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or below the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s minus " +
                    "%9$s. The trail stop price is continually updated if and when the trade " +
                    "moves up, but does not change if the trade moves lower. That is, the " +
                    "trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, sell, non-STD stop type, zero stop
     * offset.
     */
    private static final String MAN_SELL_NONSTD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellNonstdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or below the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s. " +
                    "The trail stop price is continually updated if and when the %6$s " +
                    "price moves up, but does not change if the %6$s price moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s " +
                    "price moves in a \"favorable\" direction. The Limit order is to " +
                    "execute at %3$s or better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, sell, non-STD stop type, positive stop
     * offset.
     */
    private static final String MAN_SELL_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellNonstdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or below the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "plus %9$s. The trail stop price is continually updated if and when the " +
                    "%6$s price moves up, but does not change if the %6$s price moves " +
                    "lower. That is, the trail stop price is automatically adjusted when the " +
                    "%6$s price moves in a \"favorable\" direction. The Limit order is to " +
                    "execute at %3$s or better."
    );
    /**
     * Manual-limit trail stop limit, triggered stop link, sell, non-STD stop type, negative stop
     * offset.
     */
    private static final String MAN_SELL_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellNonstdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or below the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "minus %9$s. The trail stop price is continually updated if and when " +
                    "the %6$s price moves up, but does not change if the %6$s price " +
                    "moves lower. That is, the trail stop price is automatically adjusted when " +
                    "the %6$s price moves in a \"favorable\" direction. The Limit order " +
                    "is to execute at %3$s or better."
    );
    /**
     * Manual-limit trail stop limit whose stop link isTriggeredByOrder rejects: buy, STD, zero
     * stop offset. Slot 3 is still the fixed limit price.
     */
    private static final String MAN_SECUR_BUY_STD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurBuyStdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or above the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s of the " +
                    "security when the order is submitted. The trail stop price is continually " +
                    "updated if and when the trade moves lower, but does not change if the " +
                    "trade moves up. That is, the trail stop price is automatically adjusted " +
                    "when the trade moves in a \"favorable\" direction. The Limit order " +
                    "is to execute at %3$s or better."
    );
    /**
     * MAN_SECUR buy, STD, positive stop offset.
     */
    private static final String MAN_SECUR_BUY_STD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurBuyStdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or above the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s of the " +
                    "security when the order is submitted plus %9$s. The trail stop price is " +
                    "continually updated if and when the trade moves lower, but does not " +
                    "change if the trade moves up. That is, the trail stop price is " +
                    "automatically adjusted when the trade moves in a \"favorable\" " +
                    "direction. The Limit order is to execute at %3$s or better."
    );
    /**
     * MAN_SECUR buy, STD, negative stop offset.
     */
    private static final String MAN_SECUR_BUY_STD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurBuyStdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or above the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s of the " +
                    "security when the order is submitted minus %9$s. The trail stop price " +
                    "is continually updated if and when the trade moves lower, but does not " +
                    "change if the trade moves up. That is, the trail stop price is " +
                    "automatically adjusted when the trade moves in a \"favorable\" " +
                    "direction. The Limit order is to execute at %3$s or better."
    );
    /**
     * MAN_SECUR buy, non-STD stop type, zero stop offset.
     */
    private static final String MAN_SECUR_BUY_NONSTD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurBuyNonstdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or above the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "of the security when the order is submitted. The trail stop price is " +
                    "continually updated if and when the %6$s price moves lower, but does " +
                    "not change if the %6$s price moves up. That is, the trail stop price " +
                    "is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * MAN_SECUR buy, non-STD stop type, positive stop offset.
     */
    private static final String MAN_SECUR_BUY_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurBuyNonstdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or above the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "of the security when the order is submitted plus %9$s. The trail stop " +
                    "price is continually updated if and when the %6$s price moves lower, " +
                    "but does not change if the %6$s price moves up. That is, the trail " +
                    "stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * MAN_SECUR buy, non-STD stop type, negative stop offset.
     */
    private static final String MAN_SECUR_BUY_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurBuyNonstdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or above the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "of the security when the order is submitted minus %9$s. The trail stop " +
                    "price is continually updated if and when the %6$s price moves lower, " +
                    "but does not change if the %6$s price moves up. That is, the trail " +
                    "stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * MAN_SECUR sell, STD, zero stop offset.
     */
    private static final String MAN_SECUR_SELL_STD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurSellStdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or below the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s of the " +
                    "security when the order is submitted. The trail stop price is continually " +
                    "updated if and when the trade moves up, but does not change if the " +
                    "trade moves lower. That is, the trail stop price is automatically adjusted " +
                    "when the trade moves in a \"favorable\" direction. The Limit order " +
                    "is to execute at %3$s or better."
    );
    /**
     * MAN_SECUR sell, STD, positive stop offset.
     */
    private static final String MAN_SECUR_SELL_STD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurSellStdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or below the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s of the " +
                    "security when the order is submitted plus %9$s. The trail stop price is " +
                    "continually updated if and when the trade moves up, but does not " +
                    "change if the trade moves lower. That is, the trail stop price is " +
                    "automatically adjusted when the trade moves in a \"favorable\" " +
                    "direction. The Limit order is to execute at %3$s or better."
    );
    /**
     * MAN_SECUR sell, STD, negative stop offset.
     */
    private static final String MAN_SECUR_SELL_STD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurSellStdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when a trade occurs at or below the calculated " +
                    "Trail Stop price. The trail stop price is calculated from %8$s of the " +
                    "security when the order is submitted minus %9$s. The trail stop price " +
                    "is continually updated if and when the trade moves up, but does not " +
                    "change if the trade moves lower. That is, the trail stop price is " +
                    "automatically adjusted when the trade moves in a \"favorable\" " +
                    "direction. The Limit order is to execute at %3$s or better."
    );
    /**
     * MAN_SECUR sell, non-STD stop type, zero stop offset.
     */
    private static final String MAN_SECUR_SELL_NONSTD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurSellNonstdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or below the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "of the security when the order is submitted. The trail stop price is " +
                    "continually updated if and when the %6$s price moves up, but does " +
                    "not change if the %6$s price moves lower. That is, the trail stop " +
                    "price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction. The Limit order is to execute at %3$s or " +
                    "better."
    );
    /**
     * MAN_SECUR sell, non-STD stop type, positive stop offset.
     */
    private static final String MAN_SECUR_SELL_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurSellNonstdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or below the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "of the security when the order is submitted plus %9$s. The trail stop " +
                    "price is continually updated if and when the %6$s price moves up, " +
                    "but does not change if the %6$s price moves lower. That is, the " +
                    "trail stop price is automatically adjusted when the %6$s price moves " +
                    "in a \"favorable\" direction. The Limit order is to execute at %3$s " +
                    "or better."
    );
    /**
     * MAN_SECUR sell, non-STD stop type, negative stop offset.
     */
    private static final String MAN_SECUR_SELL_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSecurSellNonstdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The " +
                    "Limit order is submitted when the Trail Stop component is triggered. The " +
                    "Trail Stop is triggered when the %6$s price is at or below the " +
                    "calculated Trail Stop price. The trail stop price is calculated from %8$s " +
                    "of the security when the order is submitted minus %9$s. The trail stop " +
                    "price is continually updated if and when the %6$s price moves up, " +
                    "but does not change if the %6$s price moves lower. That is, the " +
                    "trail stop price is automatically adjusted when the %6$s price moves " +
                    "in a \"favorable\" direction. The Limit order is to execute at %3$s " +
                    "or better."
    );



    /**
     * getTrailStopLimitOrderFormat picks this when the limit link is not MAN, the stop link
     * reports isTriggeredByOrder, the quantity is positive, the stop type is STD and both offsets
     * are zero. The limit is given by its link name in slot 4, not by a fixed price.
     */
    private static final String BUY_STD_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the trade moves lower, but does not change " +
                "if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves " +
                "in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Trail stop limit, triggered stop link, buy, STD, zero stop offset, positive limit offset
     * (slot 5).
     */
    private static final String BUY_STD_PLUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the trade moves lower, but does not change " +
                "if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves " +
                "in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Trail stop limit, triggered stop link, buy, STD, zero stop offset, negative limit offset.
     */
    private static final String BUY_STD_MINUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the trade moves lower, but does not change " +
                "if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves " +
                "in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Trail stop limit, triggered stop link, buy, STD, positive stop offset (slot 9), zero limit
     * offset.
     */
    private static final String BUY_STD_PLUS_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s plus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves lower, but does not change " +
                "if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves " +
                "in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Trail stop limit, triggered stop link, buy, STD, both offsets positive.
     */
    private static final String BUY_STD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusPlus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s plus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves lower, but does not change " +
                "if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves " +
                "in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Trail stop limit, triggered stop link, buy, STD, positive stop offset, negative limit
     * offset.
     */
    private static final String BUY_STD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusMinus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s plus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves lower, but does not change " +
                "if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves " +
                "in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Trail stop limit, triggered stop link, buy, STD, negative stop offset, zero limit offset.
     */
    private static final String BUY_STD_MINUS_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s minus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves lower, but does not change " +
                "if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves " +
                "in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Trail stop limit, triggered stop link, buy, STD, negative stop offset, positive limit
     * offset.
     */
    private static final String BUY_STD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusPlus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the " +
                "Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s minus %9$s. " +
                "The trail stop price is continually updated if " +
                "and when the trade " +
                "moves lower, but does not change if the trade moves up. That is, the trail stop price is " +
                "automatically adjusted when the trade moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Trail stop limit, triggered stop link, buy, STD, both offsets negative.
     */
    private static final String BUY_STD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusMinus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the " +
                "Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s minus %9$s. " +
                "The trail stop price is continually updated if " +
                "and when the trade " +
                "moves lower, but does not change if the trade moves up. That is, the trail stop price is " +
                "automatically adjusted when the trade moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Trail stop limit, triggered stop link, buy, non-STD stop type, both offsets zero. Slot 6
     * names the quote.
     */
    private static final String BUY_NONSTD_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the %6$s price moves lower, but does not " +
                "change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when " +
                "the %6$s price moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Triggered stop link, buy, non-STD stop type, zero stop offset, positive limit offset.
     */
    private static final String BUY_NONSTD_PLUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the %6$s price moves lower, but does not " +
                "change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when " +
                "the %6$s price moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Triggered stop link, buy, non-STD stop type, zero stop offset, negative limit offset.
     */
    private static final String BUY_NONSTD_MINUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the %6$s price moves lower, but does not " +
                "change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when " +
                "the %6$s price moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Triggered stop link, buy, non-STD stop type, positive stop offset, zero limit offset.
     */
    private static final String BUY_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s plus %9$s. " +
                "The trail stop price is continually updated if and when the %6$s price moves lower, but does not " +
                "change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when " +
                "the %6$s price moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Triggered stop link, buy, non-STD stop type, both offsets positive.
     */
    private static final String BUY_NONSTD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusPlus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s plus %9$s. " +
                "The trail stop price is continually updated if and when the %6$s price moves lower, but does not " +
                "change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when " +
                "the %6$s price moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Triggered stop link, buy, non-STD stop type, positive stop offset, negative limit offset.
     */
    private static final String BUY_NONSTD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusMinus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s plus %9$s. " +
                "The trail stop price is continually updated if and when the %6$s price moves lower, but does not " +
                "change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when " +
                "the %6$s price moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Triggered stop link, buy, non-STD stop type, negative stop offset, zero limit offset.
     */
    private static final String BUY_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s minus %9$s. " +
                "The trail stop price is continually updated if and when the %6$s price moves lower, but does not " +
                "change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when " +
                "the %6$s price moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Triggered stop link, buy, non-STD stop type, negative stop offset, positive limit offset.
     */
    private static final String BUY_NONSTD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusPlus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the " +
                "Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or above the " +
                "calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s minus %9$s. The trail " +
                "stop price is continually updated if and when the %6$s price moves lower, but does not change " +
                "if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the " +
                "%6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit " +
                "part activation time plus %5$s or better.");
    /**
     * Triggered stop link, buy, non-STD stop type, both offsets negative.
     */
    private static final String BUY_NONSTD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusMinus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the " +
                "Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or above the " +
                "calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s minus %9$s. The trail " +
                "stop price is continually updated if and when the %6$s price moves lower, but does not change " +
                "if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the " +
                "%6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit " +
                "part activation time minus %5$s or better.");
    /**
     * Trail stop limit, triggered stop link, sell, STD, both offsets zero.
     */
    private static final String SELL_STD_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the trade moves up, but does not change " +
                "if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade " +
                "moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Triggered stop link, sell, STD, zero stop offset, positive limit offset.
     */
    private static final String SELL_STD_PLUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the trade moves up, but does not change " +
                "if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade " +
                "moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Triggered stop link, sell, STD, zero stop offset, negative limit offset.
     */
    private static final String SELL_STD_MINUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the trade moves up, but does not change " +
                "if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade " +
                "moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Triggered stop link, sell, STD, positive stop offset, zero limit offset.
     */
    private static final String SELL_STD_PLUS_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s plus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves up, but does not change " +
                "if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade " +
                "moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Triggered stop link, sell, STD, both offsets positive.
     */
    private static final String SELL_STD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusPlus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s plus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves up, but does not change " +
                "if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade " +
                "moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Triggered stop link, sell, STD, positive stop offset, negative limit offset.
     */
    private static final String SELL_STD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusMinus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s plus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves up, but does not change " +
                "if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade " +
                "moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Triggered stop link, sell, STD, negative stop offset, zero limit offset.
     */
    private static final String SELL_STD_MINUS_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s minus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves up, but does not change " +
                "if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade " +
                "moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Triggered stop link, sell, STD, negative stop offset, positive limit offset.
     */
    private static final String SELL_STD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusPlus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s minus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves up, but does not change " +
                "if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade " +
                "moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Triggered stop link, sell, STD, both offsets negative.
     */
    private static final String SELL_STD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusMinus2TrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s minus %9$s. " +
                "The trail stop price is continually updated if and when the trade moves up, but does not change " +
                "if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade " +
                "moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Triggered stop link, sell, non-STD stop type, both offsets zero. Slot 6 names the quote.
     */
    private static final String SELL_NONSTD_TRAIL_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdTrailStopLimitOrder",
            "%1$s %2$s. This order contains both a Trail Stop and a Limit price. " +
                "The Limit order is submitted when the Trail Stop component is triggered. " +
                "The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. " +
                "The trail stop price is calculated from %8$s. " +
                "The trail stop price is continually updated if and when the %6$s price moves up, but does not " +
                "change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when " +
                "the %6$s price moves in a \"favorable\" direction. " +
                "The Limit order is to execute at %4$s at the Limit part activation time or better.");



    /**
     * Stop link not triggered by the order, sell, STD, zero stop offset, positive limit offset.
     */
    private static final String SECUR_SELL_STD_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR sell, STD, zero stop offset, negative limit offset.
     */
    private static final String SECUR_SELL_STD_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR sell, STD, positive stop offset, zero limit offset.
     */
    private static final String SECUR_SELL_STD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR sell, STD, both offsets positive.
     */
    private static final String SECUR_SELL_STD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR sell, STD, positive stop offset, negative limit offset.
     */
    private static final String SECUR_SELL_STD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR sell, STD, negative stop offset, zero limit offset.
     */
    private static final String SECUR_SELL_STD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR sell, STD, negative stop offset, positive limit offset.
     */
    private static final String SECUR_SELL_STD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR sell, STD, both offsets negative.
     */
    private static final String SECUR_SELL_STD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR sell, non-STD stop type, both offsets zero.
     */
    private static final String SECUR_SELL_NONSTD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR sell, non-STD stop type, zero stop offset, positive limit offset.
     */
    private static final String SECUR_SELL_NONSTD_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR sell, non-STD stop type, zero stop offset, negative limit offset.
     */
    private static final String SECUR_SELL_NONSTD_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR sell, non-STD stop type, positive stop offset, zero limit offset.
     */
    private static final String SECUR_SELL_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR sell, non-STD stop type, both offsets positive.
     */
    private static final String SECUR_SELL_NONSTD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR sell, non-STD stop type, positive stop offset, negative limit offset.
     */
    private static final String SECUR_SELL_NONSTD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR sell, non-STD stop type, negative stop offset, zero limit offset.
     */
    private static final String SECUR_SELL_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR sell, non-STD stop type, negative stop offset, positive limit offset.
     */
    private static final String SECUR_SELL_NONSTD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR sell, non-STD stop type, both offsets negative.
     */
    private static final String SECUR_SELL_NONSTD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * The trail stop limit sentences of the sell non-STD, the SECUR buy and the SECUR sell STD
     * families that complete the set: each reads like its siblings of the same side, trigger and
     * offsets.
     */
    private static final String SELL_NONSTD_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Triggered stop link, sell, non-STD stop type, zero stop offset, negative limit offset.
     */
    private static final String SELL_NONSTD_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Triggered stop link, sell, non-STD stop type, positive stop offset, zero limit offset.
     */
    private static final String SELL_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Triggered stop link, sell, non-STD stop type, both offsets positive.
     */
    private static final String SELL_NONSTD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Triggered stop link, sell, non-STD stop type, positive stop offset, negative limit offset.
     */
    private static final String SELL_NONSTD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * Triggered stop link, sell, non-STD stop type, negative stop offset, zero limit offset.
     */
    private static final String SELL_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * Triggered stop link, sell, non-STD stop type, negative stop offset, positive limit offset.
     */
    private static final String SELL_NONSTD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * Triggered stop link, sell, non-STD stop type, both offsets negative.
     */
    private static final String SELL_NONSTD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR buy, STD, both offsets zero. The first of the buy rows in the branch where
     * isTriggeredByOrder is false.
     */
    private static final String SECUR_BUY_STD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR buy, STD, zero stop offset, positive limit offset.
     */
    private static final String SECUR_BUY_STD_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR buy, STD, zero stop offset, negative limit offset.
     */
    private static final String SECUR_BUY_STD_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR buy, STD, positive stop offset, zero limit offset.
     */
    private static final String SECUR_BUY_STD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdPlusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR buy, STD, both offsets positive.
     */
    private static final String SECUR_BUY_STD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdPlusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR buy, STD, positive stop offset, negative limit offset.
     */
    private static final String SECUR_BUY_STD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdPlusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR buy, STD, negative stop offset, zero limit offset.
     */
    private static final String SECUR_BUY_STD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdMinusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR buy, STD, negative stop offset, positive limit offset.
     */
    private static final String SECUR_BUY_STD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdMinusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR buy, STD, both offsets negative.
     */
    private static final String SECUR_BUY_STD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdMinusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR buy, non-STD stop type, both offsets zero.
     */
    private static final String SECUR_BUY_NONSTD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR buy, non-STD stop type, zero stop offset, positive limit offset.
     */
    private static final String SECUR_BUY_NONSTD_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR buy, non-STD stop type, zero stop offset, negative limit offset.
     */
    private static final String SECUR_BUY_NONSTD_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR buy, non-STD stop type, positive stop offset, zero limit offset.
     */
    private static final String SECUR_BUY_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdPlusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR buy, non-STD stop type, both offsets positive.
     */
    private static final String SECUR_BUY_NONSTD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdPlusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR buy, non-STD stop type, positive stop offset, negative limit offset.
     */
    private static final String SECUR_BUY_NONSTD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdPlusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR buy, non-STD stop type, negative stop offset, zero limit offset.
     */
    private static final String SECUR_BUY_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdMinusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    /**
     * SECUR buy, non-STD stop type, negative stop offset, positive limit offset.
     */
    private static final String SECUR_BUY_NONSTD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdMinusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    /**
     * SECUR buy, non-STD stop type, both offsets negative.
     */
    private static final String SECUR_BUY_NONSTD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdMinusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * SECUR sell, STD, both offsets zero. It is the plain entry of the SECUR sell STD row that
     * starts the chooseFormatByPriceOffset call in getTrailStopLimitOrderFormat.
     */
    private static final String SECUR_SELL_STD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");

    /**
     * Used for MOC orders with a nonzero quantity. Only slot 1 is read.
     */
    private static final String MARKET_ON_CLOSE_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.MarketOnCloseOrder",
        "%1$s at the current market price just before the close of trading.");
    /**
     * Used for LOC orders. Slot 3 is the formatted order price; unlike LIMIT, no price link or
     * offset is considered.
     */
    private static final String LIMIT_ON_CLOSE_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.LimitOnCloseOrder",
        "%1$s at %3$s or better just before the close of trading.");
    /**
     * getStatusFormat returns this for types whose hasStopPrice is true when the raw stop type is
     * not STD or the spread isForex. Slot 10 (args[9]) gets the localized WAIT_STOP name.
     */
    private static final String WAIT_STOP_STATUS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.WaitStopStatus",
        "This order will show a %10$s status as it waits for the stop to be triggered.");
    /**
     * Returned for stop-priced types with a raw STD stop type on a non-forex spread. Slot 10 gets
     * the WORKING name.
     */
    private static final String WORKING_STATUS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.WorkingStatus",
        "This order will show a %10$s status until it is filled or cancelled.");

    /**
     * Added as a numbered line when the order has a nonzero trigger order id. Slot 11 (args[10])
     * is the WAIT_TRG status name.
     */
    private static final String GROUP_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.GroupCondition",
        "Wait until the trigger order for this group is filled (current order has %11$s status during waiting).");
    /**
     * Added when the trigger time is nonzero. Slot 12 is that time in TIME_FORMAT, and slot 11 is
     * the same WAIT_TRG name the group line uses.
     */
    private static final String SUBMIT_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SubmitCondition",
        "Wait until %12$s (the order has %11$s status during waiting).");
    /**
     * Used when there is exactly one condition. Slot 14 is the text from OrderConditionFormatter
     * and slot 13 the WAIT_COND name.
     */
    private static final String ORDER_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderCondition",
        "Wait until the following condition is satisfied: %14$s. This order will show a %13$s status during waiting.");
    /**
     * Used for two or more conditions. Slot 15 reads ONE, which keeps the word 'one' a separate,
     * styled argument.
     */
    private static final String ORDER_CONDITIONS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderConditions",
        "Wait until at least the %15$s of the following conditions is satisfied (this order will show a %13$s status during waiting):\n%14$s.");
    /**
     * Used for exactly one cancel condition. Slot 16 is the formatted condition text.
     */
    private static final String ORDER_CANCEL_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderCancelCondition",
        "Cancel if the following condition is satisfied: %16$s.");
    /**
     * Used for two or more cancel conditions. It reads the same slot 16, which then holds the text
     * of every condition.
     */
    private static final String ORDER_CANCEL_CONDITIONS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderCancelConditions",
        "Cancel if at least the one of the following conditions is satisfied:\n%16$s.");
    /**
     * Added when the cancel time is nonzero. Slot 17 is that time in TIME_FORMAT.
     */
    private static final String CANCEL_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.CancelCondition",
        "Cancel the order automatically at %17$s if it is still active.");

    /**
     * Localized label that getOrderFormat places in args[1] for STOPLIMIT orders. The stop limit
     * sentences show it as slot 2.
     */
    private static final String STOP_LIMIT = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.StopLimit", "STOP LIMIT");
    /**
     * Label placed in args[1] for TRAILSTOPLIMIT orders.
     */
    private static final String TRAIL_STOP_LIMIT = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.TrailStopLimit", "TRAIL STOP LIMIT");
    /**
     * Value of args[14], read only by ORDER_CONDITIONS as slot 15.
     */
    private static final String ONE = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.One", "one");


    /**
     * Wraps the first paragraph as step 1. format applies it only when at least one numbered
     * condition line follows.
     */
    private static final String FIRST_NUMBERED_LINE = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.FirstNumberedLine", "1. Submit the following order: %1$s\n");
    /**
     * %1$s is the condition sentence and %2$s the Integer from the line counter, so the lines read
     * '2. ...', '3. ...' and so on.
     */
    private static final String NEXT_NUMBERED_LINE = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.NextNumberedLine", "\n%2$s. %1$s\n");
    /**
     * Puts text on a new line; used for the special instruction.
     */
    private static final String NEXT_LINE = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.NextLine", "\n%s");
    /**
     * Leading space that joins a sentence to the one before it on the same paragraph.
     */
    private static final String NEXT_STATEMENT = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.NextStatement", " %s");

    @NonNls
    private static final String FIRST_LINE = "%1$s%2$s%3$s%4$s%5$s%6$s";
    /**
     * Same concatenation for the first paragraph and the five condition lines; empty pieces add
     * nothing.
     */
    @NonNls
    private static final String ALL_TEXT = "%1$s%2$s%3$s%4$s%5$s%6$s";

    /**
     * Zero-based positions in args and STYLES. The entry at index i fills slot %(i+1)$s. Example:
     * ARG_STOP_PRICE_INDEX 6 is read as %7$s. The getters write literal indices that equal these
     * constants.
     */
    private static final int ARG_ORDER_DESC_INDEX = 0;
    private static final int ARG_ORDER_TYPE_INDEX = 1;
    private static final int ARG_PRICE_INDEX = 2;
    private static final int ARG_PRICE_LINK_INDEX = 3;
    private static final int ARG_OFFSET_INDEX = 4;
    private static final int ARG_STOP_TYPE_INDEX = 5;
    private static final int ARG_STOP_PRICE_INDEX = 6;
    private static final int ARG_STOP_PRICE_LINK_INDEX = 7;
    private static final int ARG_STOP_OFFSET_INDEX = 8;
    private static final int ARG_STATUS_INDEX = 9;
    /**
     * Shared by the group and submit condition lines, which both write the same WAIT_TRG name
     * here.
     */
    private static final int ARG_WAIT_TRG_INDEX = 10;
    private static final int ARG_TRIGGER_TIME_INDEX = 11;
    private static final int ARG_WAIT_COND_INDEX = 12;
    private static final int ARG_ORDER_CONDITION_DESC_INDEX = 13;
    private static final int ARG_ONE_INDEX = 14;
    private static final int ARG_ORDER_CANCEL_CONDITION_DESC_INDEX = 15;
    private static final int ARG_CANCEL_TIME_INDEX = 16;

    /**
     * One more than the highest index, 16, matching the highest slot, %17$s. Both args and STYLES
     * use this length, so a template slot above 17 would have no entry.
     */
    private static final int ARG_COUNT = 17;

    /**
     * Static and shared by every call, and filled once in the static block. Indices not listed in
     * DEF_STYLE_INDEXES stay null: the prices, links, offsets, stop price name and the two
     * condition descriptions.
     */
    private static final String[] STYLES = new String[ARG_COUNT];

    /**
     * Entries that get the "style.def" style: order text, type label, the status names, the
     * trigger time, the word ONE and the cancel time.
     */
    private static final int[] DEF_STYLE_INDEXES
        = {ARG_ORDER_DESC_INDEX, ARG_ORDER_TYPE_INDEX, ARG_STATUS_INDEX, ARG_WAIT_TRG_INDEX,
        ARG_TRIGGER_TIME_INDEX, ARG_WAIT_COND_INDEX, ARG_ONE_INDEX, ARG_CANCEL_TIME_INDEX};

    static {
        // Runs once at class load, before any call to format can read STYLES.
        for (int ind : DEF_STYLE_INDEXES)
            STYLES[ind] = "style.def";
    }

    /**
     * Pattern with an unpadded month, a two-digit day and year, and a 24-hour time, fixed to
     * Locale.US. No time zone is set, so SimpleDateFormat uses the JVM default. This one static
     * instance serves both submit and cancel times.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("M/dd/yy HH:mm:ss", Locale.US);

    /**
     * Counter of numbered lines, held in a static field rather than a local. format resets it to
     * 1, and getNextNumberedLineFormat raises it before each line it adds.
     */
    private static int lineCount;

    /**
     * Private constructor; every member is static.
     */
    private OrderVerboseDescriptionFormatter() {}

    /**
     * Entry point that returns the whole description. A fresh args array collects every value. The
     * template pieces are joined with String.format, which copies them as text, so their %n$s
     * slots stay open until the factory gets format and args together. editable is passed only to
     * PriceModeFormatter.
     */
    public static SelectedText format(OrderData order, boolean editable, ContextDescriptor cd) {
        // Indexed by the ARG_*_INDEX positions. Entries nobody writes stay null; each template
        // chosen below reads entries filled on its own branch.
        String[] args = new String[ARG_COUNT];

        // Must run before the string is built. Besides choosing the order sentence it fills args 0
        // and 2 to 8, and args 1 for the two stop limit types.
        String orderFormat = getOrderFormat(order, cd, args);
        // Status sentence for order types with a stop price. getStatusFormat writes args[9], and
        // getNextStatementFormat returns empty without a leading space when there is no status.
        String statusFormat = getNextStatementFormat(getStatusFormat(order, args));
        // The price mode, TTL and category texts come already worded from other formatters. They
        // are spliced into the format as they are and get no entry in args.
        String priceModeFormat = getNextStatementFormat(PriceModeFormatter.formatDescription(order, editable));
        String ttlFormat = getNextStatementFormat(OrderTTLFormatter.formatDescription(order.getTTL()));
        // The special instruction goes on a new line rather than after a space. getNextLineFormat
        // does not test for empty text, so the line break is added whatever the instruction text
        // is.
        String siFormat = getNextLineFormat(OrderSpecialInstructionFormatter.formatDescription(order.getSpecialInstruction()));
        String tdaFormat = getNextStatementFormat(TdaOrderCategoryFormatter.formatDescription(order));
        // Builds the first paragraph from six pieces; FIRST_LINE explains why the slots inside the
        // pieces stay intact.
        String firstLineFormat = String.format(FIRST_LINE, orderFormat, statusFormat, priceModeFormat, ttlFormat, siFormat, tdaFormat);

        // Resets the shared counter before numbering. Each non-empty condition line below raises
        // it by one, so the first extra line gets number 2.
        lineCount = 1;
        String groupCondFormat, submitCondFormat, orderCondFormat, orderCancelCondFormat, cancelCondFormat;

        // The five condition getters run in this fixed order, which is also the order of their
        // numbered lines. Group and submit conditions both write args[10] with the same WAIT_TRG
        // name, so running both leaves one consistent value.
        groupCondFormat = getNextNumberedLineFormat(getGroupConditionFormat(order, args));
        submitCondFormat = getNextNumberedLineFormat(getSubmitConditionFormat(order, args));
        orderCondFormat = getNextNumberedLineFormat(getOrderConditionsFormat(order, args));
        orderCancelCondFormat = getNextNumberedLineFormat(getOrderCancelConditionsFormat(order, args));
        cancelCondFormat = getNextNumberedLineFormat(getCancelConditionFormat(order, args));

        if (lineCount > 1) {
            firstLineFormat = String.format(FIRST_NUMBERED_LINE, firstLineFormat);
        }
        // Final concatenation; condition pieces that returned empty leave nothing in the text.
        String format = String.format(ALL_TEXT, firstLineFormat, groupCondFormat, submitCondFormat, orderCondFormat, orderCancelCondFormat, cancelCondFormat);
        // The combined format, the filled args and the shared STYLES array go to the factory
        // together. The open %n$s slots in the format pair with args by position, so the three
        // must stay aligned with the ARG_*_INDEX constants.
        LocalizableSelectedTextFactory factory = new LocalizableSelectedTextFactory(format, args, STYLES);
        return factory.create();
    }



    /**
     * Prefixes a line break with NEXT_LINE. Unlike the two helpers below, it has no empty-text
     * check.
     */
    private static String getNextLineFormat(String s) {
        return String.format(NEXT_LINE, s);
    }

    /**
     * Prefixes a space so the piece follows the previous sentence. An empty piece stays empty, so
     * no stray space appears. Calls isEmpty, so the formatters feeding it must not return null.
     */
    private static String getNextStatementFormat(String s) {
        return s.isEmpty() ? "" : String.format(NEXT_STATEMENT, s);
    }

    /**
     * Pre-increments the static lineCount and uses it as the line number. Example: after format
     * resets it to 1, the first non-empty piece is numbered 2 and the next 3. An empty piece adds
     * no line and uses no number.
     */
    private static String getNextNumberedLineFormat(String s) {
        return s.isEmpty() ? "" : String.format(NEXT_NUMBERED_LINE, s, ++lineCount);
    }

    /**
     * Fills the price-related args and returns the order sentence template. All values are
     * computed before the type switch, whatever the type, so any template can read them; which
     * ones appear depends on the template chosen.
     */
    private static String getOrderFormat(OrderData order, ContextDescriptor contextDescriptor, String[] args) {
        PriceLink priceLink = order.getPriceLink();
        PriceLink stopPriceLink = order.getStopPriceLink();
        // The resolved stop type, not the raw one, decides both the STD/NONSTD sentence choice and
        // the price name in slot 6.
        StopType stopType = getOrderStopType(order);

        // PRICE format for the order's spread, used for both the limit and the stop price. The
        // cast requires the order to be a Composite, or it throws ClassCastException.
        DoubleFormat price = SpreadUtil.getFormat(DoubleFormatGroup.PRICE, (Composite) order);

        // The literal indices equal the ARG_*_INDEX constants: 0 order text, 2 price, 3 link name,
        // 4 offset, 5 stop price name, 6 stop price, 7 stop link name, 8 stop offset.
        args[0] = formatOrderDesc(order, contextDescriptor);
        args[2] = formatPrice(order.getPrice(), price);
        args[3] = priceLink.getLongName();
        // An offset uses its own link's format group rather than PRICE and loses its sign; the
        // template choice supplies plus or minus.
        args[4] = formatPriceOffset(order.getPriceOffset(), priceLink, order);
        args[5] = StopTypeFormatter.formatPriceName(stopType);
        args[6] = formatPrice(order.getStopPrice(), price);
        args[7] = stopPriceLink.getLongName();
        args[8] = formatPriceOffset(order.getStopPriceOffset(), stopPriceLink, order);

        // A zero quantity skips the switch and returns NO_QTY_ORDER, so every branch below can
        // read the side from the quantity's sign. Types without a case also fall through to
        // NO_QTY_ORDER.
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
                    // Only the two stop limit types set args[1]; their sentences read it as slot
                    // 2, and no other sentence references that slot.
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
     * Resolves which price triggers the stop. A non-STD type is kept. STD is kept only for STOP
     * and STOPLIMIT orders on Spread.STOCK; any other STD order is mapped to a quote side. On
     * STOCK or FOREX a buy gets ASK and a sell BID; on other spreads a buy gets BID and a sell
     * ASK. Example: a STD TRAILSTOP buy on STOCK resolves to ASK, and a STD STOP sell on a spread
     * other than STOCK or FOREX resolves to ASK.
     */
    private static StopType getOrderStopType(OrderData order) {
        if (order.getStopType() != StopType.STD ||
                ((order.getType() == OrderType.STOP || order.getType() == OrderType.STOPLIMIT) &&
                 order.getSpread() == Spread.STOCK))
            return order.getStopType();
        else {
            // Buy means a quantity that TosMath.isPositive accepts; zero or negative counts as a
            // sell here.
            boolean buy = TosMath.isPositive(order.getQuantity());
            if (order.getSpread() == Spread.STOCK || order.getSpread() == Spread.FOREX)
                return buy ? StopType.ASK : StopType.BID;
            else
                return buy ? StopType.BID : StopType.ASK;
        }
    }

    /**
     * Builds the leading order text with DataFormatters.LOCALIZED_HIDE_NS, leaving conditions out,
     * because format describes them on their own numbered lines.
     */
    private static String formatOrderDesc(OrderData order, ContextDescriptor contextDescriptor) {
        StringBuilder sb = new StringBuilder();
        // Whether the position effect is left out depends on
        // OrderConfirmationUtil.isSkipPositionEffect, applied to the user passport property looked
        // up from the context.
        boolean ignorePositionEffect = OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.lookup(contextDescriptor));
        DataFormatters.LOCALIZED_HIDE_NS.appendOrderDescriptionWithoutConditions(sb, order,
                false, false, true, false, ignorePositionEffect, false, false);
        return sb.toString();
    }

    /**
     * Formats through FormattedValue so the price follows the given DoubleFormat.
     */
    private static String formatPrice(double price, DoubleFormat format) {
        return FormattedValue.getDouble(price, format).toString();
    }

    /**
     * Takes the DoubleFormat from the link's own format group for the order's spread, so an offset
     * is formatted for its link rather than with the PRICE format.
     */
    private static String formatPriceOffset(double priceOffset, PriceLink priceLink, OrderData order) {
        DoubleFormat format = SpreadUtil.getFormat(priceLink.getFormatGroup(), (Composite) order);
        return formatPriceOffset(priceOffset, format);
    }

    /**
     * Returns the offset as unsigned text, because the sentences pick plus or minus from the
     * offset's sign and the number must not repeat it. Example: formatted text '-0.05' becomes
     * '0.05', and '0.05' is returned unchanged.
     */
    public static String formatPriceOffset(double priceOffset, DoubleFormat format) {
        String offsetValue = FormattedValue.getDouble(priceOffset, format).toString();
        // Only one leading minus is removed; any other text passes through as it is.
        if (offsetValue.startsWith("-"))
            offsetValue = offsetValue.substring(1);
        return offsetValue;
    }

    /**
     * Picks the limit sentence. A MAN link gives the fixed-price sentence. Otherwise the link's
     * isTriggeredByOrder selects the BUY/SELL or the SECUR family, the quantity's sign picks the
     * side, and the sign of the limit offset picks the plain, plus or minus variant. Example: a
     * sell with a non-MAN link that is not triggered by the order and an offset of 0.10 gets
     * SECUR_SELL_PLUS_LIMIT_ORDER.
     */
    private static String getLimitOrderFormat(OrderData order) {
        PriceLink priceLink = order.getPriceLink();
        if (priceLink == PriceLink.MAN)
            return MAN_LIMIT_ORDER;

        // Only the sign is used here, from TosMath.compare against 0.0; the magnitude reaches the
        // sentence through args[4].
        int offsetSign = TosMath.compare(order.getPriceOffset(), 0.0);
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
     * Maps a comparison result to one of three templates: 0 gives the plain one, positive the plus
     * one, negative the minus one. Since it tests only the sign, compare results other than -1 and
     * 1 still work. Single-offset sentences use it directly; the two-offset stop limit choice uses
     * it for the limit-offset column.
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
     * Builds the stop sentence from the stop link. MAN goes to the fixed-stop-price sentences.
     * Otherwise isTriggeredByOrder picks BUY/SELL or SECUR, the quantity's sign the side, the
     * resolved stop type STD or NONSTD, and the sign of the stop offset the variant. The limit
     * link plays no part.
     */
    private static String getStopOrderFormat(OrderData order, StopType orderStopType) {
        PriceLink priceLink = order.getStopPriceLink();
        if (priceLink == PriceLink.MAN)
            return getManStopOrderFormat(order, orderStopType);

        // Only the stop offset counts here. The limit offset in args[4] is filled, but no stop
        // sentence reads slot 5.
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
     * Fixed-stop-price sentences: the side from the quantity's sign and STD against any other
     * resolved type. The stop offset is not read because the stop price is given directly.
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
     * Same tree as getStopOrderFormat but without a MAN branch: every stop link goes through
     * isTriggeredByOrder. The trail stop sentences read the link name in slot 8 and never the
     * fixed stop price.
     */
    private static String getTrailStopOrderFormat(OrderData order, StopType orderStopType) {
        PriceLink priceLink = order.getStopPriceLink();
        // Sign of the stop offset only, which picks the plain, plus or minus trail stop sentence.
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
     * Two-level choice for non-MAN stop links. The sign of the stop offset picks the row (plain,
     * PLUS, MINUS), and chooseFormatByPriceOffset picks the column from the sign of the limit
     * offset (plain, PLUS2, MINUS2), giving nine sentences per side and stop type.
     * isTriggeredByOrder is not consulted. Example: a buy with STD, a stop offset of 0.20 and a
     * limit offset of -0.05 gets BUY_STD_PLUS_MINUS2_STOP_LIMIT_ORDER.
     */
    private static String getStopLimitOrderFormat(OrderData order, StopType orderStopType) {
        PriceLink priceLink = order.getStopPriceLink();
        // The MAN test is on the stop link. The manual sentences then quote the fixed limit price
        // in slot 3, whatever the limit link is.
        if (priceLink == PriceLink.MAN)
            return getManStopLimitOrderFormat(order, orderStopType);

        // Row selector from the stop offset, read as slot 9 in the PLUS and MINUS rows.
        int priceOffsetSign = TosMath.compare(order.getStopPriceOffset(), 0.0);
        // Column selector from the limit offset, read as slot 5 in the PLUS2 and MINUS2 columns.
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
     * Manual stop limit sentences: the side from the quantity's sign and STD against any other
     * resolved type. Neither offset is read, because both prices are fixed.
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



    /**
     * Unlike the stop limit case, the MAN test here is on the limit link; the manual trail stop
     * limit sentences differ from the rest in quoting the fixed limit price. For other limit
     * links, the stop link's isTriggeredByOrder picks BUY/SELL or SECUR. Then come the side, the
     * stop type, the sign of the stop offset (row) and the sign of the limit offset (column).
     */
    private static String getTrailStopLimitOrderFormat(OrderData order, StopType stopType) {
        PriceLink priceLink = order.getPriceLink();
        PriceLink stopPriceLink = order.getStopPriceLink();
        if (priceLink == PriceLink.MAN)
            return getManTrailStopLimitOrderFormat(order, stopType);

        // Compared with the int 0, which Java widens to 0.0, the same test the other methods make
        // against 0.0.
        int stopOffsetSign = TosMath.compare(order.getStopPriceOffset(), 0);
        int offsetSign = TosMath.compare(order.getPriceOffset(), 0);
        // The family is chosen by the stop link, not by the limit link that was tested for MAN
        // above.
        if (stopPriceLink.isTriggeredByOrder()) {
            if (TosMath.isPositive(order.getQuantity())) {
                if (stopType == StopType.STD) {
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
     * Manual-limit trail stop limit. Only the sign of the stop offset varies the sentence, because
     * the limit is the fixed price in slot 3 and its offset is not shown. The stop link's
     * isTriggeredByOrder picks the MAN or the MAN_SECUR sentences.
     */
    private static String getManTrailStopLimitOrderFormat(OrderData order, StopType stopType) {
        PriceLink stopPriceLink = order.getStopPriceLink();
        // Sign of the stop offset, shown as slot 9 in the PLUS and MINUS sentences.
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
     * Adds the status sentence for types whose hasStopPrice is true. It tests the raw stop type,
     * not the one getOrderStopType resolves: STD on a non-forex spread reads as WORKING, anything
     * else as WAIT_STOP. Example: a STD stop on a forex spread shows WAIT_STOP. Writes args[9],
     * read as slot 10.
     */
    private static String getStatusFormat(OrderData order, String[] argsOut) {
        if (order.getType().hasStopPrice()) {
            if (order.getStopType() == StopType.STD && !order.getSpread().isForex()) {
                // Localized through the status's GUI name, so the word matches what the order
                // status shows elsewhere.
                argsOut[9] = OrderStatus.WORKING.getGuiName().getLocalized();
                return WORKING_STATUS;
            } else {
                argsOut[9] = OrderStatus.WAIT_STOP.getGuiName().getLocalized();
                return WAIT_STOP_STATUS;
            }
        } else
            return "";
    }

    /**
     * A nonzero trigger order id means the order waits on another order of its group; zero means
     * there is none.
     */
    private static String getGroupConditionFormat(OrderData order, String[] argsOut) {
        if (order.getTriggerOrderId() != 0) {
            argsOut[10] = OrderStatus.WAIT_TRG.getGuiName().getLocalized();
            return GROUP_CONDITION;
        }
        return "";
    }

    /**
     * A nonzero trigger time means a timed submission. The value goes to Date as milliseconds
     * since the epoch.
     */
    private static String getSubmitConditionFormat(OrderData order, String[] argsOut) {
        long triggerTime = order.getTriggerTime();
        if (triggerTime != 0) {
            argsOut[10] = OrderStatus.WAIT_TRG.getGuiName().getLocalized();
            // Formatted with the shared static TIME_FORMAT, which getCancelConditionFormat also
            // uses.
            argsOut[11] = TIME_FORMAT.format(new Date(triggerTime));
            return SUBMIT_CONDITION;
        }
        return "";
    }

    /**
     * An empty list gives no line and leaves args 12 to 14 null. One condition uses the singular
     * sentence, two or more the plural one, which also reads ONE in slot 15.
     * OrderConditionFormatter turns all conditions into one string in args[13].
     */
    private static String getOrderConditionsFormat(OrderData order, String[] argsOut) {
        List<OrderCondition> conditions = order.getConditions();
        if (conditions.isEmpty())
            return "";
        argsOut[12] = OrderStatus.WAIT_COND.getGuiName().getLocalized();
        argsOut[13] = OrderConditionFormatter.formatDescription(conditions);
        // Filled even for a single condition, although only the plural sentence reads it.
        argsOut[14] = ONE;
        if (conditions.size() == 1)
            return ORDER_CONDITION;
        return ORDER_CONDITIONS;
    }

    /**
     * Cancel conditions follow the same rules as the wait conditions but fill only args[15]. An
     * empty list gives no line.
     */
    private static String getOrderCancelConditionsFormat(OrderData order, String[] argsOut) {
        List<OrderCondition> conditions = order.getCancelConditions();
        if (conditions.isEmpty())
            return "";
        argsOut[15] = OrderConditionFormatter.formatDescription(conditions);
        if (conditions.size() == 1)
            return ORDER_CANCEL_CONDITION;
        return ORDER_CANCEL_CONDITIONS;
    }

    /**
     * A nonzero cancel time adds a line with that time in TIME_FORMAT in args[16]; zero means
     * there is no timed cancel.
     */
    private static String getCancelConditionFormat(OrderData order, String[] argsOut) {
        long cancelTime = order.getCancelTime();
        if (cancelTime != 0) {
            argsOut[16] = TIME_FORMAT.format(new Date(cancelTime));
            return CANCEL_CONDITION;
        }
        return  "";
    }
}
