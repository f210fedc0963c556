/*
 * Immutable sort rule that pairs a SortType with a RiskField. As a Comparator it reads the field
 * from each result's RiskValues and lets the SortType order the two numbers. getMetric instead
 * turns a single value into a signed metric. Equality and hash use both parts.
 */
package com.fenvetro.tos.data.risks;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Declarative sorting criterion.
 */
public final class RiskSort implements Comparator<AccountRiskResult>, Serializable {
    private static final long serialVersionUID = 489617627103384619L;

    @NotNull
    private final SortType order;
    @NotNull
    private final RiskField criteria;

    public RiskSort(@NotNull SortType order, @NotNull RiskField criteria) {
        this.order = order;
        this.criteria = criteria;
    }

    @NotNull
    public SortType getOrder() {
        return order;
    }

    @NotNull
    public RiskField getCriteria() {
        return criteria;
    }

    public int compare(double v1, double v2) {
        return order.compare(v1, v2);
    }

    @Override
    public int compare(AccountRiskResult o1, AccountRiskResult o2) {
        double f1 = criteria.getValue(o1.getRiskValues());
        double f2 = criteria.getValue(o2.getRiskValues());
        return compare(f1, f2);
    }

    public double getMetric(RiskValues rr1) {
        double metric = rr1.getValue(criteria);
        // && binds before ||, so the value is negated for SORT_MIN, for SORT_MAX_ABS when negative
        // and for SORT_MIN_ABS when positive. For example, -3 gives 3 under SORT_MAX_ABS, 3 gives
        // -3 under SORT_MIN_ABS, 5 gives -5 under SORT_MIN, and SORT_MAX keeps 5.
        return order == SortType.SORT_MIN || order == SortType.SORT_MAX_ABS && metric < 0 || order == SortType.SORT_MIN_ABS && metric > 0 ? -metric : metric;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RiskSort)) return false;

        RiskSort riskSort = (RiskSort) o;

        return criteria == riskSort.criteria && order == riskSort.order;
    }

    @Override
    public int hashCode() {
        int result = order.hashCode();
        result = 31 * result + criteria.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RiskSort(sortType=" + this.order + ", riskField=" + this.criteria + ")";
    }


}
