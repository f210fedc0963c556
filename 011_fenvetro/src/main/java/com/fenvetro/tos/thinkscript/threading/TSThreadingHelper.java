package com.fenvetro.tos.thinkscript.threading;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.MIRecordSource;
import com.fenvetro.tos.thinkscript.SymbolSource;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.MarketMakerMoveSynchronousProvider;
import com.fenvetro.tos.thinkscript.data.SeriesVolatilityProvider;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.TSException;
import com.fenvetro.tos.thinkscript.exceptions.TSTimeoutException;
import com.fenvetro.tos.thinkscript.runtime.IThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.runtime.ScannerCalculator;
import com.fenvetro.tos.thinkscript.runtime.ScannerCalculatorBuilder;
import com.fenvetro.tos.thinkscript.runtime.SingleScanCalcRequest;
import com.fenvetro.tos.thinkscript.runtime.ValueNotReadyException;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * It's a Helper for TS MultiThreading calcs
 */
public class TSThreadingHelper {

    /**
     * Shared marker instance. isTimeout() matches its exception by identity, so timed-out parts
     * must return this object rather than a new one.
     */
    public static final TSMultiResult TIMEOUT_RESULT =
        new TSMultiResult().setException(new TSTimeoutException());

    private static final Logging log = Logging.getLogging(TSThreadingHelper.class);

    private static final String THINKSCRIPT_REQUEST_TIMEOUT_NAME = "thinkscript.request.timeout";
    private static final String THINKSCRIPT_REQUEST_HARD_TIMEOUT_NAME = "thinkscript.request.hard_timeout";

    private static long requestTimeout;
    private static long requestHardTimeout;
    private static volatile ThinkScriptRequest lastTimeOutedRequest;

    static {
        log.info("Starting " + Utilities.getVersion(TSThreadingHelper.class.getPackage(), "thinkScript"));
        // The soft limit is per task, checked between symbols. The default is 60 000 ms, and 0
        // disables it.
        setRequestTimeout(Long.getLong(THINKSCRIPT_REQUEST_TIMEOUT_NAME, 60_000L));
        // The hard limit covers the whole invokeAll. The default is 20 * 60 000 = 1 200 000 ms (20
        // minutes).
        setRequestHardTimeout(Long.getLong(THINKSCRIPT_REQUEST_HARD_TIMEOUT_NAME, 20 * 60_000L));
    }

    /**
     * Could not be instantiated
     */
    private TSThreadingHelper() {
    }

    /**
     * Returning a source Data list indexes to help for multithreading
     *
     * @param dataSetSize  size of source data array
     * @param memberCount  number of parts to split
     * @param memberNumber Number of the part to take index from
     * @return Index of source array
     */
    public static int fromIndex(int dataSetSize, int memberCount, int memberNumber) {
        // Example with 10 symbols and 3 parts: portion 3, so the starts are 0, 3 and 6.
        assert memberNumber < memberCount;

        // equal portions; the remainder goes to the last part (see toIndex)
        int portion = dataSetSize / memberCount;
        return portion * memberNumber;
    }

    /**
     * Returning a source Data list indexes to help for multithreading
     *
     * @param dataSetSize  size of source data array
     * @param memberCount  number of parts to split
     * @param memberNumber Number of the part to take index from
     * @return Index of source array
     */
    public static int toIndex(int dataSetSize, int memberCount, int memberNumber) {
        assert memberNumber < memberCount;
        // Example with 10 symbols and 3 parts: the ends are 3, 6 and 10. If there are fewer
        // symbols than parts, portion is 0, every part but the last is empty, and the last takes
        // all.
        if (memberNumber == memberCount - 1)  // need to capture all sources tail on last part
            return dataSetSize;

        int portion = dataSetSize / memberCount;
        return portion * (memberNumber + 1);
    }

