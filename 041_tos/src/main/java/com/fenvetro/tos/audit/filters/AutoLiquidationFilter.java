/*
 * Filter for the auto-liquidation audit type, narrowing to one account id and the liquidation
 * order it produced. It writes nothing to specifiedFilters, and its two accept methods pass this
 * concrete type to the SQL and parameter visitors.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

public class AutoLiquidationFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -2050098683183783416L;

    private final long accountId;
    private final long producedLiqOrderId;

    public AutoLiquidationFilter(long accountId, long producedLiqOrderId) {
        this.accountId = accountId;
        this.producedLiqOrderId = producedLiqOrderId;
    }

    @Override
    public boolean isDefined() {
        // Both ids must be positive; for example accountId 12 with producedLiqOrderId 0 gives
        // false, so a zero or negative id on either side leaves the filter undefined.
        return accountId > 0 && producedLiqOrderId > 0;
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
        return TypeName.AUTO_LIQUIDATION_EVENT;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getProducedLiqOrderId() {
        return producedLiqOrderId;
    }
}
