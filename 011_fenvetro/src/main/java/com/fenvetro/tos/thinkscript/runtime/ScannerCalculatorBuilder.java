/*
 * Builds scanner calculators. A request's formula is compiled with the scanner language strategy
 * against the predefined script collection. The result is bundled with the request's symbol and
 * aggregation period into a SingleScanCalcRequest, which ScannerCalculator turns into the
 * calculator. The class also holds a process-wide inactivity period, plus helpers that read a
 * study's maximum past or future offset depth and count the trailing bars at or after a given
 * time.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.MIRecordSource;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.TSLanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.MarketMakerMoveSynchronousProvider;
import com.fenvetro.tos.thinkscript.data.SeriesVolatilityProvider;
import com.fenvetro.tos.thinkscript.exceptions.TSException;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

public class ScannerCalculatorBuilder {

    /**
     * Both messages are resolved through the localizer once, at class load; the second argument is
     * the fallback text.
     */
    public static final String COMPLEXITY_MESSAGE =
            LocalizerHook.getString_u("toschart.thinkscript.runtime.ScannerCalculatorBuilder.ComplexityMessage",
                    "The complexity of the expression suggests that it may not be reliable with real-time data.");
    public static final String EXACTLY_ONE_PLOT_EXPECTED =
            LocalizerHook.getString_u("toschart.thinkscript.runtime.ScannerCalculatorBuilder.ExactlyOnePlotExpected", "Exactly one plot expected");

    private static final Logging log = Logging.getLogging(ScannerCalculatorBuilder.class);

    static final TSLanguageStrategy LANGUAGE_STRATEGY = ThinkScriptCompilingHelper.SCANNER_STRATEGY;

    private static final String CLASS_NAME_PREFIX = "calc";
    private static final ScriptCollection SCRIPT_COLLECTION = PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION;

    /**
     * The field is volatile so a value written by setInactivityPeriod on one thread is seen by
     * readers on others. 7*24*60*60*1000 gives 604,800,000, which is one week if read as
     * milliseconds.
     */
    private static volatile long inactivityPeriod = 7 * 24 * 60 * 60 * 1000L; // 1 week

    private ScannerCalculatorBuilder() {
    }

    public static GenerationResult precompile(String scriptBody) {
        // Compiles with the fixed "calc" class-name prefix, the scanner strategy and the
        // predefined collection, so every scanner formula goes through the same compile path.
        return compile(CLASS_NAME_PREFIX, scriptBody, LANGUAGE_STRATEGY, SCRIPT_COLLECTION);
    }

    protected static GenerationResult compile(String classNamePrefix, String scriptBody, LanguageStrategy languageStrategy, ScriptCollection scriptCollection) {
        return ThinkScriptCompilingHelper.getClass(classNamePrefix, scriptBody, languageStrategy, scriptCollection);
    }

    public static void setInactivityPeriod(long inactivityPeriod) {
        ScannerCalculatorBuilder.inactivityPeriod = inactivityPeriod;
        // Each change is logged, so the active value can be traced in the logs.
        log.info("INACTIVITY_PERIOD=" + ScannerCalculatorBuilder.inactivityPeriod);
    }

    public static long getInactivityPeriod() {
        return inactivityPeriod;
    }

    public static IThinkScriptCalculator createCalculator(ThinkScriptRequest request, MIRecordSource source, boolean printDetails, TickSizeProvider tickSizeProvider, MarketMakerMoveSynchronousProvider mmmProvider, SeriesVolatilityProvider seriesVolatilityProvider, StockFundamentalsAgent stockFundamentalsAgent) throws TSException {
        String scriptBody = request.getFormula();
        // The formula is precompiled on every call, and the raw body is kept next to its compiled
        // result in the request.
        SingleScanCalcRequest singleScanRequest = new SingleScanCalcRequest(request.getSymbol(), request.getAggregationPeriod(), scriptBody, precompile(scriptBody));
        return ScannerCalculator.createCalculator(singleScanRequest, source, printDetails, tickSizeProvider, mmmProvider, seriesVolatilityProvider, stockFundamentalsAgent);
    }

    public static int getPastOffset(ScriptPublicApi study) {
        // A null study fails with an explicit IllegalStateException instead of a
        // NullPointerException further down.
        if (study == null) {
            throw new IllegalStateException("No study for getPastOffset()");
        }
        return study.getIPastOffsetLogic().getMaxDepth(ScriptOffsetType.PAST);
    }

    public static int countBarsAfter(final DataStorage data, final long beginDate) {
        int result = 0;
        // Walks backward from the last bar and stops at the first bar earlier than beginDate, so
        // it counts only the trailing run of bars with time >= beginDate. For example, times [10,
        // 20, 30] with beginDate 20 give 2. Empty storage gives 0.
        for (int i = data.size() - 1; i >= 0 && data.getTimeValue(i) >= beginDate; i--) {
            result++;
        }
        return result;
    }

    /**
     * Unlike getPastOffset, there is no null check here; a null study fails on the method call.
     */
    static int getFutureOffset(ScriptPublicApi study) {
        return study.getIPastOffsetLogic().getMaxDepth(ScriptOffsetType.FUTURE);
    }
}