    /**
     * Entry point for MultiThread calculation. Just give you a result
     *
     * @param request                  to be calculated
     * @param dataSource               to calculate at
     * @param threadsCount             number of tasks to split the symbols into
     * @param executorService          dedicated Executor Service to handle Scanner calculation tasks from
     * @param tickSizeProvider         for rounding extended values (like stddev)
     * @param mmmProvider              for market maker moves
     * @param seriesVolatilityProvider for series volatility
     * @param stockFundamentalsAgent   for stockfundamentals agent
     * @return MultiResult of execution
     */
    @NotNull
    public static TSMultiResult multiThreadCalc(
        ThinkScriptRequest request,
        SymbolSource dataSource,
        int threadsCount,
        ExecutorService executorService,
        TickSizeProvider tickSizeProvider,
        MarketMakerMoveSynchronousProvider mmmProvider,
        SeriesVolatilityProvider seriesVolatilityProvider,
        StockFundamentalsAgent stockFundamentalsAgent
    ) {
        long compilationStart = System.currentTimeMillis();
        String scriptBody = request.getFormula();
        // Compiled once here and shared by every task, so each symbol only builds a calculator
        // from the precompiled body.
        GenerationResult precompiledBody = ScannerCalculatorBuilder.precompile(scriptBody);
        if (precompiledBody.hasErrors()) {
            ScriptingException error = precompiledBody.getFirstError();
            log.info("Error while pre-compiling [" + request + "]: " + error);
            return new TSMultiResult().setException(new TSException(error));
        }
        Histogram.addValue("multiThreadCalc compilation", System.currentTimeMillis() - compilationStart);

        long calcStart = System.currentTimeMillis();
        List<String> symbols = dataSource.getSymbols();
        if (log.debugEnabled())
            log.debug(String.format("Going to calculate [%s] for %d symbols on %d threads",
                request.getLogStamp(), symbols.size(), threadsCount));

        List<Callable<TSMultiResult>> tasks = createTasks(
            request, scriptBody, precompiledBody, dataSource, threadsCount,
            tickSizeProvider, mmmProvider, seriesVolatilityProvider, stockFundamentalsAgent
        );

        try {
            // Tasks still running at the hard timeout are cancelled. future.get() on a cancelled
            // task would throw CancellationException, so such tasks are merged as TIMEOUT_RESULT.
            List<Future<TSMultiResult>> results = executorService.invokeAll(tasks, requestHardTimeout, TimeUnit.MILLISECONDS);

            TSMultiResult result = new TSMultiResult();
            for (Future<TSMultiResult> future : results) {
                // Merged in task order. The last part that reported an exception decides the final
                // exception, and so whether isTimeout() is true.
                result.putAll(future.isCancelled() ? TIMEOUT_RESULT : future.get());
            }
            if (log.debugEnabled())
                log.debug(String.format("%d processed with %d threads in %d ms",
                    symbols.size(), threadsCount, System.currentTimeMillis() - calcStart));
            // Timed-out runs are kept out of the calculation histogram.
            if (result.isTimeout()) {
                log.warn(String.format("execution timeout: [%s]", request.getFormula()));
            } else {
                Histogram.addValue("multiThreadCalc calculation", System.currentTimeMillis() - calcStart);
            }
            return result;

        } catch (InterruptedException e) {
            String time = Utilities.ms2string(System.currentTimeMillis() - calcStart);
            throw new IllegalStateException("after " + time + " + while [" + request.getFormula() + "]", e);

        } catch (ExecutionException e) {
            // Reached when a task rethrew a RuntimeException; the task's own wrapper has already
            // logged it.
            throw new IllegalStateException(e);

        } finally {
            long time = System.currentTimeMillis() - calcStart;
            if (log.debugEnabled())
                log.debug(String.format("TSThreadingHelper: calculate [%s] finally done for %d",
                    request.getLogStamp(), time));
        }
    }

