/*
 * Serializable list of AccountRiskResult plus a complete flag; the no-argument and one-argument
 * constructors set complete to true.
 */
package com.fenvetro.tos.data.risks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of {@link AccountRiskResult}s
 */
public final class RisksResult implements Serializable {
    private static final long serialVersionUID = -4429553004390881891L;
    private final boolean complete;
    private final List<AccountRiskResult> riskResults;

    public RisksResult() {
        this(Collections.emptyList(), true);
    }

    public RisksResult(List<AccountRiskResult> accountRiskValues) {
        this(accountRiskValues, true);
    }

    public RisksResult(List<AccountRiskResult> accountRiskValues, boolean complete) {
        // Copies the given list, so later changes to the caller's list do not reach this result; a
        // null list throws.
        this.riskResults = new ArrayList<>(accountRiskValues);
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    public List<AccountRiskResult> getRiskResults() {
        return riskResults;
    }

    public List<RiskValues> getRiskValues() {
        // Builds a new list on each call, in the same order as getRiskResults.
        List<RiskValues> risks = new ArrayList<>();
        for (AccountRiskResult accountRiskResult : riskResults) {
            risks.add(accountRiskResult.getRiskValues());
        }
        return risks;
    }

    @Override
    public String toString() {
        // Prints only the number of results, not the results themselves.
        return "RisksResult{complete=" + complete + "; [risks]=" + riskResults.size() + '}';
    }
}
