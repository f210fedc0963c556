/*
 * Holds an optional login name and an optional domain for notification-preference audit searches,
 * and records each non-empty one in the inherited specifiedFilters map. Both checks use
 * StringUtils.isNotEmpty, so null and "" both count as unset. Only the login name decides
 * isDefined, so a domain alone leaves the filter undefined.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class NotificationConfigFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = 1163020737728087182L;

    private final String loginName;
    private final String domain;

    public NotificationConfigFilter(String loginName, String domain) {
        this.loginName = loginName;
        this.domain = domain;
        // These checks read the fields rather than the parameters, so they must run after the
        // assignments above. Run earlier, they would see null and record nothing.
        if (isLoginNameSet())
            this.specifiedFilters.put("Login Name", loginName);
        if (isDomainSet())
            this.specifiedFilters.put("Domain", domain);
    }

    public boolean isLoginNameSet() {
        return StringUtils.isNotEmpty(loginName);
    }

    public boolean isDomainSet() {
        return StringUtils.isNotEmpty(domain);
    }

    public String getLoginName() {
        return loginName;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * For example, ("", "corp") gives false even though the domain was recorded in
     * specifiedFilters.
     */
    @Override
    public boolean isDefined() {
        return isLoginNameSet();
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
        return TypeName.NOTIFICATION_PREFERENCE;
    }

    @Override
    public String toString() {
        return "NotificationConfigFilter{" +
                "loginName='" + loginName + '\'' +
                ", domain='" + domain + '\'' +
                '}';
    }
}
