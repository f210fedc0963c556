/*
 * Implements the combined script API by forwarding script-specific calls (GUI, folding, arrays,
 * strategy and bar state, logging, inputs) to a wrapped ThinkScriptInternalFunctions, while it
 * handles properties, colors, value labels, subscriptions and symbol data reads itself through the
 * helper objects given to the constructor. Symbol reads end in getSymbolPlot. It serves the
 * current symbol at the default period and price type from the held ScriptDataAccessApi, and sends
 * every other request to the script data's external registry. The core and data access references
 * are taken from ScriptData at construction and can later be swapped by updateDataAccess, so each
 * read uses whichever pair was set last.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.AlertsConfiguration;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FunctionDataSource;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.IPastOffsetLogic;
import com.fenvetro.tos.thinkscript.LoggingLogic;
import com.fenvetro.tos.thinkscript.NonCachingFunctionDataSource;
import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.ValueLabelsConfiguration;
import com.fenvetro.tos.thinkscript.data.internal.FunctionDataSourcesSupport;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.MultiPeriodParameterMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.PriceTypeMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.runtime.CalculationContext;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistryUtils;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.data.ScriptData;
import com.fenvetro.tos.thinkscript.strategies.BaseStrategy;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Script API that forwards most calls to the wrapped script functions and handles data access, properties,
 * colors, value labels and subscriptions itself.
 */
public class ThinkScriptInternalScriptAPIDelegate implements ThinkScriptInternalScriptAPI {
    /**
     * Localized message template with one %s slot, filled with the variable name when
     * getFundamental rejects a type number.
     */
    private static final String WRONG_FUNDAMENTAL_TYPE = LocalizerHook.getString_u(
        "toschart.thinkscript.data.ThinkScriptInternalScriptAPIDelegate.WrongFundamentalType",
        "Wrong fundamental type in the variable: %s.");

    // delegates
    private final ThinkScriptInternalFunctions delegate;
    /**
     * Receives function data sources: add records each source here as well as registering it by
     * name, and addAnyDataSource records it only here.
     */
    private final FunctionDataSourcesSupport functionDataSources;
    /**
     * Holds named definitions; add registers each function data source under the name it reports.
     */
    private final ScriptHolderSupport holdersSupport;
    // data-holding fields
    private ScriptCoreApi core;
    /**
     * Not final: it is replaced together with core by updateDataAccess, and it is read by
     * getSimpleSymbolPlot and by the fast path of getSymbolPlot.
     */
    private ScriptDataAccessApi sdaa;
    // Non delegated fields
    private final ScriptData scriptData;
    /**
     * Target of both registerScriptProperty overloads.
     */
    private final ScriptProperties properties;
    /**
     * Records the fundamental types and plots the script depends on, fed by dependsOn,
     * dependsOnOrdinal and dependsOnPlot.
     */
    private final SubscriptionLogic subscriptionLogic;
    /**
     * Returned by both getPastOffsetLogic and getIPastOffsetLogic, so the two views share one
     * object.
     */
    private final PastOffsetLogic pastOffsetLogic;
    private final ThinkScriptColorSupport colorSupport;
    private final CalculationContext calculationContext;
    /**
     * Collects the labels added through addValueLabel.
     */
    private final ValueLabelsConfiguration valueLabels;

    /**
     * Constructs the delegate script API
     *
     * @param delegate script functions the calls are forwarded to
     */
    public ThinkScriptInternalScriptAPIDelegate(
        ThinkScriptInternalFunctions delegate,
        ScriptData scriptData,
        ScriptProperties properties,
        SubscriptionLogic subscriptionLogic,
        PastOffsetLogic pastOffsetLogic,
        ThinkScriptColorSupport colorSupport,
        CalculationContext calculationContext,
        ValueLabelsConfiguration valueLabels,
        FunctionDataSourcesSupport functionDataSources,
        ScriptHolderSupport holdersSupport
    ) {
        this.delegate = delegate;
        this.functionDataSources = functionDataSources;
        this.holdersSupport = holdersSupport;
        // core and sdaa start as the pair held by scriptData; updateDataAccess may replace them
        // later, while scriptData itself stays fixed.
        this.core = scriptData.getCoreApi();
        this.sdaa = scriptData.getScriptDataAccessApi();
        // Non delegated fields
        this.scriptData = scriptData;
        this.properties = properties;
        this.subscriptionLogic = subscriptionLogic;
        this.pastOffsetLogic = pastOffsetLogic;
        this.colorSupport = colorSupport;
        this.calculationContext = calculationContext;
        this.valueLabels = valueLabels;
    }

