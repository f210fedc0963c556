package com.fenvetro.tos.data;

import com.fenvetro.tos.data.instument.Instruments;
import com.fenvetro.tos.data.instument.NonpackedInstrument;
import com.fenvetro.tos.data.instument.PackedInstruments;
import com.fenvetro.tos.data.instument.PackedStaticInstruments;
import com.fenvetro.tos.data.instument.RootOrderedInstruments;
import com.fenvetro.tos.data.instument.UnpackedInstruments;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Represents instruments that share the same root symbol, and, therefore,
 * everything depending on that symbol: options series, strikes, etc.
 * No new instruments can be added.
 *
 * Instruments may be stored packed to reduce memory consumption while keeping
 * the list API.
 *
 * @see OptionSeries
 */

public class InstrumentClass implements Serializable {
    private static final long serialVersionUID = 363443011242633708L;

    /**
     * Keys classes by the underlying symbol of their base instrument.
     */
    public final static Indexer<String, InstrumentClass> UNDELRYING_SYMBOL_INDEXER = new UnderlyingSymbolIndexer();

    /**
     * Not final but never set here, so the check in the constructor stays off.
     */
    private static boolean ENABLE_OPTIONABLE_CONSTRAINT = false;

    /**
     * Read once at class loading. Compression stays on unless the property is set to anything
     * other than "true", case ignored.
     */
    private static final boolean COMPRESS_INSTRUMENTS =
        Boolean.parseBoolean(System.getProperty("instruments.transferred.class.compress", "true"));

    private static final boolean USE_STATIC_COMPRESSOR =
        Boolean.parseBoolean(System.getProperty("instruments.use.static.compressor", "false"));

    private final Instruments instruments;

    // Caches the lists of instruments, strikes, option series
    // and expirations for quick lazy access
    private transient volatile List<Instrument> options;
    private transient volatile List<Instrument> underlyings;
    private transient volatile List<OptionSeries> optionSerieses;
    /**
     * Deserialization leaves this at 0 rather than -1, since field initializers do not run then.
     * The bounds and relatesTo check in findSeriesMonthIndex keep a default or stale hint
     * harmless.
     */
    private transient volatile int lastOptionSeriesSearchIndex = -1;
    private transient volatile List<OptionSeries> optionSeriesMonthsEu;
    private transient volatile List<ExpirationDate> expirationDates;
    private transient volatile List<Strike> strikes;

    // Per series month caches of expirations, strikes and strike steps, requested by anchor
    private transient volatile List<SeriesMonthData> smdList;


    public InstrumentClass(@NotNull Collection<Instrument> unordered) {
        this(new RootOrderedInstruments(unordered));
    }

    public InstrumentClass(@NotNull Instruments unordered) {
        this(new RootOrderedInstruments(unordered));
    }

    public InstrumentClass(@NotNull RootOrderedInstruments ordered) {
        this(ordered.getInstruments());
    }

    /**
     * The list must be non-empty with the base at index 0, which getBaseInstrument and
     * createOptionSeriesMonths rely on. With compression on, storage is packed; otherwise it is a
     * single-instrument holder or a plain list.
     */
    private InstrumentClass(@NotNull List<Instrument> sorted) {
        if (sorted.isEmpty()) {
            throw new IllegalArgumentException("Empty instruments.");
        }
        // Single-instrument classes are exempt from the option eligibility check.
        if (ENABLE_OPTIONABLE_CONSTRAINT && sorted.size() > 1) {
            Instrument root = sorted.get(0);
            if (root.getType().isValidOptionUnderlyingType() && !root.isOptionEligible()) {
                throw new IllegalStateException("Not isOptionEligible" + sorted);
            }
        }
        if (COMPRESS_INSTRUMENTS) {
            instruments = USE_STATIC_COMPRESSOR ? PackedStaticInstruments.create(sorted) :
                PackedInstruments.create(sorted);
        } else {
            instruments = sorted.size() == 1 ? new NonpackedInstrument(sorted) : new UnpackedInstruments(sorted);
        }
    }

    /**
     * Copy constructor not for public use, shares the instruments and cached data of the copied class
     * @param other copied instrument class
     */
    protected InstrumentClass(InstrumentClass other) {
        // The European month list and the last search index are not carried over; they are rebuilt
        // on demand.
        instruments = other.instruments;
        options = other.options;
        underlyings = other.underlyings;
        optionSerieses = other.optionSerieses;
        expirationDates = other.expirationDates;
        strikes = other.strikes;
        smdList = other.smdList;
    }

