/*
 * Wraps one generated script instance and drives its bar-by-bar calculation over primary market
 * data. The constructor wires shared helpers (script data, past-offset logic, recalculation state,
 * temp arrays, function data sources) into a delegate handed to the generated code, then runs
 * one-time setup of plots, constants and functions. reinitData rebinds data access, clears all
 * cached state and reruns the data-dependent setup of the generated code. After that,
 * calculateOnlyScript and calculateBarsUntil compute bars strictly in index order, tracking the
 * first not calculated bar in recalcHelper. Each reset path ends in internalReset, which rewinds
 * that index and every per-bar store to a common starting bar.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FunctionDataSource;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.IPastOffsetLogic;
import com.fenvetro.tos.thinkscript.LoggingLogic;
import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.TooManyAggregationsException;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.internal.FunctionDataSourcesSupport;
import com.fenvetro.tos.thinkscript.data.internal.ScriptBorders;
import com.fenvetro.tos.thinkscript.data.internal.ThinkScriptHolderAccessSupport;
import com.fenvetro.tos.thinkscript.data.recalculation.RecalculationLogic;
import com.fenvetro.tos.thinkscript.data.recalculation.ThinkScriptRecalculationDelegate;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.functions.StudyFunctionSet;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.parameter.PriceScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.runtime.CalculationContext;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.runtime.OnlyStudyRegistry;
import com.fenvetro.tos.thinkscript.runtime.StrategyCalculator;
import com.fenvetro.tos.thinkscript.runtime.data.ScriptData;
import com.fenvetro.tos.thinkscript.runtime.recalculation.ScriptRecalculationWatchdog;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.OffsetType;
import com.fenvetro.util.Histogram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * AbstractThinkScript is the base implementation of a compiled script instance.
 *
 * @see com.fenvetro.tos.thinkscript.ScriptPublicApi
 */
public class AbstractThinkScript extends AbstractThinkScriptFunctions implements ThinkScriptInternalFunctions {
    /**
     * Class-level logger, used for the reinit trace and the unknown-input warning.
     */
    private static final Logging log = Logging.getLogging(AbstractThinkScript.class);

    /**
     * Factory creating script instances.
     */
    public static final ThinkScriptInstanceFactory FACTORY = new ThinkScriptInstanceFactory() {
        @Override
        public ScriptPublicApi create(ThinkScriptCalculator calculator,
                                      ThinkScriptGui parent,
                                      GenerationResult generationResult) {
            return new AbstractThinkScript(calculator, parent, generationResult);
        }
    };

    /**
     * Per-script helpers below are created once here and shared by reference with the delegate,
     * the recalculation delegate and the generated code, so their state is common to all of them.
     */
    private final ProfilesState profilesState;
    private final ThinkScriptGeneratedCodeFunctions generatedCode;
    private final CalculationContext calculationContext;
    private final ScriptBorders scriptBorders;
    private final PastOffsetLogic pastOffsetLogic;

    private final RecalculationStateHelper recalcHelper;
    private final FunctionDataSourcesSupport functionDataSources;        // Facade for work with function data sources
    public final LoggingLogic scriptLog;
    private final String histogramNameMs;
    private final String histogramNameNs;

    /**
     * Set just before each bar is passed to the generated code and returned by getCurrentBarIndex.
     */
    private int currentBarIndex;

    private final ConstInputsData constInputData;

    private final BaseStrategyRegistry singleScriptRegistry;
    private final StrategyCalculator realCalculator;
    private final InputsAndValues metaInfo;
    private final List<IBasePlot> plots;
    private final ThinkScriptGui gui;
    /**
     * Guards oneTimeInitialization so that a second call throws instead of creating plots twice.
     */
    private boolean alreadyInitializedFlag;

    private final ThinkScriptErrorSupport errorSupport;

    private final GenerationResult generationResult;
    /**
     * Acts both as generated API delegate and data access object holder.
     * It is created in constructor and its data access is updated on each data reinit.
     */
    private final ThinkScriptInternalScriptAPIDelegate generatedCodeDelegate;
    private final ScriptData scriptData;
    private final ScriptRecalculationWatchdog watchdog;
    private final ThinkScriptColorSupport colorSupport;
    private final ScriptHolderSupport holdersSupport;

    private final TempArraysManager tempArraysManager;
    private final ThinkScriptHolderAccessSupport externalDataAccess;
    private final SubscriptionLogic subscriptionLogic;

    private final ThinkScriptRecalculationDelegate recalculationDelegate;
    private int fullyInvalidateCounter; // number of calls of resetCompletely