    /**
     * This function returns concured collable tasks for further processing them inside ExecutorService
     *
     * @param request                  to be calculated
     * @param scriptBody               the script formula body
     * @param precompiledBody          the result of script precompilation
     * @param dataSource               src of values
     * @param threadsCount             number of tasks to split the symbols into
     * @param tickSizeProvider         for rounding extended values (like stddev)
     * @param mmmProvider              for market maker moves
     * @param seriesVolatilityProvider for series volatility
     * @param stockFundamentalsAgent   for stockfundamentals agent
     * @return List of Callable<TSMultiResult> to be returned to ExecutorService
     */
    private static List<Callable<TSMultiResult>> createTasks(
        ThinkScriptRequest request,
        String scriptBody,
        GenerationResult precompiledBody,
        SymbolSource dataSource,
        int threadsCount,
        TickSizeProvider tickSizeProvider,
        MarketMakerMoveSynchronousProvider mmmProvider,
        SeriesVolatilityProvider seriesVolatilityProvider,
        StockFundamentalsAgent stockFundamentalsAgent
    ) {
        List<String> symbols = dataSource.getSymbols();
        List<Callable<TSMultiResult>> tasks = new ArrayList<>(threadsCount);
        for (int i = 0; i < threadsCount; i++) {
            int from = fromIndex(symbols.size(), threadsCount, i);
            int to = toIndex(symbols.size(), threadsCount, i);
            // This is a view of the symbols list, and each task iterates its own disjoint range of
            // it.
            List<String> subList = symbols.subList(from, to);
            // Only the first part asks the scanner for per-calculation debug logging, so the log
            // is not repeated once per thread.
            boolean first = (i == 0);
            tasks.add(() -> {
                try {
                    return singleThreadCalculate(
                        request, scriptBody, precompiledBody, dataSource, subList, first,
                        tickSizeProvider, mmmProvider, seriesVolatilityProvider, stockFundamentalsAgent);
                } catch (RuntimeException e) {
                    // Rethrown so the Future completes exceptionally and multiThreadCalc turns it
                    // into an IllegalStateException.
                    log.error("not really expected: ", e);// please see singleThreadCalculate
                    throw e;
                }
            });
        }
        return tasks;
    }

    /**
     * Calculate range of symbols in current thread
     *
     * @param request          to be calculated
     * @param dataSource       to calculate at
     * @param symbols          a subrange of symbols list
     * @param needLogging      if true -- then scanner will log some stuff with debug for every calculation
     * @param tickSizeProvider for rounding extended values (like stddev)
     * @return MultiResult of execution
     */
    public static TSMultiResult singleThreadCalculate(
        ThinkScriptRequest request,
        MIRecordSource dataSource,
        List<String> symbols,
        boolean needLogging,
        TickSizeProvider tickSizeProvider
    ) {
        String scriptBody = request.getFormula();
        // This overload compiles on its own and passes the result on without checking hasErrors().
        // The mmm, volatility and fundamentals providers are stubs.
        GenerationResult precompiledBody = ScannerCalculatorBuilder.precompile(scriptBody);
        return singleThreadCalculate(request, scriptBody, precompiledBody, dataSource, symbols, needLogging,
            tickSizeProvider, MarketMakerMoveSynchronousProvider.STUB, SeriesVolatilityProvider.STUB, StockFundamentalsAgent.VOID
        );
    }

