/*
 * Holds a range condition on one risk field: a lower bound, an upper bound and a no-N/A flag, each
 * optional on input. A missing bound becomes NaN and a missing flag becomes false, so every
 * primitive field is set. accept routes to the visitor's BetweenCondition overload, and equals and
 * hashCode cover all four fields consistently.
 */
package com.fenvetro.tos.data.risks.criteria;

import com.fenvetro.tos.data.risks.ConditionType;
import com.fenvetro.tos.data.risks.RiskField;

import org.jetbrains.annotations.NotNull;

public class BetweenCondition extends RiskFilter {
    private static final long serialVersionUID = 6337926071916456829L;

    @NotNull private final RiskField field;
    private final double less;
    private final double great;
    private final boolean noNa;

    public BetweenCondition(@NotNull RiskField field, Double less, Double great, Boolean noNa) {
        this.field = field;
        // NaN marks an absent bound. Readers of getLess or getGreat must test with Double.isNaN,
        // since NaN == NaN is false.
        this.less = less != null ? less : Double.NaN;
        this.great = great != null ? great : Double.NaN;
        this.noNa = noNa != null ? noNa : false;
    }

    @NotNull
    public RiskField getCriteria() {
        return field;
    }

    public double getLess() {
        return less;
    }

    public double getGreat() {
        return great;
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
        if (!(obj instanceof BetweenCondition)) {
            return false;
        }

        BetweenCondition data = (BetweenCondition) obj;

        // Double.compare treats two NaN bounds as equal, so two conditions that both lack a bound
        // match. It also tells 0.0 apart from -0.0.
        if (Double.compare(great, data.great) != 0) {
            return false;
        }

        if (Double.compare(less, data.less) != 0) {
            return false;
        }

        if (noNa != data.noNa) {
            return false;
        }

        return field.equals(data.field);
    }

    @Override
    public int hashCode() {
        int result = field.hashCode();
        // Double's hashCode follows the same rules as Double.compare, so NaN bounds hash alike and
        // equal objects share a hash.
        result = 31 * result + Double.valueOf(less).hashCode();
        result = 31 * result + Double.valueOf(great).hashCode();
        result = 31 * result + (noNa ? 1 : 0);
        return result;
    }

    @Override public String toString() {
        // Prints the range as two clauses: less paired with GREATER_THAN and great paired with
        // LESS_THAN. For example, less 10 and great 20 read as greater than 10, then less than 20.
        return "criteria: " + field + ", condition: " + ConditionType.GREATER_THAN + ", threshold: " + less + ", no N/A: " + noNa +
                "criteria: " + field + ", condition: " + ConditionType.LESS_THAN + ", threshold: " + great + ", no N/A: " + noNa;
    }
}