    public AbstractThinkScript(@NotNull ThinkScriptCalculator calculator,
                               @NotNull ThinkScriptGui gui,
                               @NotNull GenerationResult generationResult) {
        this.holdersSupport = new ScriptHolderSupport();
        this.recalcHelper = new RecalculationStateHelper();
        this.plots = new ArrayList<>();
        this.profilesState = new ProfilesState();
        this.calculationContext = new CalculationContext();
        this.subscriptionLogic = new SubscriptionLogic();
        this.functionDataSources = new FunctionDataSourcesSupport();
        this.scriptBorders = new ScriptBorders();
        this.scriptLog = new LoggingLogic(this);
        this.errorSupport = new ThinkScriptErrorSupport();
        // Argument checks run only after the argument-free helpers are built; each failure reports
        // which argument was null.
        if (calculator == null) {
            throw new NullPointerException("calculator");
        }
        if (gui == null) {
            throw new NullPointerException("gui");
        }
        if (generationResult == null) {
            throw new NullPointerException("generationResult");
        }
        // The core API taken from the calculator must be present, because both PastOffsetLogic and
        // ScriptData are built from it.
        ScriptCoreApi core = calculator.coreApi();
        if (core == null) {
            throw new NullPointerException("core");
        }
        this.externalDataAccess = new ThinkScriptHolderAccessSupport(calculator, this, holdersSupport);

        this.generationResult = generationResult;
        Set<String> hasCall = generationResult.getHasCall();

        // A script that never calls AddOrder is driven by an OnlyStudyRegistry, and a separate
        // registry built around this instance is kept for getInternalStrategyRegistry. A script
        // that calls AddOrder is added as a strategy to one registry, which fills both roles.
        if (!hasCall.contains("AddOrder")) {
            realCalculator = new OnlyStudyRegistry(this);
            singleScriptRegistry = new BaseStrategyRegistry(this);
        } else {
            singleScriptRegistry = new BaseStrategyRegistry();
            singleScriptRegistry.addStrategy(this);
            realCalculator = singleScriptRegistry;
        }

        pastOffsetLogic = new PastOffsetLogic(core);
        String name = generationResult.getScriptDefinition().getName();
        watchdog = ScriptRecalculationWatchdog.createReal(name);

        // Both flags are true when hasCall contains any name from the matching function set. They
        // are stored before the properties object is passed to ScriptData and the delegate.
        getScriptProperties().put(ScriptProperty.HAS_PORTFOLIO_FUNCTIONS, Arrays.stream(StudyFunctionSet.PORTFOLIO_FUNCTIONS).anyMatch(hasCall::contains));
        getScriptProperties().put(ScriptProperty.HAS_STOCK_FUNDAMENTALS_FUNCTIONS, Arrays.stream(StudyFunctionSet.STOCK_FUNDAMENTALS_FUNCTIONS).anyMatch(hasCall::contains));

        this.scriptData = new ScriptData(core, name, this, pastOffsetLogic, watchdog,
                getScriptProperties(), calculator.calculatedStrategiesState());
        this.constInputData = generationResult.getConstInputsData();
        this.gui = gui;
        // Copies the logging range from the script properties into the script log. doReinitData
        // repeats this after setup.
        getLoggingLogic().setLoggingRange(getScriptProperties().getLoggingRange());
        this.colorSupport = new ThinkScriptColorSupport(this);
        // The delegate is given the same helper instances this class holds, so anything the
        // generated code changes through it is what this class later resets.
        generatedCodeDelegate = new ThinkScriptInternalScriptAPIDelegate(this, scriptData,
            getScriptProperties(), subscriptionLogic, pastOffsetLogic, colorSupport, calculationContext,
            getValueLabels(), functionDataSources, holdersSupport);

        tempArraysManager = new TempArraysManager(generatedCodeDelegate);

        // The generated code needs the delegate and the core API from scriptData, so it must be
        // created after both.
        generatedCode = CompileUtils.newScriptInstance(generationResult, scriptData.getCoreApi(), gui, generatedCodeDelegate);
        // Inputs are registered from the generation meta info on a wrapper around the generated
        // code.
        metaInfo = new InputsAndValues(generatedCode);
        metaInfo.registerInputs(generationResult.getMetaInfo());
        // Built before oneTimeInitialization, because that method notifies listeners through it
        // and its error path goes through onError.
        recalculationDelegate = new ThinkScriptRecalculationDelegate(this.functionDataSources, recalcHelper,
            getScriptProperties(), scriptData);
        oneTimeInitialization();
        // takeScriptName asks the generated code for the name, so these histogram keys can only be
        // built after it exists. They stay fixed for the life of the instance.
        histogramNameMs = "Script: " + takeScriptName() + " (ms)";
        histogramNameNs = "Script: " + takeScriptName() + " (ns)";
    }

