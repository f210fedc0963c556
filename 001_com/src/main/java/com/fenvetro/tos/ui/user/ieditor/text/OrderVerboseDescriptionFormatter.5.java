package com.fenvetro.tos.ui.user.ieditor.text;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.controls.selections.LocalizableSelectedTextFactory;
import com.fenvetro.tos.ui.user.controls.selections.SelectedText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;

/**
 * Builds the long, readable description of an order as a SelectedText. The result is a format
 * string with %N$s placeholders, an args array and a parallel styles array. Placeholder %N$s is
 * always filled from args[N-1], so every text constant below must stay consistent with the
 * ARG_*_INDEX values.
 */
public class OrderVerboseDescriptionFormatter {

    /**
     * The names encode which offsets a template mentions. The first PLUS/MINUS adds or subtracts
     * the stop offset (%9$s) from the stop base (%8$s). The trailing PLUS2/MINUS2 applies the
     * limit offset (%5$s) to the limit base (%4$s). STD variants trigger on "a trade", while
     * NONSTD variants name the stop type (%6$s) instead.
     */
    private static final String SECUR_SELL_STD_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    private static final String SECUR_SELL_STD_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    private static final String SECUR_SELL_STD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    private static final String SECUR_SELL_STD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    private static final String SECUR_SELL_STD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdPlusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    private static final String SECUR_SELL_STD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    private static final String SECUR_SELL_STD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    private static final String SECUR_SELL_STD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellStdMinusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when a trade occurs at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the trade moves up, but does not change if the trade moves lower. That is, the trail stop price is automatically adjusted when the trade moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    /**
     * The NONSTD templates repeat the stop type (%6$s) several times, so that single argument must
     * read naturally as "the X price".
     */
    private static final String SECUR_SELL_NONSTD_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    private static final String SECUR_SELL_NONSTD_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    private static final String SECUR_SELL_NONSTD_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    private static final String SECUR_SELL_NONSTD_PLUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    private static final String SECUR_SELL_NONSTD_PLUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    private static final String SECUR_SELL_NONSTD_PLUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdPlusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted plus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");
    private static final String SECUR_SELL_NONSTD_MINUS_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusTrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time or better.");
    private static final String SECUR_SELL_NONSTD_MINUS_PLUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusPlus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time plus %5$s or better.");
    private static final String SECUR_SELL_NONSTD_MINUS_MINUS2_TRAIL_STOP_LIMIT_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.SecurSellNonstdMinusMinus2TrailStopLimitOrder", "%1$s %2$s. This order contains both a Trail Stop and a Limit price. The Limit order is submitted when the Trail Stop component is triggered. The Trail Stop is triggered when the %6$s price is at or below the calculated Trail Stop price. The trail stop price is calculated from %8$s of the security when the order is submitted minus %9$s. The trail stop price is continually updated if and when the %6$s price moves up, but does not change if the %6$s price moves lower. That is, the trail stop price is automatically adjusted when the %6$s price moves in a \"favorable\" direction. The Limit order is to execute at %4$s at the Limit part activation time minus %5$s or better.");

    /**
     * Uses only %1$s. The other arguments may still be filled, and a placeholder is simply absent
     * from a template that does not mention it.
     */
    private static final String MARKET_ON_CLOSE_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.MarketOnCloseOrder",
        "%1$s at the current market price just before the close of trading.");
    private static final String LIMIT_ON_CLOSE_ORDER = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.LimitOnCloseOrder",
        "%1$s at %3$s or better just before the close of trading.");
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
    /**
     * %15$s is the localized word "one" (ONE), passed as an argument rather than written into the
     * sentence. This lets it carry its own style. %14$s is expected to hold the conditions already
     * joined with line breaks.
     */
    private static final String ORDER_CONDITIONS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderConditions",
        "Wait until at least the %15$s of the following conditions is satisfied (this order will show a %13$s status during waiting):\n%14$s.");
    private static final String ORDER_CANCEL_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderCancelCondition",
        "Cancel if the following condition is satisfied: %16$s.");
    private static final String ORDER_CANCEL_CONDITIONS = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.OrderCancelConditions",
        "Cancel if at least the one of the following conditions is satisfied:\n%16$s.");
    /**
     * %17$s is the cancel time, which ends up in args[ARG_CANCEL_TIME_INDEX].
     */
    private static final String CANCEL_CONDITION = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.CancelCondition",
        "Cancel the order automatically at %17$s if it is still active.");

    private static final String STOP_LIMIT = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.StopLimit", "STOP LIMIT");
    private static final String TRAIL_STOP_LIMIT = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.TrailStopLimit", "TRAIL STOP LIMIT");
    /**
     * Used as an argument value, not as a template, so it is substituted into ORDER_CONDITIONS
     * through %15$s.
     */
    private static final String ONE = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.One", "one");


    /**
     * The first step is always numbered 1, because lineCount starts at 1 for the order line
     * itself.
     */
    private static final String FIRST_NUMBERED_LINE = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.FirstNumberedLine", "1. Submit the following order: %1$s\n");
    /**
     * The arguments are reversed relative to the visible text: %1$s is the step text and %2$s is
     * its number. A call therefore passes the text first and the number second.
     */
    private static final String NEXT_NUMBERED_LINE = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.NextNumberedLine", "\n%2$s. %1$s\n");
    /**
     * Prefixes a newline, so the special instruction starts on its own line.
     */
    private static final String NEXT_LINE = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.NextLine", "\n%s");
    /**
     * Prefixes a single space, so each statement continues the same paragraph.
     */
    private static final String NEXT_STATEMENT = LocalizerHook.getString_u("userbase.ieditor.text.OrderVerboseDescriptionFormatter.NextStatement", " %s");

    /**
     * Plain positional glue for the six first-line pieces, excluded from localization. The order
     * here is the order of the arguments in the String.format call that uses it.
     */
    @NonNls
    private static final String FIRST_LINE = "%1$s%2$s%3$s%4$s%5$s%6$s";
    /**
     * Joins the first line and the five condition lines in the order passed to String.format in
     * format().
     */
    @NonNls
    private static final String ALL_TEXT = "%1$s%2$s%3$s%4$s%5$s%6$s";

    /**
     * Zero-based indexes into args and STYLES. Index i corresponds to placeholder %(i+1)$s. For
     * example, ARG_STOP_PRICE_LINK_INDEX 7 fills %8$s and ARG_CANCEL_TIME_INDEX 16 fills %17$s.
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
    private static final int ARG_WAIT_TRG_INDEX = 10;
    private static final int ARG_TRIGGER_TIME_INDEX = 11;
    private static final int ARG_WAIT_COND_INDEX = 12;
    private static final int ARG_ORDER_CONDITION_DESC_INDEX = 13;
    private static final int ARG_ONE_INDEX = 14;
    private static final int ARG_ORDER_CANCEL_CONDITION_DESC_INDEX = 15;
    private static final int ARG_CANCEL_TIME_INDEX = 16;

    /**
     * Must be the highest index plus one (16 + 1 = 17) and must cover the largest placeholder,
     * %17$s. Adding an argument means raising this value too.
     */
    private static final int ARG_COUNT = 17;

    /**
     * One entry per argument. Entries not listed in DEF_STYLE_INDEXES stay null. These include
     * price, price link, offsets, stop values and condition descriptions.
     */
    private static final String[] STYLES = new String[ARG_COUNT];

    /**
     * Arguments that get the default style. Changing this list changes how those fragments are
     * highlighted in the result.
     */
    private static final int[] DEF_STYLE_INDEXES
        = {ARG_ORDER_DESC_INDEX, ARG_ORDER_TYPE_INDEX, ARG_STATUS_INDEX, ARG_WAIT_TRG_INDEX,
        ARG_TRIGGER_TIME_INDEX, ARG_WAIT_COND_INDEX, ARG_ONE_INDEX, ARG_CANCEL_TIME_INDEX};

    static {
        // Runs once at class load. STYLES is shared by every call to format(), so it must not be
        // changed per order.
        for (int ind : DEF_STYLE_INDEXES)
            STYLES[ind] = "style.def";
    }

    /**
     * Fixed pattern in Locale.US, so output does not follow the user's default locale. HH gives a
     * 24-hour clock, and M gives the month without a leading zero.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("M/dd/yy HH:mm:ss", Locale.US);

    /**
     * Static counter of numbered lines. It keeps its value between calls, so format() resets it
     * before building the condition lines.
     */
    private static int lineCount;

    /**
     * Static-only helper; no instances.
     */
    private OrderVerboseDescriptionFormatter() {}

    /**
     * Fills args while choosing templates, assembles the full format string, and hands both to the
     * factory. The numbered-step layout is used only when at least one condition line was
     * produced.
     */
    public static SelectedText format(OrderData order, boolean editable, ContextDescriptor cd) {
        // A fresh array per call. Helpers write only the slots they use, and the rest stay null.
        String[] args = new String[ARG_COUNT];

        // Must run before the condition helpers so the order's own arguments are in place first.
        String orderFormat = getOrderFormat(order, cd, args);
        String statusFormat = getNextStatementFormat(getStatusFormat(order, args));
        // Only this line depends on editable; the other pieces are built the same way either way.
        String priceModeFormat = getNextStatementFormat(PriceModeFormatter.formatDescription(order, editable));
        String ttlFormat = getNextStatementFormat(OrderTTLFormatter.formatDescription(order.getTTL()));
        String siFormat = getNextLineFormat(OrderSpecialInstructionFormatter.formatDescription(order.getSpecialInstruction()));
        String tdaFormat = getNextStatementFormat(TdaOrderCategoryFormatter.formatDescription(order));
        // String.format inserts these strings verbatim and does not reread their % sequences.
        // Their %N$s placeholders therefore survive for the factory. For example, "%1$s at %3$s"
        // stays literal here.
        String firstLineFormat = String.format(FIRST_LINE, orderFormat, statusFormat, priceModeFormat, ttlFormat, siFormat, tdaFormat);

        // Reset before the numbered helpers run; the order line itself counts as line 1.
        lineCount = 1;
        String groupCondFormat, submitCondFormat, orderCondFormat, orderCancelCondFormat, cancelCondFormat;

        // The order of these five calls fixes the step numbers. For example, if only the group and
        // cancel-time conditions produce text, they become steps 2 and 3. Reordering these calls
        // renumbers the steps.
        groupCondFormat = getNextNumberedLineFormat(getGroupConditionFormat(order, args));
        submitCondFormat = getNextNumberedLineFormat(getSubmitConditionFormat(order, args));
        orderCondFormat = getNextNumberedLineFormat(getOrderConditionsFormat(order, args));
        orderCancelCondFormat = getNextNumberedLineFormat(getOrderCancelConditionsFormat(order, args));
        cancelCondFormat = getNextNumberedLineFormat(getCancelConditionFormat(order, args));

        // Still equal to 1 means no condition line was counted. In that case the description stays
        // a single unnumbered paragraph, without "1. Submit the following order:".
        if (lineCount > 1) {
            firstLineFormat = String.format(FIRST_NUMBERED_LINE, firstLineFormat);
        }
        // As with the first line, the pieces are inserted unchanged, and the remaining %N$s
        // placeholders are resolved only by the factory.
        String format = String.format(ALL_TEXT, firstLineFormat, groupCondFormat, submitCondFormat, orderCondFormat, orderCancelCondFormat, cancelCondFormat);
        // format, args and STYLES are matched by index. A placeholder whose argument slot stayed
        // null depends on how the factory handles it.
        LocalizableSelectedTextFactory factory = new LocalizableSelectedTextFactory(format, args, STYLES);
        return factory.create();
    }
}
