/*
 * For one option series and one order template, builds TemplatePairs, each a call-based and a
 * put-based order whose legs share one strike set, sorted by average strike. getTemplatePairs()
 * does this once. In the same pass it fills sorted, read-only lists of real expiration dates,
 * regular expiration dates and futures listed months, all taken from one sample order; the date
 * getters call it while their list is still null. The windowed overload narrows the pairs to a
 * filter's strike range. It then returns a run of the requested length, centered on the strike
 * that calculateMiddleStrike derives from a price.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.ListedMonthDate;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.util.FuturesListedMonthExtractor;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class TemplateSeries {

    private final InstrumentClass ic;
    private final OptionSeries series;
    private final OrderTemplate template;
    private List<TemplatePair> templatePairs;
    private List<ExpirationDate> realExpirationDates;
    private List<ExpirationDate> expirationDates;
    private List<ListedMonthDate> listedMonthDates;

    public TemplateSeries(InstrumentClass ic, OptionSeries series, OrderTemplate template) {
        this.ic = ic;
        this.series = series;
        this.template = template;
    }

    public List<TemplatePair> getTemplatePairs() {
        if (templatePairs == null) {
            // Keyed by the sorted leg strikes, so a call order and a put order built from
            // different anchors but covering the same strikes meet in one TemplatePair.
            Map<StrikesKey, TemplatePair> buffer = new HashMap<StrikesKey, TemplatePair>();
            // Holds the first order created, preferring the call; it is the sample for dates and
            // listed months.
            OrderData order = null;
            for(OptionPair pair : series.getOptionPairs()) {

                // The template may return null for an anchor; that side is then skipped.
                OrderData call_order = template.createOrder(ic, pair.getCallInstrument());
                if (call_order != null) {
                    double call_strikes[] = new double[call_order.getLegsCount()];
                    for(int i = 0; i < call_strikes.length; i++) {
                        double strike = call_order.getLeg(i).getInstrument().getStrike();
                        // NaN strikes are stored as 0 so the key can still match them.
                        call_strikes[i] = Double.isNaN(strike) ? 0 : strike;
                    }
                    TemplatePair pair_for_call = getPair(buffer, call_strikes);
                    pair_for_call.setCallOrder(call_order);
                    pair_for_call.setCallAnchor(pair.getCallInstrument());
                }

                OrderData put_order = template.createOrder(ic, pair.getPutInstrument());
                if (put_order != null) {
                    double put_strikes[] = new double[put_order.getLegsCount()];
                    for(int i = 0; i < put_strikes.length; i++) {
                        double strike = put_order.getLeg(i).getInstrument().getStrike();
                        put_strikes[i] = Double.isNaN(strike) ? 0 : strike;
                    }
                    TemplatePair pair_for_put = getPair(buffer, put_strikes);
                    pair_for_put.setPutOrder(put_order);
                    pair_for_put.setPutAnchor(pair.getPutInstrument());
                }

                if (order == null && call_order != null) order = call_order;
                if (order == null && put_order != null) order = put_order;
            }
            templatePairs = new ArrayList<TemplatePair>();
            // Drops pairs that got only a call order or only a put order.
            for(TemplatePair pair : buffer.values()) {
                if (pair.getCallOrder() != null && pair.getPutOrder() != null) {
                    templatePairs.add(pair);
                }
            }
            // Sorting by average strike is what the binary search and the range scan below depend
            // on.
            Collections.sort(templatePairs);
            templatePairs = Collections.unmodifiableList(templatePairs);

            // The sets remove dates repeated across legs before sorting.
            HashSet<ExpirationDate> realExpirationDates = new HashSet<ExpirationDate>();
            HashSet<ExpirationDate> expirationDates = new HashSet<ExpirationDate>();

            // With no order, the lists end up empty rather than null.
            if (order != null) {
                for (int i = 0; i < order.getLegsCount(); i++) {
                    Instrument instrument = order.getLeg(i).getInstrument();
                    if (instrument.isOption()) {
                        realExpirationDates.add( new ExpirationDate(instrument.getRealExpiration(), null,
                                instrument.getExpirationStyle(), instrument.getSettlementType(),
                                ExpirationDate.FormatDetails.create(instrument)));
                        expirationDates.add(new ExpirationDate(instrument.getExpiration(), null,
                                instrument.getExpirationStyle(), instrument.getSettlementType(),
                                ExpirationDate.FormatDetails.create(instrument)));
                    }
                }
            }

            this.realExpirationDates = new ArrayList<ExpirationDate>(realExpirationDates);
            this.expirationDates = new ArrayList<ExpirationDate>(expirationDates);
            Collections.sort(this.realExpirationDates);
            Collections.sort(this.expirationDates);
            this.realExpirationDates = Collections.unmodifiableList(this.realExpirationDates);
            this.expirationDates = Collections.unmodifiableList(this.expirationDates);

            HashSet<ListedMonthDate> listed_month_dates_set = new HashSet<ListedMonthDate>();

            if (order != null) {
                for (int i = 0; i < order.getLegsCount(); i++) {
                    // Only futures-option legs contribute a listed month.
                    if (order.getLeg(i).getInstrument().isFutureOption()) {
                        listed_month_dates_set.add(new ListedMonthDate(FuturesListedMonthExtractor.getListedMonth(order.getLeg(i).getInstrument())));
                    }
                }
            }

            listedMonthDates = new ArrayList<ListedMonthDate>(listed_month_dates_set);
            Collections.sort(listedMonthDates);
            listedMonthDates = Collections.unmodifiableList(listedMonthDates);
        }
        return templatePairs;
    }

    /**
     * Gets a window of template pairs around the strike that matches the given price.
     * @param quantity maximum count of returned {@link TemplatePair}s; non-positive gives an empty list,
     * @param filter - option chain filter limiting the strike range, may be null,
     * @param middle_price - price the returned window is centered on,
     * @param seriesInstrumentDV DV of the series instrument, or -1 to use the underlying instrument's DV.
     */
    public List<TemplatePair> getTemplatePairs(int quantity, double middle_price, @Nullable MixedOCFilter filter,
                                               double seriesInstrumentDV) {
        if (quantity <= 0) {
            return Collections.emptyList();
        }

        List<TemplatePair> pairs = getTemplatePairs();
        // An active filter swaps in the pairs inside its strike range; an explicit left or right
        // price overrides the matching range bound.
        if (filter != null && !filter.isAllPrices()) {
            double minStrike = filter.getLeftPrice() == null ? filter.getMinRangePrice() : filter.getLeftPrice();
            double maxStrike = filter.getRightPrice() == null ? filter.getMaxRangePrice() : filter.getRightPrice();
            pairs = getTemplatePairsInStrikeRange(minStrike, maxStrike);
        }
        int size = pairs.size();

        // Everything fits, so no centering is needed.
        if (quantity >= size) {
            return pairs;
        }

        // -1 selects the underlying instrument's DV.
        if (seriesInstrumentDV == -1) {
            seriesInstrumentDV = series.getUnderlyingInstrument().getDV();
        }

        double middle_strike = calculateMiddleStrike(middle_price, seriesInstrumentDV);

        int left;
        // Without a middle strike the window sits mid-list: size 10 and quantity 3 give 5, then 4
        // after the half-window shift, so items 4 to 6; quantity 4 gives 5, then 3, so items 3 to
        // 6.
        if (Double.isNaN(middle_strike)) {
            left = (size + 1 - (quantity & 1)) / 2; // no middle strike: center the window in the list
        } else {
            // Binary search for the first pair whose average strike is above the middle strike.
            int right = size;
            left = 0;
            // Ends with left equal to the count of pairs at or below middle_strike: averages 10,
            // 20, 30, 40 and middle 25 give 2.
            while (left < right) {
                int i = (left + right) / 2;
                if (pairs.get(i).getAverageStrike() <= middle_strike) {
                    left = i + 1;
                } else {
                    right = i;
                }
            }

            if ((quantity & 1) != 0 && left > 0 && left < size) { // odd quantity: pick the closer of the two neighbours as center
                // A tie keeps the upper neighbour: middle 25 stays on 30, middle 24 moves to 20,
                // so quantity 3 yields 20, 30, 40 or 10, 20, 30.
                if ((middle_strike - pairs.get(left - 1).getAverageStrike()) < (pairs.get(left).getAverageStrike() - middle_strike)) {
                    left--;
                }
            }
        }

        // Shifts from the center to the window start, then clamps; quantity is below size here, so
        // the sublist always has quantity items.
        left -= (quantity / 2);
        if (left < 0) {
            left = 0;
        } else if (left > size - quantity) {
            left = size - quantity;
        }

        return pairs.subList(left, left + quantity);
    }

    /**
     * Converts the given underlying price into the matching strike level of this series,
     * taking SPC, DV and additional cash of the deliverable into account.
     */
    public double calculateMiddleStrike(double middle_price, double seriesInstrumentDV) {
        // Example: price 100, SPC 1, series instrument DV 100, no additional cash and series DV
        // 100 give 100; a series DV of 200 gives 50.
        return (middle_price * getSPC() * seriesInstrumentDV
                + Instrument.getAdditionalCash(getAdditionalUnderlyings())) / getDV();
    }

    /**
     * left is the first pair at or above minStrike, and right is the first pair past maxStrike, or
     * the end. The result is empty when no pair reaches minStrike, or when the first one that does
     * is above maxStrike. Averages 10, 20, 30 with the range 15 to 25 give only 20.
     */
    private List<TemplatePair> getTemplatePairsInStrikeRange(double minStrike, double maxStrike) {
        List<TemplatePair> pairs = getTemplatePairs();
        int size = pairs.size();
        int left = size;
        int right = size;
        boolean minIndexFound = false;
        for(int i = 0; i < size; i++) {
            double strike = pairs.get(i).getAverageStrike();
            if (!minIndexFound && strike >= minStrike) {
                if (strike <= maxStrike) {
                    minIndexFound = true;
                    left = i;
                } else {
                    return Collections.emptyList();
                }
            } else if (minIndexFound && strike > maxStrike) {
                right = i;
                break;
            }
        }
        return pairs.subList(left, right);
    }

    public boolean isStandardExpirationDate() {
        if (realExpirationDates == null){
            getTemplatePairs();
        }
        boolean result = true;
        if (realExpirationDates != null && !realExpirationDates.isEmpty()){ //is option series
            // Checks only the earliest real expiration; an empty list counts as standard.
            ExpirationDate expirationDate = realExpirationDates.get(0);
            Timing.Day day = Instrument.expirationDay(expirationDate.getTime());
            // Steps back one day, then requires the week number from the formula below to be 3.
            day = Instrument.expirationDayById(day.day_id - 1);
            int week = ((day.dayNumber() - day.dayOfWeekNumber() + 4) / 7 + 1);
            if (week != 3){
                result = false;
            }
        }
        return result;
    }

    public List<ExpirationDate> getRealExpirationDates() {
        if (realExpirationDates == null){
            getTemplatePairs();
        }
        return realExpirationDates;
    }

    public List<ExpirationDate> getExpirationDates() {
        if (expirationDates == null){
            getTemplatePairs();
        }
        return expirationDates;
    }

    public List<ListedMonthDate> getListedMonthDates(){
        if (listedMonthDates == null){
            getTemplatePairs();
        }
        return listedMonthDates;
    }

    public OptionSeries getOptionSeriesMonth(){
        return series;
    }

    public List<Integer> getDaysToLastTradingDay(ContextDescriptor cd) {
        List<ExpirationDate> dates = getExpirationDates();
        List<Integer> result = new ArrayList<Integer>();
        long time = ThinkBackState.getTimeOrNow(cd);
        for (ExpirationDate date: dates){
            // Subtracts one from the days to each expiration, measured from
            // ThinkBackState.getTimeOrNow for the given context.
            result.add(PricingParameters.daysToExpiration(date.getTime(), time) -1);
        }
        return result;
    }

    public double getSPC(){
        return series.getSPC();
    }

    public double getDV(){
        return series.getDV();
    }

    public String getAdditionalUnderlyings() {
        return series.getAdditionalUnderlyings();
    }

    public String getAdditionalInfo() {
        return series.getAdditionalInfo();
    }

    public ExpirationStyle getExpirationStyle() {
        return series.getExpirationStyle();
    }

    public boolean isMini() {
        return series.isMini();
    }

    public SettlementType getSettlementType() {
        return series.getSettlementType();
    }

    public Instrument getUnderlyingInstrument() {
        return series.getUnderlyingInstrument();
    }

    /**
     * Returns the pair for these strikes, creating and storing an empty one the first time.
     */
    private static TemplatePair getPair(Map<StrikesKey, TemplatePair> buffer, double... strikes) {
        StrikesKey key = new StrikesKey(strikes);
        TemplatePair pair = buffer.get(key);
        if (pair == null) {
            buffer.put(key, pair = new TemplatePair());
        }
        return pair;
    }

    /**
     * Sorting the strikes makes leg order irrelevant. hashCode folds the integer part of each
     * strike by 31: strikes 50 and 55 give 50 * 31 + 55 = 1605.
     */
    private static class StrikesKey {
        private final double strikes[];

        private StrikesKey(double ... strikes) {
            this.strikes = strikes;
            // Sorts the caller's array in place; getTemplatePairs passes freshly built arrays.
            Arrays.sort(this.strikes);
        }

        @Override
        public boolean equals(Object obj) {
            StrikesKey another = StrikesKey.class.cast(obj);
            for(int i = 0; i < this.strikes.length; i++) {
                if (!TosMath.equals(this.strikes[i], another.strikes[i])) return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int sum = 0;
            for(double strike : strikes) {
                sum = sum * 31 + (int) strike;
            }
            return sum;
        }
    }
}