    @NotNull
    public Instrument getBaseInstrument() {
        return instruments.getInstruments().get(0);
    }

    public @NotNull List<Instrument> getInstruments() {
        return instruments.getInstruments();
    }

    public Instruments getInstrumentsAsInstance() {
        return instruments;
    }

    public RootOrderedInstruments asOrderedInstruments() {
        return RootOrderedInstruments.fromOrdered(instruments.getInstruments());
    }

    /**
     * Return all {@link Instrument} options of this class.
     * Return an immutable sorted list with all options, cached
     */
    public @NotNull List<Instrument> getOptions() {
        // Lazy caches use no lock. Racing threads may each build the list, and because the
        // instruments never change, the results are equal.
        if (options != null) {
            return options;
        }

        List<Instrument> tmp_options = new ArrayList<>(instruments.size());

        for (Instrument instrument : instruments) {
            if (instrument.isOption()) {
                tmp_options.add(instrument);
            }
        }

        // An empty result is the shared immutable empty list.
        if (tmp_options.isEmpty()) {
            options = Collections.emptyList();
        } else {
            Collections.sort(tmp_options);
            options = Collections.unmodifiableList(tmp_options);
        }

        return options;
    }

    /**
     * Builds a (cached) list of all instruments that are neither options nor products.
     *
     * @return immutable list of underlying securities.
     */
    public @NotNull List<Instrument> getUnderlyings() {
        if (underlyings == null) {
            List<Instrument> tmp_underlyings = new ArrayList<>();

            for (Instrument instrument : instruments) {
                // Everything else, the base instrument included, counts as an underlying.
                if (instrument.isOption() || instrument.isProduct()) {
                    continue;
                }

                tmp_underlyings.add(instrument);
            }

            underlyings = Collections.unmodifiableList(tmp_underlyings);
        }

        return underlyings;
    }

    /**
     * @return Immutable list of different OptionSeries months. The list is cached.
     */
    public @NotNull List<OptionSeries> getOptionSerieses() {
        if (optionSerieses == null) {
            optionSerieses = createOptionSeriesMonths(
                instruments.getInstruments(),
                InstrumentComparators.ROOT_ATTR_COMPARATOR,
                InstrumentComparators.SERIES_MONTH_CLASSIFICATON);
        }
        return optionSerieses;
    }

    public @NotNull List<OptionSeries> getOptionSeriesMonthsEuropean() {
        if (optionSeriesMonthsEu == null) {
            optionSeriesMonthsEu = createOptionSeriesMonths(
                instruments.getInstruments(),
                InstrumentComparators.SERIES_MONTH_EUROPEAN_CLASSIFICATON,
                InstrumentComparators.SERIES_MONTH_EUROPEAN_CLASSIFICATON);
        }
        return optionSeriesMonthsEu;
    }

    /**
     * Retrieves all ExpirationDate objects from this InstrumentClass.
     * Only options instruments are considered. Returned list is cached and immutable.
     * Method uses real expiration instead of displayed.
     *
     * @return Immutable list of all ExpirationDate objects.
     */
    public @NotNull List<ExpirationDate> getExpirationDates() {
        if (expirationDates == null) {
            HashSet<ExpirationDate> dates_set = new HashSet<>();

            for (Instrument instrument : instruments) {
                if (instrument.isOption()) {
                    if (instrument.isFutureOption()) {
                        // Future options carry their option root, while other options pass null in
                        // that place.
                        dates_set.add(new ExpirationDate(instrument.getRealExpiration(), instrument.getOptionRoot(),
                            instrument.getExpirationStyle(), instrument.getSettlementType(),
                            ExpirationDate.FormatDetails.create(instrument)));
                    } else {
                        dates_set.add(new ExpirationDate(instrument.getRealExpiration(), null,
                            instrument.getExpirationStyle(), instrument.getSettlementType(),
                            ExpirationDate.FormatDetails.create(instrument)));
                    }
                }
            }

            List<ExpirationDate> tmp_expiration_dates = new ArrayList<>(dates_set);
            Collections.sort(tmp_expiration_dates);
            tmp_expiration_dates = Collections.unmodifiableList(tmp_expiration_dates);

            expirationDates = tmp_expiration_dates;
        }

        return expirationDates;
    }

