/*
 * Holds up to three optional user criteria for filtering audit records: login name, user name and
 * phone. The constructor puts each non-null one into the inherited specifiedFilters map under a
 * display label. isDefined tells whether any criterion was set. The two accept methods dispatch to
 * the matching visitor overload, one for the SQL text and one for parameter binding starting at a
 * given position.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

/**
 * User values filter.
 * Defines login name, user name, and user phone for filtering SQL query.
 */
public class UserAuditFilter extends AdditionalAuditFilter {

    private static final long serialVersionUID = -1235309515653499654L;
    private final String loginName;
    private final String userName;
    private final String userPhone;

    public UserAuditFilter(String loginName, String userName, String userPhone) {
        this.loginName = loginName;
        this.userName = userName;
        this.userPhone = userPhone;
        // A null argument adds no label entry, so an empty string still counts as a criterion here
        // while null does not.
        if (loginName != null)
            specifiedFilters.put("Login Name", loginName);
        if (userName != null)
            specifiedFilters.put("Name", userName);
        if (userPhone != null)
            specifiedFilters.put("Phone Number", userPhone);
    }

    public boolean hasLoginName() {
        return loginName != null;
    }

    public boolean hasUserName() {
        return userName != null;
    }

    public boolean hasPhone() {
        return userPhone != null;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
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
        return TypeName.USERS;
    }

    @Override
    public boolean isDefined() {
        // True as soon as one of the three values is non-null.
        return hasLoginName() || hasPhone() || hasUserName();
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes, e.g. loginName='null'.
        return "UserAuditFilter{" +
                "loginName='" + loginName + '\'' +
                ", userName='" + userName + '\'' +
                ", userPhone='" + userPhone + '\'' +
                '}';
    }
}
