/*
 * Holds a single comparison on one risk field: an operator type, a threshold and a no-N/A flag. A
 * null threshold becomes NaN and a null flag becomes false. accept routes to the visitor's
 * RiskFieldCondition overload. equals and hashCode both cover all four fields, so they agree.
 */
package com.fenvetro.tos.data.risks.criteria;

import com.fenvetro.tos.data.risks.ConditionType;
import com.fenvetro.tos.data.risks.RiskField;

import org.jetbrains.annotations.NotNull;

public class RiskFieldCondition extends RiskFilter {
    private static final long serialVersionUID = 6337926071916456831L;

    @NotNull private final RiskField field;
    @NotNull private final ConditionType type;
    private final double threshold;
    private final boolean noNa;

    public RiskFieldCondition(@NotNull RiskField field, @NotNull ConditionType type, Double threshold, Boolean noNa) {
        this.field = field;
        this.type = type;
        // NaN marks a missing threshold. Code reading getThreshold must check Double.isNaN rather
        // than compare with ==.
        this.threshold = threshold != null ? threshold : Double.NaN;
        this.noNa = noNa != null ? noNa : false;
    }

    @NotNull
    public RiskField getCriteria() {
        return field;
    }

    @NotNull
    public ConditionType getType() {
        return type;
    }

    public double getThreshold() {
        return threshold;
    }

    public boolean isNoNa() {
        return noNa;
    }

    @Override public void accept(@NotNull RiskQueryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RiskFieldCondition)) {
            return false;
        }
        RiskFieldCondition data = (com.fenvetro.tos.data.risks.criteria.RiskFieldCondition) obj;
        // The type is compared by identity because it is an enum. The threshold is compared with
        // Double.compare, so that NaN thresholds match.
        return type == data.type && Double.compare(threshold, data.threshold) == 0 && noNa == data.noNa && field.equals(data.field);
    }

    @Override
    public int hashCode() {
        int result = field.hashCode();
        result = 31 * result + type.hashCode();
        // Hashing through Double's hashCode keeps all NaN thresholds on one hash, in line with
        // equals. 0.0 and -0.0 differ in both.
        result = 31 * result + Double.valueOf(threshold).hashCode();
        result = 31 * result + (noNa ? 1 : 0);
        return result;
    }

    @Override public String toString() {
        return "criteria: " + field + ", condition: " + type + ", threshold: " + threshold + ", no N/A: " + noNa;
    }
}
