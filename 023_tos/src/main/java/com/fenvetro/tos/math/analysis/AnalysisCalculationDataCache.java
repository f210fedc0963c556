/*
 * Keeps snapshot data for an analysis run: a cached symbol parameter set, a template argument, and
 * a map from instrument to parameter snapshot. AnalysisCachingPricing fills the map through
 * initAnalysisParametersWrappersMapInEdt and reads it with getAnalysisParametersWrapper. All map
 * writes are run through the executor given to the constructor.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.Instrument;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Function;

public class AnalysisCalculationDataCache {

    private final Executor edtWaitingExecutor;

    private final AnalysisParameters cachedSymbolParam;
    private final AnalysisArgument templateArgument;

    private final Map<Instrument, AnalysisParametersSnapshot> analysisParametersWrappersMap;

    public AnalysisCalculationDataCache(Executor edtWaitingExecutor,
                                        AnalysisParameters cachedSymbolParam,
                                        AnalysisArgument templateArgument) {
        this.edtWaitingExecutor = edtWaitingExecutor;
        this.cachedSymbolParam = cachedSymbolParam;
        this.templateArgument = templateArgument;

        analysisParametersWrappersMap = new HashMap<>();
    }

    public AnalysisParameters getCachedSymbolParam() {
        return cachedSymbolParam;
    }

    public AnalysisArgument getCachedAnalysisArgument() {
        // Returns a new copy on each call, so callers can change its mutable fields without
        // affecting the template. Collections are still shared by reference.
        return new AnalysisArgument(templateArgument);
    }

    public AnalysisParametersSnapshot getAnalysisParametersWrapper(Instrument instrument) {
        // Null for an instrument that has no snapshot; callers then fall back to live parameters.
        return analysisParametersWrappersMap.get(instrument);
    }

    public void initAnalysisParametersWrappersMapInEdt(Collection<Instrument> instruments,
                                                       Function<Instrument, AnalysisParametersSnapshot> instrumentToWrapperFunc) {
        // computeIfAbsent keeps the first snapshot stored for an instrument, so a repeated call
        // does not refresh it. Whether the map is filled when this returns depends on the
        // executor.
        edtWaitingExecutor.execute(() ->
                instruments.forEach(
                        instrument -> analysisParametersWrappersMap.computeIfAbsent(instrument, instrumentToWrapperFunc)
                )
        );
    }
}
