/*
 * Serializable result of a user lookup, holding the user records passed to the constructor and a
 * flag read through isNgOmsEnabled. Neither field is reassigned after construction.
 */
package com.fenvetro.tos.users;

import com.fenvetro.tos.data.UserRecord;

import java.io.Serializable;
import java.util.Collection;

public class LookupUsersResponse implements Serializable {

    private static final long serialVersionUID = -117634855912138813L;

    private final Collection<UserRecord> users;
    private final boolean ngOmsEnabled;

    public LookupUsersResponse(Collection<UserRecord> users, boolean ngOmsEnabled) {
        this.users = users;
        this.ngOmsEnabled = ngOmsEnabled;
    }

    public Collection<UserRecord> getUsers() {
        return users;
    }

    public boolean isNgOmsEnabled() {
        return ngOmsEnabled;
    }

}
