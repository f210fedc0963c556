/*
 * Represents the options on one underlying that share series properties, kept as a sorted list
 * that alternates call and put at each strike. The constructor copies and sorts the given
 * instruments and inserts a halted counterpart wherever a strike lacks its call or put. It takes
 * the underlying and common properties from the first instrument as passed in. Pair lists, the
 * strike lookup cache, the string identifier and the min and max strikes are computed lazily into
 * transient volatile fields, so they start empty after deserialization and are rebuilt on demand.
 * Equality, hashing and ordering go by underlying symbol and common properties, not by the option
 * list.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.instument.SeriesCommonProperties;
import com.fenvetro.tos.enums.InstrumentStatus;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionSeries implements Comparable<OptionSeries>, Serializable {
    private static final long serialVersionUID = -7064986427728222400L;

    public static final double MIN_STRIKE = 0;
    public static final double MAX_STRIKE = 10000;

    private final List<Instrument> options;
    private final Instrument underlying;
    private final SeriesCommonProperties commonProperties;

    /**
     * These starting values mark the strikes as not yet computed for getMinStrike and
     * getMaxStrike. Deserialization does not run these initializers, so both read 0 afterwards,
     * and the maxStrike == 0 checks still force a recomputation.
     */
    private transient volatile double minStrike = 10000;
    private transient volatile double maxStrike ;

    private transient volatile List<OptionPair> optionPairs;
    private transient volatile String stringIdentifier;
    private transient volatile OptionPairStrikeCache optionPairStrikeCache;

    public OptionSeries(List<Instrument> options) {
        // An empty list is rejected because the series properties are read from its first element.
        if (options == null || options.isEmpty()) {
            throw new IllegalArgumentException("Empty instrument list.");
        }
        Instrument instrument = options.get(0);
        if (!instrument.isOption()) {
            throw new IllegalArgumentException("First instrument is the list is not option");
        }
        // Works on a copy, so the caller's list is neither sorted nor extended.
        this.options = sortAndFixOptions(new ArrayList<>(options));
        this.underlying = instrument.getUnderlyingInstrument();
        this.commonProperties = instrument.getInstumentProperties().getSeriesCommonProperties();
    }

    // Sorts the options and adds a halted counterpart wherever a call or put is missing its pair
    private static List<Instrument> sortAndFixOptions(List<Instrument> options) {
        // After sorting, each even index is read as the start of a call/put pair.
        Collections.sort(options);
        for (int i = 0; i < options.size(); i += 2) {
            Instrument call = options.get(i);
            Instrument put = (i + 1 < options.size()) ? options.get(i + 1) : null;
            // A pair is broken when the next element is missing, has another strike, or the two
            // are not CALL then PUT. The element at i then gets a halted partner of the opposite
            // type at its strike, and the old element at i + 1 shifts right to start the next
            // pair: C100, C105, P105 becomes C100, halted P100, C105, P105.
            if (put == null || call.getStrike() != put.getStrike() || call.getOptionType() != OptionType.CALL || put.getOptionType() != OptionType.PUT) {
                if (call == null)
                    throw new NullPointerException();
                put = Instrument.buildOption(0, call.getUnderlyingSymbol(), call.getSPC(), call.getDV(),
                        call.getStrike(), call.getOptionType().getOpposite(), null, call.getTradingScheduleId(), call.getLastTradingDayId(),
                        call.getRealExpirationDayId(), call.getMMY(), call.isEuropeanOption(), call.isMini(), call.getExpirationStyle())
                        .withStatus(InstrumentStatus.HALTED).build();
                // If the element at i is not a call, the built instrument takes the call slot, so
                // a lone P100 becomes halted C100 followed by P100.
                if (call.getOptionType() != OptionType.CALL) {
                    Instrument ins = call;
                    call = put;
                    put = ins;
                }
                options.set(i, call);
                options.add(i + 1, put);
            }
        }
        // The result has even length with CALL at even and PUT at odd indexes, which
        // createOptionPairs and getOptionPairs rely on.
        return options;
    }

    public double getMiddleStrike(double middle_price) {
        // Converts an underlying price into a strike as (price × SPC × underlying DV + additional
        // cash) / DV. Price 50 with SPC 100, underlying DV 1, no additional cash and DV 100 gives
        // 50.
        return (middle_price * getSPC() * underlying.getDV() + Instrument.getAdditionalCash(getAdditionalUnderlyings())) / getDV();
    }

    public boolean isStandardOption() {
        return commonProperties.isStandardOption();
    }

    public boolean isMonthlyOption() {
        return commonProperties.isMonthlyOption();
    }

    public boolean isWeeklyOption() {
        return commonProperties.isWeeklyOption();
    }

    public boolean isQuarterlyOption() {
        return commonProperties.isQuarterlyOption();
    }

    public boolean isMiniOption() {
        return commonProperties.isMini();
    }

    public List<Instrument> getOptions() {
        // A read-only view over the internal list, including any halted instruments the
        // constructor added.
        return Collections.unmodifiableList(options);
    }

    public String getUnderlyingSymbol() {
        return underlying.getSymbol();
    }

    public Instrument getUnderlyingInstrument() {
        return underlying;
    }

    public long getExpiration() {
        return commonProperties.getExpiration();
    }

    public long getRealExpiration() {
        return commonProperties.getRealExpiration();
    }

    @Deprecated
    public long getExpirationDate() {
        return getExpiration();
    }

    public int getExpirationDayId() {
        long expiration = commonProperties.getExpiration();
        // Day id of the expiration timestamp, taken in GMT.
        return Timing.GMT.getByTime(expiration).day_id;
    }

    public int getRealExpirationDayId() {
        long realExpiration = commonProperties.getRealExpiration();
        return Timing.GMT.getByTime(realExpiration).day_id;
    }

    public int getDaysToLastTradingDay() {
        // One less than getDaysToExpiration, both measured from TradingTime's current millis.
        return PricingParameters.daysToExpiration(getExpiration(), TradingTime.getMillis()) - 1;
    }

    public int getDaysToExpiration() {
        return PricingParameters.daysToExpiration(getExpiration(), TradingTime.getMillis());
    }

    public double getSPC() {
        return commonProperties.getSpc();
    }

    public double getDV() {
        return commonProperties.getDv();
    }

    public double getUnderlyingFactor() {
        // SPC / DV × underlying DV, so equal SPC and DV give the underlying's DV: 100/100 × 1 = 1.
        return commonProperties.getSpc() / commonProperties.getDv() *
                getUnderlyingInstrument().getDV();
    }

    public String getAdditionalUnderlyings() {
        return commonProperties.getAdditionalUnderlyings();
    }

    public String getAdditionalInfo() {
        // Passes the day before the expiration day id.
        return OptionSeriesMonthData.getAdditionalInfo(
                commonProperties.getExpirationStyle(),
                commonProperties.isMini(),
                commonProperties.getAdditionalUnderlyings(),
                getUnderlyingSymbol(),
                getExpirationDayId() - 1);
    }

    public ExpirationStyle getExpirationStyle() {
        return commonProperties.getExpirationStyle();
    }

    public boolean isMini() {
        return commonProperties.isMini();
    }

    public boolean isEuropean() {
        return commonProperties.isEuropean();
    }

    public SettlementType getSettlementType() {
        return commonProperties.getSettlementType();
    }

    public List<OptionPair> getOptionPairs() {
        // Built on first call from the sorted options and reused as an unmodifiable list.
        if (optionPairs == null) {
            optionPairs = createOptionPairs();
        }
        return optionPairs;
    }

    public double getMinStrike() {
        // The cached minimum is recomputed whenever it equals 10000 or the maximum still equals 0.
        if (minStrike == 10000 || maxStrike == 0)
            findMinMaxStrikes();
        return minStrike;
    }

    public double getMaxStrike() {
        // Recomputes while maxStrike is still 0.
        if (maxStrike == 0)
            findMinMaxStrikes();
        return maxStrike;
    }


    /**
     * Scans every option, halted ones included; the constructor guarantees at least one, so both
     * bounds end finite.
     */
    private void findMinMaxStrikes() {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Instrument option : options) {
            min = Math.min(min, option.getStrike());
            max = Math.max(max, option.getStrike());
        }
        this.minStrike = min;
        this.maxStrike = max;
    }

    private List<OptionPair> createOptionPairs() {
        List<OptionPair> optionPairs = new ArrayList<OptionPair>(options.size() / 2);
        for (int i = 0; i < options.size(); i += 2) {
            // Takes options two at a time; the alternating layout from sortAndFixOptions keeps i +
            // 1 in range and gives OptionPair the types it checks for.
            optionPairs.add(new OptionPair(options.get(i), options.get(i + 1)));
        }
        return Collections.unmodifiableList(optionPairs);
    }

    // Returns up to quantity consecutive pairs centered on the strike matching middle_price
    public List<OptionPair> getOptionPairs(int quantity, double middle_price) {
        // A non-positive quantity gives an empty list, and a quantity at or above the pair count
        // returns every pair.
        if (quantity <= 0) {
            return Collections.emptyList();
        }
        List<OptionPair> pairs = getOptionPairs();
        int size = pairs.size();
        if (quantity >= size) {
            return pairs;
        }
        double middle_strike = getMiddleStrike(middle_price);
        int left = 0;
        if (Double.isNaN(middle_strike)) {
            // Without a usable middle strike, starts from the middle index: size 5 gives 2 for an
            // odd quantity and 3 for an even one, and the later shift by quantity / 2 centres the
            // window, so quantity 3 covers indexes 1 to 3.
            left = (size + 1 - (quantity & 1)) / 2;
        } else {
            int right = size;
            // Binary search for the first pair whose strike is above middle_strike.
            while (left < right) {
                int i = (left + right) / 2;
                if (pairs.get(i).getStrike() <= middle_strike) {
                    left = i + 1;
                } else {
                    right = i;
                }
            }
            // For an odd quantity, steps back when the lower neighbour is strictly closer, so the
            // nearest strike becomes the centre. With strikes 90, 95, 100, 105, 110 and middle
            // 101, the search stops at 105; 100 is closer, so left becomes index 2.
            if ((quantity & 1) != 0 && left > 0 && left < size && middle_strike - pairs.get(left - 1).getStrike() < pairs.get(left).getStrike() - middle_strike) {
                left--;
            }
        }
        // Shifts left by half the window and clamps it into [0, size − quantity]. In the example,
        // quantity 3 gives pairs 95, 100, 105; quantity 2 leaves left at 3 before the shift and
        // gives 100 and 105.
        left -= quantity / 2;
        if (left < 0) {
            left = 0;
        } else if (left > size - quantity) {
            left = size - quantity;
        }
        // A view of the cached unmodifiable list, not a copy.
        return pairs.subList(left, left + quantity);
    }

    @Override
    public int hashCode() {
        // Casting the expiration to int keeps only its low 32 bits.
        return underlying.getSymbol().hashCode() ^ (int) commonProperties.getExpiration();
    }

    @Override
    public boolean equals(Object o) {
        // Equal exactly when compareTo gives 0, that is, the same underlying symbol and equal
        // common properties.
        return o instanceof OptionSeries && compareTo((OptionSeries) o) == 0;
    }

    @Override
    public int compareTo(OptionSeries other) {
        if (other == this) {
            return 0;
        }

        int i = TosMath.compare(underlying.getSymbol(), other.underlying.getSymbol());
        if (i != 0) {
            return i;
        }

        i = commonProperties.compareTo(other.commonProperties);

        return i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(underlying.getSymbol());
        sb.append(' ');
        // The formatter appends the series description after the symbol and a space.
        return InstrumentFormatters.DEFAULT.appendOptionSeriesDescription(sb, this).toString();
    }

    public String getStringIdentifier(){
        // replace spaces and & with underscores
        if (stringIdentifier == null ){
            // Computed once from toString and cached in a transient field.
            stringIdentifier = toString().replace(' ','_').replace('&','_');
        }
        return stringIdentifier;
    }

    public OptionSeriesMonthData createOptionSeriesMonthData(List<OptionPairData> optionPairDataList, boolean isEuropeanExerciseStyle) {
        return new OptionSeriesMonthData(
                getUnderlyingSymbol(),
                getAdditionalUnderlyings(),
                getSPC(),
                getDV(),
                getUnderlyingInstrument().getDV(),
                getExpirationDayId(),
                getRealExpirationDayId(),
                optionPairDataList,
                isEuropeanExerciseStyle,
                getExpirationStyle(),
                isMini(),
                getSettlementType());
    }

    // Checks whether the instrument has the properties that identify this option series
    public boolean relatesTo(Instrument instrument) {
        // Compares series attributes only, never strike or option type, and uses exact == on SPC
        // and DV.
        return
                instrument.getUnderlyingSymbol().equals(getUnderlyingSymbol()) &&
                getExpiration() == instrument.getExpiration() && // ignore realExpirationDay
                getSPC() == instrument.getSPC() &&
                getDV() == instrument.getDV() &&
                TosMath.equals(getAdditionalUnderlyings(), instrument.getAdditionalUnderlyings()) &&
                isMini() == instrument.isMini() &&
                getExpirationStyle() == instrument.getExpirationStyle() &&
                isEuropean() == instrument.isEuropeanOption();
    }

    /*
     * Returns 0 when the instrument relates to this series
     */
    public int compareTo(Instrument instrument) {
        if (relatesTo(instrument)) {
            return 0;
        } else {
            // For an unrelated instrument, orders by ROOT_ATTR_COMPARATOR against the first sorted
            // option, which may be a halted instrument added by the constructor.
            return InstrumentComparators.ROOT_ATTR_COMPARATOR.compare(options.get(0), instrument);
        }
    }

    public OptionPair findOptionPairByStrike(double strike) {
        // The strike cache is built from getOptionPairs on the first lookup; the result is null
        // when no pair's strike matches.
        if (this.optionPairStrikeCache == null) {
            this.optionPairStrikeCache = new OptionPairStrikeCache(getOptionPairs());
        }
        return this.optionPairStrikeCache.get(strike);
    }
}