    /**
     * Return an immutable list of all the strikes that apply to the option instruments.
     * This list is typically the union of all strikes in the various option series
     * @return Immutable sorted list of all option strikes
     */
    public @NotNull List<Strike> getStrikes() {
        if (strikes == null) {
            HashSet<Strike> strikes_set = new HashSet<>();

            for (Instrument instrument : instruments) {
                if (instrument.isOption()) {
                    strikes_set.add(new Strike(instrument.getStrike(), instrument));
                }
            }

            List<Strike> tmp_striles = new ArrayList<>(strikes_set);
            Collections.sort(tmp_striles);
            tmp_striles = Collections.unmodifiableList(tmp_striles);

            strikes = tmp_striles;
        }

        return strikes;
    }

    /**
     * Retrieves possible expirations for {@param anchor} base instrument's class. Expiration day is ignored,
     * list's elements are sorted
     *
     * @param anchor base instrument. Its properties define which instruments to look for,
     *               but its id or expiration date are ignored
     * @return list of possible ExpirationDates
     */
    public List<ExpirationDate> getExpirationDates(Instrument anchor) {
        SeriesMonthData data = getSeriesMonthData(anchor);
        // Fields of a shared entry are filled without locking; threads racing here build equal
        // lists, and the last write wins.
        if (data.expirations == null) {
            HashSet<ExpirationDate> dates_set = new HashSet<>();

            for (Instrument instrument : instruments) {
                // Only options that can form a spread with the anchor count, meaning equal SPC, DV
                // and additional underlyings.
                if (!instrument.isOption() || !canFormSpread(instrument, anchor)) {
                    continue;
                }

                // The same argument holds the option root for future options and the localized
                // real expiration for all others.
                String expirationString = instrument.isFutureOption() ? instrument.getOptionRoot() :
                    ExpirationFormatters.LOCALIZED.formatExpiration(instrument.getRealExpiration());

                dates_set.add(new ExpirationDate(instrument.getRealExpiration(), expirationString,
                    instrument.getExpirationStyle(), instrument.getSettlementType(),
                    ExpirationDate.FormatDetails.create(instrument)));
            }

            List<ExpirationDate> tmp_expirations = new ArrayList<>(dates_set);
            Collections.sort(tmp_expirations);

            data.expirations = Collections.unmodifiableList(tmp_expirations);
        }
        return data.expirations;
    }

    /**
     * Retrieves possible strike values for {@param anchor} base instrument's class. Expiration day is ignored,
     * list's elements are sorted
     *
     * @param anchor base instrument. Its properties define which instruments to look for,
     *               but its id or expiration date are ignored
     * @return list of possible strike values
     */
    public List<Strike> getStrikes(Instrument anchor) {
        SeriesMonthData data = getSeriesMonthData(anchor);

        if (data.strikes == null) {
            HashSet<Strike> strikes_set = new HashSet<>();

            for (Instrument instrument : instruments) {
                if (!instrument.isOption() || !canFormSpread(instrument, anchor)) {
                    continue;
                }
                strikes_set.add(new Strike(instrument.getStrike(), instrument));
            }

            List<Strike> tmp_striles = new ArrayList<>(strikes_set);
            Collections.sort(tmp_striles);

            data.strikes = Collections.unmodifiableList(tmp_striles);
        }

        return data.strikes;
    }

    /**
     * Retrieves possible differences between strike values for {@param anchor} base instrument's class.
     * Expiration day is ignored, list's elements are sorted
     *
     * @param anchor base instrument. Its properties define which instruments to look for,
     *               but its id or expiration date are ignored
     * @return list of possible differences between strike values
     */
    public List<Strike> getStrikeSteps(Instrument anchor) {
        SeriesMonthData data = getSeriesMonthData(anchor);

        if (data.steps == null) {
            HashSet<Strike> steps_set = new HashSet<>();
            // This fills data.strikes of the same cache entry if it is still empty.
            List<Strike> strikes = getStrikes(anchor);

            // Every pair with j >= i contributes, so 0 is always a step when at least one strike
            // exists. With strikes 10, 12.5 and 15 in that order, the differences are 0, 2.5, 5,
            // 0, 2.5 and 0, and the set keeps 0, 2.5 and 5 once each. Cost grows with the square
            // of the strike count.
            for (int i = 0, n = strikes.size(); i < n; i++) {
                for (int j = i; j < n; j++) {
                    steps_set.add(new Strike(strikes.get(j).doubleValue() - strikes.get(i).doubleValue(), anchor));
                }
            }

            List<Strike> tmp_steps = new ArrayList<>(steps_set);
            Collections.sort(tmp_steps);

            data.steps = Collections.unmodifiableList(tmp_steps);
        }

        return data.steps;
    }

