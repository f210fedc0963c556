/*
 * Carries an optional financing profile name and an optional clearing firm for financing-profile
 * audit searches, and dispatches itself to the SQL and parameter visitors. The name check treats
 * null and the empty string alike as absent, while the clearing firm is absent only when it is
 * null. isDefined always returns true, so the filter stays defined even with both criteria
 * missing.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.enums.ClearingFirm;

import java.sql.SQLException;

public class FinancingProfileAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = 2400205310018392573L;

    private final String financingProfileName;
    private final ClearingFirm clearingFirm;

    public FinancingProfileAuditFilter(String financingProfileName,
                                       ClearingFirm clearingFirm) {
        this.financingProfileName = financingProfileName;
        this.clearingFirm = clearingFirm;
    }

    public String getFinancingProfileName() {
        return financingProfileName;
    }

    /**
     * "" returns false here, unlike hasClearingFirm, which only tests for null.
     */
    public boolean hasFinancingProfileName() {
        return financingProfileName != null && !financingProfileName.isEmpty();
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public boolean hasClearingFirm() {
        return clearingFirm != null;
    }

    /**
     * Ignores both fields, so (null, null) still gives true.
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
        return TypeName.FINANCING_PROFILE;
    }
}
