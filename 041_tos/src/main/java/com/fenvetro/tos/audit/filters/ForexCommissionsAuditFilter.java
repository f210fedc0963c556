/*
 * Carries an optional commission plan name and an optional symbol pattern for forex commission
 * audit searches, and dispatches itself to the SQL and parameter visitors. The plan name counts as
 * absent when it is null or empty, but the pattern counts as absent only when it is null.
 * isDefined is always true, so a filter with neither value is still defined.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

public class ForexCommissionsAuditFilter extends AdditionalAuditFilter {

    private static final long serialVersionUID = 1344738644592567404L;

    private final String name;
    private final String symbolPattern;

    /**
     * @param name name of {@link com.fenvetro.tos.data.ForexCommissionPlan}
     * @param symbolPattern pattern to find symbols at {@link com.fenvetro.tos.data.ForexCommissionForSymbol}
     */
    public ForexCommissionsAuditFilter(String name, String symbolPattern) {
        this.name = name;
        this.symbolPattern = symbolPattern;
    }

    public String getPlanName() {
        return name;
    }

    public String getSymbolPattern() {
        return symbolPattern;
    }

    /**
     * Checks the name field that getPlanName returns, rejecting both null and "".
     */
    public boolean hasPlanName() {
        return name != null && !name.isEmpty();
    }

    /**
     * Only null counts as missing, so an empty pattern "" still reports true.
     */
    public boolean hasSymbolPattern() {
        return symbolPattern != null;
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
        return TypeName.FOREX_COMMISSIONS;
    }
}
