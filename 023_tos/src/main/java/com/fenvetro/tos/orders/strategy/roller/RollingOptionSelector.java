/*
 * Chooses the call option to roll an existing option into. It first picks the target option
 * series, scanning the instrument class's series list forward from the old option's series.
 * Monthly rolls match by absolute month and weekly rolls match by the following calendar week.
 * Within that series it takes either a call a fixed number of strikes from the at-the-money call,
 * or the call whose delta is closest to a target. findRollingInstrument reads the strategy and
 * dispatches to one of the two paths.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.math.QuoteProvider;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.List;

public class RollingOptionSelector {

    private static final Logging log = Logging.getLogging(RollingOptionSelector.class);

    private RollingOptionSelector() {
    }

    /**
     * Returns null when no series is found, when no pair is near the price, or when the shifted
     * index falls outside the series. The at-the-money call is the first call from
     * getOptionPairs(1, stockPrice), and its position in the full pair list is the base index. For
     * example, base 4 with strikeOffset 2 picks pair 6, while base 4 with offset -5 gives index -1
     * and null.
     */
    public static Instrument findRollingInstrumentByStrike(InstrumentClass instrumentClass, Instrument oldOption, int expirationMonthOffset,
        int strikeOffset, double stockPrice, boolean weeklyStrategy)
    {
        OptionSeries optionSeries = findSeriesMonth(instrumentClass, oldOption, expirationMonthOffset, weeklyStrategy);
        if (optionSeries == null) {
            return null;
        }
        List<OptionPair> optionPairs = optionSeries.getOptionPairs(1, stockPrice);
        if (optionPairs.isEmpty()) {
            return null;
        }
        Instrument atTheMoneyCall = optionPairs.get(0).getCallInstrument();

        List<OptionPair> allPairs = optionSeries.getOptionPairs();
        if (allPairs.isEmpty()) {
            return null;
        }
        int atmIndex;
        // Matches by reference, not equals; if no pair holds the same call object, the loop ends
        // with atmIndex equal to the list size.
        for (atmIndex = 0; atmIndex < allPairs.size(); atmIndex++) {
            if (allPairs.get(atmIndex).getCallInstrument() == atTheMoneyCall) {
                break;
            }
        }
        int strikeIndex = atmIndex + strikeOffset;
        if (allPairs.size() > strikeIndex  && strikeIndex >= 0) {
            Instrument rolling = allPairs.get(strikeIndex).getCallInstrument();
            // Only the near-price pairs are logged, so the chosen call appears bracketed only when
            // it is among them.
            logSelectedStrike(optionPairs, rolling, stockPrice);
            return rolling;
        }
        return null;
    }

    private static void logSelectedStrike(List<OptionPair> optionPairs, Instrument rolling, double stockPrice) {
        StringBuilder stringBuilder = new StringBuilder("Rolling with stock price ")
            .append(DoubleFormat.PRICE.format(stockPrice)).append(" selected by strike {");
        // Each call is written as symbol=strike with a trailing comma, and the reference-matched
        // selection is wrapped in brackets.
        for (OptionPair optionPair : optionPairs) {
            Instrument option = optionPair.getCallInstrument();
            boolean selected = option == rolling;
            if (selected) {
                stringBuilder.append('[');
            }
            stringBuilder.append(option.getSymbol()).append('=').append(DoubleFormat.DOUBLE3.format(option.getStrike()));
            if (selected) {
                stringBuilder.append(']');
            }
            stringBuilder.append(',');
        }
        stringBuilder.append('}');
        log.info(stringBuilder.toString());
    }

    /**
     * Months are compared as getMonth's absolute month count, so an offset of 1 from a December
     * expiration lands on January of the next year. If the class cannot locate the old option's
     * series, the result is null. The weekly path ignores expirationMonthOffset and looks only at
     * the week after the old expiration.
     */
    public static OptionSeries findSeriesMonth(InstrumentClass instrumentClass, Instrument oldOption, int expirationMonthOffset, boolean isWeekly) {
        int newOptionMonth;
        int oldOptionMonth = getMonth(oldOption.getRealExpirationDayId());
        newOptionMonth = oldOptionMonth + expirationMonthOffset;

        int oldMonthIndex = instrumentClass.findSeriesMonthIndex(oldOption);
        if (oldMonthIndex == -1) {
            return null;
        }

        List<OptionSeries> optionSerieses = instrumentClass.getOptionSerieses();
        if (isWeekly) {
            return searchForWeekly(optionSerieses, oldMonthIndex, oldOption);
        }
        return searchForMonthly(instrumentClass, oldOption, newOptionMonth, oldMonthIndex, optionSerieses);
    }

    /**
     * Unlike the weekly branch of findSeriesMonth, only series flagged weekly qualify, with no
     * fallback to monthly or quarterly ones.
     */
    public static OptionSeries findWeeklyOptions(InstrumentClass instrumentClass, Instrument oldOption) {

        int oldMonthIndex = instrumentClass.findSeriesMonthIndex(oldOption);
        if (oldMonthIndex == -1) {
            return null;
        }

        List<OptionSeries> optionSerieses = instrumentClass.getOptionSerieses();

        return searchForOnlyWeekly(optionSerieses, oldMonthIndex, oldOption);
    }

    private static OptionSeries searchForOnlyWeekly(List<OptionSeries> optionSerieses, int oldMonthIndex, Instrument oldOption) {
        int oldWeeklyOptionDay = oldOption.getRealExpirationDayId();

        for (int i = oldMonthIndex; i < optionSerieses.size(); i++) {
            OptionSeries month = optionSerieses.get(i);
            int dayNumber = month.getExpirationDayId();

            // The scan stops with null at the first series expiring after the end of next week, so
            // later list entries are never examined.
            if (isLaterThanNextWeek(dayNumber, oldWeeklyOptionDay)) {
                return null;
            }

            if (correctTypeOfSearchingOption(0, month) && isOnNextWeek(dayNumber, oldWeeklyOptionDay)) {
                return month;
            }
        }
        return null;
    }

    public static boolean isAnyWeeklyOptionSeries(InstrumentClass instrumentClass, Instrument option) {
        return findWeeklyOptions(instrumentClass, option) != null;
    }

    private static OptionSeries searchForMonthly(InstrumentClass instrumentClass, Instrument oldOption, int newOptionMonth, int oldMonthIndex,
        List<OptionSeries> optionSerieses)
    {
        OptionSeries retVal = null;
        // Takes the first series in the target month that isAcceptableSeriesMonth accepts; a
        // series from a later month ends the scan with null.
        for (int i = oldMonthIndex; i < optionSerieses.size(); i++) {
            OptionSeries month = optionSerieses.get(i);
            int monthNumber = getMonth(month.getExpirationDayId());
            if (monthNumber == newOptionMonth) {
                if (instrumentClass.isAcceptableSeriesMonth(month, oldOption, true)) {
                    retVal = month;
                    break;
                }
            } else if (monthNumber > newOptionMonth) {
                break;
            }
        }
        return retVal;
    }

    private static OptionSeries searchForWeekly(List<OptionSeries> optionSerieses, int oldMonthIndex, Instrument oldOption) {
        int oldWeeklyOptionDay = oldOption.getRealExpirationDayId();
        // Three passes in priority order: weekly, then monthly, then quarterly, as mapped by
        // correctTypeOfSearchingOption. Each pass breaks at the first series beyond next week.
        for (int typeIndex = 0; typeIndex < 3; typeIndex++) {
            for (int i = oldMonthIndex; i < optionSerieses.size(); i++) {
                OptionSeries month = optionSerieses.get(i);
                int dayNumber = month.getExpirationDayId();

                if (isLaterThanNextWeek(dayNumber, oldWeeklyOptionDay)) {
                    break;
                }

                if (correctTypeOfSearchingOption(typeIndex, month) && isOnNextWeek(dayNumber, oldWeeklyOptionDay)) {
                    return month;
                }
            }
        }
        return null;
    }

    private static boolean correctTypeOfSearchingOption(int index, OptionSeries month) {
        switch (index) {
            case 0:
                return month.isWeeklyOption();
            case 1:
                return month.isMonthlyOption();
            case 2:
                return month.isQuarterlyOption();
            default:
                throw new IllegalArgumentException("Unknown type");
        }
    }

    private static boolean isLaterThanNextWeek(int checkedDayId, int idOfSomeDayOfWeek) {

        long checkedDay = Timing.CST.getById(checkedDayId).day_start;
        // The cutoff is measured from the start of the reference day's week, not the day itself,
        // so every day in that week yields the same cutoff.
        long expirationWeekMonday = Timing.CST.getById(idOfSomeDayOfWeek).week_start;
        // two weeks in millis, minus one
        long nextWeekSundayEnd = expirationWeekMonday + 1209600000L - 1;

        return checkedDay > nextWeekSundayEnd;
    }

    private static boolean isOnNextWeek(int checkedDayId, int idOfSomeDayOfWeek) {

        long checkedDay = Timing.CST.getById(checkedDayId).day_start;
        long expirationWeekMonday = Timing.CST.getById(idOfSomeDayOfWeek).week_start;
        // one week in millis
        long nextWeekMondayStart =  expirationWeekMonday + 604800000L;
        long nextWeekSundayEnd =  nextWeekMondayStart + 604800000L - 1;

        // Both comparisons are strict, so a series whose day_start equals the start of next week
        // is not counted as next week.
        return nextWeekMondayStart < checkedDay && checkedDay < nextWeekSundayEnd;
    }

    /**
     * Only calls in the chosen series are considered, and a null delta array or any NaN delta
     * makes the result null. The smallest absolute difference wins, and a tie keeps the earlier
     * call. Example: target 0.30 with deltas 0.45, 0.32, 0.27 gives differences 0.15, 0.02, 0.03,
     * so the second call is chosen.
     */
    public static Instrument findRollingInstrumentByDelta(InstrumentClass instrumentClass, Instrument oldOption, int expirationMonthOffset,
        double delta, DeltaProvider dp, boolean weeklyStrategy)
    {
        OptionSeries optionSeries = findSeriesMonth(instrumentClass, oldOption, expirationMonthOffset, weeklyStrategy);
        if (optionSeries == null) {
            return null;
        }
        List<Instrument> options = optionSeries.getOptions();
        List<Instrument> calls = extractCalls(options);
        double[] deltas = extractDeltas(dp, calls);
        if (deltas == null) {
            return null;
        }
        Instrument selectedOption = null;
        double minimumDifference = Double.MAX_VALUE;
        // deltas is indexed in step with calls, so the provider must return one value per call in
        // the same order.
        for (int i = 0; i < calls.size(); i++) {
            Instrument option = calls.get(i);
            double optionDelta = deltas[i];
            double currentDifference = Math.abs(optionDelta - delta);
            if (currentDifference < minimumDifference) {
                minimumDifference = currentDifference;
                selectedOption = option;
            }
        }
        if (selectedOption != null) {
            logSelectedDelta(calls, deltas, selectedOption, delta);
        }
        return selectedOption;
    }

    private static void logSelectedDelta(List<Instrument> calls, double[] deltas, Instrument previousOption, double preferred) {
        StringBuilder stringBuilder = new StringBuilder("Rolling preferred by delta ")
            .append(DoubleFormat.DOUBLE3.format(preferred)).append(" selected {");
        for (int i = 0; i < calls.size(); i++) {
            Instrument option = calls.get(i);
            double optionDelta = deltas[i];
            boolean selected = option == previousOption;
            if (selected) {
                stringBuilder.append('[');
            }
            stringBuilder.append(option.getSymbol()).append('=').append(DoubleFormat.DOUBLE3.format(optionDelta));
            if (selected) {
                stringBuilder.append(']');
            }
            stringBuilder.append(',');
        }
        stringBuilder.append('}');
        log.info(stringBuilder.toString());
    }

    public static ArrayList<Instrument> extractCalls(List<Instrument> options) {
        ArrayList<Instrument> calls = new ArrayList<Instrument>(options.size()/2);
        for (Instrument option : options) {
            if (option.getOptionType() == OptionType.CALL) {
                calls.add(option);
            }
        }
        return calls;
    }

    /**
     * Returns null rather than a partial array, so any missing delta means no selection.
     */
    private static double[] extractDeltas(DeltaProvider dp, List<Instrument> calls) {
        double[] deltas = dp.getDeltas(calls);
        if (deltas == null) {
            return null;
        }
        for (double delta : deltas) {
            if (Double.isNaN(delta)) {
                return null;
            }
        }
        return deltas;
    }

    /**
     * In delta mode, rollingStrikeNumber is a percentage, so 30 becomes target delta 0.30. In
     * strike mode, the same number is the strike offset from at-the-money, priced at the mark of
     * the rolled option's parent instrument.
     */
    public static Instrument findRollingInstrument(CCRollingStrategy strategy, InstrumentClass ic, DeltaProvider dp, QuoteProvider qp) {
        int expirationOffset = strategy.getRollToExpirationSteps();
        if (strategy.isStrikeByDelta()) {
            Instrument rolledInstrument = strategy.getRolledInstrument();
            double delta = strategy.getRollingStrikeNumber() / 100.0;
            return RollingOptionSelector.findRollingInstrumentByDelta(ic, rolledInstrument, expirationOffset,
                delta, dp, strategy.isWeeklyRolledStrategy());
        } else {
            Instrument covering = strategy.getRolledInstrument().getParentInstrument();
            return RollingOptionSelector.findRollingInstrumentByStrike(ic, strategy.getRolledInstrument(), expirationOffset,
                strategy.getRollingStrikeNumber(), qp.getQuote(covering).getMark(covering), strategy.isWeeklyRolledStrategy());
        }
    }

    public interface DeltaProvider {

        double[] getDeltas(List<Instrument> instruments);

    }

    /**
     * Month number plus twelve times year, so consecutive calendar months differ by exactly one
     * even across a year boundary.
     */
    public static int getMonth(int dayId) {
        Timing.Day day = Timing.CST.getById(dayId);
        return day.monthNumber() + 12 * day.yearNumber();
    }

}
