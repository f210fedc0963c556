/*
 * Filter for the assigned-roles audit type, narrowing by user login name, user domain and a
 * collection of role ids. The constructor records each given criterion in specifiedFilters,
 * showing the roles through the collection's toString. The has- methods and the read-only roles
 * view serve the visitors, and isDefined decides whether the filter applies at all.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

public class AssignedRolesAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = 7101215824174776043L;

    private final Collection<Integer> roles;
    private final String userLoginName;
    private final String userDomain;

    /**
     * roles must not be null, because isEmpty is called on it here and in hasRolesList; an empty
     * collection means no role criterion.
     */
    public AssignedRolesAuditFilter(String userLoginName, String userDomain, Collection<Integer> roles) {
        this.userLoginName = userLoginName;
        if (userLoginName != null)
            this.specifiedFilters.put("User Login Name", userLoginName);

        this.userDomain = userDomain;
        if (userDomain != null)
            this.specifiedFilters.put("User Domain", userDomain);

        this.roles = roles;
        if (!roles.isEmpty())
            this.specifiedFilters.put("Roles", roles.toString());
    }

    public Collection<Integer> getRoles() {
        // Callers get a read-only view backed by the stored collection, so they cannot add or
        // remove roles through it.
        return Collections.unmodifiableCollection(roles);
    }

    public String getUserLoginName() {
        return userLoginName;
    }

    public boolean hasLoginName() {
        return userLoginName != null;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public boolean hasUserDomain() {
        return userDomain != null;
    }

    public boolean hasRolesList() {
        return !roles.isEmpty();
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
        return TypeName.ASSIGNED_ROLES;
    }

    @Override
    public boolean isDefined() {
        // The domain alone does not make the filter defined: a domain with no login name and no
        // roles gives false.
        return hasLoginName() || hasRolesList();
    }

    @Override
    public String toString() {
        return "AssignedRolesAuditFilter{" +
                "roles=" + roles +
                ", userLoginName='" + userLoginName + '\'' +
                ", userDomain='" + userDomain + '\'' +
                '}';
    }
}
