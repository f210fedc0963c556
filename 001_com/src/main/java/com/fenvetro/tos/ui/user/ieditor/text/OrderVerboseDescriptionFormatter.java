package com.fenvetro.tos.ui.user.ieditor.text;
import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Holds the sentences that spell out what an order will do, one per kind of order. Every template
 * uses java.util.Formatter positional slots such as %4$s, so all of them share one argument
 * layout. As the sentences read, slot 1 is the leading order text and 3 is a fixed limit price.
 * Slots 4 and 5 are a limit price reference and its offset, and 6 names the price that triggers a
 * stop. Slot 7 is a fixed stop price, and slots 8 and 9 are a stop price reference and its offset.
 * No template here uses slot 2. Under Formatter rules, arguments a template does not reference are
 * ignored, so one argument array can fill any template here. A template that names a slot beyond
 * the supplied arguments throws MissingFormatArgumentException.
 */
public class OrderVerboseDescriptionFormatter {

    /**
     * A translation of any key below must keep each slot's number, though not its position. The
     * number decides which value lands in a spot, so a language may move %5$s ahead of %4$s
     * freely. Renumbering a slot shows the wrong value, or fails if the number exceeds the
     * arguments given. Each constant is read once at class initialization, so its text stays fixed
     * for as long as the class is loaded. This template is slot 1 alone, so the sentence is just
     * the leading order text with nothing appended.
     */
    private static final String NO_QTY_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.NoQtyOrder", "%1$s");
    /**
     * Slot 1 only; the market wording is fixed text after it.
     */
    private static final String MARKET_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.MarketOrder", "%1$s at current market price.");
    /**
     * MAN_ templates take a literal price, %3$s for a limit and %7$s for a stop, rather than a
     * reference. They therefore carry no "I.e." clause about how the price is set at issue.
     */
    private static final String MAN_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManLimitOrder", "%1$s at %3$s or better.");

