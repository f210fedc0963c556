/*
 * Carries an optional commissions plan name and an optional rate type for futures commission audit
 * searches, and dispatches itself to the SQL and parameter visitors. The plan name counts as
 * absent when it is null or empty, and the rate type only when it is null. isDefined is always
 * true, so the filter is defined even when neither value was supplied.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.enums.FuturesCommissionsRateType;

import java.sql.SQLException;

public class FuturesCommissionsAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -2569744765821286873L;

    private final String name;
    private final FuturesCommissionsRateType rateType;

    /**
     * @param name name of futures commissions plan
     * @param rateType type of rate in the futures commissions plan
     */
    public FuturesCommissionsAuditFilter(String name, FuturesCommissionsRateType rateType){
        this.name = name;
        this.rateType = rateType;
    }

    public String getPlanName(){
        return name;
    }

    public FuturesCommissionsRateType getRateType(){
        return rateType;
    }

    /**
     * "" gives false just like null, so an empty plan name is reported as not given.
     */
    public boolean hasPlanName() {
        return name != null && !name.isEmpty();
    }

    public boolean hasRateType(){
        return rateType != null;
    }

    /**
     * Does not look at name or rateType, so (null, null) still gives true.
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
        return TypeName.FUTURES_COMMISSIONS;
    }
}
