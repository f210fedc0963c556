package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.exceptions.InvalidSymbolException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.request.SymbolFormat;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class for methods used both on main and external registries
 */
public class ExternalRegistryUtils {

    /**
     * Messages are resolved once when the class loads, with the English text as the default.
     */
    public static final String TWO_SECONDARY = LocalizerHook.getString_u("toschart.thinkscript.runtime.ExternalRegistryUtils.TwoSecondary", "Two different secondary periods cannot be used within a single variable.");
    private static final String INTRADAY_ON_TICK = LocalizerHook.getString_u("toschart.thinkscript.runtime.ExternalRegistryUtils.IntradayOnTick", "Secondary periods less than one day are not allowed on tick charts.");
    private static final String SECONDARY_LESS = LocalizerHook.getString_u("toschart.thinkscript.runtime.ExternalRegistryUtils.SecondaryLess", "Secondary period cannot be less than primary.");
    private static final String SECONDARY_PERIOD_NOT_VALID = LocalizerHook.getString_u("toschart.thinkscript.runtime.ExternalRegistryUtils.SecondaryPeriodNotValid", "Secondary period '%s' is not valid. Valid values: 1 min, 2 min, 3 min, 4 min, 5 min, 10 min, 15 min, 20 min, 30 min, 1 hour, 2 hours, 4 hours, Day, 2 Days, 3 Days, 4 Days, Week, Month, Opt Exp.");
    private static final String INVALID_SYMBOL_NAME = LocalizerHook.getString_u("toschart.thinkscript.runtime.ExternalRegistryUtils.InvalidSymbolName", "Invalid symbol name:  %s.");


    private ExternalRegistryUtils() {}

    /**
     * Checks, period and type are default.
     *
     * @param period            period from passed arguments.
     * @param coreCurrentPeriod current period name in current chart
     * @param priceType         price type from passed arguments.
     * @return true if passed arguments have default values.
     */
    public static boolean isDefaultPeriodAndType(String period, String coreCurrentPeriod, String priceType) {
        // Only lengths are compared: any period of 16 characters, the length of "<current
        // period>", counts as the placeholder, and any type of 14 characters counts as "<current
        // type>". Both arguments must be non-null.
        boolean checkPeriod = ("<current period>".length() == period.length())
                || period.equalsIgnoreCase(coreCurrentPeriod);
        return checkPeriod && ("<current type>".length() == priceType.length());
    }

    public static boolean isDefaultSymbol(String symbol) {
        // Only the exact placeholder "<currently selected symbol>" counts as the default.
        return "<currently selected symbol>".equals(symbol);
    }

    /**
     * Returns the normalized name. A parse failure becomes InvalidSymbolException carrying the
     * name as given.
     */
    public static String checkSymbol(String symbolName) throws InvalidSymbolException {
        try {
            return SymbolFormat.normalizeCompositeSymbolName(symbolName);
        } catch (IllegalArgumentException e) {
            throw new InvalidSymbolException(String.format(INVALID_SYMBOL_NAME, symbolName));
        }
    }

    /**
     * Checks secondary period
     *
     * @param periodName secondary aggregation period.
     * @param primaryAgg primary aggregation period.
     * @return ChartAggregationPeriod corresponding to the {@code periodName}.
     * @throws ThinkScriptArgumentException if {@code primaryAgg} is not time based and
     *                                      the daily period corresponding to {@code periodName} is intraday,
     *                                      if daily period corresponding to {@code periodName} is not found,
     *                                      or if the daily period corresponding to {@code periodName} is less than {@code primaryAgg}.
     */
    @NotNull
    public static ChartAggregationPeriod checkPeriod(String periodName, ChartAggregationPeriod primaryAgg) throws ThinkScriptArgumentException {
        ChartAggregationPeriod secondaryAgg = findDailyPeriod(periodName);
        // An unknown name has already thrown. Intraday secondaries are refused when the primary is
        // not time based.
        if (!primaryAgg.isTime() && secondaryAgg.isIntraday()) {
            throw new ThinkScriptArgumentException(INTRADAY_ON_TICK);
        }
        // A positive result means the primary period is longer. Equal periods are allowed.
        if (CandlePeriodUtil.compareAcrossTypes(primaryAgg.getPeriod(), secondaryAgg.getPeriod()) > 0) {
            throw new ThinkScriptArgumentException(SECONDARY_LESS);
        }
        return secondaryAgg;
    }

    @NotNull
    private static ChartAggregationPeriod findDailyPeriod(String periodName) throws ThinkScriptArgumentException {
        // Candidates are the predefined periods from MIN1 to YEAR. The name match ignores case,
        // and the first match wins.
        List<ChartAggregationPeriod> dailyPeriods = ChartDataUtils.subList(ChartAggregationPeriod.MIN1, ChartAggregationPeriod.YEAR, ChartAggregationPeriod.getPredefinedPeriods());
        for (ChartAggregationPeriod p : dailyPeriods) {
            if (p.getName().equalsIgnoreCase(periodName)) {
                return p;
            }
        }
        String message = String.format(SECONDARY_PERIOD_NOT_VALID, periodName);
        throw new ThinkScriptArgumentException(message);
    }
}