    /**
     * Searches with exact match: by instrument id and expiration day, or by expiration day
     */
    public Instrument getInstrument(Instrument ident) {
        return getInstrument(ident, false);
    }

    /**
     * Searches with approximations:
     * id and day, day, week, symbol
     */
    public Instrument getApproximateInstrument(Instrument ident) {
        return getInstrument(ident, true);
    }

    /**
     * @param ident is searched instrument
     * @param approximate includes approximation search.
     * @return non-null instrument if it was found.
     */
    private Instrument getInstrument(Instrument ident, boolean approximate) {
        // Shortcuts to avoid loop.
        if (!ident.getUnderlyingSymbol().equals(getBaseInstrument().getUnderlyingSymbol())) {
            return null; // Different underlying.
        }

        // Non-option searches skip the loop. A USD underlying returns the shared Instrument.USD;
        // any other returns the base only when it equals ident and is traded.
        if (!ident.isOption()) {
            if (ident.getUnderlyingSymbol().equals(Instrument.USD.getUnderlyingSymbol())) {
                return Instrument.USD;
            }
            return getBaseInstrument().isTradedStatus() && getBaseInstrument().equals(ident) ?
                getBaseInstrument() : null; // Only the base instrument is checked.
        }

        /* The matches of each kind are collected over the whole loop,
         * then the most precise one is returned.
         */
        Instrument match_day = null;   // expiration day match
        Instrument match_week = null;  // expiration week match
        Instrument match_id = null;    // instrument ID and expiration day match
        Instrument match_symbol = null;// symbol match
        // Holds the day id plus the week and month bounds of the searched expiration.
        Timing.Day day = Instrument.expirationDayById(ident.getRealExpirationDayId());

        for (Instrument ins : instruments) {
            if (!ins.isSameStrikeSPCDV(ident)) {
                continue;
            }
            if (!ins.isOption() || ins.getOptionType() != ident.getOptionType() ||
                !Objects.equals(ins.getAdditionalUnderlyings(), ident.getAdditionalUnderlyings()) ||
                !ins.getUnderlyingSymbol().equals(ident.getUnderlyingSymbol()) ||
                ins.getType() != ident.getType()) {
                continue; // Include only members of this instrument class.
            }
            // The first same-day instrument is kept as a fallback. The check below overwrites it,
            // so the last instrument that also agrees on style and settlement wins.
            if (match_day == null && ins.getRealExpirationDayId() == day.day_id) {
                // Default match by expiration day
                match_day = ins;
            }
            if (ins.getRealExpirationDayId() == day.day_id && ins.getExpirationStyle() == ident.getExpirationStyle() &&
                (ins.getSettlementType() == null || ins.getSettlementType() == ident.getSettlementType())) { // null settlement type matches any
                // More precise day match also by expiration style and settlement type
                match_day = ins;
            }
            // Expiration must fall into the week and the month of the searched expiration day.
            if (match_week == null
                && ins.getRealExpiration() >= day.week_start && ins.getRealExpiration() <= day.week_end
                && ins.getRealExpiration() >= day.month_start && ins.getRealExpiration() <= day.month_end) {
                // Only the first instrument in the week is kept. A week spanning two months counts
                // only the days in the searched instrument's month.
                match_week = ins;
            }
            if (match_id == null && ins.getInstrumentId() == ident.getInstrumentId() &&
                ins.getRealExpirationDayId() == day.day_id) {
                match_id = ins;
            }
            // Exact ID match also requires the same expiration style and settlement type
            if (ins.getInstrumentId() == ident.getInstrumentId() && ins.getRealExpirationDayId() == day.day_id &&
                ins.getExpirationStyle() == ident.getExpirationStyle() &&
                ins.getSettlementType() == ident.getSettlementType()) {

                // Unlike the day match, settlement types must be identical here, so a null
                // settlement type matches only null. The last such instrument wins.
                match_id = ins;
            }
            if (ins.getSymbol().equals(ident.getSymbol())) {
                // Later symbol matches replace earlier ones.
                match_symbol = ins;
            }
        }
        // Precedence is ID with day, then day, then week, then symbol. The exact search stops
        // after the day match and may return null, so week and symbol matches only serve
        // approximate searches.
        if (match_id != null) {
            return match_id; // (ID + date) covers option-specific properties, it's one of the most precise conditions
        }
        if (!approximate) {
            return match_day;
        }
        if (match_day != null) {
            return match_day;
        }
        // When the searched instrument has additional underlyings and some instrument has exactly
        // its symbol, the symbol match wins over the week match.
        if (match_week != null && !shouldMatchAdditUnderlyingBySymbol(ident, match_symbol)) {
            return match_week;
        }
        return match_symbol;
    }

