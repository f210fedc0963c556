/*
 * Holds an optional rate date and an optional currency for overnight-rate audit searches, and
 * dispatches itself to the SQL and parameter visitors. Each has* check treats null and the empty
 * string alike as absent. isDefined is always true, so the filter is defined even with neither
 * value.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

public class OvernightRateAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = 9220021808860976663L;

    private final String rateDate;
    private final String currency;

    /**
     * @param rateDate date of the rate
     * @param currency name of the currency
     */
    public OvernightRateAuditFilter(String rateDate, String currency) {
        this.rateDate = rateDate;
        this.currency = currency;
    }

    public String getRateDate() {
        return rateDate;
    }

    public boolean hasRateDate() {
        return rateDate != null && !rateDate.isEmpty();
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * "" returns false, so an empty currency is reported as absent just like null.
     */
    public boolean hasCurrency() {
        return currency != null && !currency.isEmpty();
    }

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
        return TypeName.OVERNIGHT_RATE;
    }
}