    /////////////////////////////////
    /// Interface ScriptPublicAPI ///
    /////////////////////////////////

    @Override
    public ScriptDataAccessApi getScriptPrimaryDataAccess() {
        return scriptData.getPrimaryDataAccess();
    }


    @Override
    public CustomColor[] extendColorArray(CustomColor[] array, CustomColor value) {
        // The color array is extended using the first visible bar, the current invalid index and
        // the size of the primary data.
        return ThinkScriptColorSupport.extendColorArray(array, value, getFirstVisibleBar(),
            takeInvalidIndex(), this.scriptData.getPrimaryDataAccess().getDataAmount());
    }


    ////////////////////////////////////////////////
    /// ThinkScriptGeneratedAPI interface methods //
    ////////////////////////////////////////////////

    /**
     * @return gui instance associated with this script.
     * Intended to be used in generated code that needs to create plots.
     */
    @Override
    public ThinkScriptGui takeGui() {
        return gui;
    }

    @Override
    public ScriptHolderSupport getHoldersSupport() {
        return holdersSupport;
    }

    @Override
    public GenerationResult takeGenerationResult() {
        return generationResult;
    }

    /**
     * Generated method returns the name of the script
     *
     * @return the name of the script
     */
    @Override
    public String takeScriptName() {
        return generatedCode.takeScriptName();
    }

    @Override
    public void setRecalculationListener(TSRecalculationListener recalculationListener) {
        recalculationDelegate.setRecalculationListener(recalculationListener);
    }

    @Override
    public ScriptDataAccessApi getScriptDataAccessApi() {
        return scriptData.getScriptDataAccessApi();
    }

    @Override
    public ScriptCoreApi getScriptCoreApi() {
        return scriptData.getCoreApi();
    }


    //////////////////////////////////
    /// ThinkScriptInstance members //
    //////////////////////////////////

    /**
     * Runs the data-dependent initialization steps of the generated code.
     */
    private void doReinitData() throws ThinkScriptArgumentException {
        // Trace output is written only when echo logging is enabled.
        if (EchoContext.isLoggingEnabled()) {
            log.debug("doReinitData()");
        }
        // Price inputs are resolved first, and initStrings runs both before and after enum
        // ordinals are resolved. Subscriptions and core constants come next, then indexers and
        // functions, and past requirements are computed last.
        generatedCode.preparePriceInputs();    // resolve price parameters.
        generatedCode.initStrings();           // make substitutions.
        generatedCode.resolveEnumOrdinals();     // calculate ordinals in method calls of Enum variables
        generatedCode.initStrings();
        generatedCode.listSubscription();
        generatedCode.initCoreApiConstants();

        // init method calls that do not connect with data requests.
        generatedCode.initIndexers();
        generatedCode.initFunctions();      // it initializes recursions.

        generatedCode.calcPastRequirement();
        // Set logging range to its own value.
        getLoggingLogic().setLoggingRange(getScriptProperties().getLoggingRange());
    }

    @Override
    public final int getFirstVisibleBar() {
        return scriptBorders.getFirstVisibleBar();
    }

    @Override
    public int getFirstCalculationBar() {
        return scriptBorders.getFirstBarOfData();
    }

    @Override
    public final IPastOffsetLogic getIPastOffsetLogic() {
        return pastOffsetLogic;
    }

    @Override
    @NotNull
    public IData createSuperArray(String name, ExpressionState expressionState) {
        // Super arrays created without a default are filled with NaN.
        return createSuperArray(name, expressionState, Double.NaN);
    }

    @Override
    @NotNull
    public IData createSuperArray(String name, ExpressionState es, double defaultValue) {
        // The manager takes the default value first, then the expression state, then the name.
        return tempArraysManager.createSuper(defaultValue, es, name);
    }

    @Override
    public LoggingLogic getLoggingLogic() {
        return scriptLog;
    }

    @Override
    public int getCurrentBarIndex() {
        return currentBarIndex;
    }

