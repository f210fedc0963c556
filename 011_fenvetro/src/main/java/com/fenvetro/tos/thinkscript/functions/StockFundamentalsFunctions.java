/*
 * Exposes company fundamental metrics as script functions. A registration step publishes one
 * function record per name in the fundamentals function set, and each public accessor forwards to
 * a shared lookup with its own HistoryField. The lookup resolves the symbol, substituting the
 * chart's current symbol for the placeholder, then normalises and validates it. It checks that the
 * bar lies within the loaded data, resolves the fiscal period and rejects quarterly periods for
 * fields not reported quarterly. Finally it asks the core API for the value at the bar's
 * timestamp. Invalid arguments raise ThinkScriptArgumentException; a bar without data yields NaN.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.constants.FiscalPeriod;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.request.SymbolFormat;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;

/**
 * Has only static members and a private constructor; scripts reach the accessors through the
 * records built in createStockFundamentalsFunctions.
 */
public class StockFundamentalsFunctions {
    // ==================== private static constants ====================

    private static final String WARNING_PERIOD_INVALID = LocalizerHook.getString_u("toschart.thinkscript.functions.StockFundamentalsFunctions.WarningPeriodInvalid",
        "Invalid fiscal period supplied in Stock Fundamentals function.");
    /**
     * Localized text with an English fallback, thrown when a quarterly fiscal period is asked for
     * a field whose isReportedQuarterly() is false; the message above covers ids
     * FiscalPeriod.RESOLVER cannot find.
     */
    private static final String WARNING_QUARTERLY_INVALID = LocalizerHook.getString_u("toschart.thinkscript.functions.StockFundamentalsFunctions.WarningQuarterlyInvalid",
        "This Stock Fundamentals function does not support quarterly periods.");
    /**
     * validateSymbol raises this both when parsing fails and when the symbol is composite or not a
     * fundamental-data symbol.
     */
    private static final String WARNING_SYMBOL_INVALID = LocalizerHook.getString_u("toschart.thinkscript.functions.StockFundamentalsFunctions.WarningSymbolInvalid",
        "Invalid symbol in Stock Fundamentals function.");

    /**
     * Name of the FiscalPeriod constant that every accessor uses as the default for its period
     * argument.
     */
    private static final String DEFAULT_PERIOD = "YEAR";
    /**
     * Script-visible parameter names shared by every accessor's annotations, so all these
     * functions take identically named arguments.
     */
    private static final String SYMBOL_PARAM_NAME = "symbol";
    private static final String PERIOD_PARAM_NAME = "fiscalPeriod";

    // ==================== private constructor ====================
    private StockFundamentalsFunctions() {
    } // this utility class cannot be instantiated

    // ==================== initialization functions ====================
    public static void createStockFundamentalsFunctions(IFunctionCollection functions) {
        // Script argument types in declaration order, symbol then fiscal period ordinal; one array
        // instance is shared by every record.
        Class<?>[] params = new Class<?>[]{SymbolType.class, int.class};
        for (String funcName : StudyFunctionSet.STOCK_FUNDAMENTALS_FUNCTIONS) {
            // The Java method name is the script name with its first letter lowered: a script name
            // EarningsPerShareTTM would map to earningsPerShareTTM. Every name in the set
            // therefore needs a matching public static method here, and an empty name would throw
            // StringIndexOutOfBoundsException.
            String javaFuncName = Character.toLowerCase(funcName.charAt(0)) + funcName.substring(1);
            FunctionRecord r = BaseFunctions.getFunctionRecord(false, true, StockFundamentalsFunctions.class, funcName,
                javaFuncName, true, true, params);
            // Every record gets the same group and the same flags, so the group and flags cannot
            // differ from one fundamentals function to another.
            r.setGroup("Stock Fundamentals");
            r.setRangeIndependent();
            r.needHasCall();
            r.setDynamic(true);
            r.setForcePrimaryContext(true);
            functions.addFunction(r);
        }

    }

