/*
 * Serializable lookup query holding a search parameter, a criterion and the set of user management
 * systems to consult. The set starts with TOS, and callers may add more systems before the request
 * is used. shallLookupUserManagementSystem then answers, per system, whether it is in the set.
 */
package com.fenvetro.tos.users;

import com.fenvetro.tos.enums.UserManagementSystem;
import com.fenvetro.tos.enums.UserSearchCriterion;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

public class LookupUsersRequest implements Serializable{
    private static final long serialVersionUID = 1539426075275628956L;

    private final String parameter;
    private final UserSearchCriterion criterion;
    /**
     * The EnumSet holds each system at most once, so adding TOS again changes nothing. No method
     * removes entries, so TOS always stays in the set.
     */
    private final Set<UserManagementSystem> userManagementSystemSet = EnumSet.of(UserManagementSystem.TOS);

    public LookupUsersRequest(String parameter, UserSearchCriterion criterion) {
        this.parameter = parameter;
        this.criterion = criterion;
    }

    public String getParameter() {
        return parameter;
    }

    public UserSearchCriterion getCriterion() {
        return criterion;
    }

    public void addUserManagementSystem(UserManagementSystem userManagementSystem) {
        this.userManagementSystemSet.add(userManagementSystem);
    }

    public boolean shallLookupUserManagementSystem(UserManagementSystem userManagementSystem) {
        return this.userManagementSystemSet.contains(userManagementSystem);
    }

    @Override
    public String toString() {
        return "LookupUsersRequest{" +
                "parameter='" + parameter + '\'' +
                ", criterion=" + criterion +
                ", userManagementSystemSet=" + userManagementSystemSet +
                '}';
    }
}