    @Override
    public void calculateBarsUntil(int curBar) throws ThinkScriptInterruptionException {
        // An interrupted context makes the call throw before the watchdog records a calculation
        // start.
        if (calculationContext.isInterrupted()) { //Interrupted, fail
            throw new ThinkScriptInterruptionException("calculateBarsUntil failed due to interruption");
        }
        watchdog.onCalculationBegin();
        // The matching onCalculationEnd sits in finally, so every recorded start is closed on
        // early return or on an exception.
        try {
            // The last real index is read before updateExpansionTime, and a primary update resets
            // the script from that earlier value.
            int lastRealIndex = scriptData.getPrimaryDataAccess().getLastRealIndex();
            if (scriptData.getPrimaryDataAccess().updateExpansionTime()) { //primary data updated
                resetByPrimarySignal(lastRealIndex);
            }
            // This also refreshes the first-bar borders, which may itself reset the script.
            int leftScriptBorder = calculateLeftScriptCalculationBorder();

            // Requests for bars before the first bar of data compute nothing.
            if (curBar < scriptBorders.getFirstBarOfData()) {
                return;
            }
            // Read after the border refresh and any reset, so it reflects a rewound index.
            int leftCalculatedBorder = takeLastCalculatedIndex() + 1;
            // Example: first bar of data 20, last calculated 49, curBar 52 computes bars 50, 51
            // and 52. If curBar is already calculated, the loop does not run. calculateOneBar
            // checks again that each i is the first not calculated bar.
            for (int i = Math.max(leftScriptBorder, leftCalculatedBorder); i <= curBar; i++) {
                calculateOneBar(i);
            }
        } finally {
            watchdog.onCalculationEnd();
        }
    }

    /**
     * This method check that first bar is calculated.
     * After this method first script calculation bar is calculated and this is left border.
     */
    private int calculateLeftScriptCalculationBorder() {
        ensureFirstBarInitialization();
        // First bar is initialized
        int notCalculatedIndex = takeLastCalculatedIndex() + 1;
        // Example: first bar of data 20 and nothing calculated yet (last calculated -1) gives 20.
        // Last calculated 49 gives 50.
        return Math.max(notCalculatedIndex, scriptBorders.getFirstBarOfData());
    }

    private void calculateOneBar(int curBar) {
        // Each bar is counted by the watchdog, and the borders are refreshed again, which may
        // reset state before the order check below.
        watchdog.onBarCalculation();
        ensureFirstBarInitialization();

        if (curBar < scriptBorders.getFirstBarOfData()) {
            return;
        }

        int notCalculatedIndex = takeLastCalculatedIndex() + 1;
        int leftBorder = Math.max(notCalculatedIndex, scriptBorders.getFirstBarOfData());
        // Bars may only move forward one at a time. With a left border of 50, curBar 51 throws,
        // while curBar 50 or an earlier bar at or past the first bar of data is calculated.
        if (curBar > leftBorder) {
            throw new IllegalArgumentException("Can't calculate script " + generatedCode.takeScriptName() + " on bar " + curBar + " since first not calculated bar is " + leftBorder);
        }
        recalculationDelegate.getTestCalculateBar().increment();

        if (scriptLog.isEnabled(curBar)) {
            scriptLog.debug("calculateBarsUntil curBar=" + curBar + " on " + generatedCode.takeScriptName());
        }
        try {
            // The current bar index must be set before the generated code runs, because
            // getCurrentBarIndex serves it during the bar.
            assignCurrentBarIndex(curBar);
            generatedCode.calculateBar2(curBar, 0);
            // The bar counts as calculated as soon as the main pass finishes, before the
            // visible-only pass for bars at or past the first visible bar.
            recalcHelper.setFirstNotCalculatedIndex(curBar + 1);
            if (curBar >= getFirstVisibleBar()) {
                generatedCode.calculateVisibleBar2(curBar, 0);
            }
            recalculationDelegate.notifyListeners(listener -> listener.onCalculateBar(curBar));
        } catch (TooManyAggregationsException e) {
            handleInitError(e);
        } catch (ThinkScriptArgumentException e) {
            handleRuntimeError(curBar, e);
        } finally {
            // Repeated in finally so a bar that failed, whether caught or not, still advances the
            // first not calculated index and is not retried by the caller's loop.
            recalcHelper.setFirstNotCalculatedIndex(curBar + 1);
        }
    }

    /**
     * ThinkScriptGeneratedCodeFunctions debug method implementation
     */
    @Override
    public void debug(int cur_bar, int offset, double value) {
        // The debug value is stored at bar plus offset, for example bar 10 with offset -2 writes
        // index 8. It is written only when the inherited debug holder exists, but listeners are
        // always told.
        int cur = cur_bar + offset;
        if (this.debug != null) {
            this.debug.assignValue(cur, value);
        }
        recalculationDelegate.notifyListeners(listener -> listener.onDebug(cur_bar + offset, value));
    }

    /**
     * Interrupt current calculation.
     */
    @Override
    public void interrupt() {
        // Sets the flag that calculateBarsUntil checks on entry. In this class only reinitData
        // clears it.
        calculationContext.interrupt();
    }

