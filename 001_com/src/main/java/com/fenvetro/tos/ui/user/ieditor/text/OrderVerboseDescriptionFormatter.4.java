package com.fenvetro.tos.ui.user.ieditor.text;
import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Holds only localized long descriptions of trail stop limit orders, one constant per combination
 * of side, trigger source and two offsets. The names read
 * SIDE_TRIGGER_[PLUS|MINUS]_[PLUS2|MINUS2]. The first PLUS or MINUS switches the trail stop basis
 * from "%8$s" to "%8$s plus %9$s" or "%8$s minus %9$s". The second one (PLUS2, MINUS2) appends
 * "plus %5$s" or "minus %5$s" to the Limit part activation time. Each lookup key ends in the
 * CamelCase form of its constant name, and a new variant should follow the same pattern with a key
 * no other constant uses.
 */
public class OrderVerboseDescriptionFormatter {

    /**
     * These texts use java.util.Formatter positional indexes, so each argument is picked by
     * number, not by where it appears. Indexes 3 and 7 never occur in this class. The argument
     * array still has to reach the highest index used, or Formatter throws
     * MissingFormatArgumentException. That is 8 for this variant and 9 wherever %9$s appears.
     * Extra arguments are ignored, so a nine-element array covers every constant here. A literal
     * percent sign in any text must be written as %%, or Formatter rejects the pattern. This
     * lookup, like every one in the class, runs once during class initialization and its result is
     * kept in the final field.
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
     * The only difference from the plain variant is the last sentence, which adds "plus %5$s"
     * after the activation time. Argument 5 therefore has to be present whenever this text is
     * chosen, while argument 9 is not needed.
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
     * Same as the PLUS2 variant with "minus %5$s". With argument 4 = "LIMIT" and argument 5 =
     * "0.10", the last sentence reads "execute at LIMIT at the Limit part activation time minus
     * 0.10 or better".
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
     * Here the trail stop basis gains an offset. With argument 8 = "the last price" and argument 9
     * = "0.50", the sentence reads "calculated from the last price plus 0.50". This is the first
     * buy variant that needs a ninth argument.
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
     * Combines both offsets, so arguments 5, 8 and 9 are all read.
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
     * Both offsets again, with the second one subtracted from the activation time.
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
     * The trail stop basis is %8$s minus %9$s, and the limit sentence has no offset.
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
     * This text is broken across more source lines than its neighbours, but the literals form one
     * compile-time constant with the same sentences as the sibling variants. Every piece must keep
     * its trailing space, or words join across the break (for example "the " + "Trail Stop").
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
     * Both offsets are subtracted, and it is split across source lines like the MINUS_PLUS2
     * variant, with the same trailing-space rule.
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
     * NONSTD variants name the trigger price through %6$s, three times in the trigger and trailing
     * sentences. STD variants contain no %6$s and say "a trade" instead. With argument 6 set to
     * "ask", this reads "when the ask price is at or above the calculated Trail Stop price".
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
     * Non-standard trigger with "plus %5$s" on the activation time, so arguments 5 and 6 are both
     * required.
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
     * Non-standard trigger with "minus %5$s" on the activation time.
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
     * Non-standard trigger with the basis "%8$s plus %9$s". Arguments 6, 8 and 9 are read, and
     * argument 5 is not.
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
     * Non-standard trigger with both offsets added. This text reads 5, 6, 8 and 9, the widest set
     * in the buy group.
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
     * Non-standard trigger with the basis plus %9$s and the activation time minus %5$s.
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
     * Non-standard trigger with the basis minus %9$s and no activation-time offset.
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
     * Split across source lines more finely than its neighbours. "The trail " + "stop price" and
     * "the " + "%6$s price" depend on the trailing spaces shown.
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
     * Same split layout as the MINUS_PLUS2 non-standard variant, with "minus %5$s" in the last
     * sentence.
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
     * Sell mirrors buy. The order triggers at or below the trail stop price, and the trail stop
     * follows upward moves only. Picking a sell constant for a buy order would describe the
     * opposite direction, while the placeholders stay identical.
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
     * Sell counterpart of the buy PLUS2 text. Only the trigger and trailing sentences are
     * mirrored.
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
     * Sell counterpart with "minus %5$s" on the activation time.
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
     * Sell counterpart with the basis "%8$s plus %9$s", so argument 9 is required.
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
     * Sell counterpart with both offsets added.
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
     * Sell counterpart with the basis plus %9$s and the activation time minus %5$s.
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
     * Sell counterpart with the basis "%8$s minus %9$s".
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
     * Sell counterpart with the basis minus %9$s and the activation time plus %5$s.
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
     * Sell counterpart with both offsets subtracted.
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
     * Sell with the trigger price named by %6$s. It triggers at or below the trail stop price and
     * trails only upward moves of that price, which is the reverse of the buy non-standard texts.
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

}
