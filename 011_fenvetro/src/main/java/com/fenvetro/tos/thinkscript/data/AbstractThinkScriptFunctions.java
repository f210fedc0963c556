/*
 * Holds the per-script runtime state a compiled script calls into: value labels, script
 * properties, alerts, a folding runtime and a BaseStrategy that owns orders. Each piece is created
 * once per instance and its getter hands back that same object, so every caller reads and changes
 * one shared state. Strategy and order methods forward to the BaseStrategy. Folding runs against
 * the primary data access that a subclass supplies. Metadata, colour, value-label, price and
 * data-source hooks throw UnsupportedOperationException here, so a subclass must override any it
 * needs; the final ones cannot be overridden.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.AlertsConfiguration;
import com.fenvetro.tos.thinkscript.FunctionDataSource;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.NonCachingFunctionDataSource;
import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.ScriptStrategyApi;
import com.fenvetro.tos.thinkscript.ValueLabelsConfiguration;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;
import com.fenvetro.tos.thinkscript.runtime.CalculationContext;
import com.fenvetro.tos.thinkscript.strategies.BaseStrategy;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.IOrderConfiguration;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.List;

public abstract class AbstractThinkScriptFunctions implements ThinkScriptBase, ArrayCreator {

    public static final Double MAGIC_OPTIONAL_IDATAHOLDER = -2.391323913E07;
    public static final String UNDERLYING_PRICE = "Underlying Price";
    public static final String VOLATILITY = "Volatility";
    public static final String CLOSE_UNDERLYING_SYMBOL = "close(getUnderlyingSymbol())";
    public static final String IMP_VOLATILITY_UNDERLYING_SYMBOL = "imp_volatility(getUnderlyingSymbol())";
    public static final int TIME_OUTSIDE_OF_RANGE = 0;
    public static final String MULTY_COLORED_PROPERTY_NAME = "multicolored";
    public ISimpleHolder debug;

    /**
     * Final and built at construction, so these getters never return null and never swap the
     * object between calls.
     */
    private final ValueLabelsConfiguration valueLabels = new ValueLabelsConfiguration();
    private final ScriptProperties scriptProperties = new ScriptProperties();
    private final FoldingRuntimeSupport foldingRuntimeSupport = new FoldingRuntimeSupport();

    private final BaseStrategy strategyState;
    private final AlertsConfiguration alertConfiguration = new AlertsConfiguration();

    /**
     * Field initializers have already run at this point, so the strategy is handed an object whose
     * configuration fields exist; fields declared in subclasses are not yet set.
     */
    protected AbstractThinkScriptFunctions() {
        strategyState = new BaseStrategy(this);
    }

    public abstract ScriptDataAccessApi getScriptPrimaryDataAccess();

    /**
     * Adds the primary data access from the subclass to the arguments and hands everything to the
     * shared folding runtime. resetFoldingIterationCounter resets that same runtime.
     */
    public double runFolding(int bar, int offset, IDataHolder from, IDataHolder to, IDataHolder accumulatorInitial, IDataHolder whileCondition, IDataHolder expression, MutableIntegerWithFlag indexVariable, MutableDouble accumulator) throws ThinkScriptArgumentException {
        return getFoldingRuntime().runFolding(bar, offset, from, to, accumulatorInitial, whileCondition, expression, indexVariable, accumulator, getScriptPrimaryDataAccess());
    }

    @Override
    public ValueLabelsConfiguration getValueLabels() {
        return valueLabels;
    }

    @Override
    public AlertsConfiguration getAlertsConfiguration() {
        return alertConfiguration;
    }

    /**
     * Never returns a value: it always throws, with the input string as the exception message.
     */
    public double testString(String input) {
        throw new IllegalStateException(input);
    }

    @Override
    public BaseStrategy getStrategyState() {
        return strategyState;
    }

    /**
     * Returns the same BaseStrategy object as getStrategyState, seen only through its strategy
     * API.
     */
    @Override
    public ScriptStrategyApi getStrategyApi() {
        return strategyState;
    }

    @Override
    public ScriptProperties getScriptProperties() {
        return scriptProperties;
    }

    /**
     * All order methods below delegate to strategyState, so the entry and exit order maps they
     * return come from the strategy.
     */
    @Override
    public void assignOrderConfigurations(IOrderConfiguration... orderConfigurations) {
        strategyState.assignOrderConfigurations(orderConfigurations);
    }

    @Override
    public List<OrderConfiguration> getOrderInstances() {
        return strategyState.getOrderInstances();
    }

    @Override
    public List<IEntryOrder> getEntryOrdersGeneratedByTheSameInstruction(int bar, IExitOrder exitOrder) {
        return strategyState.getEntryOrdersGeneratedByTheSameInstruction(bar, exitOrder);
    }

    @Override
    public IntTreeMap<List<IEntryOrder>> getEntryOrders() {
        return strategyState.getEntryOrders();
    }

    @Override
    public IntTreeMap<List<IExitOrder>> getExitOrders() {
        return strategyState.getExitOrders();
    }

    public FoldingRuntimeSupport getFoldingRuntime() {
        return foldingRuntimeSupport;
    }

    @Override
    public void resetFoldingIterationCounter(int from) {
        getFoldingRuntime().reset(from);
    }

    /**
     * Both overloads throw unless a subclass overrides them, as does getPastOffsetLogic.
     */
    public void registerScriptProperty(ScriptProperty property, int value) {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    public void registerScriptProperty(ScriptProperty property, boolean value) {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    public PastOffsetLogic getPastOffsetLogic() {
        throw new UnsupportedOperationException("This operation is not supported");
    }


    //-----------metadata---------

    public final void dependsOn(FundamentalType type) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    /**
     * dependsOn, dependsOnOrdinal and dependsOnPlot are final, so on every subclass they always
     * throw.
     */
    public final void dependsOnOrdinal(int type) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    public final void dependsOnPlot(INamedDataHolder plot) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    //------assignTitleColor--------

    public void assignTitleColor(@FunctionParameterName("color") CustomColor color) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    //-------------create color-----------------------

    public CustomColor createColor(@TypeForRenderer(int.class) @FunctionParameterName("red") double red, @TypeForRenderer(int.class) @FunctionParameterName("green") double green, @TypeForRenderer(int.class) @FunctionParameterName("blue") double blue) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    /**
     * Both background-colour overloads, like assignTitleColor and createColor above, throw unless
     * overridden.
     */
    public void assignBackgroundColor(int curBar, int offset, ScriptDataAccessApi sdaa, @FunctionParameterName("color") CustomColor color) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    public void assignBackgroundColor(CustomColor color) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    /**
     * Throws here. Code that needs a calculation context must run on a subclass that overrides
     * this.
     */
    @Override
    public CalculationContext getCalculationContext() {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    public void addValueLabel(int cur_bar, int offset, double level, double value, boolean appendValue, CustomColor color) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    public INamedDataHolder preparePrice(INamedDataHolder deserializedPrice, FundamentalType defaultPlot) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    /**
     * Registering any kind of data source is unsupported at this level, whether caching or
     * non-caching.
     */
    @Override
    public void add(FunctionDataSource functionDataSource) {
        throw new UnsupportedOperationException("Operation is not supported");
    }

    @Override
    public void addAnyDataSource(NonCachingFunctionDataSource functionDataSource) {
        throw new UnsupportedOperationException("Operation is not supported");
    }
}