    // Core and ScriptDataAccessApi

    @Override
    public ScriptDataAccessApi getScriptDataAccessApi() {
        // Returns the reference last set, which may differ from scriptData's own after
        // updateDataAccess.
        return sdaa;
    }

    @Override
    public ScriptCoreApi getScriptCoreApi() {
        return core;
    }

    // ThinkScriptInternalFunctions

    @Override
    public ThinkScriptGui takeGui() {
        return delegate.takeGui();
    }

    @Override
    public PastOffsetLogic getPastOffsetLogic() {
        return pastOffsetLogic;
    }

    @Override
    public IPastOffsetLogic getIPastOffsetLogic() {
        return pastOffsetLogic;
    }

    @Override
    public void registerScriptProperty(ScriptProperty property, int value) {
        // Both overloads store into the same properties object keyed by the property; they differ
        // only in the value type.
        properties.put(property, value);
    }

    @Override
    public void registerScriptProperty(ScriptProperty property, boolean value) {
        properties.put(property, value);
    }

    @Override
    public void dependsOn(FundamentalType type) {
        subscriptionLogic.dependsOn(type);
    }

    /**
     * This overload only carries parameter annotations (names, default text, period and price-type
     * markers), and any call throws UnsupportedOperationException. The String and double period
     * overloads below do the work.
     */
    @Override
    public double getSymbolValue(
        ShifterOwner variable,
        String variableName,
        FundamentalType type,
        int index,
        int offset,
        @FunctionParameterName("symbol")
        @DefaultStringValue("\"<currently selected symbol>\"")
        @FunctionParameterComment("getSymbol()")
        SymbolType symbol,
        @MultiPeriodParameterMarker
        @FunctionParameterName("period")
        @DefaultStringValue("\"<current period>\"")
        Any period,
        @PriceTypeMarker
        @FunctionParameterName("priceType")
        @DefaultStringValue("\"<current type>\"")
        String priceType
    ) {
        // This method we do not use. It is defined ONLY to put annotations. It should not be called externally.
        throw new UnsupportedOperationException();
    }

    @Override
    public double getSymbolValue(ShifterOwner variable, String variableName, FundamentalType type, int index, int offset,
        SymbolType symbol, String periodAny, String priceType)
        throws ThinkScriptArgumentException
    {
        // If symbol.getSymbol() returns null, getSymbolPlot returns NaN instead of failing.
        return getSymbolPlot(variable, variableName, type, index, offset, symbol.getSymbol(), periodAny, priceType);
    }

    @Override
    public double getSymbolValue(ShifterOwner variable, String variableName, FundamentalType type, int index, int offset,
        SymbolType symbol, double periodAny, String priceType)
        throws ThinkScriptArgumentException
    {
        // The numeric period is first turned into its period name, so both overloads end in the
        // same getSymbolPlot call.
        String period = ThinkScriptUtils.getPeriodFromDouble(periodAny);
        return getSymbolPlot(variable, variableName, type, index, offset, symbol.getSymbol(), period, priceType);
    }

    /**
     * Annotation-only overload, like the annotated getSymbolValue: any call throws
     * UnsupportedOperationException.
     */
    @Override
    public double getFundamental(
        ShifterOwner variable, String variableName,
        int index, int offset,
        @FunctionParameterName("fundamentalType")
        @ThinkScriptConstantRenderer("FundamentalType")
        int type,
        @FunctionParameterName("symbol")
        @DefaultStringValue("\"<currently selected symbol>\"")
        @FunctionParameterComment("getSymbol()")
        SymbolType symbol,
        @MultiPeriodParameterMarker
        @FunctionParameterName("period")
        @DefaultStringValue("\"<current period>\"")
        Any period,
        @FunctionParameterName("priceType")
        @DefaultStringValue("\"<current type>\"")
        String priceType
    ) {
        // This method we do not use. It is defined ONLY to put annotations. It should not be called externally.
        throw new UnsupportedOperationException();
    }

