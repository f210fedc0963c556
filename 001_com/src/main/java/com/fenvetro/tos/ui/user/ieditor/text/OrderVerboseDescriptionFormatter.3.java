package com.fenvetro.tos.ui.user.ieditor.text;
import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Holds the verbose order descriptions as java.util.Formatter patterns that use positional
 * placeholders (%1$s, %2$s, ...). A template may use any subset of one shared argument list, so
 * every template that is formatted must get the same arguments in the same positions. Every
 * template reads %8$s, so at least 8 arguments are needed. Any template with %9$s needs 9.
 * Formatter rejects a missing positional argument and ignores extra ones. %7$s appears in none of
 * these templates. Because each field is static final, each lookup runs once, when the class is
 * initialised.
 */
public class OrderVerboseDescriptionFormatter {
    /**
     * The stop-limit templates share one layout. %1$s and %2$s open the sentence, %6$s names the
     * watched price, %8$s is the stop price, and %4$s is the limit price. In this family the limit
     * price is %4$s, not %3$s as in the trail templates, so moving a sentence between families
     * changes which argument is printed. In a name, the word before "2" sets the offset on the
     * STOPLIMIT activation time (%9$s). The word with "2" sets the offset on the LIMIT part
     * activation time (%5$s). This one has no stop-time offset and subtracts %5$s from the
     * limit-part time.
     */
    private static final String SELL_NONSTD_MINUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time minus %5$s or better."
    );
    /**
     * Offsets the stop activation time with "plus %9$s", and the limit part keeps its plain
     * activation time, so %5$s is not read here. Because the words "plus" and "minus" come from
     * the template, %9$s should be an unsigned amount. A value of "-5" would read "plus -5".
     */
    private static final String SELL_NONSTD_PLUS_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time or better."
    );
    /**
     * Adds %9$s to the STOPLIMIT activation time and %5$s to the LIMIT part activation time. Both
     * offset placeholders are filled from separate argument positions.
     */
    private static final String SELL_NONSTD_PLUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time plus %5$s or better."
    );
    /**
     * Adds %9$s to the stop activation time but subtracts %5$s from the limit-part activation
     * time. The two offsets may differ in direction.
     */
    private static final String SELL_NONSTD_PLUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time plus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time minus %5$s or better."
    );
    /**
     * Subtracts %9$s from the stop activation time and leaves the limit-part time unshifted, so
     * %5$s is not read.
     */
    private static final String SELL_NONSTD_MINUS_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusStopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time or better."
    );
    /**
     * Subtracts %9$s from the stop activation time and adds %5$s to the limit-part activation
     * time.
     */
    private static final String SELL_NONSTD_MINUS_PLUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusPlus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time plus %5$s or better."
    );
    /**
     * Subtracts both offsets: %9$s from the STOPLIMIT activation time and %5$s from the LIMIT part
     * activation time.
     */
    private static final String SELL_NONSTD_MINUS_MINUS2_STOP_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusMinus2StopLimitOrder",
            "%1$s %2$s. This order contains both a Stop price and a Limit price. " +
                    "When the %6$s price is at or below %8$s on the instrument at the " +
                    "STOPLIMIT order activation time minus %9$s, the Stop is triggered and the Limit order will be submitted to execute at %4$s at the LIMIT " +
                    "part activation time minus %5$s or better."
    );
    /**
     * The trail-stop-limit templates use %3$s as the limit price and %8$s as the base the trail
     * stop price is calculated from. STD variants describe the trigger as "a trade occurs", while
     * NONSTD variants name the watched price through %6$s. For BUY the trigger is "at or above",
     * and the stop follows the price only as it moves lower. The \" escapes print literal double
     * quotes around favorable.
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
     * Same as the plain buy STD text, but the base reads "%8$s plus %9$s". For example, with %8$s
     * = "10.00" and %9$s = "0.25" it reads "calculated from 10.00 plus 0.25". No arithmetic
     * happens here; only text is inserted.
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
     * Identical to the PLUS buy STD text except the word "minus" before %9$s. %9$s should
     * therefore carry no sign of its own.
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
     * NONSTD buy: %6$s appears four times, in the trigger and in the three direction sentences.
     * One argument fills all of them.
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
     * NONSTD buy with "%8$s plus %9$s" as the trail base. Needs 9 arguments.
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
     * NONSTD buy with "%8$s minus %9$s" as the trail base.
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
     * SELL mirrors the BUY wording. The trigger is "at or below" and the stop follows the trade
     * only as it moves up. Keep each sell template's direction words opposite to its buy
     * counterpart when editing.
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
     * Sell STD with "%8$s plus %9$s" as the trail base.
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
     * Sell STD with "%8$s minus %9$s" as the trail base.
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
     * NONSTD sell: %6$s names the watched price in the trigger and in each direction sentence.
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
     * NONSTD sell with a "plus %9$s" trail base.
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
     * NONSTD sell with a "minus %9$s" trail base.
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
     * The SECUR variants add "of the security when the order is submitted" after %8$s. This fixes
     * the trail base at submission time. Otherwise they match the MAN templates with the same side
     * and STD or NONSTD choice.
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
     * The offset comes after the submission phrase, so it reads "%8$s of the security when the
     * order is submitted plus %9$s". A translation that moves %9$s must keep it tied to the base,
     * not to the submission time.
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
     * Same shape as the SECUR buy STD PLUS text, with "minus %9$s" after the submission phrase.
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
     * SECUR buy NONSTD: the trigger and updates refer to the %6$s price, and the base is %8$s at
     * submission.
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
     * SECUR buy NONSTD with "plus %9$s" after the submission phrase.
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
     * SECUR buy NONSTD with "minus %9$s" after the submission phrase.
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
     * SECUR sell STD: the trigger is "at or below", the stop updates as the trade moves up, and
     * the base is %8$s at submission.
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
     * SECUR sell STD with "plus %9$s" after the submission phrase.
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
     * SECUR sell STD with "minus %9$s" after the submission phrase.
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
     * SECUR sell NONSTD: every price reference uses %6$s, and the base is %8$s at submission.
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
     * SECUR sell NONSTD with "plus %9$s". A literal percent sign added to any of these texts must
     * be written as %% or Formatter will reject it.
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
     * SECUR sell NONSTD with "minus %9$s" after the submission phrase.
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
}
