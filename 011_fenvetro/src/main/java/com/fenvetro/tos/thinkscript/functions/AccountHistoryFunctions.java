/*
 * Exposes account and position history to scripts as portfolio functions, each returning the value
 * in effect at a given bar. Each public function checks that the chart setup is supported,
 * resolves bar plus offset to a bar time, and takes the latest record at or before that time from
 * a time-keyed map supplied by ScriptCoreApi. It yields NaN when no record applies. Position
 * functions look records up per symbol, while account-wide functions read one portfolio map. The
 * open P/L functions first map an integer mode id to ProfitLossMode and check the cost-basis
 * permission, and createPortfolioHistoryFunctions registers all seven functions in a function
 * collection.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptPermissionApi;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.request.SimplePriceType;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.portfolio.model.PortfolioDataRecord;
import com.fenvetro.toschart.portfolio.model.PositionDataRecord;

import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AccountHistoryFunctions {
    /**
     * Each message pairs a localization key with English text and is thrown as a
     * ThinkScriptArgumentException, so a call on an unsupported chart stops the script with that
     * text instead of returning a value.
     */
    private static final String NOT_WITH_COMPOSITE_SYMBOLS = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.AccountHistoryFunctions.NotWithCompositeSymbols",
        "Portfolio functions cannot be used with composite symbols.");

    private static final String NOT_WITH_RANGE_AGGREGATIONS = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.AccountHistoryFunctions.NotWithRangeAggregations",
        "Portfolio functions cannot be used with range aggregations.");

    private static final String ONLY_WITH_LAST_PRICE_TYPE = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.AccountHistoryFunctions.OnlyWithLastPriceType",
        "Portfolio functions are only supported on charts with LAST price type.");

    private static final String NOT_WITH_TICK_AGGREGATIONS = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.AccountHistoryFunctions.NotWithTickAggregations",
        "Portfolio functions cannot be used with tick aggregations.");

    /**
     * The list in this text has to be kept in step with SUPPORTED_PERIODS by hand, because the
     * set, not the text, decides which periods pass.
     */
    private static final String ONLY_FOLLOWING_AGGREGATIONS = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.AccountHistoryFunctions.OnlyFollowingAggregations",
        "Portfolio functions are only supported by the following aggregations: 1 min, 2 min, " +
            "3 min, 4 min, 5 min, 10 min, 15 min, 20 min, 30 min, 1h, or 1 day");

    private static final String ONLY_FUTURE_DAILY_EXTENDED_HOURS = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.AccountHistoryFunctions.OnlyFutureDailyExtendedHours",
        "Portfolio functions are only supported on daily futures charts if the Extended-Hours Trading sessions are shown");

    /**
     * A format pattern whose %d receives the integer mode id that failed to resolve, so an id of 7
     * reads "Wrong calculation mode: 7" with the English text.
     */
    private static final String WRONG_CALCULATION_MODE = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.AccountHistoryFunctions.WrongCalculationMode",
        "Wrong calculation mode: %d");

    private static final String COST_BASIS_NOT_AVAILABLE = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.AccountHistoryFunctions.CostBasisNotAvailable",
        "Cost basis values are not available for the currently selected account.");

    /**
     * Aggregation periods accepted by checkSupported, built once when the class loads; any other
     * non-tick period fails with ONLY_FOLLOWING_AGGREGATIONS.
     */
    private static final Set<ChartAggregationPeriod> SUPPORTED_PERIODS = Stream.of(
            ChartAggregationPeriod.MIN1,
            ChartAggregationPeriod.MIN2,
            ChartAggregationPeriod.MIN3,
            ChartAggregationPeriod.MIN4,
            ChartAggregationPeriod.MIN5,
            ChartAggregationPeriod.MIN10,
            ChartAggregationPeriod.MIN15,
            ChartAggregationPeriod.MIN20,
            ChartAggregationPeriod.MIN30,
            ChartAggregationPeriod.HOUR1,
            ChartAggregationPeriod.DAY
    ).collect(Collectors.toSet());

    /**
     * All entry points are static, so an instance is never needed.
     */
    private AccountHistoryFunctions() {}

    /**
     * Position size for a symbol at bar plus offset, or NaN when the symbol has no position record
     * at or before that bar's time.
     */
    public static double quantity(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
        @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"")
        @FunctionParameterComment("getSymbol()") SymbolType symbol)
    {
        final Optional<PositionDataRecord> dataRecord =
            findPositionDataRecord(bar, offset, sdaa, core, symbol);
        return dataRecord.map(PositionDataRecord::getQuantity).orElse(Double.NaN);
    }

    public static double openPL(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
        @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"")
        @FunctionParameterComment("getSymbol()") SymbolType symbol,
        @FunctionParameterName("profitLossMode")
        @DefaultThinkScriptConstantValue(family = "ProfitLossMode",
            name = "EXECUTION_PRICE") int profitLossMode)
    {
        // Resolves the script constant's id; an id with no matching ProfitLossMode yields null
        // here and is rejected before any data is read.
        final ProfitLossMode mode = ProfitLossMode.RESOLVER.findById(profitLossMode);
        if (mode == null) {
            throw new ThinkScriptArgumentException(String.format(
                WRONG_CALCULATION_MODE,
                profitLossMode
            ));
        }
        // The permission check runs before the record lookup, so a cost-basis request without
        // permission fails even on bars that have no record.
        checkProfitLossModePermission(mode, core.getPermissionApi());

        final Optional<PositionDataRecord> dataRecord =
            findPositionDataRecord(bar, offset, sdaa, core, symbol);
        // The mode decides which P/L figure of the found record is returned; see getOpenPL.
        return dataRecord
            .map(record -> getOpenPL(record, mode))
            .orElse(Double.NaN);
    }

    /**
     * Same flow as openPL but over the account-wide portfolio records, so no symbol argument is
     * taken.
     */
    public static double portfolioOpenPL(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
        @FunctionParameterName("profitLossMode")
        @DefaultThinkScriptConstantValue(family = "ProfitLossMode",
            name = "EXECUTION_PRICE") int profitLossMode)
    {
        final ProfitLossMode mode = ProfitLossMode.RESOLVER.findById(profitLossMode);
        if (mode == null) {
            throw new ThinkScriptArgumentException(String.format(
                WRONG_CALCULATION_MODE,
                profitLossMode
            ));
        }
        checkProfitLossModePermission(mode, core.getPermissionApi());

        final Optional<PortfolioDataRecord> dataRecord =
            findPortfolioDataRecord(bar, offset, sdaa, core);
        return dataRecord
            .map(record -> getPortfolioOpenPL(record, mode))
            .orElse(Double.NaN);
    }

    /**
     * Average price from the symbol's position record in effect at the bar, or NaN when there is
     * none.
     */
    public static double averagePrice(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
        @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"")
        @FunctionParameterComment("getSymbol()") SymbolType symbol)
    {
        final Optional<PositionDataRecord> dataRecord =
            findPositionDataRecord(bar, offset, sdaa, core, symbol);
        return dataRecord.map(PositionDataRecord::getAvgPrice).orElse(Double.NaN);
    }

    /**
     * The three account-wide getters share findPortfolioDataRecord and differ only in the field
     * they read; NaN means no portfolio record exists at or before the bar's time.
     */
    public static double totalCash(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        final Optional<PortfolioDataRecord> dataRecord =
            findPortfolioDataRecord(bar, offset, sdaa, core);
        return dataRecord.map(PortfolioDataRecord::getTotalCash).orElse(Double.NaN);
    }

    public static double forexCash(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        final Optional<PortfolioDataRecord> dataRecord =
            findPortfolioDataRecord(bar, offset, sdaa, core);
        return dataRecord.map(PortfolioDataRecord::getForexCash).orElse(Double.NaN);
    }

    public static double netLiq(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        final Optional<PortfolioDataRecord> dataRecord =
            findPortfolioDataRecord(bar, offset, sdaa, core);
        return dataRecord.map(PortfolioDataRecord::getNetLiq).orElse(Double.NaN);
    }

    /**
     * Registers every function with the same settings: range independent, in the Portfolio group,
     * needHasCall, dynamic and forced to the primary context, with portfolioOpenPL and forexCash
     * also marked hidden-system. The fifth argument matches the name of the static method in this
     * class, and the trailing class list matches that method's annotated parameters. Changing a
     * method's script parameters therefore means changing its list here too.
     */
    public static void createPortfolioHistoryFunctions(IFunctionCollection functions) {
        FunctionRecord quantity = BaseFunctions.getFunctionRecord(
            false, true, AccountHistoryFunctions.class, "GetQuantity", "quantity",
            true, true, SymbolType.class);
        quantity.setRangeIndependent();
        quantity.setGroup("Portfolio");
        quantity.needHasCall();
        quantity.setDynamic(true);
        quantity.setForcePrimaryContext(true);
        functions.addFunction(quantity);

        FunctionRecord openPL = BaseFunctions.getFunctionRecord(
            false, true, AccountHistoryFunctions.class, "GetOpenPL", "openPL",
            true, true, SymbolType.class, int.class);
        openPL.setRangeIndependent();
        openPL.setGroup("Portfolio");
        openPL.needHasCall();
        openPL.setDynamic(true);
        openPL.setForcePrimaryContext(true);
        functions.addFunction(openPL);

        FunctionRecord portfolioOpenPL = BaseFunctions.getFunctionRecord(
            false, true, AccountHistoryFunctions.class, "GetPortfolioOpenPL", "portfolioOpenPL",
            true, true, int.class);
        portfolioOpenPL.setRangeIndependent();
        portfolioOpenPL.setGroup("Portfolio");
        portfolioOpenPL.needHasCall();
        portfolioOpenPL.setDynamic(true);
        portfolioOpenPL.setForcePrimaryContext(true);
        portfolioOpenPL.setHiddenSystem(true);
        functions.addFunction(portfolioOpenPL);

        FunctionRecord averagePrice = BaseFunctions.getFunctionRecord(
            false, true, AccountHistoryFunctions.class, "GetAveragePrice", "averagePrice",
            true, true, SymbolType.class);
        averagePrice.setRangeIndependent();
        averagePrice.setGroup("Portfolio");
        averagePrice.needHasCall();
        averagePrice.setDynamic(true);
        averagePrice.setForcePrimaryContext(true);
        functions.addFunction(averagePrice);

        FunctionRecord totalCash = BaseFunctions.getFunctionRecord(
            false, true, AccountHistoryFunctions.class, "GetTotalCash", "totalCash",
            true, true);
        totalCash.setRangeIndependent();
        totalCash.setGroup("Portfolio");
        totalCash.needHasCall();
        totalCash.setDynamic(true);
        totalCash.setForcePrimaryContext(true);
        functions.addFunction(totalCash);

        FunctionRecord forexCash = BaseFunctions.getFunctionRecord(
            false, true, AccountHistoryFunctions.class, "GetForexCash", "forexCash",
            true, true);
        forexCash.setRangeIndependent();
        forexCash.setGroup("Portfolio");
        forexCash.needHasCall();
        forexCash.setDynamic(true);
        forexCash.setForcePrimaryContext(true);
        forexCash.setHiddenSystem(true);
        functions.addFunction(forexCash);

        FunctionRecord netLiq = BaseFunctions.getFunctionRecord(
            false, true, AccountHistoryFunctions.class, "GetNetLiq", "netLiq",
            true, true);
        netLiq.setRangeIndependent();
        netLiq.setGroup("Portfolio");
        netLiq.needHasCall();
        netLiq.setDynamic(true);
        netLiq.setForcePrimaryContext(true);
        functions.addFunction(netLiq);
    }

    /**
     * The placeholder text, compared ignoring case, stands for the chart's current symbol taken
     * from BasicFunctions.getCurrentSymbol. Either way the name is upper-cased, so "aapl" and
     * "AAPL" look up the same position map.
     */
    private static Optional<PositionDataRecord> findPositionDataRecord(int bar, int offset,
        ScriptDataAccessApi sdaa, ScriptCoreApi core, SymbolType symbolType)
    {
        final String symbol = symbolType.getSymbol();
        final String symbolToUse = "<currently selected symbol>".equalsIgnoreCase(symbol) ?
            BasicFunctions.getCurrentSymbol(core).toUpperCase() :
            symbol.toUpperCase();
        // Position data is passed as a supplier, so it is fetched only after checkSupported has
        // passed; bar 10 with offset 2 looks up index 12.
        return findClosestToIndex(() -> core.getPositionData(symbolToUse), core, sdaa, bar + offset);
    }

    private static Optional<PortfolioDataRecord> findPortfolioDataRecord(int bar, int offset,
        ScriptDataAccessApi sdaa, ScriptCoreApi core)
    {
        // The method reference keeps the portfolio map fetch lazy, the same as the position
        // lookup.
        return findClosestToIndex(core::getPortfolioData, core, sdaa, bar + offset);
    }

    /**
     * Returns the last record whose time key is at or before the bar's cur_time. With keys 100 and
     * 200, cur_time 150 gives the record at 100. Cur_time 50 is before the first key and gives
     * empty, and cur_time 250 gives the record at 200. An empty map or a null interval
     * gives empty too.
     */
    private static <T> Optional<T> findClosestToIndex(Supplier<NavigableMap<Long, T>> entitiesSupplier,
        ScriptCoreApi coreApi, ScriptDataAccessApi sdaa, int barIndex)
    {
        // Throws before any time or data lookup when the chart setup is not supported, so an
        // unsupported chart never produces NaN, only an error.
        checkSupported(coreApi);
        // Time interval of the bar at barIndex; a null result means no interval is available and
        // leads to empty.
        final DateTimeHelper.TimeInterval timeInterval = DateTimeHelper.getTimeInterval(
            coreApi, sdaa, barIndex);

        final NavigableMap<Long, T> entities = entitiesSupplier.get();

        // Bars before the first record have no record and give empty.
        if (timeInterval == null || entities.isEmpty() || timeInterval.cur_time < entities.firstKey()) {
            return Optional.empty();
        } else {
            // Past the first-key test, floorEntry picks the entry with the greatest key not above
            // cur_time.
            final Map.Entry<Long, T> foundEntity = entities.floorEntry(timeInterval.cur_time);
            return foundEntity == null ? Optional.empty() : Optional.of(foundEntity.getValue());
        }
    }

    /**
     * The checks run in a fixed order and the first failure's message is reported, so a composite
     * symbol on a range chart gets the composite message. The tick test comes before the set test
     * so that tick periods get their own message instead of the list.
     */
    private static void checkSupported(ScriptCoreApi coreApi) {
        if (!coreApi.getCompositeSymbol().isSingular()) {
            throw new ThinkScriptArgumentException(NOT_WITH_COMPOSITE_SYMBOLS);
        }

        if (coreApi.isRangeAggregation()) {
            throw new ThinkScriptArgumentException(NOT_WITH_RANGE_AGGREGATIONS);
        }

        // Only the LAST price type passes; any other value, null included, fails.
        if (coreApi.getSimplePriceType() != SimplePriceType.LAST) {
            throw new ThinkScriptArgumentException(ONLY_WITH_LAST_PRICE_TYPE);
        }

        final ChartAggregationPeriod period = coreApi.getAggregationPeriod();

        if (period.isTick()) {
            throw new ThinkScriptArgumentException(NOT_WITH_TICK_AGGREGATIONS);
        }

        if (!SUPPORTED_PERIODS.contains(period)) {
            throw new ThinkScriptArgumentException(ONLY_FOLLOWING_AGGREGATIONS);
        }

        // A futures symbol on a daily chart passes only when isTradingHoursOnly is false; intraday
        // futures charts and daily charts of other symbols are not affected by this test.
        if (SymbolUtil.isFuturesSymbol(coreApi.getSymbol()) &&
            coreApi.getAggregationPeriod() == ChartAggregationPeriod.DAY &&
            coreApi.isTradingHoursOnly())
        {
            throw new ThinkScriptArgumentException(ONLY_FUTURE_DAILY_EXTENDED_HOURS);
        }
    }

    /**
     * EXECUTION_PRICE reads getOpenPl, COST_BASIS reads getGkOpenPl, and any other mode gives NaN
     * rather than throwing.
     */
    private static double getOpenPL(PositionDataRecord record, ProfitLossMode mode) {
        switch (mode) {
            case EXECUTION_PRICE:
                return record.getOpenPl();
            case COST_BASIS:
                return record.getGkOpenPl();
            default:
                return Double.NaN;
        }
    }

    /**
     * Same mapping as getOpenPL but for portfolio records; both switches need the same change when
     * a mode is added.
     */
    private static double getPortfolioOpenPL(PortfolioDataRecord record, ProfitLossMode mode) {
        switch (mode) {
            case EXECUTION_PRICE:
                return record.getOpenPl();
            case COST_BASIS:
                return record.getGkOpenPl();
            default:
                return Double.NaN;
        }
    }

    /**
     * Only COST_BASIS needs a permission, the "COST_BASIS_PL_CALCULATION_MODE" string checked
     * through ScriptPermissionApi; EXECUTION_PRICE always passes.
     */
    private static void checkProfitLossModePermission(ProfitLossMode mode, ScriptPermissionApi api) {
        if (mode == ProfitLossMode.COST_BASIS && !api.hasPermission("COST_BASIS_PL_CALCULATION_MODE")) {
            throw new ThinkScriptArgumentException(COST_BASIS_NOT_AVAILABLE);
        }
    }
}