    @Override
    public double getFundamental(ShifterOwner variable, String variableName,
        int index, int offset,
        int type,
        SymbolType symbol, double period,
        String priceType
    )
        throws ThinkScriptArgumentException
    {
        // The period is converted to its name and the String overload does the range check and
        // lookup.
        String p = ThinkScriptUtils.getPeriodFromDouble(period);
        return getFundamental(variable, variableName, index, offset, type, symbol, p, priceType);
    }

    @Override
    public double getFundamental(
        ShifterOwner variable, String variableName,
        int index, int offset, int type,
        SymbolType symbol, String period,
        String priceType
    )
        throws ThinkScriptArgumentException
    {
        // Fetched once so the checked number can index it directly.
        FundamentalType[] vs = FundamentalType.values();
        // Because && binds tighter than ||, this rejects every negative number, and every number
        // above DIMENSION except the ordinals of HL2, HLC3 and OHLC4. Numbers from 0 to DIMENSION
        // pass. For example, -1 throws with the variable name in the message, while HL2's ordinal
        // is accepted even if it lies above DIMENSION.
        if (type < 0 || type > FundamentalType.DIMENSION &&
            type != FundamentalType.HL2.ordinal() && type != FundamentalType.HLC3.ordinal() &&
            type != FundamentalType.OHLC4.ordinal())
            throw new ThinkScriptArgumentException(String.format(WRONG_FUNDAMENTAL_TYPE, variableName));

        // The accepted number is used as an ordinal into values() and then resolved like any other
        // symbol plot.
        return getSymbolPlot(variable, variableName, vs[type], index, offset, symbol.getSymbol(), period, priceType);
    }

    @Override
    public double getSimpleSymbolPlot(FundamentalType type, int index, int offset)
        throws ThinkScriptArgumentException
    {
        // Reads the current data access's plot for this type. index and offset go straight to
        // takeValue2, with no handling of symbol, period or price type.
        return sdaa.getSymbolPlot(type).takeValue2(index, offset);
    }

    @Override
    public void assignTitleColor(@FunctionParameterName("color") CustomColor color) {
        colorSupport.assignTitleColor(color);
    }

    @Override
    public CustomColor createColor(
        @TypeForRenderer(int.class) @FunctionParameterName("red") double dr,
        @TypeForRenderer(int.class) @FunctionParameterName("green") double dg,
        @TypeForRenderer(int.class) @FunctionParameterName("blue") double db
    ) {
        // Red, green and blue arrive as doubles, are rendered as ints in signatures, and are
        // passed unchanged to colorSupport.
        return colorSupport.createColor(dr, dg, db);
    }

    @Override
    public void assignBackgroundColor(int curBar, int offset, ScriptDataAccessApi sdaa,
        @FunctionParameterName("color") CustomColor color)
    {
        // This overload uses the sdaa argument, not the field, so the caller decides which data
        // access the bar refers to.
        colorSupport.assignBackgroundColor(curBar, offset, sdaa, color);
    }

    @Override
    public void assignBackgroundColor(CustomColor color) {
        colorSupport.assignBackgroundColor(color);
    }

    @Override
    public void addValueLabel(int cur_bar, int offset, double level, double displayedValue, boolean above, CustomColor color) {
        valueLabels.addValueLabel(cur_bar, offset, level, displayedValue, above, color);
    }

    @Override
    public void dependsOnPlot(INamedDataHolder plot) {
        subscriptionLogic.dependsOnPlot(plot);
    }

    @Override
    public void dependsOnOrdinal(int type) {
        // The number is used directly as an index into FundamentalType.values() and then
        // subscribed the same way as dependsOn.
        subscriptionLogic.dependsOn(FundamentalType.values()[type]);
    }

    @Override
    public double runFolding(int bar, int offset, IDataHolder from, IDataHolder to, IDataHolder accumulatorInitial,
        IDataHolder whileCondition, IDataHolder expression, MutableIntegerWithFlag indexVariable,
        MutableDouble accumulator)
        throws ThinkScriptArgumentException
    {
        return delegate.runFolding(bar, offset, from, to, accumulatorInitial, whileCondition, expression, indexVariable, accumulator);
    }

