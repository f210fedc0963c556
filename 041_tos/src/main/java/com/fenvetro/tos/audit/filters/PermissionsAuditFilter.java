/*
 * Holds the criteria for permission audit searches: a required owner type plus an optional
 * login-or-role name, login domain and permission name. The constructor normalizes the permission
 * name with convertPermissionString and records every supplied criterion, under a readable label,
 * in the inherited specifiedFilters map. The has* checks test only for null, isDefined is always
 * true, and the filter hands itself to the SQL and parameter visitors.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

public class PermissionsAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -6768805869951708806L;

    /**
     * Tells whether loginOrRoleName names a user or a role.
     */
    public enum OwnerType {
        USER,
        ROLE;
    }

    private final OwnerType ownerType;
    private final String searchPermission;
    private final String loginOrRoleName;
    private final String loginDomain;


    /**
     * @param ownerType user or role
     * @param loginOrRoleName user name or role name
     * @param loginDomain domain name of login
     * @param searchPermission name of permission
     */
    public PermissionsAuditFilter(OwnerType ownerType,
                                  String loginOrRoleName,
                                  String loginDomain,
                                  String searchPermission) {
        this.ownerType = ownerType;
        this.loginOrRoleName = loginOrRoleName;
        this.loginDomain = loginDomain;
        // Only the stored field is normalized, while the map entry further down gets the raw
        // string. For example, " read only " is kept here as "read_only" but recorded as " read
        // only ".
        this.searchPermission = searchPermission == null ? null : convertPermissionString(searchPermission);
        // ownerType must be non-null, because calling name() on null throws NullPointerException
        // before any optional entry is added.
        specifiedFilters.put("Owner Type", ownerType.name());
        if (loginOrRoleName != null)
            specifiedFilters.put("Login/Role Name", loginOrRoleName);
        if (loginDomain != null)
            specifiedFilters.put("Login Domain", loginDomain);
        if (searchPermission != null)
            specifiedFilters.put("Permission Name", searchPermission);
    }

    public boolean hasUserName() {
        return loginOrRoleName != null;
    }

    public boolean hasUserDomain() {
        return loginDomain != null;
    }

    /**
     * Also true for "", since convertPermissionString("") returns "" and only null counts as
     * missing.
     */
    public boolean hasPermList() {
        return searchPermission != null;
    }

    public String getSearchPermission() {
        return searchPermission;
    }

    public String getLoginOrRoleName() {
        return loginOrRoleName;
    }

    public String getLoginDomain() {
        return loginDomain;
    }

    public OwnerType getOwnerType() {
        return ownerType;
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
        return TypeName.PERMISSIONS;
    }

    @Override
    public boolean isDefined() {
        return true;
    }

    @Override
    public String toString() {
        return "PermissionsAuditFilter{" +
                "ownerType=" + ownerType +
                ", searchPermission='" + searchPermission + '\'' +
                ", loginOrRoleName='" + loginOrRoleName + '\'' +
                ", loginDomain='" + loginDomain + '\'' +
                '}';
    }

    /**
     * Trims the user's input and replaces every space with an underscore.
     *
     * @param usersString input string.
     * @return formatted string.
     */
    private static String convertPermissionString(String usersString) {
        // For example, "  read  only " trims to "read  only" and then becomes "read__only". Each
        // space is replaced on its own, and tabs inside the string are left as they are.
        String result = usersString.trim();
        result = result.replaceAll(" ", "_");
        return result;
    }

}
