/*
 * Builds the text shown for a rolling strategy: which calls it rolls to, when and at what price
 * the rolling order is placed, and when that order becomes a market order. format passes one
 * 14-slot argument array to getRollFormat, getPlaceFormat and getReplaceFormat. Each of them
 * writes only its own slots and returns a localized template whose %k$s placeholders point into
 * that array. The three templates are joined and given to LocalizableSelectedTextFactory together
 * with the arguments and one style per argument. A null strategy picks the ALL_NA templates with
 * N/A arguments, and a null context only turns the expiration into N/A.
 */
package com.fenvetro.tos.ui.user.ccroller.formatters;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.strategy.roller.StrategyUtil;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.controls.selections.LocalizableSelectedTextFactory;
import com.fenvetro.tos.ui.user.controls.selections.SelectedText;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.util.Timing;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CCRollingStrategyFormatter {
    /**
     * Chosen only when the strategy is null; every roll argument it references is then N/A.
     */
    private static final String ALL_NA_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.AllNARoll",
                        "This Strategy will roll your %1$s to the %3$s call %4$s strikes above the current ATM strike price" +
                        " starting %5$s from expiration.");
    /**
     * The multiple-quantity templates add a literal "s" after %2$s to make the instrument
     * description plural, and the single-quantity ones do not. The NA_QTY templates leave out %2$s
     * because they are used only when no rolled instrument is linked.
     */
    private static final String MULT_QTY_DELTA_DAYS_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.MultQtyDeltaDaysRoll",
                        "This Strategy will roll your %1$s %2$ss to the %3$s calls nearest to %4$s starting %5$s trading days from expiration.");
    private static final String MULT_QTY_DELTA_DAY_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.MultQtyDeltaDayRoll",
                        "This Strategy will roll your %1$s %2$ss to the %3$s calls nearest to %4$s starting %5$s trading day from expiration.");
    private static final String MULT_QTY_STRIKE_DAYS_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.MultQtyStrikeDaysRoll",
                        "This Strategy will roll your %1$s %2$ss to the %3$s calls %4$s the current ATM strike price " +
                        "starting %5$s trading days from expiration.");
    private static final String MULT_QTY_STRIKE_DAY_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.MultQtyStrikeDayRoll",
                        "This Strategy will roll your %1$s %2$ss to the %3$s calls %4$s the current ATM strike price " +
                        "starting %5$s trading day from expiration.");
    private static final String MULT_QTY_NA_STRIKE_DAYS_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.MultQtyNAStrikeDaysRoll",
                        "This Strategy will roll your %1$s %2$ss to the %3$s calls %4$s starting %5$s trading days from expiration.");
    private static final String MULT_QTY_NA_STRIKE_DAY_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.MultQtyNAStrikeDayRoll",
                        "This Strategy will roll your %1$s %2$ss to the %3$s calls %4$s starting %5$s trading day from expiration.");
    private static final String SINGLE_QTY_DELTA_DAYS_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.SingleQtyDeltaDaysRoll",
                        "This Strategy will roll your %1$s %2$s to the %3$s call nearest to %4$s starting %5$s trading days from expiration.");
    private static final String SINGLE_QTY_DELTA_DAY_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.SingleQtyDeltaDayRoll",
                        "This Strategy will roll your %1$s %2$s to the %3$s call nearest to %4$s starting %5$s trading day from expiration.");
    private static final String SINGLE_QTY_STRIKE_DAYS_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.SingleQtyStrikeDaysRoll",
                        "This Strategy will roll your %1$s %2$s to the %3$s call %4$s the current ATM strike price starting %5$s trading days from expiration.");
    private static final String SINGLE_QTY_STRIKE_DAY_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.SingleQtyStrikeDayRoll",
                        "This Strategy will roll your %1$s %2$s to the %3$s call %4$s the current ATM strike price starting %5$s trading day from expiration.");
    private static final String SINGLE_QTY_NA_STRIKE_DAYS_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.SingleQtyNAStrikeDaysRoll",
                        "This Strategy will roll your %1$s %2$s to the %3$s call %4$s starting %5$s trading days from expiration.");
    private static final String SINGLE_QTY_NA_STRIKE_DAY_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.SingleQtyNAStrikeDayRoll",
                        "This Strategy will roll your %1$s %2$s to the %3$s call %4$s starting %5$s trading day from expiration.");
    private static final String NA_QTY_DELTA_DAYS_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.NAQtyDeltaDaysRoll",
                        "This Strategy will roll your %1$s to the %3$s call nearest to %4$s starting %5$s trading days from expiration.");
    private static final String NA_QTY_DELTA_DAY_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.NAQtyDeltaDayRoll",
                        "This Strategy will roll your %1$s to the %3$s call nearest to %4$s starting %5$s trading day from expiration.");
    private static final String NA_QTY_STRIKE_DAYS_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.NAQtyStrikeDaysRoll",
                        "This Strategy will roll your %1$s to the %3$s call %4$s the current ATM strike price starting %5$s trading days from expiration.");
    private static final String NA_QTY_STRIKE_DAY_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.NAQtyStrikeDayRoll",
                        "This Strategy will roll your %1$s to the %3$s call %4$s the current ATM strike price starting %5$s trading day from expiration.");
    private static final String NA_QTY_NA_STRIKE_DAYS_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.NAQtyNAStrikeDaysRoll",
                        "This Strategy will roll your %1$s to the %3$s call %4$s starting %5$s trading days from expiration.");
    private static final String NA_QTY_NA_STRIKE_DAY_ROLL = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.NAQtyNAStrikeDayRoll",
                        "This Strategy will roll your %1$s to the %3$s call %4$s starting %5$s trading day from expiration.");

    /**
     * Used only for a null strategy, when %6$s and %9$s are N/A and %10$s holds the MID label.
     */
    private static final String ALL_NA_PLACE = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.AllNAPlace",
                        "A LIMIT CALENDAR/DIAGONAL order will be placed between %6$s priced at the %10$s price %9$s.");
    /**
     * In the zero, one and other variants, %6$s and %7$s are the active start and submission end
     * times, and %10$s and %11$s are the MID and NAT labels.
     */
    private static final String ZERO_PRICE_PLACE = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.ZeroPricePlace",
                        "A LIMIT CALENDAR/DIAGONAL order will be placed between %6$s and %7$s priced at the %10$s price until the final day of trading.");
    private static final String ONE_PRICE_PLACE = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.OnePricePlace",
                        "A LIMIT CALENDAR/DIAGONAL order will be placed between %6$s and %7$s priced at the %10$s price" +
                        " if the trade on the 1st day of the strategy and moving incrementally the %11$s price on the final day of trading.");
    private static final String OTHER_PRICE_PLACE = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.OtherPricePlace",
                        "A LIMIT CALENDAR/DIAGONAL order will be placed between %6$s and %7$s priced at the %10$s price " +
                        "if the trade on the 1st day of the strategy and moving incrementally towards %9$s between the %10$s " +
                        "and the %11$s on the final day of trading.");
    /**
     * The CANCELLED variants add %8$s, the active end time, which getPlaceFormat fills only when
     * active time is not automatic.
     */
    private static final String CANCELLED_ZERO_PRICE_PLACE = LocalizerHook
                        .getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.CancelledZeroPricePlace",
                        "A LIMIT CALENDAR/DIAGONAL order will be placed between %6$s and %7$s and cancelled at %8$s priced " +
                        "at the %10$s price until the final day of trading.");
    private static final String CANCELLED_ONE_PRICE_PLACE = LocalizerHook
                        .getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.CancelledOnePricePlace",
                        "A LIMIT CALENDAR/DIAGONAL order will be placed between %6$s and %7$s and cancelled at %8$s priced " +
                        "at the %10$s price if the trade on the 1st day of the strategy and moving incrementally the %11$s " +
                        "price on the final day of trading.");
    private static final String CANCELLED_OTHER_PRICE_PLACE = LocalizerHook
                        .getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.CancelledOtherPricePlace",
                        "A LIMIT CALENDAR/DIAGONAL order will be placed between %6$s and %7$s and cancelled at %8$s priced " +
                        "at the %10$s price if the trade on the 1st day of the strategy and moving incrementally " +
                        "towards %9$s between the %10$s and the %11$s on the final day of trading.");

    /**
     * Uses %12$s, which getReplaceFormat sets to N/A when the strategy is null.
     */
    private static final String ALL_NA_REPLACE = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.AllNAReplace",
                        "If the rolling order has not filled at %12$s on the final day of trading it will be replaced with MARKET order.");
    /**
     * Refers to %13$s (index 12), which is filled only when move-to-market is not in auto mode.
     */
    private static final String REPLACE = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.Replace",
                        "If the rolling order has not filled at %13$s on the final day of trading it will be " +
                        "replaced with MARKET order.");
    /**
     * Refers to %12$s and %14$s (indices 11 and 13), which are filled only in move-to-market auto
     * mode.
     */
    private static final String AUTO_MARKET_REPLACE = LocalizerHook
                        .getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.AutoMarketReplace",
                        "If the rolling order has not filled by %12$s on the final day of trading it will be " +
                        "replaced with MARKET order to roll between %12$s and %14$s on that day.");

    /**
     * Puts a period in front of the rolling strike number, so 30 formats as ".30 DELTA".
     */
    private static final String DELTA = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.Delta", ".%s DELTA");
    private static final String STRIKES_ABOVE = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.StrikesAbove", "%s strikes above");
    private static final String STRIKE_ABOVE = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.StrikeAbove","%s strike above");
    private static final String STRIKES_BELOW = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.StrikesBelow","%s strikes below");
    private static final String STRIKE_BELOW = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.StrikeBelow","%s strike below");
    private static final String STRIKE_AT_MONEY = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.StrikeAtMoney","at the money");
    private static final String MID = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.MID","MID");
    private static final String NAT = LocalizerHook.getString_u("userbase.ccroller.formatters.CCRollingStrategyFormatter.NAT","NAT");

    /**
     * Joins the three sentence templates with spaces. String.format inserts them as plain %s
     * values and does not parse them again, so their own %k$s placeholders reach the factory
     * unchanged.
     */
    @NonNls
    private static final String ALL_TEXT = "%1$s %2$s %3$s";

    // All arg* constants are indices for corresponding strings
    private static final int ARG_QTY_INDEX = 0;
    private static final int ARG_INSTRUMENT_INDEX = 1;
    private static final int ARG_ROLL_TO_EXP_INDEX = 2;
    private static final int ARG_ROLLING_STRIKE_INDEX = 3;
    private static final int ARG_TRADING_DAYS_INDEX = 4;
    private static final int ARG_START_TIME_INDEX = 5;
    private static final int ARG_END_TIME_INDEX = 6;
    private static final int ARG_CANCEL_TIME_INDEX = 7;
    private static final int ARG_PRICE_INDEX = 8;
    private static final int ARG_MID_INDEX = 9;
    private static final int ARG_NAT_INDEX = 10;
    private static final int ARG_MARKET_TIME_INDEX = 11;
    private static final int ARG_MARKET_AT_TIME_INDEX = 12;
    private static final int ARG_MARKET_END_TIME_INDEX = 13;
    /**
     * Placeholder %k$s in any template refers to args index k-1, so %6$s is ARG_START_TIME_INDEX
     * (5). ARG_COUNT sets the size of both the args array and STYLES.
     */
    private static final int ARG_COUNT = 14;

    /**
     * Holds one style name per argument slot; the static block sets every slot to "style.def".
     */
    private static final String[] STYLES = new String[ARG_COUNT];
    /**
     * Shared formatter that adds a literal CT suffix to each time.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm 'CT'");

    static {
        for (int i = 0; i < STYLES.length; i++)
            STYLES[i] = "style.def";

        // Without this, times would be shown in the JVM default zone even though the suffix says
        // CT.
        TIME_FORMAT.setTimeZone(Timing.CST.getTimeZone());
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private CCRollingStrategyFormatter() {
    }

    /**
     * The three getters write separate slots, so their call order does not change the result.
     * Slots that no chosen template references stay null; for example, index 12 is left unset in
     * move-to-market auto mode.
     */
    public static SelectedText format(@Nullable CCRollingStrategy strategy, @Nullable CCRollingStrategyFormatterContext context) {
        String[] args = new String[ARG_COUNT];

        String roll = getRollFormat(strategy, context, args);
        String place = getPlaceFormat(strategy, args);
        String replace = getReplaceFormat(strategy, args);

        String text = String.format(ALL_TEXT, roll, place, replace);
        LocalizableSelectedTextFactory factory = new LocalizableSelectedTextFactory(text, args, STYLES);

        return factory.create();
    }

    /**
     * Fills slots 0 to 4 and picks one of 19 roll templates. A null strategy gives ALL_NA_ROLL.
     * With no rolled instrument, an NA_QTY template is used. Otherwise a quantity that is NaN or
     * whose absolute value is at most 1 picks a SINGLE template, and any other quantity picks a
     * MULT template. An absolute day count above 1 picks the plural DAYS form and anything else
     * the DAY form. Finally, chooseFormatByRollingStrike selects the delta, strike or N/A variant.
     * Example: quantity 3, 2 days and STRIKE give MULT_QTY_STRIKE_DAYS_ROLL.
     */
    public static String getRollFormat(@Nullable CCRollingStrategy strategy, @Nullable CCRollingStrategyFormatterContext context, String[] argsOut) {
        String rollFormat;
        // These defaults stay in place on the null-strategy path. The instrument slot is empty
        // rather than N/A, and no template chosen on the paths that keep this default references
        // %2$s.
        argsOut[ARG_QTY_INDEX] = Numeric.N_A;
        argsOut[ARG_INSTRUMENT_INDEX] = "";
        // The expiration and strike text are computed on every path, because both helpers return
        // N/A for a null strategy.
        argsOut[ARG_ROLL_TO_EXP_INDEX] = formatRollToExpiration(strategy, context);
        argsOut[ARG_ROLLING_STRIKE_INDEX] = formatRollingStrike(strategy);
        argsOut[ARG_TRADING_DAYS_INDEX] = Numeric.N_A;

        if (strategy != null) {
            double quantity = strategy.getQuantity();
            Instrument instrument = strategy.getRolledInstrument();

            int days = strategy.getTimeframeToRollDays();

            // Set for every non-null strategy, including ones without a linked instrument.
            argsOut[ARG_TRADING_DAYS_INDEX] = String.valueOf(days);

            // Quantity and instrument text are filled only when a rolled instrument is present, so
            // on the unlinked path the quantity stays N/A.
            if (instrument != null) {
                // If linked
                argsOut[ARG_QTY_INDEX] = DoubleFormat.QUANTITY_MAX4DP.format(strategy.getQuantity());
                argsOut[ARG_INSTRUMENT_INDEX] = instrument.getLocalizedGUIDescription();

                // A NaN quantity uses the singular wording, and so does -1, because the absolute
                // value is compared.
                if (Double.isNaN(quantity) || Math.abs(quantity) <= 1.0) {
                    // If single qty
                    if (Math.abs(days) > 1) {
                        // If days > 1
                        rollFormat = chooseFormatByRollingStrike(strategy, SINGLE_QTY_DELTA_DAYS_ROLL,
                                SINGLE_QTY_STRIKE_DAYS_ROLL, SINGLE_QTY_NA_STRIKE_DAYS_ROLL);
                    } else
                        rollFormat = chooseFormatByRollingStrike(strategy, SINGLE_QTY_DELTA_DAY_ROLL,
                                SINGLE_QTY_STRIKE_DAY_ROLL, SINGLE_QTY_NA_STRIKE_DAY_ROLL);
                } else {
                    // If multiple qty
                    if (Math.abs(days) > 1) {
                        // If days > 1
                        rollFormat = chooseFormatByRollingStrike(strategy, MULT_QTY_DELTA_DAYS_ROLL,
                                MULT_QTY_STRIKE_DAYS_ROLL, MULT_QTY_NA_STRIKE_DAYS_ROLL);
                    } else
                        rollFormat = chooseFormatByRollingStrike(strategy, MULT_QTY_DELTA_DAY_ROLL,
                                MULT_QTY_STRIKE_DAY_ROLL, MULT_QTY_NA_STRIKE_DAY_ROLL);
                }
            } else {
                // If not linked
                if (Math.abs(days) > 1) {
                    // If days > 1
                    rollFormat = chooseFormatByRollingStrike(strategy, NA_QTY_DELTA_DAYS_ROLL, NA_QTY_STRIKE_DAYS_ROLL,
                            NA_QTY_NA_STRIKE_DAYS_ROLL);
                } else
                    rollFormat = chooseFormatByRollingStrike(strategy, NA_QTY_DELTA_DAY_ROLL, NA_QTY_STRIKE_DAY_ROLL,
                            NA_QTY_NA_STRIKE_DAY_ROLL);
            }
        } else
            rollFormat = ALL_NA_ROLL;

        return rollFormat;
    }

    /**
     * Asks the context for the expiration of the series that is the strategy's roll-to-expiration
     * steps ahead, weekly or not. A negative answer, or a null strategy or context, gives N/A.
     */
    public static String formatRollToExpiration(@Nullable CCRollingStrategy strategy, @Nullable CCRollingStrategyFormatterContext context) {
        if (strategy != null && context != null) {
            long day = context.getOptionSeriesExpiration(strategy.getRollToExpirationSteps(), strategy.isWeeklyRolledStrategy());
            if (day >= 0)
                return ExpirationFormatters.LOCALIZED.formatExpiration(day);
        }
        return Numeric.N_A;
    }

    /**
     * Any type other than DELTA or STRIKE, or a null type, falls out of the switch and gets
     * naFormat. This matches formatRollingStrike, which gives N/A in those same cases.
     */
    private static String chooseFormatByRollingStrike(@NotNull CCRollingStrategy strategy, String deltaFormat, String strikeFormat,
        String naFormat)
    {
        CCRollingStrategy.RollingStrikePriceType type = strategy.getRollingStrikePriceType();
        if (type != null)
            switch (type) {
                case DELTA:
                    return deltaFormat;
                case STRIKE:
                    return strikeFormat;
            }
        return naFormat;

    }

    /**
     * Gives the %4$s text for the template chosen by chooseFormatByRollingStrike: ".25 DELTA" for
     * DELTA with 25, wording from formatStrike for STRIKE, and otherwise N/A.
     */
    public static String formatRollingStrike(@Nullable CCRollingStrategy strategy) {
        if (strategy != null) {
            CCRollingStrategy.RollingStrikePriceType type = strategy.getRollingStrikePriceType();

            if (type != null) {
                int strikeNumber = strategy.getRollingStrikeNumber();
                switch (type) {
                    case DELTA:
                        return String.format(DELTA, strikeNumber);
                    case STRIKE:
                        return formatStrike(strikeNumber);
                }
            }
        }
        return Numeric.N_A;
    }

    /**
     * The sign chooses above, below or at the money, and the absolute value chooses singular or
     * plural: 2 gives "2 strikes above", -1 gives "1 strike below", and 0 gives "at the money".
     * String.format ignores the extra argument in the last case.
     */
    private static String formatStrike(int strikeNumber) {
        int abs = Math.abs(strikeNumber);
        String format;

        if (strikeNumber > 0)
            format = abs > 1 ? STRIKES_ABOVE : STRIKE_ABOVE;
        else
        if (strikeNumber < 0)
            format = abs > 1 ? STRIKES_BELOW : STRIKE_BELOW;
        else
            format = STRIKE_AT_MONEY;

        return String.format(format, abs);
    }

    /**
     * Fills slots 5 to 10 and picks a place template. A null strategy gives ALL_NA_PLACE.
     * Automatic active time picks a variant without a cancel time, leaving slot 7 as N/A.
     * Otherwise the active end time fills slot 7 and a CANCELLED variant is used. The price
     * wording comes from chooseFormatByPriceMove.
     */
    public static String getPlaceFormat(@Nullable CCRollingStrategy strategy, String[] argsOut) {
        String format;

        argsOut[ARG_START_TIME_INDEX] = Numeric.N_A;
        argsOut[ARG_END_TIME_INDEX] = Numeric.N_A;
        argsOut[ARG_CANCEL_TIME_INDEX] = Numeric.N_A;
        // The price move is formatted for every path; a null strategy gives N/A.
        argsOut[ARG_PRICE_INDEX] = formatPriceMove(strategy);
        argsOut[ARG_MID_INDEX] = MID;
        argsOut[ARG_NAT_INDEX] = NAT;

        if (strategy != null) {
            Date startTime = strategy.getActiveTimeStartDate();
            // The end time shown is the submission interval end, while the cancel time is the
            // separate active time end.
            Date endTime = strategy.getSubmissionIntervalEndDate();
            Date cancelTime = strategy.getActiveTimeEndDate();

            argsOut[ARG_START_TIME_INDEX] = TIME_FORMAT.format(startTime);
            argsOut[ARG_END_TIME_INDEX] = TIME_FORMAT.format(endTime);

            if (strategy.isAutoActiveTime())
                format = chooseFormatByPriceMove(strategy, ZERO_PRICE_PLACE, ONE_PRICE_PLACE, OTHER_PRICE_PLACE);
            else {
                argsOut[ARG_CANCEL_TIME_INDEX] = TIME_FORMAT.format(cancelTime);
                format = chooseFormatByPriceMove(strategy, CANCELLED_ZERO_PRICE_PLACE, CANCELLED_ONE_PRICE_PLACE,
                        CANCELLED_OTHER_PRICE_PLACE);
            }

        } else
            format = ALL_NA_PLACE;

        return format;
    }

    /**
     * Auto price mode always picks the "other" wording, whatever percentage is stored. Otherwise a
     * percentage equal to 0.0 under TosMath.equals picks zero, 1.0 picks one, and any other value,
     * such as 0.5, picks other.
     */
    private static String chooseFormatByPriceMove(@NotNull CCRollingStrategy strategy, String zeroPriceFormat,
        String onePriceFormat, String otherPriceFormat)
    {
        if (strategy.isOrderPriceAutoMode())
            return otherPriceFormat;

        if (TosMath.equals(strategy.getOrderPricePercentage(), 0.0))
            return zeroPriceFormat;

        if (TosMath.equals(strategy.getOrderPricePercentage(), 1.0))
            return onePriceFormat;

        return otherPriceFormat;
    }

    /**
     * In auto price mode the stored percentage is ignored and the StrategyUtil auto-mode value is
     * shown in its place.
     */
    public static String formatPriceMove(@Nullable CCRollingStrategy strategy) {
        if (strategy == null)
            return Numeric.N_A;

        double percentage = strategy.isOrderPriceAutoMode() ? StrategyUtil.getAutoModePricePercentage() :
                strategy.getOrderPricePercentage();

        return DoubleFormat.PERCENT_INTEGER.format(percentage);
    }

    /**
     * Fills slot 11 and 13 in move-to-market auto mode, slot 12 otherwise, and slot 11 as N/A for
     * a null strategy. Each returned template references only the slots filled on its own path.
     */
    public static String getReplaceFormat(@Nullable CCRollingStrategy strategy, String[] argsOut) {
        String format;
        if (strategy != null) {
            if (strategy.isMoveToMarketAutoMode()) {
                // if move to market auto: fixed 11:00 and 14:45 times of day
                String marketTime = TIME_FORMAT.format(CCRollingStrategy.buildTimeDate(39600000L));
                String marketEndTime = TIME_FORMAT.format(CCRollingStrategy.buildTimeDate(53100000L));

                argsOut[ARG_MARKET_TIME_INDEX] = marketTime;
                argsOut[ARG_MARKET_END_TIME_INDEX] = marketEndTime;

                format = AUTO_MARKET_REPLACE;
            }
            else {
                // didn't check time is correct or not
                String marketAtTime = TIME_FORMAT.format(strategy.getMoveToMarketTimeDate());

                // Only REPLACE reads this slot, as %13$s.
                argsOut[ARG_MARKET_AT_TIME_INDEX] = marketAtTime;

                format = REPLACE;
            }
        } else {
            // ALL_NA_REPLACE reads this slot as %12$s, so it must be filled even when there is no
            // strategy.
            argsOut[ARG_MARKET_TIME_INDEX] = Numeric.N_A;
            format = ALL_NA_REPLACE;
        }
        return format;
    }

}