    @Override
    public double bid(int index, int offset) throws ThinkScriptArgumentException {
        // Bid and ask always come from the current data access through getSimpleSymbolPlot and
        // never go through the external registry.
        return getSimpleSymbolPlot(FundamentalType.BID, index, offset);
    }

    @Override
    public double ask(int index, int offset) throws ThinkScriptArgumentException {
        return getSimpleSymbolPlot(FundamentalType.ASK, index, offset);
    }

    @Override
    public double testString(String s) {
        return delegate.testString(s);
    }

    @Override
    public void debug(int cur_bar, int offset, double value) {
        delegate.debug(cur_bar, offset, value);
    }

    @Override
    public int ordinal(String var_name, String value) {
        return delegate.ordinal(var_name, value);
    }

    @Override
    public ConstInputsData takeConstInputData() {
        return delegate.takeConstInputData();
    }

    @Override
    public INamedDataHolder preparePrice(INamedDataHolder deserializedPrice, FundamentalType defaultPlot) {
        // Not forwarded: the price is resolved against scriptData's primary data access, which
        // updateDataAccess does not change.
        return getStableDataHolder(scriptData, deserializedPrice, defaultPlot);
    }

    @Override
    public IBasePlot createPlot(String name, IDataHolder parent) {
        return delegate.createPlot(name, parent);
    }

    // ArrayCreator

    @NotNull
    @Override
    public IData createSuperArray(String name, ExpressionState state) {
        // The ArrayCreator methods are forwarded unchanged to the wrapped script.
        return delegate.createSuperArray(name, state);
    }

    @Override
    public IData createSuperArray(String name, ExpressionState state, double initialValue) {
        return delegate.createSuperArray(name, state, initialValue);
    }

    @Override
    public void resetFoldingIterationCounter(int from) {
        delegate.resetFoldingIterationCounter(from);
    }

    // DataAccessInternalScriptAPI implementation part...

    @Override
    public double getSymbolPlot(ShifterOwner variable, String variableName, FundamentalType type, int index, int offset,
        String symbol, String aggregation, String priceType)
        throws ThinkScriptArgumentException
    {
        // A missing symbol yields NaN instead of an exception, so the script sees an undefined
        // value.
        if (symbol == null) {
            return Double.NaN;
        }
        // It might be an optimizable secondary plot, the case when the symbol is default, or its equal to the
        // current symbol
        final boolean period_and_type_are_optimized = ExternalRegistryUtils.isDefaultPeriodAndType(
            aggregation, core.getAggregationPeriod().getName(), priceType);
        // The fast path needs a default period and price type for the current aggregation, and a
        // symbol that is either the default marker or equal to core.getSymbol() after
        // core.normalizeSymbol.
        if (period_and_type_are_optimized &&
            (ExternalRegistryUtils.isDefaultSymbol(symbol)
                || core.getSymbol().equals(core.normalizeSymbol(symbol))))
        {
            // reset indexing for script
            if (variable != null) {
                // The value is read from the primary series, so any index shifter on the variable
                // is set to DO_NOTHING for the primary context. A null variable skips this step.
                variable.setIndexShifter(IndexShifter.DO_NOTHING, ExpressionState.AggregationContext.PRIMARY);
            }
            // we have to take the data by offset
            return getSimpleSymbolPlot(type, index, offset);
        }
        // Otherwise, we get it from the registry directly
        ExtRegistry registry = scriptData.getExternalRegistry();
        // Every other symbol, period or price type goes to the registry, which gets the variable
        // and its name along with the request.
        assert registry != null : "null registry";
        return registry.getSymbolData(variable, variableName, type, index, offset, symbol, aggregation, priceType);
    }

    @Override
    public double getSecondarySymbolPlot(FundamentalType type, int index, int offset, String symbol,
        String aggregation, String priceType)
        throws ThinkScriptArgumentException
    {
        // Passes a null variable and an empty name, so the fast path sets no index shifter.
        return getSymbolPlot(null, "", type, index, offset, symbol, aggregation, priceType);
    }

    @Override
    public BaseStrategy getStrategyState() {
        return delegate.getStrategyState();
    }