    @Override
    public boolean isInterrupted() {
        return calculationContext.isInterrupted();
    }

    /**
     * Assigns the current bar index before the bar is calculated.
     */
    private void assignCurrentBarIndex(int cur_bar) {
        this.currentBarIndex = cur_bar;
    }

    /**
     * Gives access to secondary data within current script.
     */
    @Override
    public double getSecondarySymbolPlot(FundamentalType fundamentalType, int index, int offset, String symbol, String period, String extension) throws ThinkScriptArgumentException {
        return generatedCodeDelegate.getSymbolPlot(null, "", fundamentalType, index, offset, symbol, period, extension);
    }

    private void resetFunctionDataSources(int from) {
        functionDataSources.reset(from);
    }

    private void clearFunctionDataSources() {
        // Folding runtime state is cleared together with the function data sources.
        // resetFunctionDataSources above only rewinds sources from a bar.
        getFoldingRuntime().clear();
        functionDataSources.clear();
    }

    @Override
    public void resetRecDataSources() {
        recalculationDelegate.resetRecDataSources();
    }

    /**
     * Version of the script, common for all plots that script contains.
     * It is increased on each reset.
     */
    private long version = Long.MIN_VALUE;

    @Override
    public long getVersion() {
        return version;
    }

    private void incVersion() {
        version++;
    }

    @Override
    public void resetByPrimarySignal(int primaryIndex) {
        // Primary and secondary resets share internalReset and differ only in the watchdog event
        // they record.
        watchdog.onPrimaryReset();
        internalReset(primaryIndex);
    }

    @Override
    public void resetBySecondarySignal(int primaryIndex) {
        watchdog.onSecondaryReset();
        internalReset(primaryIndex);
    }

    private void internalReset(int from) {
        watchdog.onAbstractReset();

        int lastRealIndex = scriptData.getPrimaryDataAccess().getLastRealIndex();
        /*
         * 'from' is starting of updates.
         * If 'from' <= 0 then we should make reset.
         * 'recalcHelper.getPreviousLastRealIndex()' is previous last real index that was known.
         * If it is not same as current then anyway something changed.
         * For once-per-bar or full-range scripts, reset is skipped when only the last bar
         * changed ('from' equals the current last real index).
         */
        if ((getScriptProperties().isOncePerBar() || getScriptProperties().isFullRange())
            && from > 0 && recalcHelper.getPreviousLastRealIndex() == lastRealIndex && from == lastRealIndex) {
            // Example: a once-per-bar script, last real index 100 both before and now, and from
            // 100 returns here leaving all state untouched.
            return;
        }
        // A full-range script that changes anywhere other than the last real bar restarts from
        // min(0, first calculation bar). First calculation bar 20 gives 0, and a negative first
        // bar is kept as is.
        if (getScriptProperties().isFullRange() && from != lastRealIndex) {
            from = Math.min(0, getFirstCalculationBar());
        }

        // The start never goes past bars not yet calculated. Example: from 80 with first not
        // calculated 60 resets from 60.
        int fromIndex = Math.min(from, recalcHelper.getFirstNotCalculatedIndex());
        // Stored so the next call can tell whether the last real index moved.
        recalcHelper.setPreviousLastRealIndex(lastRealIndex);
        getAlertsConfiguration().reset(fromIndex);
        // Strategy state is reset from one bar after fromIndex, while every other store below
        // starts at fromIndex.
        getStrategyState().reset(fromIndex + 1);
        // Plots are resized to the current visible bar and invalid index before per-bar stores are
        // rewound.
        onAdjustLengths();
        errorSupport.reset(fromIndex);
        incVersion();
        resetFunctionDataSources(fromIndex);
        tempArraysManager.reset(fromIndex);
        resetFoldingIterationCounter(fromIndex);

        getValueLabels().reset(fromIndex);
        profilesState.onReset(fromIndex);
        recalculationDelegate.notifyListeners(listener -> listener.onReset(fromIndex));
        // Set last, after listeners have seen the reset, so the next calculation restarts at
        // fromIndex.
        recalcHelper.setFirstNotCalculatedIndex(fromIndex);
    }

    @Override
    public boolean hasRuntimeErrors() {
        return errorSupport.hasRuntimeErrors();
    }

    @Override
    public ThinkScriptArgumentException getRuntimeError() {
        return errorSupport.getRuntimeError();
    }

    /////////////////////////////////////////////
    /// Implementation of MetaEvalEngineAPI ////
    ////////////////////////////////////////////

    @Override
    public IInputsAndValues takeMetaInfo() {
        return metaInfo;
    }

