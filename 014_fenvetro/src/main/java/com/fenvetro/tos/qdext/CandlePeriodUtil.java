package com.fenvetro.tos.qdext;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CandlePeriodUtil {
    /**CandlePeriods with non-time based CandleTypes are ordered below ones with time-based CandleType*/
    @SuppressWarnings("UnnecessaryMethodReference")
    public static final Comparator<CandleType> ORDER_NON_TIME_BELOW_TIME = CandlePeriodUtil::compareTimeBasedTypesHigher;
    private CandlePeriodUtil() { }

    /**
     * A type counts as time based only when its interval is positive.
     */
    public static boolean isTimeBased(@NotNull CandleType type) {
        return type.getPeriodIntervalMillis() > 0;
    }

    public static boolean isTimeBased(@NotNull CandlePeriod period) {
        return isTimeBased(period.getType());
    }

    /**
     * Intraday means "not in DAILY_TYPES", so non-time-based types count as intraday too.
     */
    public static boolean isIntraday(@NotNull CandleType type) { return !isDaily(type); }

    public static boolean isIntraday(@NotNull CandlePeriod period) {
        return isIntraday(period.getType());
    }

    /**
     * EnumSet.range includes both ends and every constant declared between them, so this depends
     * on the declaration order of CandleType.
     */
    private static final Set<CandleType> DAILY_TYPES = EnumSet.range(CandleType.DAY, CandleType.YEAR);
    public static boolean isDaily(@NotNull CandleType type) {
        return DAILY_TYPES.contains(type);
    }

    public static boolean isDaily(@NotNull CandlePeriod period) {
        return isDaily(period.getType());
    }

    /**
     * Compares two {@link CandlePeriod}. Defines sorting of 3 subsection:<br/>
     * * {@link CandleType#TICK Tick}<br/>
     * * all other time based ones sorted in ascending millis order <br/>
     * * all non-time based ones sorted by value <br/>
     * Might throw an exception if both objects are non-time based but have different types,
     * or if comparing time with non-time based.
     *
     * @param period1 value to compare
     * @param period2 value to compare
     * @return above/below/equal to 0
     */
    public static int compareWithinType(CandlePeriod period1, CandlePeriod period2) {
        // Both periods are time based, so they order by interval length. On equal millis the enum
        // order of the types breaks the tie.
        if (isTimeBased(period1) && isTimeBased(period2)) {
            int millisComparison = Long.compare(period1.getPeriodIntervalMillis(), period2.getPeriodIntervalMillis());
            if (millisComparison != 0) {
                return millisComparison;
            } else {
                return period1.getType().compareTo(period2.getType());
            }
        } else {
            // A type is either time based or not, so equal types here mean both are non-time based
            // and compare by value. Differing types throw.
            if (period1.getType() != period2.getType()) {
                throw new IllegalArgumentException("Can't compare CandlePeriod of " + period1.getType() +
                    " with " + period2.getType());
            }
            return Double.compare(period1.getValue(), period2.getValue());
        }
    }

    /**
     * Compares two {@link CandlePeriod}. Defines sorting of 3 subsection:<br/>
     * * {@link CandleType#TICK Tick}<br/>
     * * all other time based ones sorted in ascending millis order <br/>
     * * all non-time based ones sorted by value <br/>
     *
     * @param period1 value to compare
     * @param period2 value to compare
     * @return above/below/equal to 0
     */
    public static int compareAcrossTypes(CandlePeriod period1, CandlePeriod period2) {
        return compareAcrossTypes(period1, period2, ORDER_NON_TIME_BELOW_TIME);
    }

    /**
     * Compares two {@link CandlePeriod}. Defines sorting of 3 subsection:<br/>
     * * {@link CandleType#TICK Tick}<br/>
     * * all other time based ones sorted in ascending millis order <br/>
     * * all non-time based ones sorted by value <br/>
     *
     * @param period1 value to compare
     * @param period2 value to compare
     * @param typeOrdering ordering used between CandleType for different non-time CandlePeriods
     * @return above/below/equal to 0
     */
    public static int compareAcrossTypes(CandlePeriod period1, CandlePeriod period2, Comparator<CandleType> typeOrdering)
    {
        // When the types differ and at least one is non-time based, typeOrdering alone decides and
        // the values are ignored.
        if (period1.getType() == period2.getType() || (isTimeBased(period1) && isTimeBased(period2))) {
            return compareWithinType(period1, period2);
        } else {
            return typeOrdering.compare(period1.getType(), period2.getType());
        }
    }

    /**
     * Equal types return 0, and a time-based type sorts above a non-time one. Two different
     * non-time types have no order and throw.
     */
    private static int compareTimeBasedTypesHigher(CandleType type1, CandleType type2) {
        if (type1 == type2) return 0;
        if (isTimeBased(type1) && !isTimeBased(type2)) return 1;
        if (!isTimeBased(type1) && isTimeBased(type2)) return -1;
        throw new IllegalArgumentException(String.format(
            "Ordering is not defined for 2 non-time based CandleTypes of different type: %s  & %s.", type1, type2));
    }
}