    @Override
    public ProfilesState getProfilesState() {
        return delegate.getProfilesState();
    }

    @Override
    public void add(FunctionDataSource functionDataSource) {
        // Registration is keyed by getName(), so the source must report its name when add is
        // called.
        holdersSupport.registerDef(functionDataSource.getName(), functionDataSource);

        // also registered in the data sources support for unit tests
        functionDataSources.addForUnitTest(functionDataSource);
    }

    @Override
    public void addAnyDataSource(NonCachingFunctionDataSource functionDataSource) {
        // Non-caching sources go only to functionDataSources, with no named registration in
        // holdersSupport.
        functionDataSources.add(functionDataSource);
    }

    @Override
    public LoggingLogic getLoggingLogic() {
        return delegate.getLoggingLogic();
    }

    @Override
    public int getCurrentBarIndex() {
        return delegate.getCurrentBarIndex();
    }

    @Override
    public int getFirstVisibleBar() {
        return delegate.getFirstVisibleBar();
    }

    @Override
    public int getFirstCalculationBar() {
        return delegate.getFirstCalculationBar();
    }

    @Override
    public long getVersion() {
        return delegate.getVersion();
    }

    @Override
    public int getRecStartingIndex(String recName) {
        return delegate.getRecStartingIndex(recName);
    }

    @Override
    public CalculationContext getCalculationContext() {
        // Held here rather than requested from the wrapped script.
        return calculationContext;
    }

    @Override
    public List<IEntryOrder> getEntryOrdersGeneratedByTheSameInstruction(int curBar, IExitOrder exitOrder) {
        return delegate.getEntryOrdersGeneratedByTheSameInstruction(curBar, exitOrder);
    }

    @Override
    public String takeScriptName() {
        return delegate.takeScriptName();
    }

    @Override
    public String getNameAndInputs() {
        return delegate.getNameAndInputs();
    }

    @Override
    public AlertsConfiguration getAlertsConfiguration() {
        return delegate.getAlertsConfiguration();
    }

    public ThinkScriptInternalFunctions getDelegateScript() {
        // Gives callers the wrapped functions object itself, which bypasses the handling done in
        // this class.
        return delegate;
    }

    @Override
    public String toString() {
        // Shows only the wrapped script, not the helper objects.
        return "ThinkScriptInternalScriptAPIDelegate{" +
            "script=" + delegate +
            '}';
    }

    /**
     * Replaces both references together. Later calls to getSymbolPlot, getSimpleSymbolPlot, bid,
     * ask and the two getters use the new pair, while preparePrice keeps using scriptData.
     */
    public void updateDataAccess(ScriptCoreApi core, ScriptDataAccessApi sdaa) {
        this.core = core;
        this.sdaa = sdaa;
    }

    /**
     * Builds a provider whose base data is each fundamental's plot from the primary data access,
     * then asks it for the wanted plot through getSymbolPlot.
     */
    private static INamedDataHolder getStableDataHolder(ScriptData data, INamedDataHolder dpp, FundamentalType type) {
        DerivativeFundamentalsProvider p = new DerivativeFundamentalsProvider() {
            @Override
            public IFundamentalDataHolder provideFundamentalData(FundamentalType type) {
                return data.getPrimaryDataAccess().getSymbolPlot(type);
            }
        };

        // With no deserialized price, the default type is used, and a null result throws
        // NullPointerException.
        if (dpp == null) {
            INamedDataHolder result = p.getSymbolPlot(type);
            if (result == null)
                throw new NullPointerException("getSymbolPlot");
            return result;
        } else {
            // the deserialized price is resolved again by its fundamental name
            if (!ThinkScriptUtils.isFundamentalOrExtraPlot(dpp.getName())) {
                // Only fundamental or extra plot names can be mapped back to a type; any other
                // name throws IllegalStateException.
                throw new IllegalStateException("Unexpected name: " + dpp.getName());
            }
            // The stored holder is not reused: a fresh one is looked up by name from the current
            // primary data. Unlike the default branch, a null result here is returned as is.
            INamedDataHolder result = p.getSymbolPlot(FundamentalType.getFundamentalTypeByName(dpp.getName()));
            return result;
        }
    }
}