    @Override
    public ScriptParameterValue<?> getInputValue(String inputName) {
        return metaInfo.getInputValue(inputName);
    }

    @Override
    public void setInputValue(String inputName, ScriptParameterValue<?> parameterValue) {
        // The alerts configuration hears about the change before the type check, so even a
        // rejected price value notifies it.
        Object value = parameterValue.getValue();
        getAlertsConfiguration().onInputChanged();
        // A price input must carry a FundamentalType. It is stored as the matching primary data
        // holder, and a value of the wrong type is ignored without an error.
        if (metaInfo.getType(inputName) == InputType.PRICE) {

            if (InputsAndValues.isWrongType(inputName, value)) {
                return;
            }
            FundamentalType newValue = (FundamentalType) value;
            IDataHolder realDataHolder = scriptData.getPrimaryDataAccess().getSymbolPlot(newValue);
            metaInfo.assignInputValue(inputName, realDataHolder);
        } else
            metaInfo.assignInputValue(inputName, value);
    }

    public void setWrongInput(Object input) {
        // Unknown inputs are only logged as a warning and do not fail the script.
        log.warn("No such input for study - `" + input + "`");
    }

    @Override
    public void addError(String s) {
        errorSupport.addError(s);
    }

    /**
     * Returns all possible values of studies that have connected property.
     */
    @Override
    public String[] getValuesByPropertyName(String property_name) {
        return generationResult.getValuesByPropertyName(property_name);
    }

    /**
     * Returns for each enum constant as input unique integer.
     * First parameter in method call defines the name of an enum.
     * Second is value of enum.
     */
    @Override
    public int ordinal(String var_name, String value) {
        // Resolution is delegated to the enum state from the generation result, which is passed
        // this script.
        return generationResult.getEnumState().ordinal(var_name, value, this);
    }

    @Override
    public final ExtRegistryPublic getPublicExternals() {
        return scriptData.getExternalRegistry();
    }

    @Override
    public final ExtRegistry getExternals() {
        return scriptData.getExternalRegistry();
    }

    private void oneTimeInitialization() {
        // The constructor calls this exactly once, and any later call throws.
        if (alreadyInitializedFlag) {
            throw new IllegalStateException("already initialized");
        }
        alreadyInitializedFlag = true;
        generatedCode.initScriptProperties();
        generatedCode.createPlots();             // create plots of the script.
        generatedCode.initHasCall();             // init hasCall variable.
        // Listeners are told about every method name the script calls.
        for (String methodName : generationResult.getHasCall()) {
            recalculationDelegate.notifyListeners(listener -> listener.onCall(methodName));
        }
        generatedCode.markConstantPlots();
        generatedCode.initConstants();

        generatedCode.initObjects();

        // A failure while initializing functions is recorded as an init error, so construction
        // still completes. doReinitData runs initFunctions again later.
        try {
            generatedCode.initFunctions();
        } catch (ThinkScriptArgumentException e) {
            handleInitError(e);
        }

    }

    @Override
    public void handleRuntimeError(int from, ThinkScriptArgumentException ex) {
        // Rec data sources are reset and listeners notified before the error is recorded from the
        // given bar. While it stays recorded, calculateOnlyScript does nothing, until
        // internalReset or reinitData resets the error support.
        onError(ex.getMessage());
        errorSupport.handleRuntimeError(from, ex);
    }

    @Override
    public void handleInitError(ThinkScriptArgumentException e) {
        onError(e.getMessage());
        errorSupport.handleInitError(e);
    }

    private void onError(String message) {
        resetRecDataSources();
        recalculationDelegate.notifyListeners(listener -> listener.onError(message));
    }

    private void onAdjustLengths() {
        // Every plot created by createPlot is expanded to the current first visible bar and
        // invalid index.
        int size = plots.size();
        for (int iterator = 0; iterator < size; iterator++) {
            IBasePlot plot = plots.get(iterator);
            plot.expandLength(getFirstVisibleBar(), takeInvalidIndex(),
                this.scriptData.getScriptDataAccessApi());
        }
    }

    @Override
    public int takeInvalidIndex() {
        return recalculationDelegate.takeInvalidIndex();
    }

    @Override
    public int takeLastCalculatedIndex() {
        return recalculationDelegate.takeLastCalculatedIndex();
    }

