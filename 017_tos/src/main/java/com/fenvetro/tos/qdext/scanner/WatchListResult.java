/*
 * Carries the outcome of one watch list run: the matching symbols, a histogram per expression, the
 * symbol count before limiting, and an optional error message. Every constructor funnels into the
 * six-argument one. That constructor rejects null symbols or histograms and a formula paired with
 * a positive id, then stores read-only views. The static create method covers the formula case,
 * and the id-and-symbols constructor covers the stored-list case. The error constructor yields an
 * empty result with id 0.
 */
package com.fenvetro.tos.qdext.scanner;

import com.fenvetro.tos.qdext.scanner.formula.Expression;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * WatchListResult contains result of watch list execution.
 * It contains resulting list and all histograms for all expression list.
 *
 * This class is immutable and therefore thread-safe.
 *
 */
public class WatchListResult implements Serializable {
    private static final long serialVersionUID = 83278356835685482L;

    /**
     * Stands in for totalBeforeLimit when no count is given; every constructor except the full one
     * passes it.
     */
    public static final int TOTAL_UNDEFINED = 0;

    private final int watchListId;
    private final String formula;
    private final List<String> symbols;
    private final Map<Expression, Histogram> histograms;
    private final int totalBeforeLimit;
    private final String error;

    // ========== Static constructor ==========

    public static WatchListResult create(String formula, List<String> symbols) {
        Map<Expression, Histogram> histograms = Collections.emptyMap();
        // Id 0 is required here because a formula combined with a positive id is rejected.
        return new WatchListResult(0, formula, symbols, histograms);
    }

    // ========== Constructors ==========

    public WatchListResult() {
        this(null);
    }

    public WatchListResult(@Nullable String error) {
        // An error result has no id, no formula, no symbols and no histograms.
        this(0, null, Collections.emptyList(), Collections.emptyMap(), TOTAL_UNDEFINED, error);
    }

    public WatchListResult(int watchListId, List<String> symbols) {
        this(watchListId, null, symbols, Collections.emptyMap());
    }

    public WatchListResult(int watchListId, String formula, List<String> symbols, Map<Expression, Histogram> histograms) {
        this(watchListId, formula, symbols, histograms, TOTAL_UNDEFINED, null);
    }

    /**
     * Full constructor.
     *
     * @param watchListId id of complex watch list if builtin.
     * @param formula formula if custom request.
     * @param symbols symbols matching the filter.
     * @param histograms matching histograms.
     * @param totalBeforeLimit count of symbols before limit applied.
     */
    public WatchListResult(int watchListId, String formula, List<String> symbols, Map<Expression, Histogram> histograms,
        int totalBeforeLimit, String error)
    {
        this.totalBeforeLimit = totalBeforeLimit;
        this.error = error;
        // Formula and a positive id are mutually exclusive. An id of 0 or below may accompany a
        // formula, and both may be absent.
        if (formula != null && watchListId > 0)
            throw new IllegalArgumentException("incorrect id formula values combination");
        if (symbols == null)
            throw new NullPointerException("symbols is null");
        if (histograms == null)
            throw new NullPointerException("histograms is null");
        this.watchListId = watchListId;
        this.formula = formula;
        // The stored collections are read-only views, so callers cannot change them through this
        // object. Changes made to the caller's original list or map still show through.
        this.symbols = Collections.unmodifiableList(symbols);
        this.histograms = Collections.unmodifiableMap(histograms);
    }

    // ========== Methods ==========

    public int getWatchListId() {
        return watchListId;
    }

    public String getFormula() {
        return formula;
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public Map<Expression, Histogram> getHistograms() {
        return histograms;
    }

    public int getTotalBeforeLimit() {
        return totalBeforeLimit;
    }

    public String getError() {
        return error;
    }

    /**
     * Prints the full symbol list and every histogram, so the text grows with the size of the
     * result.
     */
    public String toString() {
        return "WatchListResult{" +
            "watchListId=" + watchListId +
            ", formula='" + formula + '\'' +
            ", error='" + error + '\'' +
            ", symbols=" + symbols +
            ", histograms=" + histograms +
            ", totalBeforeLimit=" + totalBeforeLimit +
            '}';
    }
}
