/*
 * Holds an optional login name and an optional previous login for login-migration audit searches,
 * and records each non-null one in specifiedFilters under a readable label. The checks test only
 * for null, so empty strings count as given. The filter is defined when at least one of the two
 * values is present, and it dispatches itself to the SQL and parameter visitors.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

public class SchwMigrationAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -2529282242965427644L;

    private final String loginName;
    private final String previousLogin;

    /**
     * @param loginName login name of migrated user
     * @param previousLogin previous login for migrated user
     */
    public SchwMigrationAuditFilter(String loginName, String previousLogin) {
        this.loginName = loginName;
        this.previousLogin = previousLogin;
        // Skips only null, so "" is still recorded as a Login Name entry.
        if (loginName != null)
            this.specifiedFilters.put("Login Name", loginName);
        if (previousLogin != null)
            this.specifiedFilters.put("Previous Login Name", previousLogin);
    }

    public boolean hasLoginName() {
        return loginName != null;
    }

    public boolean hasPreviousLoginName() {
        return previousLogin != null;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPreviousLoginName() {
        return previousLogin;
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
        return TypeName.SCHW_LOGIN_MIGRATION;
    }

    /**
     * (null, null) gives false, while (null, "x") gives true through the previous login alone.
     */
    @Override
    public boolean isDefined() {
        return hasLoginName() || hasPreviousLoginName();
    }

    @Override
    public String toString() {
        return "SchwMigrationAuditFilter{" +
                "loginName='" + loginName + '\'' +
                ", previousLogin='" + previousLogin + '\'' +
                '}';
    }
}