    // #################### END of initialization functions ####################

    /**
     * The Earnings Per Share (EPS) value for the trailing twelve months. EPS is the portion of a company&rsquo;s
     * profit allocated to each outstanding share.
     *
     * @param symbol         Symbol to receive the data for.
     * @param fiscalPeriod   Parameter that specifies the fiscal period type to reference for statistical data.
     * @return             Fundamental value for the Stock Fundamentals function.
     * @see FiscalPeriod
     */

    public static double earningsPerShareTTM(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                              ScriptCoreApi core,
                                              @DefaultStringValue("\"<currently selected symbol>\"")
                                              @FunctionParameterComment("getSymbol()")
                                              @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                              @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                              @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        // Reads the bar at barIndex + offset, so barIndex 50 with offset -1 asks for bar 49; every
        // argument check and NaN case lives in getValue.
        return getValue(core, sdaa, barIndex + offset, HistoryField.EARNINGS_PER_SHARE_TTM, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Trailing-twelve-month dividends per share at the bar's timestamp; NaN when the bar lies at
     * or beyond getDataAmount() or has timestamp 0.
     */
    public static double dividendsPerShareTTM(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                               ScriptCoreApi core,
                                               @DefaultStringValue("\"<currently selected symbol>\"")
                                               @FunctionParameterComment("getSymbol()")
                                               @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                               @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                               @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.DIVIDENDS_PER_SHARE_TTM, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Book value per share; a quarterly fiscal period throws unless
     * HistoryField.BOOK_VALUE_PER_SHARE reports itself as quarterly.
     */
    public static double bookValuePerShare(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                            ScriptCoreApi core,
                                            @DefaultStringValue("\"<currently selected symbol>\"")
                                            @FunctionParameterComment("getSymbol()")
                                            @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                            @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                            @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.BOOK_VALUE_PER_SHARE, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Free cash flow per share; the placeholder default is replaced by the chart's current symbol
     * before validation.
     */
    public static double freeCashFlowPerShare(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                               ScriptCoreApi core,
                                               @DefaultStringValue("\"<currently selected symbol>\"")
                                               @FunctionParameterComment("getSymbol()")
                                               @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                               @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                               @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.FREE_CASH_FLOW_PER_SHARE, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Sales per share; a composite or non-fundamental symbol throws before any bar data is read.
     */
    public static double salesPerShare(int barIndex, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                                        @DefaultStringValue("\"<currently selected symbol>\"")
                                        @FunctionParameterComment("getSymbol()")
                                        @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                        @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                        @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.SALES_PER_SHARE, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Return on equity as supplied by core.getStockFundamentalsData for the bar's timestamp and
     * the chosen period type.
     */
    public static double returnOnEquity(int barIndex, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                                         @DefaultStringValue("\"<currently selected symbol>\"")
                                         @FunctionParameterComment("getSymbol()")
                                         @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                         @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                         @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.RETURN_ON_EQUITY, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Return on assets; an unknown fiscal period id throws, but only after the bar range check has
     * passed.
     */
    public static double returnOnAssets(int barIndex, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                                         @DefaultStringValue("\"<currently selected symbol>\"")
                                         @FunctionParameterComment("getSymbol()")
                                         @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                         @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                         @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.RETURN_ON_ASSETS, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Gross profit margin; the value is passed on exactly as the core API returns it, with no
     * scaling here.
     */
    public static double grossProfitMargin(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                            ScriptCoreApi core,
                                            @DefaultStringValue("\"<currently selected symbol>\"")
                                            @FunctionParameterComment("getSymbol()")
                                            @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                            @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                            @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.GROSS_PROFIT_MARGIN, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Operating profit margin; offset only shifts which bar's timestamp is looked up and does not
     * change the fiscal period.
     */
    public static double operatingProfitMargin(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                                ScriptCoreApi core,
                                                @DefaultStringValue("\"<currently selected symbol>\"")
                                                @FunctionParameterComment("getSymbol()")
                                                @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                                @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                                @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.OPERATING_PROFIT_MARGIN, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Tax rate for the resolved symbol and fiscal period type at the bar's time.
     */
    public static double taxRate(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                  ScriptCoreApi core,
                                  @DefaultStringValue("\"<currently selected symbol>\"")
                                  @FunctionParameterComment("getSymbol()")
                                  @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                  @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                  @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.TAX_RATE, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Interest rate; whether a quarterly period is allowed depends on
     * HistoryField.INTEREST_RATE.isReportedQuarterly().
     */
    public static double interestRate(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                       ScriptCoreApi core,
                                       @DefaultStringValue("\"<currently selected symbol>\"")
                                       @FunctionParameterComment("getSymbol()")
                                       @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                       @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                       @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.INTEREST_RATE, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Net profit margin; an empty data series yields NaN without validating the fiscal period.
     */
    public static double netProfitMargin(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                          ScriptCoreApi core,
                                          @DefaultStringValue("\"<currently selected symbol>\"")
                                          @FunctionParameterComment("getSymbol()")
                                          @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                          @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                          @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.NET_PROFIT_MARGIN, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Total asset turnover; argument errors surface as ThinkScriptArgumentException from getValue.
     */
    public static double totalAssetTurnover(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                             ScriptCoreApi core,
                                             @DefaultStringValue("\"<currently selected symbol>\"")
                                             @FunctionParameterComment("getSymbol()")
                                             @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                             @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                             @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.TOTAL_ASSET_TURNOVER, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Inventory turnover at the bar's timestamp for the selected fiscal period type.
     */
    public static double inventoryTurnover(int barIndex, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                                            @DefaultStringValue("\"<currently selected symbol>\"")
                                            @FunctionParameterComment("getSymbol()")
                                            @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                            @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                            @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.INVENTORY_TURNOVER, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Long-term debt to capital; the symbol argument is normalised before validation and lookup.
     */
    public static double longTermDebtToCapital(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                                ScriptCoreApi core,
                                                @DefaultStringValue("\"<currently selected symbol>\"")
                                                @FunctionParameterComment("getSymbol()")
                                                @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                                @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                                @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.LONG_TERM_DEBT_TO_CAPITAL, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Financial leverage; with the default arguments it reads the current symbol for the YEAR
     * period.
     */
    public static double financialLeverage(int barIndex, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                                            @DefaultStringValue("\"<currently selected symbol>\"")
                                            @FunctionParameterComment("getSymbol()")
                                            @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                            @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                            @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.FINANCIAL_LEVERAGE, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Fixed charge coverage ratio; a bar with timestamp 0 yields NaN instead of a core lookup.
     */
    public static double fixedChargeCoverageRatio(int barIndex, int offset, ScriptDataAccessApi sdaa,
                                                   ScriptCoreApi core,
                                                   @DefaultStringValue("\"<currently selected symbol>\"")
                                                   @FunctionParameterComment("getSymbol()")
                                                   @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                                   @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                                   @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.FIXED_CHARGE_COVERAGE_RATIO, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Dividend payout; the quarterly check uses
     * HistoryField.DIVIDEND_PAYOUT.isReportedQuarterly().
     */
    public static double dividendPayout(int barIndex, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                                         @DefaultStringValue("\"<currently selected symbol>\"")
                                         @FunctionParameterComment("getSymbol()")
                                         @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                         @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                         @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.DIVIDEND_PAYOUT, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Quick ratio for the symbol and fiscal period at the bar's time.
     */
    public static double quickRatio(int barIndex, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                                     @DefaultStringValue("\"<currently selected symbol>\"")
                                     @FunctionParameterComment("getSymbol()")
                                     @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                     @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                     @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.QUICK_RATIO, symbol,
            fiscalPeriodOrdinal);
    }

    /**
     * Current ratio; like the other accessors, it only picks its HistoryField and forwards the
     * arguments unchanged.
     */
    public static double currentRatio(int barIndex, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                                       @DefaultStringValue("\"<currently selected symbol>\"")
                                       @FunctionParameterComment("getSymbol()")
                                       @FunctionParameterName(SYMBOL_PARAM_NAME) SymbolType symbol,
                                       @DefaultThinkScriptConstantValue(family="FiscalPeriod", name = DEFAULT_PERIOD)
                                       @FunctionParameterName(PERIOD_PARAM_NAME) int fiscalPeriodOrdinal) {

        return getValue(core, sdaa, barIndex + offset, HistoryField.CURRENT_RATIO, symbol,
            fiscalPeriodOrdinal);
    }

    // ==================== private methods ====================

    private static double getValue(ScriptCoreApi core, ScriptDataAccessApi sdaa, int barIndex,
                                   HistoryField field, SymbolType symbolParam, int periodParam)
    throws ThinkScriptArgumentException {

        // Symbol handling comes before every other check, so a bad symbol throws even on an empty
        // chart. The placeholder matched case-insensitively below is the same text the accessors
        // declare as their default.
        String symbol = symbolParam.getSymbol();

        // check if current symbol needed and verify symbol
        if ("<currently selected symbol>".equalsIgnoreCase(symbol))
            symbol = BasicFunctions.getCurrentSymbol(core);

        // Normalised before validation and lookup, so both see the same spelling.
        symbol = SymbolFormat.normalizeSymbolName(symbol);

        // ThinkScriptArgumentException must be unchecked, since the public accessors declare no
        // throws clause, so it propagates straight to the script caller.
        validateSymbol(symbol);

        // barIndex already includes offset here; with 300 bars, index 299 is read while index 300
        // returns NaN, and an empty series always returns NaN.
        final int visibleBarsCount = sdaa.getDataAmount();
        if (visibleBarsCount == 0 || barIndex >= visibleBarsCount) {
            return Double.NaN;
        }

        // check if period is supported
        FiscalPeriod period = FiscalPeriod.RESOLVER.findById(periodParam);

        // Period validation comes after the range check, so an unknown id on a bar outside the
        // data returns NaN instead of throwing.
        if (period == null) {
            throw new ThinkScriptArgumentException(WARNING_PERIOD_INVALID);
        }

        HistoryPeriodType periodType = period.getHistoryPeriodType();

        // Only the QUARTERLY type is checked against the field's isReportedQuarterly(); any other
        // period type passes.
        if (periodType == HistoryPeriodType.QUARTERLY && !field.isReportedQuarterly()) {
            throw new ThinkScriptArgumentException(WARNING_QUARTERLY_INVALID);
        }

        long barTimestamp = sdaa.getTime(barIndex);
        // Timestamp 0 is treated as a bar with no time and yields NaN without querying the core
        // API.
        if (barTimestamp == 0) {
            return Double.NaN;
        }
        // Final lookup by normalised symbol, period type, field and bar time; its result is
        // returned unchanged.
        return core.getStockFundamentalsData(symbol, periodType, field, barTimestamp);

    }

    /**
     * Accepts only a symbol that CompositeSymbol parses as singular and that SymbolUtil accepts as
     * a fundamental-data symbol. A parse IllegalArgumentException becomes the same
     * ThinkScriptArgumentException as the other failures; on success the method just returns.
     */
    private static void validateSymbol(String symbol) {
        boolean isSingular;
        try {
            isSingular = CompositeSymbol.parseSymbol(symbol).isSingular();
        } catch (IllegalArgumentException e) {
            throw new ThinkScriptArgumentException(WARNING_SYMBOL_INVALID);
        }
        // Short-circuits, so isFundamentalDataSymbol is consulted only for singular symbols.
        if (!isSingular || !SymbolUtil.isFundamentalDataSymbol(symbol)) {
            throw new ThinkScriptArgumentException(WARNING_SYMBOL_INVALID);
        }
    }
}
