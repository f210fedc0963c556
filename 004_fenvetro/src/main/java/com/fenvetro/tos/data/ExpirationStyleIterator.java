/*
 * Groups the option series of an instrument class by expiration style, once in full and once
 * limited to series that have not expired. Sets for each style are ordered by expiration day id,
 * while the ANY lists keep the order in which the series arrived. process fills all four
 * collections and the getters read them. getSeriesVolatility picks the n-th unexpired series of a
 * style and looks up its implied volatility in a container.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.chartdata.datetime.aggregate.CalendarCST;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class ExpirationStyleIterator {
    /**
     * Each TreeSet keeps one series per expiration day id. A second series with the same day id
     * and style is not added to the set, but it still goes into the ANY lists.
     */
    private final Map<ExpirationStyle, Set<OptionSeries>> byExpirationStyle = new EnumMap<>(ExpirationStyle.class);
    private final Map<ExpirationStyle, Set<OptionSeries>> byStyleUnexpired = new EnumMap<>(ExpirationStyle.class);
    private final List<OptionSeries> anyList = new ArrayList<>();
    private final List<OptionSeries> anyListAll = new ArrayList<>();
    /**
     * A series still counts as unexpired until this many days after its expiration.
     */
    private static final int DATE_PRECISION = 2;    // Days

    public ExpirationStyleIterator(InstrumentClass ic) {
        process(ic);
    }

    /**
     * series is 1-based over getOptionSeriesUnexpired(style), so for a concrete style 1 is the
     * earliest day. A value of zero or less throws. A value past the list size, a null container
     * or a missing entry gives NaN.
     */
    public double getSeriesVolatility(ExpirationStyle style, int series, VolatilityContainer vc) {
        List<OptionSeries> list = getOptionSeriesUnexpired(style);
        if (series < 1)
            throw new IllegalArgumentException("SeriesVolatility: series should be positive: " + series);
        if (series > list.size())
            return Double.NaN;
        OptionSeries os = list.get(series - 1);
        OptionSeriesVolatility osv =
            vc == null ? null : vc.get(os.getExpirationDayId(), os.getDV(), os.getSPC(), os.getAdditionalInfo());
        return osv == null ? Double.NaN : osv.getImpliedVolatility();
    }

    /**
     * Can be called more than once; each call adds to the existing collections instead of
     * replacing them.
     */
    public void process(InstrumentClass ic) {
        Calendar calendar = CalendarCST.getInstance();
        calendar.setTime(new Date());
        // The cutoff is two days before now in the CalendarCST calendar, so a series that expired
        // yesterday still counts as unexpired.
        calendar.add(Calendar.DAY_OF_YEAR, -DATE_PRECISION);
        Date now = calendar.getTime();
        for (OptionSeries os : ic.getOptionSerieses()) {
            ExpirationStyle style = ExpirationStyle.notNull(os.getExpirationStyle());
            Set<OptionSeries> byExpirationDate = byExpirationStyle.get(style);
            if (byExpirationDate == null) {
                byExpirationDate = new TreeSet<>(ExpirationDayComparator.INSTANCE);
                byExpirationStyle.put(style, byExpirationDate);
            }
            byExpirationDate.add(os);
            anyListAll.add(os);
            // A series whose expiration is at or before the cutoff is skipped as expired, but it
            // stays in the full collections filled above.
            if (!now.before(new Date(os.getExpiration())))
                continue;

            Set<OptionSeries> setUnexpired = byStyleUnexpired.get(style);
            if (setUnexpired == null) {
                setUnexpired = new TreeSet<>(ExpirationDayComparator.INSTANCE);
                byStyleUnexpired.put(style, setUnexpired);
            }
            setUnexpired.add(os);
            anyList.add(os);
        }
    }

    /**
     * For ANY the internal list itself is returned. Other styles get a fresh copy, or an immutable
     * empty list when the style has no unexpired series.
     */
    public List<OptionSeries> getOptionSeriesUnexpired(ExpirationStyle style) {
        if (style == ExpirationStyle.ANY)
            return anyList;
        Set<OptionSeries> setUnexpired = byStyleUnexpired.get(style);
        if (setUnexpired == null)
            return Collections.emptyList();
        return new ArrayList<>(setUnexpired);
    }

    @NotNull
    public List<OptionSeries> getOptionSeries(ExpirationStyle style) {
        if (style == ExpirationStyle.ANY)
            return anyListAll;
        Set<OptionSeries> byExpirationDate = byExpirationStyle.get(style);
        if (byExpirationDate == null)
            return Collections.emptyList();
        return new ArrayList<>(byExpirationDate);
    }

    @Override
    public String toString() {
        return "ExpirationStyleIterator{" +
            "byExpirationStyle=" + byExpirationStyle +
            '}';
    }

    static class ExpirationDayComparator implements Comparator<OptionSeries> {
        static final ExpirationDayComparator INSTANCE = new ExpirationDayComparator();

        @Override
        public int compare(OptionSeries o1, OptionSeries o2) {
            // Subtraction orders by ascending day id. Equal ids return 0, which the TreeSets treat
            // as duplicates.
            return o1.getExpirationDayId() - o2.getExpirationDayId();
        }
    }
}