    @Override
    public int getFullyInvalidateCounterForUnitTest() {
        return fullyInvalidateCounter;
    }
    /**
     * This method execute full reset of calculation context, so calculation restarts
     * from the first calculation bar.
     */
    @Override
    @Deprecated
    public void resetCompletely() {
        //fullyInvalidateCounter helps to verify in unit tests that all proper actions performed when we updating or adding inputs or constant inputs.
        fullyInvalidateCounter++;
        // The counter above is incremented even when the data is not ready and the method returns
        // here.
        if (!scriptData.isReadyForCalculation()) {
            return;
        }
        watchdog.onFullyInvalidate();
        calculationContext.clearContext();
        // Borders are refreshed first so the reset below starts from the current first calculation
        // bar.
        ensureFirstBarInitialization();
        getExternals().resetMappings();
        internalReset(getFirstCalculationBar());
        // Temp arrays, function data sources and alert configuration are cleared after the rewind,
        // not just reset from a bar.
        tempArraysManager.clear();
        clearFunctionDataSources();
        getAlertsConfiguration().clear();
    }

    private void resetShifters() {

        functionDataSources.resetShifters();

    }

    /**
     * Reinitializes script data and resets all calculation state.
     */
    @Override
    public final void reinitData() {
        // scriptData must be reinitialized first, because the delegate is then repointed at its
        // new core and data access objects.
        watchdog.onReinitData();
        scriptData.reinitData();
        calculationContext.clearContext();
        // This is the only place in this class where an interruption is cleared.
        calculationContext.clearInterruptionFlag();
        subscriptionLogic.clear();
        generatedCodeDelegate.updateDataAccess(scriptData.getCoreApi(), scriptData.getScriptDataAccessApi());

        tempArraysManager.clear();
        clearFunctionDataSources();
        resetShifters();
        // resetCompletely returns early when data is not ready, so the clears above do not depend
        // on it.
        resetCompletely();

        getValueLabels().clear();
        recalculationDelegate.notifyListeners(TSRecalculationListener::onReinitData);
        profilesState.getProfiles().clear();
        // Errors are cleared before the data-dependent setup, so only errors raised during this
        // reinit remain.
        errorSupport.clear();
        try {
            doReinitData();
        } catch (ThinkScriptArgumentException ex) {
            handleInitError(ex);
        }

        // Price subscriptions are derived from input values only after setup has resolved price
        // inputs.
        generatesInputsDependsOnSet();
    }

    private void generatesInputsDependsOnSet() {
        // Each price input with a value subscribes to its fundamental type. A price input whose
        // value is not a PriceScriptParameterValue makes reinitData throw
        // IllegalArgumentException.
        Set<String> priceInputs = metaInfo.getInputs(InputType.PRICE);
        for (String input : priceInputs) {
            ScriptParameterValue<?> inputValue = metaInfo.getInputValue(input);
            if (inputValue instanceof PriceScriptParameterValue) {
                FundamentalType fundamentalType = ((PriceScriptParameterValue) inputValue).getValue();
                if (fundamentalType != null) { //price input may have no value
                    subscriptionLogic.dependsOn(fundamentalType);
                }
            } else {
                throw new IllegalArgumentException("");
            }
        }
    }

    @Override
    public final void calculateScriptAndProfiles() {
        long timeInMs = System.currentTimeMillis();
        long timeInNs = System.nanoTime();
        // The invalid index is captured before script calculation, and profiles are recalculated
        // from it.
        int indexForProfiles = takeInvalidIndex();
        calculateOnlyScript();
        profilesState.onCommonCalculateFrom(indexForProfiles, this, false);

        // Wall-clock and nanosecond durations of script plus profiles go to two per-script
        // histograms.
        Histogram.addValue(histogramNameMs, System.currentTimeMillis() - timeInMs);
        Histogram.addValue(histogramNameNs, System.nanoTime() - timeInNs);
    }

    @Override
    public final void calculateOnlyScript() {
        // Calculation is skipped while any runtime error is recorded, while data is not ready, or
        // when the last calculated bar already reaches the last real index.
        if (hasRuntimeErrors()) {
            //if we have runtime errors we should do nothing
            return;
        }
        if (!scriptData.isReadyForCalculation()) {
            return;
        }
        int lastCalculatedIndex = takeLastCalculatedIndex();
        if (lastCalculatedIndex >= getScriptDataAccessApi().getLastRealIndex()) {
            return;
        }
        // The reset bar is derived from the invalid index. After the reset, the registry
        // recalculates from the first not calculated bar that the reset left behind.
        int actualFrom = RecalculationLogic.getScriptResetIndex(this, takeInvalidIndex());
        try {
            resetByPrimarySignal(actualFrom);
            realCalculator.recalculate(scriptData.getCoreApi(), recalcHelper.getFirstNotCalculatedIndex());
        } catch (ThinkScriptInterruptionException ex) {
            handleRuntimeError(actualFrom, ex);
        }
    }

