/*
 * An immutable holder for one scan: symbol, aggregation period, raw script text and its compiled
 * result. All fields are final and set only in the constructor.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.GenerationResult;

public class SingleScanCalcRequest {

    private final String symbol;
    private final ChartAggregationPeriod aggPeriod;
    private final String scriptBody;
    /**
     * ScannerCalculatorBuilder fills this with precompile() applied to the same scriptBody, so
     * source and compiled result stay paired.
     */
    private final GenerationResult precompiledBody;

    public SingleScanCalcRequest(String symbol, ChartAggregationPeriod aggPeriod,
        String scriptBody, GenerationResult precompiledBody)
    {

        this.symbol = symbol;
        this.aggPeriod = aggPeriod;
        this.scriptBody = scriptBody;
        this.precompiledBody = precompiledBody;
    }

    public String getSymbol() {
        return symbol;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggPeriod;
    }

    public String getScriptBody() {
        return scriptBody;
    }

    public GenerationResult getPrecompiledBody() {
        return precompiledBody;
    }
}
