/*
 * Holds one calculation's numeric results keyed by symbol, plus an optional TSException that marks
 * the calculation as failed or timed out. Partial results are merged into one with putAll.
 */
package com.fenvetro.tos.thinkscript.threading;

import com.fenvetro.tos.thinkscript.exceptions.TSException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Intermediate result class for TS MultiThreading work
 */
public class TSMultiResult implements Serializable {

    private static final long serialVersionUID = 2160555686097282L;

    private TSException exception;
    private final Map<String, Double> values = new HashMap<>();

    public boolean isTimeout() {
        // Compares by identity, so only the exception instance held by the shared TIMEOUT_RESULT
        // counts as a timeout; a separately created timeout exception would not.
        return getException() == TSThreadingHelper.TIMEOUT_RESULT.getException();
    }

    @Override public String toString() {
        return "TSMultiResult.size=" + size() + (exception == null ? "" : ", exception=" + exception);
    }

    public TSException getException() {
        return exception;
    }

    public TSMultiResult setException(TSException exception) {
        this.exception = exception;
        return this;
    }

    public void putAll(TSMultiResult tsMultiResult) {
        // A null exception never clears one already held, and a later non-null exception replaces
        // an earlier one. Duplicate symbols keep the merged value.
        if (tsMultiResult.exception != null)
            this.exception = tsMultiResult.exception;
        this.values.putAll(tsMultiResult.values);
    }

    public void put(String symbol, double value) {
        values.put(symbol, value);
    }

    public Double get(String symbol) {
        return values.get(symbol);
    }

    public int size() {
        return values.size();
    }
}
