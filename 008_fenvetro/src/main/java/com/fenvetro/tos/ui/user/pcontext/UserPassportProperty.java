/*
 * Property key for the user's passport, whose getValue substitutes an undefined passport when none
 * is stored, so permission checks always have a non-null object to ask. Account checks pass
 * accounts with negative ids and otherwise ask the passport about the access permission for that
 * account.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.UndefinedUserPassportHolder;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.account.AccountAccess;

public class UserPassportProperty extends PropertyKey<UserPassport> {
    public static final UserPassportProperty KEY = new UserPassportProperty();

    @Override
    public UserPassport getValue(PropertyContext cd) {
        UserPassport passport = super.getValue(cd);
        // Because of this fallback, lookup and isAllowed never receive null from this key.
        return passport != null ? passport : UndefinedUserPassportHolder.UNDEFINED;
    }

    public boolean isAllowed(PropertyContext cd, AccountAccess access, AccountIdentity account) {
        // accounts with a negative id are always allowed
        return (account != null && account.getAccountId() < 0) || isAllowed(cd, access.to(account));
    }

    public static boolean isAllowed(PropertyContext cd, Permission permission) {
        return lookup(cd).isAllowed(permission);
    }

    public static UserPassport lookup(PropertyContext cd) {
        return KEY.getValue(cd);
    }
}