    @Override
    public int getRecStartingIndex(String recName) {
        ensureFirstBarInitialization();
        // Example: first bar of data 10, past depth 5 for the rec and maximum self-reference depth
        // 2 gives 10 + 3 = 13.
        int recPastOffset = pastOffsetLogic.getFieldDepth(OffsetType.PAST, recName) - pastOffsetLogic.getRecMaxSelfReferenceDepth(recName);
        return scriptBorders.getFirstBarOfData() + recPastOffset;
    }

    /**
     * Makes sure that first calculation and first visible bars are up to date,
     * resetting the script when they change.
     */
    @Override
    public void ensureFirstBarInitialization() {
        // Both borders are recomputed on every call. A change resets the script from the new first
        // bar, but only when real data exists.
        ScriptDataAccessApiAdapter primaryDataAccess = scriptData.getPrimaryDataAccess();
        int firstBarOfData = RecalculationLogic.calculateFirstCalculationBar(getIPastOffsetLogic(), primaryDataAccess);
        int firstVisibleBar = RecalculationLogic.calculateFirstVisibleBar(getIPastOffsetLogic(), primaryDataAccess);
        boolean wasUpdates = scriptBorders.updateFirstBars(firstBarOfData, firstVisibleBar);
        if (wasUpdates && primaryDataAccess.getRealSize() > 0) {
            resetByPrimarySignal(scriptBorders.getFirstBarOfData());
        }
    }

    @Override
    public List<? extends IBasePlot> providePlots() {
        // This is the live list that createPlot appends to, not a copy.
        return plots;
    }

    @Override
    public ProfilesState getProfilesState() {
        return profilesState;
    }

    @Override
    public void onClose() {
        recalculationDelegate.onClose();
    }

    @Override
    public void setupScriptRegistry() {
        //nothing is needed
    }

    @Override
    public ISubscriptionLogic getSubscriptionLogic() {
        return subscriptionLogic;
    }

    @Override
    public String toString() {
        return getNameAndInputs();
    }

    @Override
    public String getNameAndInputs() {
        // Builds the script name and appends input values, with names if configured, only when
        // showing inputs is enabled.
        StringBuilder toString = new StringBuilder(generatedCode.takeScriptName());
        if (getScriptProperties().isShowInputs()) {
            metaInfo.valuesToString(toString, getScriptProperties().isShowInputNames());
        }
        return toString.toString();
    }

    @Override
    public UnsafeTestCounter getTestCalculateBar() {
        return recalculationDelegate.getTestCalculateBar();
    }

    @Override
    public UnsafeTestCounter getRecalculateCommonTestCounter() {
        return recalculationDelegate.getRecalculateCommonTestCounter();
    }

    @Override
    public ConstInputsData takeConstInputData() {
        return constInputData;
    }

    /**
     * Generated code calls that method and than it assigns to plot fields result of that method.
     *
     * @param name of plot.
     * @param parent data holder the plot is registered with.
     * @return plot instance created by this external api call.
     */
    @Override
    public IBasePlot createPlot(String name, IDataHolder parent) {
        // The plot name is registered with its parent before the GUI builds the plot on a
        // NaN-default data holder. The index passed is the current plot count, so plots are
        // numbered 0, 1, 2 in creation order.
        holdersSupport.registerPlot(name, parent);
        IBasePlot result = gui.createPlot(this, name,
            this.externalDataAccess.getDataHolder(name, Double.NaN),
            providePlots().size());
        plots.add(result);
        return result;
    }

    @Override
    public CustomColor getBackgroundColor() {
        return colorSupport.getBackgroundColor();
    }

    @Override
    public CustomColor takeTitleColor() {
        return colorSupport.takeTitleColor();
    }

    public ThinkScriptColorSupport getColorSupport() {
        return colorSupport;
    }

    public ThinkScriptGeneratedCodeFunctions getGeneratedCode() {
        return generatedCode;
    }

    //////////////////////////////////////
    //////////////////////////////////////
    //          Testing methods         //
    //////////////////////////////////////
    //////////////////////////////////////
    @Override
    public List<FunctionDataSource> getAllFunctionDataSourcesForUnitTest() {
        return functionDataSources.getAllFunctionDataSourcesForUnitTest();
    }

    @Override
    public AbstractThinkScript asAbstractThinkScriptForTest() {
        return this;
    }

    @Override
    public BaseStrategyRegistry getInternalStrategyRegistry() {
        // Returns the registry chosen in the constructor, which holds this script as a strategy
        // only when the script calls AddOrder.
        return singleScriptRegistry;
    }
}
