/*
 * Supplies the label and the formatted value for one row position in three quote-sheet tables:
 * underlying volatility statistics, options trade analysis and sizzle indexes. One index picks the
 * row in whichever table asks, so the same object answers the underlying, options and sizzle
 * getter pairs. Volatility and sizzle figures come from the script data. Volumes, bid/ask
 * breakdowns and the per-delta volume array come from the OptionsTSData given to the constructor
 * or to setData. Delta rows are grouped into inclusive intervals, built lazily from the delta
 * boundaries and rebuilt after setDeltaRanges.
 */
package com.fenvetro.tos.ui.user.qsheet.optionsstatistics;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.data.OptionsTSData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionsStatisticsEntity {

    /**
     * Row positions in the underlying statistics table, matching the order of
     * UNDERLYING_STATS_NAME.
     */
    private final static int IV52_HIGH = 0;
    private final static int IV52_LOW = 1;
    private final static int IV_PERCENTILE = 2;
    private final static int HV52_HIGH = 3;
    private final static int HV52_LOW = 4;
    private final static int HV_PERCENTILE = 5;
    private final static int IV = 6;
    private final static int VWAP_ROW = 7;

    /**
     * Row positions in the options statistics table, matching OPTIONS_STATS_NAME; rows from DELTA0
     * onward map to interval positions index - DELTA0.
     */
    private final static int TRADE_BREAKDOWN = 0;
    private final static int TOTAL_VOLUME = 1;
    private final static int SOLD_BID = 2;
    private final static int SOLD_BID_PERCENT = 3;
    private final static int BOUGHT_ASK = 4;
    private final static int BOUGHT_ASK_PERCENT = 5;
    private final static int BETWEEN_MARKETS = 6;
    private final static int BETWEEN_MARKETS_PERCENT = 7;
    private final static int DELTA_NAME = 8;
    private final static int DELTA0 = 9;
    private final static int DELTA20 = 10;
    private final static int DELTA40 = 11;
    private final static int DELTA60 = 12;
    private final static int DELTA80 = 13;

    /**
     * Equals the length of OPTIONS_STATS_NAME, the longest of the three row tables.
     */
    public static final int INDEX_COUNT = 14;

    /**
     * Row positions in the sizzle table, matching SIZZLE_NAME.
     */
    private final static int SIZZLE_INDEX = 0;
    private final static int CALL_SIZZLE_INDEX = 1;
    private final static int PUT_SIZZLE_INDEX = 2;
    private final static int VOL_SIZZLE_INDEX = 3;
    private final static int ST_SIZZLE_INDEX = 4;
    private final static int PC_RATIO_INDEX = 5;

    private final static String WEEK_IV_HIGH = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.WeekIvHigh", "52 week IV High:");
    private final static String WEEK_IV_LOW = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.WeekIvLow", "52 week IV Low:");
    private final static String CURRENT_IV_PERCENTILE = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.CurrentIvPercentile", "Current IV Percentile:");
    private final static String WEEK_HV_HIGH = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.WeekHvHigh", "52 week HV High:");
    private final static String WEEK_HV_LOW = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.WeekHvLow", "52 week HV Low:");
    private final static String CURRENT_HV_PERCENTILE = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.CurrentHvPercentile", "Current HV Percentile:");
    private final static String IMPLIED_VOLATILITY = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.ImpliedVolatility", "Implied Volatility:");
    private final static String VWAP = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.Vwap", "VWAP:");

    private final static String[] UNDERLYING_STATS_NAME = {
            WEEK_IV_HIGH,
            WEEK_IV_LOW,
            CURRENT_IV_PERCENTILE,
            WEEK_HV_HIGH,
            WEEK_HV_LOW,
            CURRENT_HV_PERCENTILE,
            IMPLIED_VOLATILITY,
            VWAP
    };

    private final static String TRADE_ANALYSIS = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.TradeAnalysis", "Trade Analysis");
    private final static String TOTAL_VOLUME1 = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.TotalVolume1", "Total Volume:");
    private final static String TRADED_AT_BID_OR_BELOW = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.TradedAtBidOrBelow", "Traded at BID or below:");
    private final static String PERCENT_OF_TOTAL = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.PercentOfTotal", "...% of total:");
    private final static String TRADED_AT_ASK_OR_ABOVE = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.TradedAtAskOrAbove", "Traded at ASK or above:");
    private final static String BETWEEN_THE_MARKET = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.BetweenTheMarket", "Between the Market:");
    private final static String DELTA_BETWEEN = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.DeltaBetween", "Delta Between");

    /**
     * The five fixed delta labels only fill the slots so the array length covers the delta rows;
     * getOptionsStatsName builds those labels from the computed intervals.
     */
    private final static String[] OPTIONS_STATS_NAME = {
            TRADE_ANALYSIS,
            TOTAL_VOLUME1,
            TRADED_AT_BID_OR_BELOW,
            PERCENT_OF_TOTAL,
            TRADED_AT_ASK_OR_ABOVE,
            PERCENT_OF_TOTAL,
            BETWEEN_THE_MARKET,
            PERCENT_OF_TOTAL,
            DELTA_BETWEEN,
            "0 ... 20",
            "21 ... 40",
            "41 ... 60",
            "61 ... 80",
            "81 ... 100"
    };

    private final static String SIZZLE_INDEX_NAME = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.SizzleIndexName", "Sizzle Index");
    private final static String CALL_SIZZLE_INDEX_NAME = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.CallSizzleIndexName", "Call Sizzle Index");
    private final static String PUT_SIZZLE_INDEX_NAME = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.PutSizzleIndexName", "Put Sizzle Index");
    private final static String SIZZLE_VOLATILITY_NAME = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.VolatilitySizzleName", "Volatility Sizzle");
    private final static String SIZZLE_STOCK = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.SizzleStock", "Stock Sizzle");
    private final static String PC_RATIO = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.PcRatio", "P/C Ratio");

    private final static String[] SIZZLE_NAME = {
            SIZZLE_INDEX_NAME,
            CALL_SIZZLE_INDEX_NAME,
            PUT_SIZZLE_INDEX_NAME,
            SIZZLE_VOLATILITY_NAME,
            SIZZLE_STOCK,
            PC_RATIO
    };

    /**
     * Replaces the stock sizzle label when the symbol is a futures symbol.
     */
    public final static String FUTURES_SIZZLE = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.FuturesSizzle", "Futures Sizzle");

    private final static String CALLS = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.Calls", "Calls");
    private final static String PUTS = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.Puts", "Puts");
    private final static String TOTAL = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsEntity.Total", "Total");


    private OptionsTSData data;
    private final OptionsStatisticsScriptData scriptData;
    /**
     * Row position shared by all three tables; rows past a table's length yield empty strings from
     * that table's getters.
     */
    private final int index;
    private String symbol;

    /**
     * Ascending upper bounds of the delta buckets; the constructor seeds 20, 40, 60, 80, which
     * gives five buckets.
     */
    private List<Integer> deltaRanges;
    /**
     * Cache built from deltaRanges; null means it must be rebuilt on the next lookup.
     */
    private List<Interval> intervals;

    public void setData(OptionsTSData data) {
        this.data = data;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setDeltaRanges(List<Integer> deltaRanges) {
        this.deltaRanges = deltaRanges;
        // Drops the cached intervals so the next lookup rebuilds them from the new bounds instead
        // of keeping the old buckets.
        this.intervals = null;
    }

    public OptionsStatisticsEntity(OptionsTSData data, OptionsStatisticsScriptData scriptData, int index) {
        this.scriptData = scriptData;
        this.data = data;
        this.index = index;
        deltaRanges = new ArrayList<>();
        deltaRanges.add(20);
        deltaRanges.add(40);
        deltaRanges.add(60);
        deltaRanges.add(80);
    }

    public String getUnderlyingStatsName() {
        if (index < UNDERLYING_STATS_NAME.length) {
            return UNDERLYING_STATS_NAME[index];
        }
        return "";
    }

    public String getOptionsStatsName() {
        if (index < OPTIONS_STATS_NAME.length) {
            // Delta rows take their label from the interval, e.g. the default bounds give "21 ...
            // 40" at DELTA20; a row with no interval gets an empty label.
            if (index >= DELTA0) {
                int ind = index - DELTA0;
                Interval interval = getInterval(ind);
                if (interval != null) {
                    return Integer.toString(interval.start) + " ... " + Integer.toString(interval.end);
                }
                return "";
            }
            return OPTIONS_STATS_NAME[index];
        }
        return "";
    }

    private Interval getInterval(int intervalIndex) {
        // Builds only when the cache is absent or empty, so buildIntervals always starts from an
        // empty list and never adds duplicates.
        if (intervals == null || intervals.isEmpty()) {
            buildIntervals();
        }
        if (intervalIndex < intervals.size()) {
            return intervals.get(intervalIndex);
        }
        return null;
    }


    private void buildIntervals() {
        /*at most size + 1 intervals; empty first and last ones are skipped*/
        if (intervals == null) {
            intervals = new ArrayList<>();
        }
        for (int i = 0; i <= deltaRanges.size(); i++) {
            // Each bucket starts one past the previous bound, except that a bound of 100 stays at
            // 100 so the start does not go past the top of the range.
            int from = (i == 0) ? 0 : (deltaRanges.get(i - 1) == 100 ? 100 : (deltaRanges.get(i - 1) + 1));
            int to = (i == deltaRanges.size()) ? 100 : deltaRanges.get(i);
            // A first bound of 0 would give the empty bucket 0..0, so it is skipped.
            if (i == 0 && from == to) {
                continue;
            }
            // When the last bound is already 100, the closing bucket 100..100 would repeat it and
            // is skipped.
            if (i == deltaRanges.size() && deltaRanges.get(i - 1) == to) {
                continue;
            }
            // If the first bucket was skipped because the first bound is 0, the next bucket would
            // start at 1, so it is widened back to 0. Example: bounds [0, 50] give 0..50 and
            // 51..100.
            if (i == 1 && from == 1) {
                from = 0;
            }
            // With the default bounds the list becomes 0..20, 21..40, 41..60, 61..80 and 81..100.
            intervals.add(new Interval(from, to));
        }
    }

    /**
     * Bold labels mark the section headers (trade breakdown, delta) and the three absolute-count
     * rows, but not their percentage rows.
     */
    public boolean isBoldOptionsStatsName() {
        return index == DELTA_NAME || index == TRADE_BREAKDOWN
                || index == SOLD_BID || index == BOUGHT_ASK || index == BETWEEN_MARKETS;
    }

    /**
     * Values are bold on the column-header row, the count rows and every delta row.
     */
    public boolean isBoldOptionsStats() {
        return index == TRADE_BREAKDOWN || index == SOLD_BID || index == BOUGHT_ASK
                || index == BETWEEN_MARKETS || index >= DELTA0;
    }

    public boolean isBoldSizzleName() {
        return index == SIZZLE_INDEX || index == VOL_SIZZLE_INDEX || index == ST_SIZZLE_INDEX;
    }

    public boolean isDeltaName() {
        return index == DELTA_NAME;
    }

    public String getSizzleName() {
        if (index < SIZZLE_NAME.length) {
            // index + 2 equals the length only at ST_SIZZLE_INDEX, so only the stock sizzle label
            // changes for futures symbols.
            if (index + 2 == SIZZLE_NAME.length
                    && symbol != null
                    && SymbolUtil.isFuturesSymbol(symbol)) {
                return FUTURES_SIZZLE;
            }
            return SIZZLE_NAME[index];
        }
        return "";
    }

    public String getSizzle() {
        // Returns blank for every sizzle row while no trade data is set, although most of these
        // values come from the script data.
        if (data == null) {
            return "";
        }
        switch (index) {
        case SIZZLE_INDEX:
            return DoubleFormat.DOUBLE3.format(scriptData.getSizIndex());
        case CALL_SIZZLE_INDEX:
            return DoubleFormat.DOUBLE3.format(scriptData.getCallSizIndex());
        case PUT_SIZZLE_INDEX:
            return DoubleFormat.DOUBLE3.format(scriptData.getPutSizIndex());
        case VOL_SIZZLE_INDEX:
            return DoubleFormat.DOUBLE3.format(scriptData.getVolSizIdx());
        case ST_SIZZLE_INDEX:
            return DoubleFormat.DOUBLE3.format(scriptData.getStSizIdx());
        case PC_RATIO_INDEX:
            // A zero call volume gives NaN instead of a division by zero. Example: 150 puts over
            // 100 calls formats 1.5.
            if (TosMath.isZero(data.getTotalVolume(OptionsTSData.TradingType.CALL))) {
                return DoubleFormat.DOUBLE3.format(Double.NaN);
            }
            return DoubleFormat.DOUBLE3.format(((double) data.getTotalVolume(OptionsTSData.TradingType.PUT)) /
                    data.getTotalVolume(OptionsTSData.TradingType.CALL));
        default:
            return "";
        }
    }

    public String getUnderlyingStats() {
        if (index >= UNDERLYING_STATS_NAME.length) {
            return "";
        }
        switch (index) {
        case IV52_HIGH:
            return DoubleFormat.DOUBLE3.format(scriptData.getIV52High());
        case IV52_LOW:
            return DoubleFormat.DOUBLE3.format(scriptData.getIV52Low());
        case IV_PERCENTILE:
            // The percentile rows are formatted as plain integers with a percent sign appended.
            return DoubleFormat.INTEGER_PLAIN.format(scriptData.getPercIV()) + "%";
        case HV52_HIGH:
            return DoubleFormat.DOUBLE3.format(scriptData.getHV52High());
        case HV52_LOW:
            return DoubleFormat.DOUBLE3.format(scriptData.getHV52Low());
        case HV_PERCENTILE:
            return DoubleFormat.INTEGER_PLAIN.format(scriptData.getPercHV()) + "%";
        case IV:
            return DoubleFormat.VOLATILITY.format(scriptData.getImpliedVolatility());
        case VWAP_ROW:
            return DoubleFormat.DOUBLE3.format(scriptData.getVWAP());
        default:
            return "";
        }
    }

    public String getDeltaPercent(OptionsTSData.TradingType type) {
        if (data != null && index >= DELTA0) {
            Interval interval = getInterval(index - DELTA0);
            if (interval != null) {
                // The bucket volume is scaled to a percentage of the total volume and truncated.
                // Example: 250 of 1000 gives "25%".
                return DoubleFormat.INTEGER_SEPARATORS.format((int) (getDelta(interval, type) * 100.0 / data.getTotalVolume(type))) + "%";
            }
        }
        return "";
    }

    private int getDelta(Interval interval, OptionsTSData.TradingType type) {
        int[] deltas = data.getDelta(type);
        // A missing or empty delta array counts as zero volume for every bucket.
        if (deltas == null || deltas.length == 0) {
            return 0;
        } else {
            int result = 0;
            // Bounds are inclusive and are used directly as array indexes, so the array must reach
            // index interval.end, which is up to 100.
            for (int i = interval.start; i <= interval.end; i++) {
                result += deltas[i];
            }
            return result;
        }
    }

    public String getOptionsStats(OptionsTSData.TradingType type) {
        if (index >= OPTIONS_STATS_NAME.length) {
            return "";
        }
        // The trade breakdown row holds the column headers, which are chosen by type and do not
        // depend on the data, so this check runs before the null-data check.
        if (index == TRADE_BREAKDOWN) {
            switch (type) {
            case CALL:
                return CALLS;
            case PUT:
                return PUTS;
            case TOTAL:
                return TOTAL;
            default:
                return "";
            }
        } else if (data == null) {
            return "";
        }

        switch (index) {
        case TOTAL_VOLUME:
            return DoubleFormat.INTEGER_SEPARATORS.format(data.getTotalVolume(type));
        case SOLD_BID:
            return DoubleFormat.INTEGER_SEPARATORS.format(data.getSoldOnBidOrBelow(type));
        case SOLD_BID_PERCENT:
            return getValuePercentile(data.getSoldOnBidOrBelow(type), type);
        case BOUGHT_ASK:
            return DoubleFormat.INTEGER_SEPARATORS.format(data.getBoughtOnAskOrAbove(type));
        case BOUGHT_ASK_PERCENT:
            return getValuePercentile(data.getBoughtOnAskOrAbove(type), type);
        case BETWEEN_MARKETS:
            return DoubleFormat.INTEGER_SEPARATORS.format(data.getBetweenBidAsk(type));
        case BETWEEN_MARKETS_PERCENT:
            return getValuePercentile(data.getBetweenBidAsk(type), type);
        case DELTA0:
        case DELTA20:
        case DELTA40:
        case DELTA60:
        case DELTA80:
            Interval interval = getInterval(index - DELTA0);
            if (interval != null) {
                return DoubleFormat.INTEGER_SEPARATORS.format(getDelta(interval, type));
            }
            // A delta row with no matching interval falls through and returns an empty string.
            break;
        }
        return "";
    }

    private String getValuePercentile(Integer value, OptionsTSData.TradingType type) {
        // A missing count is shown as a formatted NaN instead of a percentage.
        if (value == null) {
            return DoubleFormat.INTEGER_SEPARATORS.format(Double.NaN);
        }
        // Truncates toward zero. Example: 333 of a total of 1000 gives 33.3, shown as "33%".
        return DoubleFormat.INTEGER_SEPARATORS.format((int) ((float) value * 100.0 / (float) data.getTotalVolume(type))) + "%";
    }

    /**
     * Inclusive delta bucket bounds within 0..100, used both for the row label and for summing the
     * per-delta volume array.
     */
    private static class Interval {
        int start;
        int end;

        private Interval(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
