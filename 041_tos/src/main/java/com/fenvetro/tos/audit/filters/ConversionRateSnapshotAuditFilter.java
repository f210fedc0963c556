/*
 * Carries three optional criteria for conversion-rate audit searches: a rate date, a source
 * currency and a target currency. The filter hands itself to the SQL visitor and the parameter
 * visitor through the two accept overloads. Each has* check treats null and the empty string alike
 * as absent, so a visitor can tell which criteria were given. isDefined returns true no matter
 * what was passed, so the filter counts as defined even when all three values are missing.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

public class ConversionRateSnapshotAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -2453751824330354557L;

    private final String rateDate;
    private final String sourceCurrency;
    private final String targetCurrency;

    /**
     * @param rateDate date of the rate
     * @param sourceCurrency name of the source currency
     * @param targetCurrency name of the target currency
     */
    public ConversionRateSnapshotAuditFilter(String rateDate,
                                             String sourceCurrency,
                                             String targetCurrency) {
        this.rateDate = rateDate;
        this.sourceCurrency = sourceCurrency;
        this.targetCurrency = targetCurrency;
    }

    public String getRateDate() {
        return rateDate;
    }

    /**
     * An empty string counts as unset, the same as null, so "" never reports as a given rate date.
     */
    public boolean hasRateDate() {
        return rateDate != null && !rateDate.isEmpty();
    }

    public String getSourceCurrency() {
        return sourceCurrency;
    }

    public boolean hasSourceCurrency() {
        return sourceCurrency != null && !sourceCurrency.isEmpty();
    }

    public String getTargetCurrency() {
        return targetCurrency;
    }

    public boolean hasTargetCurrency() {
        return targetCurrency != null && !targetCurrency.isEmpty();
    }

    /**
     * Returns true whatever the field values are, so a filter built with three nulls still reports
     * itself as defined.
     */
    @Override
    public boolean isDefined() {
        return true;
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        return visitor.visit(this, pos);
    }

    @Override
    public TypeName getName() {
        return TypeName.CONVERSION_RATE;
    }
}
