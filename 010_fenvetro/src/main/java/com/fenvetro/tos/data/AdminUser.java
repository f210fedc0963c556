/*
 * Describes an administrator account with public identity fields and a map of roles keyed by role
 * code. Roles keep the order in which they were added, and a later role with the same code
 * replaces the earlier one in its original position. Equality and hashCode use user_id only.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdminUser implements Serializable {
    private static final long serialVersionUID = 2468954605786430042L;
    public int user_id;
    public String login_name;
    public boolean isActiveDirectoryAccount;
    public String full_name;
    public String email;
    private final Map<String, IRoleInfo> userRoles = new LinkedHashMap<>();

    public AdminUser(int user_id, String login_name, boolean isActiveDirectoryAccount, String full_name, String email) {
        this.user_id = user_id;
        this.login_name = login_name;
        this.isActiveDirectoryAccount = isActiveDirectoryAccount;
        this.full_name = full_name;
        this.email = email;
    }

    public String getLoginName() {
        return login_name;
    }
    
    public void addRole(IRoleInfo role) {
        userRoles.put(role.getCode(), role);
    }
    
    /**
     * A null collection leaves the current roles untouched; a non-null one, even an empty one,
     * replaces them all.
     */
    public void setUserRoles(Collection<IRoleInfo> roles) {
        if (roles != null) {
            userRoles.clear();
            for (IRoleInfo role : roles) {
                addRole(role);
            }
        }
    }
    
    public Collection<IRoleInfo> getUserRoles() {
        // Read-only views backed by the map, so they reflect later addRole or setUserRoles calls.
        return Collections.unmodifiableCollection(userRoles.values());
    }

    public Collection<String> getUserRoleCodes() {
        return Collections.unmodifiableSet(userRoles.keySet());
    }
    
    public int hashCode() {
        // user_id is a public field; it must stay unchanged while this object is a key in a
        // hash-based collection, or lookups will miss it.
        return user_id;
    }

    public boolean equals(Object o) {
        if (!(o instanceof AdminUser))
            return false;
        if (o == this)
            return true;
        AdminUser user = (AdminUser) o;
        return user.user_id == user_id;
    }
}
