/*
 * Checks thinkScript source by compiling it into a calculation bundle, running a series of checks
 * on it and ending with a trial calculation on one fake bar. createBundle does the compiling and
 * wraps the outcome in a BundleOrExceptionOption that holds either the bundle or the compile
 * error. performValidationChecks then returns the first problem it finds as a TSException, or null
 * when the script passes. The bundle is built with stub and void providers, so validation fetches
 * no outside data, and createInstanceByScriptNameAndBody reuses the same compile step but throws
 * the error instead of returning it.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ColumnComplexityCache;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.TSLanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptStudyHelper;
import com.fenvetro.tos.thinkscript.calculator.CalculationBundle;
import com.fenvetro.tos.thinkscript.calculator.CalculationBundleDataBuilder;
import com.fenvetro.tos.thinkscript.calculator.EntityTag;
import com.fenvetro.tos.thinkscript.calculator.ScriptAndDataBundleBuilder;
import com.fenvetro.tos.thinkscript.data.DataProviders;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.data.TickerDataClientProvider;
import com.fenvetro.tos.thinkscript.exceptions.TSException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.gui.ChartLabelHelper;
import com.fenvetro.tos.thinkscript.qd.ExternalSubscriber;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;

import java.util.Collections;
import java.util.List;

public class ThinkScriptValidationUtils {
    private static final String REC_USAGE_NOT_ALLOWED =
        LocalizerHook.getString_u("toschart.thinkscript.runtime.ThinkScriptValidationUtils.RecUsageNotAllowed",
        "rec usage is not allowed in this context");
    private static final String ADD_LABEL_NOT_ALLOWED =
        LocalizerHook.getString_u("toschart.thinkscript.runtime.ThinkScriptValidationUtils.AddLabelNotAllowed",
        "AddLabel is not allowed in this context");

    /**
     * Five-part composite symbol used for the trial run when the caller names none; it is parsed
     * once at class load.
     */
    private static final String FAKE_SYMBOL = "FAKE+FAKE2+FAKE3+FAKE4+FAKE5";
    private static final CompositeCandleSymbol FAKE_CANDLE_SYMBOL = CompositeCandleSymbol.parseComposite(FAKE_SYMBOL);

    private ThinkScriptValidationUtils() {
    }

    /**
     * Same checks as validate, but also caches the compiled script's complexity under the script
     * name; an empty name falls back to "validate", so all unnamed scripts share that one cache
     * key.
     */
    static public TSException validateAndUpdateComplexity(String scriptBody, ChartAggregationPeriod aggregationPeriod,
                                                            TSLanguageStrategy languageStrategy, ScriptCollection scriptCollection,
                                                            String scriptName)
    {
        String name = scriptName.isEmpty() ? "validate" : scriptName;
        BundleOrExceptionOption bundleOrExceptionOption = createBundle(name, scriptBody, languageStrategy, scriptCollection, true);
        return performValidationChecks(bundleOrExceptionOption, languageStrategy, aggregationPeriod, FAKE_CANDLE_SYMBOL);
    }

    /**
     * Returns the first problem as a TSException, or null when the script passes; nothing is
     * cached.
     */
    static public TSException validate(String scriptBody, ChartAggregationPeriod aggregationPeriod,
                                       TSLanguageStrategy languageStrategy, ScriptCollection scriptCollection)
    {
        String name = "validate";
        BundleOrExceptionOption bundleOrExceptionOption = createBundle(name, scriptBody, languageStrategy, scriptCollection, false);
        return performValidationChecks(bundleOrExceptionOption, languageStrategy, aggregationPeriod, FAKE_CANDLE_SYMBOL);
    }

    /**
     * One bar stamped with the current time and zero in every other field, built fresh on each
     * call.
     */
    private static List<MIRecord> getFakeData() {
        return Collections.singletonList(new MIRecord(System.currentTimeMillis(), 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0));
    }

    /**
     * Like validate, but the trial run uses the composite parsed from the given symbol name
     * instead of the fake one.
     */
    static public TSException validateWithSymbol(String scriptBody, ChartAggregationPeriod aggregationPeriod,
                                                 TSLanguageStrategy languageStrategy,
                                                 ScriptCollection scriptCollection, String symbolName)
    {
        String name = "validate";
        BundleOrExceptionOption bundleOrExceptionOption = createBundle(name, scriptBody, languageStrategy, scriptCollection, false);
        CompositeCandleSymbol symbol = CompositeCandleSymbol.parseComposite(symbolName);
        return performValidationChecks(bundleOrExceptionOption, languageStrategy, aggregationPeriod, symbol);
    }

    /**
     * Checks run in a fixed order and the first failure wins: compile error, script errors,
     * complexity, rec use, plot count, label use, then the trial run.
     */
    private static TSException performValidationChecks(BundleOrExceptionOption bundleOrExceptionOption,
                                                         TSLanguageStrategy languageStrategy,
                                                         ChartAggregationPeriod aggregationPeriod,
                                                         CompositeCandleSymbol symbol)
    {
        // Compilation failed, so there is no bundle to inspect.
        if (!bundleOrExceptionOption.isScriptBundle()) {
            return bundleOrExceptionOption.exception();
        }
        CalculationBundle bundle = bundleOrExceptionOption.bundle();
        if (!bundle.getScriptErrors().isEmpty()) {
            // Only the first of several errors is reported.
            return new TSException(bundle.getScriptErrors().get(0).getMessage());
        }

        if (ThinkScriptStudyHelper.isTooComplex(bundle.script())) {
            return new TSException(new TooComplexException());
        }
        // Strategies that require range independence forbid rec entirely, so a single use fails.
        if (languageStrategy.checkRangeIndependence() && ScriptProperties.getRecUsedCount(bundle.script()) > 0) {
            return new TSException(REC_USAGE_NOT_ALLOWED);
        }
        // Passes with exactly one plot, or with any number of plots when the script calls
        // AddLabel; two plots without AddLabel fail, while zero plots with AddLabel pass.
        if (bundle.script().providePlots().size() != 1 &&
            !ChartLabelHelper.hasAddLabelCall(bundle.script()))
        {
            return new TSException(ScannerCalculatorBuilder.EXACTLY_ONE_PLOT_EXPECTED);
        }
        // Runs after the plot check, so a label-only script that passed above still fails here
        // when the strategy disallows text results.
        if (!languageStrategy.doesAllowTextResult() && ChartLabelHelper.hasAddLabelCall(bundle.script())) {
            return new TSException(ADD_LABEL_NOT_ALLOWED);
        }

        //Run a trial calculation on fake data to catch runtime errors
        bundle.reinit(symbol, aggregationPeriod);
        // The data key uses the same symbol and period the bundle was just reinitialized with, so
        // the single fake bar feeds that calculation.
        TimeMachineSubscription primaryKey = new TimeMachineSubscription(symbol, aggregationPeriod);
        bundle.addData(CalculationBundleDataBuilder.asBundleData(primaryKey, getFakeData()));
        bundle.calculate();

        // Errors raised during the trial run land in the same list, so it is read again after
        // calculating.
        if (!bundle.getScriptErrors().isEmpty()) {
            return new TSException(bundle.getScriptErrors().get(0).getMessage());
        }

        return null;
    }

    /**
     * Returns the compiled script without running any validation checks; a compile error is thrown
     * rather than returned.
     */
    static public ScriptPublicApi createInstanceByScriptNameAndBody(String scriptName, String scriptBody,
                                                                      LanguageStrategy languageStrategy,
                                                                      ScriptCollection scriptCollection,
                                                                      boolean cacheComplexity)
        throws TSException
    {
        BundleOrExceptionOption bundleOrExceptionOption = createBundle(scriptName, scriptBody, languageStrategy, scriptCollection, cacheComplexity);
        if (bundleOrExceptionOption.isScriptBundle()) {
            return bundleOrExceptionOption.bundle().script();
        } else {
            throw bundleOrExceptionOption.exception();
        }
    }

    /**
     * Only the first compile error is kept, and complexity is cached only after a compile without
     * errors.
     */
    private static BundleOrExceptionOption createBundle(String scriptName,
                                                          String expression,
                                                          LanguageStrategy languageStrategy,
                                                          ScriptCollection scriptCollection, boolean cacheComplexity)
    {
        String scriptBody = expression;
        GenerationResult generationResult = ThinkScriptCompilingHelper.getClass(scriptName, scriptBody, languageStrategy, scriptCollection);
        if (generationResult.hasErrors()) {
            return BundleOrExceptionOption.create(new TSException(generationResult.getFirstError()));
        }

        if (cacheComplexity)
            ColumnComplexityCache.cacheColumnComplexity(scriptName, generationResult.getScriptDefinition().getComplexity());

        // Built with the test tag and stub or void providers, so no live data source is touched.
        CalculationBundle bundle = ScriptAndDataBundleBuilder.createExternalDataBasedBundle(
                EntityTag.TEST, generationResult,
                StockFundamentalsAgent.VOID, TickerDataClientProvider.STUB,
                ExternalSubscriber.VOID, DataProviders.STUB);

        return BundleOrExceptionOption.create(bundle);
    }

    /**
     * Holds exactly one of a bundle or an exception; callers must test isScriptBundle first, since
     * the accessor for the absent side throws IllegalStateException.
     */
    private static abstract class BundleOrExceptionOption {
        public abstract boolean isScriptBundle();

        public abstract CalculationBundle bundle();

        public abstract TSException exception();

        public static BundleOrExceptionOption create(CalculationBundle bundle) {
            return new ScriptBundleOption(bundle);
        }

        public static BundleOrExceptionOption create(TSException exception) {
            return new ExceptionOption(exception);
        }
    }

    private static class ScriptBundleOption extends BundleOrExceptionOption {
        private final CalculationBundle bundle;

        private ScriptBundleOption(CalculationBundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public boolean isScriptBundle() {
            return true;
        }

        @Override
        public CalculationBundle bundle() {
            return bundle;
        }

        @Override
        public TSException exception() {
            // A bundle option has no exception, so asking for one is a caller error.
            throw new IllegalStateException();
        }
    }

    private static class ExceptionOption extends BundleOrExceptionOption {
        private final TSException exception;

        private ExceptionOption(TSException exception) {
            this.exception = exception;
        }

        @Override
        public boolean isScriptBundle() {
            return false;
        }

        @Override
        public CalculationBundle bundle() {
            // An exception option has no bundle to return.
            throw new IllegalStateException();
        }

        @Override
        public TSException exception() {
            return exception;
        }
    }
}