    /**
     * @param request                  to be calculated
     * @param scriptBody               the script formula body
     * @param precompiledBody          the result of script precompilation
     * @param dataSource               to calculate at
     * @param symbols                  a subrange of symbols list
     * @param needLogging              if true -- then scanner will log some stuff with debug for every calculation
     * @param tickSizeProvider         for rounding extended values (like stddev)
     * @param mmmProvider              for market maker moves
     * @param seriesVolatilityProvider for series volatility
     * @param stockFundamentalsAgent   for stockfundamentals agent
     * @return MultiResult of execution
     */
    public static TSMultiResult singleThreadCalculate(
        ThinkScriptRequest request,
        String scriptBody,
        GenerationResult precompiledBody,
        MIRecordSource dataSource,
        List<String> symbols,
        boolean needLogging,
        TickSizeProvider tickSizeProvider,
        MarketMakerMoveSynchronousProvider mmmProvider,
        SeriesVolatilityProvider seriesVolatilityProvider,
        StockFundamentalsAgent stockFundamentalsAgent
    ) {
        if (log.debugEnabled())
            log.debug(String.format("Going to calculate in single thread [%s] for %d symbols",
                request.getLogStamp(), symbols.size()));
        long start = System.currentTimeMillis();

        TSMultiResult result = new TSMultiResult();
        String symbolForErrorMessage = null;
        try {
            for (String symbol : symbols) {
                long symbolStart = System.currentTimeMillis();
                SingleScanCalcRequest singleRequest =
                    new SingleScanCalcRequest(symbol, request.getAggregationPeriod(), scriptBody, precompiledBody);
                IThinkScriptCalculator tsc =
                    ScannerCalculator.createCalculator(
                        singleRequest, dataSource, needLogging, tickSizeProvider, mmmProvider, seriesVolatilityProvider,
                        stockFundamentalsAgent
                    );
                // Recorded only for the debug message when a TSException aborts this part.
                symbolForErrorMessage = symbol;
                try {
                    double value = tsc.getValueOrException(symbol);
                    result.put(symbol, value);
                    Histogram.addValue("singleThreadCalculate single symbol", System.currentTimeMillis() - symbolStart);
                } catch (ValueNotReadyException e) {
                    // data not found or value not ready -- skipping
                } catch (TSException e) {
                    // Only a missing cause, or a cause of exactly ValueNotReadyException
                    // (subclasses excluded), means data is not ready. Such symbols are left out of
                    // the result, and any other cause aborts the remaining symbols of this part.
                    if (e.getCause() == null || e.getCause().getClass() == ValueNotReadyException.class) {
                        // data not found or value not ready -- skipping
                    } else {
                        throw e;
                    }
                }

                // Checked after each symbol, so one slow symbol is never interrupted. Values
                // gathered so far are dropped in favour of TIMEOUT_RESULT.
                if (requestTimeout != 0 && System.currentTimeMillis() > start + requestTimeout) {
                    // Volatile because it is written from executor threads and read through
                    // getLastTimeOutedRequest() elsewhere.
                    lastTimeOutedRequest = request;
                    // return failed-intermediate result and stops iteration
                    return TIMEOUT_RESULT;
                }
            }
            return result;

        } catch (TSException e) {
            // Values computed before the failing symbol stay in the result next to the exception.
            result.setException(e);
            if (log.debugEnabled()) {
                String symbolMsg = symbolForErrorMessage == null ? "" : " while " + symbolForErrorMessage;
                log.debug(String.format("Error while [%s]: %s%s", request.getFormula(), e, symbolMsg));
            }
            return result;

        } finally {
            if (log.debugEnabled())
                log.debug(String.format("Single thread calculation of [%s] takes %d",
                    request.getLogStamp(), System.currentTimeMillis() - start));
        }
    }

    public static ThinkScriptRequest getLastTimeOutedRequest() {
        return lastTimeOutedRequest;
    }

    public static long getRequestTimeout() {
        return requestTimeout;
    }

    public static void setRequestTimeout(long requestTimeout) {
        TSThreadingHelper.requestTimeout = requestTimeout;
        log.info(THINKSCRIPT_REQUEST_TIMEOUT_NAME + ": " + requestTimeout);
    }

    public static void setRequestHardTimeout(Long requestHardTimeout) {
        TSThreadingHelper.requestHardTimeout = requestHardTimeout;
        log.info(THINKSCRIPT_REQUEST_HARD_TIMEOUT_NAME + ": " + TSThreadingHelper.requestHardTimeout);
    }
}
