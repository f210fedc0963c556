/*
 * Filter for the commissions audit type, narrowing by billing plan name, commission type and
 * clearing firm. Unlike most filters here it adds nothing to specifiedFilters and is always
 * defined. The has- methods tell the visitors which criteria to apply, and the accept methods pass
 * this concrete type to the SQL and parameter visitors.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.audit.serialization.wrappers.BaseCommissionsWrapper;
import com.fenvetro.tos.enums.ClearingFirm;

import java.sql.SQLException;

public class CommissionsAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -6789071070420615863L;
    /**
     * These fields are not final, but the code shown sets them only in the constructor.
     */
    private String billingPlanName;
    private BaseCommissionsWrapper.CommissionType commissionType;
    private ClearingFirm clearingFirm;

    /**
     * Any argument may be null; a null one is reported as absent by its has- method.
     */
    public CommissionsAuditFilter(String billingPlanName, BaseCommissionsWrapper.CommissionType commissionType, ClearingFirm clearingFirm) {
        this.billingPlanName = billingPlanName;
        this.commissionType = commissionType;
        this.clearingFirm = clearingFirm;
    }

    public String getBillingPlanName() {
        return billingPlanName;
    }

    public boolean hasBillingPlanName() {
        // Null and "" both count as no billing plan, so an empty name is not used as a criterion.
        return billingPlanName != null && billingPlanName.length() > 0;
    }

    public BaseCommissionsWrapper.CommissionType getCommissionType() {
        return commissionType;
    }

    public boolean hasCommissionType() {
        return commissionType != null;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public boolean hasClearingFirn() {
        // Reports only whether a clearing firm was given; null means the firm is not a criterion.
        return clearingFirm != null;
    }

    @Override
    public boolean isDefined() {
        // Always true, so the filter counts as defined even when no criterion was supplied.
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
        return TypeName.COMMISSIONS;
    }
}