    private static boolean shouldMatchAdditUnderlyingBySymbol(Instrument ident, Object match_symbol) {
        return match_symbol != null && ident.getAdditionalUnderlyings() != null &&
            !ident.getAdditionalUnderlyings().isEmpty();
    }

    private static List<OptionSeries> createOptionSeriesMonths(
        List<Instrument> instruments,
        Comparator<Instrument> order,
        Comparator<Instrument> split)
    {
        List<Instrument> options = new ArrayList<>();
        // Starting at 1 means the base instrument never belongs to a series.
        for (int i = 1; i < instruments.size(); i++) {
            if (instruments.get(i).isOption()) {
                options.add(instruments.get(i));
            }
        }
        if (options.isEmpty()) {
            return Collections.emptyList();
        }

        // Sorting by order must place instruments that split treats as equal next to each other;
        // otherwise one month ends up as several series.
        Collections.sort(options, order);

        List<OptionSeries> result = new ArrayList<>();
        int i0 = 0;

        for (int i = 1; i < options.size(); i++) {
            // Each instrument is compared with the first of the current group, not with its
            // predecessor.
            int c = split.compare(options.get(i0), options.get(i));
            if (c == 0) {
                continue; // both instruments have same OPTION SERIES MONTH
            }
            // Instruments with indexes i0..i-1 have the same series month.
            List<Instrument> subList = options.subList(i0, i);
            if (!subList.isEmpty()) {
                result.add(new OptionSeries(subList));
            }
            i0 = i; // Now, start collecting set with new option series month, index i.
        }
        // The last group is closed after the loop and is non-empty because options is non-empty.
        List<Instrument> subList = options.subList(i0, options.size());
        if (!subList.isEmpty()) {
            result.add(new OptionSeries(subList));
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public String toString() {
        return "InstrumentClass for " + getBaseInstrument();
    }

    private static boolean hasSameSeriesMonth(Instrument i1, Instrument i2) {
        return i1.getSPC() == i2.getSPC() && i1.getDV() == i2.getDV() &&
            TosMath.equals(i1.getAdditionalUnderlyings(), i2.getAdditionalUnderlyings());
    }

    public static boolean canFormSpread(Instrument i1, Instrument i2) {
        return i1.getSPC() == i2.getSPC() && i1.getDV() == i2.getDV() &&
            Objects.equals(i1.getAdditionalUnderlyings(), i2.getAdditionalUnderlyings());
    }

    private SeriesMonthData getSeriesMonthData(Instrument anchor) {
        // The list is read once and never mutated after publication. A new entry goes into a copy
        // that then replaces the field, so readers iterate without locking.
        List<SeriesMonthData> smdListLocal = smdList; // to avoid concurrent modification

        if (smdListLocal == null) {
            smdListLocal = new ArrayList<>();
        }
        for (SeriesMonthData smd : smdListLocal) {
            if (hasSameSeriesMonth(anchor, smd.pattern)) {
                return smd;
            }
        }
        List<SeriesMonthData> smdListCopy = new ArrayList<>(smdListLocal);
        SeriesMonthData data;
        // The first anchor of a series month becomes the pattern. Later anchors with equal SPC, DV
        // and additional underlyings share its cached lists, even where they differ otherwise.
        smdListCopy.add(data = new SeriesMonthData(anchor));

        smdList = smdListCopy;
        return data;
    }

    /**
     * Return index of the {@link OptionSeries} to which the searched {@param instrument} belongs. In case the is not
     * present in this {@link InstrumentClass} then -1 value is returned. The complexity of the method is
     * at the worst case is O(log(M)) where M is the count of the {@link OptionSeries} in this {@link InstrumentClass}
     */
    public int findSeriesMonthIndex(Instrument instrument) {
        List<OptionSeries> months = getOptionSerieses();
        if (lastOptionSeriesSearchIndex > -1 && lastOptionSeriesSearchIndex < months.size() &&
            months.get(lastOptionSeriesSearchIndex).relatesTo(instrument)) {

            return lastOptionSeriesSearchIndex; // optimization for typical successive search
        }
        // The key is null and ignored, because the comparator compares each series with the
        // instrument. The months must therefore be sorted consistently with
        // OptionSeries.compareTo(Instrument). A miss stores the negative insertion point as it is,
        // and that value is reported as -1.
        lastOptionSeriesSearchIndex = Collections.binarySearch(months, null, (value, ignore) ->
            value.compareTo(instrument));
        return lastOptionSeriesSearchIndex <= -1 ? -1 : lastOptionSeriesSearchIndex;
    }

    /**
     * Create new instrument class with existing instruments, but base one is changed
     * @param base new base to create from it.
     * @return non-null value which has base and old instruments without base.
     */
    public InstrumentClass reconstructWithNewBase(Instrument base) {
        // The given base replaces index 0, and the rest keeps its order without re-sorting. Caches
        // start empty in the new class.
        List<Instrument> new_instruments = new ArrayList<>();
        new_instruments.add(base);
        // add all old with old order but base.
        new_instruments.addAll(instruments.getInstruments().subList(1, instruments.getInstruments().size()));
        return new InstrumentClass(new_instruments);
    }

    /**
     * Retrieves an option series month from the option series of this class by anchor value.
     * If anchor is not found or offset is too big then no series month is returned.
     *
     * @param anchor is anchor with set SC and DV to find series month.
     * @param exp_offset is offset from month of anchored instrument.
     *                   Negative value means previous months, positive value means next months.
     * @return non-empty series month or null value. If result is null then no such month available.
     */
    public OptionSeries getOptionSeriesMonth(Instrument anchor, int exp_offset) {
        int i = findSeriesMonthIndex(anchor);
        if (i == -1) {
            return null;
        }
        List<OptionSeries> months = getOptionSerieses();
        OptionSeries month = months.get(i);
        // Walks from the anchor's own month towards later months for a positive offset and towards
        // earlier ones otherwise, counting only acceptable months, the starting one included. With
        // months A, B, C, D, the anchor in A, B not acceptable and offset 2, the walk counts A, C
        // and D and returns D. With offset 0 and an unacceptable own month, the walk moves on to
        // earlier months. Running off either end leaves the count too low, so null is returned.
        int look_for = 0;
        for (; look_for <= Math.abs(exp_offset) && i < months.size() && i >= 0;
             i += (exp_offset > 0 ? 1 : -1)) {

            month = months.get(i);
            if (isAcceptableSeriesMonth(month, anchor, false)) {
                look_for++;
            }
        }
        if (month == null || isAcceptableSeriesMonth(month, anchor, false) && look_for > Math.abs(exp_offset)) {
            return month;
        }
        return null;
    }

    /**
     * Compares SC, DV, additional underlyings and European style of the series month with the anchor instrument.
     */
    public boolean isAcceptableSeriesMonth(OptionSeries month, Instrument anchor, boolean strict) {
        // Standard options on both sides need only agree on European style. Otherwise SPC, DV and
        // additional underlyings must match too.
        if (!strict && isNonStrictlyAcceptableSeriesMonth(month, anchor)) {
            return true;
        }
        return month.getSPC() == anchor.getSPC() && month.getDV() == anchor.getDV() &&
            TosMath.equals(month.getAdditionalUnderlyings(), anchor.getAdditionalUnderlyings()) &&
            acceptableForEuropeanOption(month, anchor);
    }

    /**
     * Returns whether loosely strict (standard options) series month is acceptable.
     */
    protected boolean isNonStrictlyAcceptableSeriesMonth(OptionSeries month, Instrument anchor) {
        return month.isStandardOption() && anchor.isStandardOption() &&
            acceptableForEuropeanOption(month, anchor);
    }

    private static boolean acceptableForEuropeanOption(OptionSeries month, Instrument anchor) {
        return TosMath.equals(month.isEuropean(), anchor.isEuropeanOption());
    }

    private static class SeriesMonthData {
        final Instrument pattern;

        List<ExpirationDate> expirations;
        List<Strike> strikes;
        List<Strike> steps;

        SeriesMonthData(Instrument pattern) {
            this.pattern = pattern;
        }
    }

    private static final class UnderlyingSymbolIndexer extends Indexer<String, InstrumentClass>
        implements Serializable {

        private static final long serialVersionUID = 20070706L;

        @Override
        public String getObjectKey(InstrumentClass value) {
            return value.getBaseInstrument().getUnderlyingSymbol();
        }
    }
}