    /**
     * Buy limits test the ask and sell limits test the bid. The PLUS and MINUS forms add offset
     * %5$s to reference %4$s in both the condition and the "I.e." clause. Both spots must change
     * together, or the condition and the resulting price disagree.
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

    /**
     * SECUR_ forms differ from the plain ones only in saying the reference is taken from the
     * security when the order is submitted. The offset %5$s comes after that phrase in both
     * clauses.
     */
    private static final String SECUR_BUY_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyLimitOrder",
            "%1$s when the ask is at or below the %4$s of the security when the order is submitted. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment.");
    private static final String SECUR_BUY_PLUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyPlusLimitOrder",
            "%1$s when the ask is at or below the %4$s of the security when the order is submitted plus %5$s. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment plus %5$s.");
    private static final String SECUR_BUY_MINUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyMinusLimitOrder",
            "%1$s when the ask is at or below the %4$s of the security when the order is submitted minus %5$s. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment minus %5$s." );

    private static final String SECUR_SELL_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellLimitOrder",
            "%1$s when the bid is at or above the %4$s of the security when the order is submitted. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment.");
    private static final String SECUR_SELL_PLUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellPlusLimitOrder",
            "%1$s when the bid is at or above the %4$s of the security when the order is submitted plus %5$s. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment plus %5$s.");
    private static final String SECUR_SELL_MINUS_LIMIT_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellMinusLimitOrder",
            "%1$s when the bid is at or above the %4$s of the security when the order is submitted minus %5$s. I.e. when the order is issued its price is set to the %4$s on the instrument at that moment minus %5$s.");

    /**
     * STD stops speak of a trade occurring, while NONSTD stops name the triggering price through
     * %6$s. Buy stops fire at or above the stop price and sell stops at or below it.
     */
    private static final String MAN_BUY_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyStdStopOrder",
            "%1$s when a trade occurs at or above %7$s.");
    private static final String MAN_BUY_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManBuyNonstdStopOrder",
            "%1$s when the %6$s price is at or above %7$s.");
    private static final String MAN_SELL_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellStdStopOrder",
            "%1$s when a trade occurs at or below %7$s.");
    private static final String MAN_SELL_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.ManSellNonstdStopOrder",
            "%1$s when the %6$s price is at or below %7$s.");

    /**
     * Reference stops use %8$s with offset %9$s, slots kept apart from the limit slots 4 and 5.
     * Because of that, a single argument set can describe an order carrying both a linked limit
     * and a linked stop without one overwriting the other.
     */
    private static final String BUY_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdStopOrder",
            "%1$s when a trade occurs at or above the %8$s. I.e. when the order is issued its stop price is set to the %8$s.");
    private static final String BUY_STD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusStopOrder",
            "%1$s when a trade occurs at or above the %8$s plus %9$s. I.e. when the order is issued its stop price is set to the %8$s plus %9$s.");
    private static final String BUY_STD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusStopOrder",
            "%1$s when a trade occurs at or above the %8$s minus %9$s. I.e. when the order is issued its stop price is set to the %8$s minus %9$s.");
    private static final String BUY_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdStopOrder",
            "%1$s when the %6$s price is at or above the %8$s. I.e. when the order is issued its stop price is set to the %8$s.");
    private static final String BUY_NONSTD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusStopOrder",
            "%1$s when the %6$s price is at or above the %8$s plus %9$s. I.e. when the order is issued its stop price is set to the %8$s plus %9$s.");
    private static final String BUY_NONSTD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusStopOrder",
            "%1$s when the %6$s price is at or above the %8$s minus %9$s. I.e. when the order is issued its stop price is set to the %8$s minus %9$s.");

    private static final String SELL_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdStopOrder",
            "%1$s when a trade occurs at or below the %8$s. I.e. when the order is issued its stop price is set to the %8$s.");
    private static final String SELL_STD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusStopOrder",
            "%1$s when a trade occurs at or below the %8$s plus %9$s. I.e. when the order is issued its stop price is set to the %8$s plus %9$s.");
    private static final String SELL_STD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusStopOrder",
            "%1$s when a trade occurs at or below the %8$s minus %9$s. I.e. when the order is issued its stop price is set to the %8$s minus %9$s.");
    private static final String SELL_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdStopOrder",
            "%1$s when the %6$s price is at or below the %8$s. I.e. when the order is issued its stop price is set to the %8$s.");
    private static final String SELL_NONSTD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusStopOrder",
            "%1$s when the %6$s price is at or below the %8$s plus %9$s. I.e. when the order is issued its stop price is set to the %8$s plus %9$s.");
    private static final String SELL_NONSTD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusStopOrder",
            "%1$s when the %6$s price is at or below the %8$s minus %9$s. I.e. when the order is issued its stop price is set to the %8$s minus %9$s.");

    /**
     * As with the SECUR_ limits, the submission phrase follows %8$s and the offset %9$s follows
     * the phrase.
     */
    private static final String SECUR_BUY_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdStopOrder",
            "%1$s when a trade occurs at or above the %8$s of the security when the order is submitted. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment.");
    private static final String SECUR_BUY_STD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdPlusStopOrder",
            "%1$s when a trade occurs at or above the %8$s of the security when the order is submitted plus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment plus %9$s.");
    private static final String SECUR_BUY_STD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdMinusStopOrder",
            "%1$s when a trade occurs at or above the %8$s of the security when the order is submitted minus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment minus %9$s.");
    private static final String SECUR_BUY_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdStopOrder",
            "%1$s when the %6$s price is at or above the %8$s of the security when the order is submitted. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment.");
    private static final String SECUR_BUY_NONSTD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdPlusStopOrder",
            "%1$s when the %6$s price is at or above the %8$s of the security when the order is submitted plus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment plus %9$s.");
    private static final String SECUR_BUY_NONSTD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyNonstdMinusStopOrder",
            "%1$s when the %6$s price is at or above the %8$s of the security when the order is submitted minus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment minus %9$s.");
    private static final String SECUR_SELL_STD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdStopOrder",
            "%1$s when a trade occurs at or below the %8$s of the security when the order is submitted. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment.");
    private static final String SECUR_SELL_STD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusStopOrder",
            "%1$s when a trade occurs at or below the %8$s of the security when the order is submitted plus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment plus %9$s.");
    private static final String SECUR_SELL_STD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusStopOrder",
            "%1$s when a trade occurs at or below the %8$s of the security when the order is submitted minus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment minus %9$s.");
    private static final String SECUR_SELL_NONSTD_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdStopOrder",
            "%1$s when the %6$s price is at or below the %8$s of the security when the order is submitted. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment.");
    private static final String SECUR_SELL_NONSTD_PLUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusStopOrder",
            "%1$s when the %6$s price is at or below the %8$s of the security when the order is submitted plus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment plus %9$s.");
    private static final String SECUR_SELL_NONSTD_MINUS_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusStopOrder",
            "%1$s when the %6$s price is at or below the %8$s of the security when the order is submitted minus %9$s. I.e. when the order is issued its stop price is set to the %8$s on the instrument at that moment minus %9$s.");

    /**
     * The trail texts are built from literals joined with +, which Java folds into one constant
     * per key. Each piece ends with a space where the sentence continues, and dropping it runs two
     * words together. The \" escapes keep the quotes around favorable inside the literal. A buy
     * trail stop moves only when the trade goes lower and stays put when it goes up.
     */
    private static final String BUY_STD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s. The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");
    private static final String BUY_STD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdPlusTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    private static final String BUY_STD_MINUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyStdMinusTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    /**
     * NONSTD trail forms repeat %6$s several times. Formatter fills every occurrence of a slot
     * from the same argument, so one value names the trigger price throughout the sentence.
     */
    private static final String BUY_NONSTD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "lower, but does not change if the %6$s price moves up. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");
    private static final String BUY_NONSTD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdPlusTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "lower, but does not change if the %6$s price moves up. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");
    private static final String BUY_NONSTD_MINUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.BuyNonstdMinusTrailStopOrder",
            "%1$s when the %6$s price is at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "lower, but does not change if the %6$s price moves up. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");

    /**
     * A sell trail stop mirrors the buy side: it moves only when the trade goes up and stays put
     * when it goes lower. Its condition is at or below the trail stop price.
     */
    private static final String SELL_STD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s. The trail stop price is continually updated if and when the trade moves " +
                    "up, but does not change if the trade moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    private static final String SELL_STD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdPlusTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "up, but does not change if the trade moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    private static final String SELL_STD_MINUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellStdMinusTrailStopOrder",
            "%1$s when a trade occurs at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "up, but does not change if the trade moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");
    private static final String SELL_NONSTD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "up, but does not change if the %6$s price moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");
    private static final String SELL_NONSTD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdPlusTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s plus %9$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "up, but does not change if the %6$s price moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");
    private static final String SELL_NONSTD_MINUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SellNonstdMinusTrailStopOrder",
            "%1$s when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s minus %9$s. The trail stop price is continually updated if and when the %6$s price moves " +
                    "up, but does not change if the %6$s price moves lower. " +
                    "That is, the trail stop price is automatically adjusted when the %6$s price moves in a " +
                    "\"favorable\" direction.");

    /**
     * SECUR_ trail forms put "of the security when the order is submitted" right after %8$s and
     * before any offset %9$s.
     */
    private static final String SECUR_BUY_STD_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s of the security when the order is submitted. " +
                    "The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

    private static final String SECUR_BUY_STD_PLUS_TRAIL_STOP_ORDER = LocalizerHook.getString_u(
            "userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurBuyStdPlusTrailStopOrder",
            "%1$s when a trade occurs at or above the calculated Trail Stop price. The trail stop price is " +
                    "calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves " +
                    "lower, but does not change if the trade moves up. " +
                    "That is, the trail stop price is automatically adjusted when the trade moves in a " +
                    "\"favorable\" direction.");

}
