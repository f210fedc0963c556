/*
 * Carries one serializable snapshot of risk results: a list of per-account results, plus a map
 * from each query to its result. The constructor wraps both inputs as read-only views and turns
 * empty input into shared empty collections.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.util.CollectionUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class UpdateRiskInfo implements Serializable {
    private static final long serialVersionUID = 5973931742241622087L;

    private final List<AccountRiskResult> commonResults;
    private final Map<RiskQuery, RisksResult> filteredResults;

    public UpdateRiskInfo(List<AccountRiskResult> commonResults, Map<RiskQuery, RisksResult> filteredResults) {
        this.commonResults = blockList(commonResults);
        this.filteredResults = blockMap(filteredResults);
    }

    public List<AccountRiskResult> getCommonResults() {
        return commonResults;
    }

    public Map<RiskQuery, RisksResult> getFilteredResults() {
        return filteredResults;
    }

    /**
     * A list that CollectionUtils.isEmpty reports as empty becomes the shared immutable empty
     * list. Otherwise the result is a view, so later changes to the caller's list still show
     * through the getter.
     */
    private static <T> List<T> blockList(List<T> obj) {
        if (CollectionUtils.isEmpty(obj)) {
            return Collections.emptyList();
        } else {
            return Collections.unmodifiableList(obj);
        }
    }

    /**
     * A null or empty map becomes the shared empty map, so getFilteredResults never returns null.
     */
    private static <K, V> Map<K, V> blockMap(Map<K, V> obj) {
        if ((obj == null) || obj.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(obj);
    }


}
