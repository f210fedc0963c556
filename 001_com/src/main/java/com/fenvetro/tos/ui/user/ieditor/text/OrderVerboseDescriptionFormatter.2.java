package com.fenvetro.tos.ui.user.ieditor.text;
import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Each %n$s slot keeps one meaning across every template in this class, so a caller can build one
 * argument array and format it with whichever template it picks. Slot 1 opens the sentence and
 * slot 2 follows it in the stop-limit forms. Slots 3 and 7 are the limit and stop in the MAN
 * forms, and 4 and 5 are the limit base and its offset. Slot 6 names the price type in NONSTD
 * forms, and 8 and 9 are the stop or trail base and its offset. Under java.util.Formatter rules,
 * unused trailing arguments are ignored, but a referenced index with no argument throws
 * MissingFormatArgumentException. So the array must reach index 9 for any form that prints %9$s,
 * even though slots 3 and 7 are unused there.
 */
public class OrderVerboseDescriptionFormatter {

    /**
     * These fields are static final, so each is fetched from LocalizerHook.getString_u once, when
     * the class initializes. A language change after that does not reach them. A translation must
     * keep every %n$s index pointing at the same argument, though it may move the placeholders
     * around in the sentence. A literal percent sign in a translation has to be written as %% or
     * formatting will fail. SECUR trail forms for BUY fire at or above the trail stop, and the
     * stop follows the price down but not up.
     */
    private static final String SECUR_BUY_STD_MINUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdMinusTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is calculated from "
                + "%8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if "
                + "and when the trade moves lower, but does not change if the trade moves up. That is, the trail stop price is "
                + "automatically adjusted when the trade moves in a \"favorable\" direction.");
    /**
     * In NONSTD trail forms, %6$s appears up to four times. Formatter reuses one argument for
     * every occurrence of the same index, so only a single price type name is needed.
     */
    private static final String SECUR_BUY_NONSTD_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from "
                + "%8$s of the security when the order is submitted. The trail stop price is continually updated if and when the "
                + "%6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop price is "
                + "automatically adjusted when the %6$s price moves in a \"favorable\" direction.");
    /**
     * PLUS and MINUS trail forms add "plus %9$s" or "minus %9$s" after the %8$s base at submission
     * time. For example, with %9$s = "0.25" the second sentence ends "...when the order is
     * submitted plus 0.25." Forms without the suffix never read slot 9.
     */
    private static final String SECUR_BUY_NONSTD_PLUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdPlusTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from "
                + "%8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if "
                + "and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop "
                + "price is automatically adjusted when the %6$s price moves in a \"favorable\" direction.");
    private static final String SECUR_BUY_NONSTD_MINUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdMinusTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is calculated from "
                + "%8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if "
                + "and when the %6$s price moves lower, but does not change if the %6$s price moves up. That is, the trail stop "
                + "price is automatically adjusted when the %6$s price moves in a \"favorable\" direction.");
    /**
     * SELL trail forms mirror the BUY ones. They fire at or below the trail stop, and the stop
     * follows the price up but not down. The "favorable" direction is therefore opposite to that
     * of BUY. The quotes around that word are escaped Java string quotes, not format syntax.
     */
    private static final String SECUR_SELL_STD_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of "
                + "the security when the order is submitted. The trail stop price is continually updated if and when the trade moves "
                + "up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the"
                + " trade moves in a \"favorable\" direction.");
    private static final String SECUR_SELL_STD_PLUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of "
                + "the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the "
                + "trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically "
                + "adjusted when the trade moves in a \"favorable\" direction.");
    private static final String SECUR_SELL_STD_MINUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of "
                + "the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the "
                + "trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically "
                + "adjusted when the trade moves in a \"favorable\" direction.");
    private static final String SECUR_SELL_NONSTD_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s "
                + "of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price"
                + " moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically "
                + "adjusted when the %6$s price moves in a \"favorable\" direction.");
    private static final String SECUR_SELL_NONSTD_PLUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s "
                + "of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the "
                + "%6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is "
                + "automatically adjusted when the %6$s price moves in a \"favorable\" direction.");
    private static final String SECUR_SELL_NONSTD_MINUS_TRAIL_STOP_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s "
                + "of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the "
                + "%6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is "
                + "automatically adjusted when the %6$s price moves in a \"favorable\" direction.");

    /**
     * MAN forms state fixed prices. %7$s is the stop trigger and %3$s the limit, and slots 4, 5, 8
     * and 9 never appear in them. The templates from BUY_STD_STOP_LIMIT_ORDER on describe prices
     * taken at activation time instead, and they use 8 and 4 in place of 7 and 3. Passing a MAN
     * argument array to one of those forms would print whatever sits in slots 8 and 4.
     */
    private static final String MAN_BUY_STD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyStdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %7$s, the Stop is "
                + "triggered and the Limit order will be submitted to execute at %3$s or better.");
    /**
     * MAN forms differ by side only in "at or above" or "at or below", and by STD or NONSTD only
     * in the trade or %6$s price phrase.
     */
    private static final String MAN_BUY_NONSTD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyNonstdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %7$s, the Stop is "
                + "triggered and the Limit order will be submitted to execute at %3$s or better.");
    private static final String MAN_SELL_STD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellStdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %7$s, the Stop is "
                + "triggered and the Limit order will be submitted to execute at %3$s or better.");
    private static final String MAN_SELL_NONSTD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellNonstdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or below %7$s, the Stop is "
                + "triggered and the Limit order will be submitted to execute at %3$s or better.");

    /**
     * The non-MAN stop-limit templates are named by their stop side, then their limit side. A bare
     * stop side prints only the %8$s base. PLUS or MINUS appends "plus %9$s" or "minus %9$s" after
     * "STOPLIMIT order activation time". On the limit side, no suffix prints only the %4$s base,
     * and PLUS2 or MINUS2 appends "plus %5$s" or "minus %5$s" after "LIMIT part activation time".
     * For example, BUY_STD_PLUS_MINUS2 with %9$s = "0.10" and %5$s = "0.05" reads "...activation
     * time plus 0.10, the Stop is triggered..." and "...LIMIT part activation time minus 0.05 or
     * better." Picking a constant therefore fixes which of slots 5 and 9 appear. A caller that has
     * an offset but picks a bare form drops it from the text without any error.
     */
    private static final String BUY_STD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time or better.");
    private static final String BUY_STD_PLUS2_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    private static final String BUY_STD_MINUS2_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    private static final String BUY_STD_PLUS_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    private static final String BUY_STD_PLUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    private static final String BUY_STD_PLUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    private static final String BUY_STD_MINUS_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    private static final String BUY_STD_MINUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    private static final String BUY_STD_MINUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    /**
     * NONSTD forms replace "a trade occurs" with "the %6$s price is", so slot 6 must hold the
     * price type name here. STD forms never print slot 6, so a value left there has no effect on
     * them. Apart from that phrase, each NONSTD template matches its STD counterpart word for
     * word. An edit to one should usually be made to the other, or the two descriptions will drift
     * apart.
     */
    private static final String BUY_NONSTD_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time or better.");
    private static final String BUY_NONSTD_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    private static final String BUY_NONSTD_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    private static final String BUY_NONSTD_PLUS_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    private static final String BUY_NONSTD_PLUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    private static final String BUY_NONSTD_PLUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    private static final String BUY_NONSTD_MINUS_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    private static final String BUY_NONSTD_MINUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    private static final String BUY_NONSTD_MINUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or above %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");

    /**
     * SELL stop-limit forms mirror the BUY block above. The naming scheme and argument slots are
     * the same, and only "at or above" changes to "at or below". The limit side reads "or better"
     * for both directions, so its wording does not flip with the side.
     */
    private static final String SELL_STD_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time or better.");
    private static final String SELL_STD_PLUS2_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    private static final String SELL_STD_MINUS2_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    private static final String SELL_STD_PLUS_STOP_LIMIT_ORDER =
        LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    private static final String SELL_STD_PLUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    private static final String SELL_STD_PLUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    private static final String SELL_STD_MINUS_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time or better.");
    private static final String SELL_STD_MINUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time plus %5$s or better.");
    private static final String SELL_STD_MINUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When a trade occurs at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be "
                + "submitted to execute at %4$s at the LIMIT part activation time minus %5$s or better.");
    private static final String SELL_NONSTD_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time or better.");
    private static final String SELL_NONSTD_PLUS2_STOP_LIMIT_ORDER = LocalizerHook
        .getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. When the %6$s price is at or below %8$s on the "
                + "instrument at the STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to "
                + "execute at %4$s at the LIMIT part activation time plus %5$s or better.");

}
