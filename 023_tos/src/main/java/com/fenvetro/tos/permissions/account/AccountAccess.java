package com.fenvetro.tos.permissions.account;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountPermissionProperties;

/**
 * Kind of access to perform actions on a user account. Entitlements can grant access to one or many user
 * accounts of different kind.
 * Access levels are sorted in the ascending priority ordering - any access level grants access level of
 * lesser priority.
 */
public enum AccountAccess {
    /**
     * No access to an account.
     */
    NONE,
    /**
     * Access to view account information.
     */
    VIEW,
    /**
     * View account information and perform trading (place, cancel/replace orders).
     */
    TRADE,
    /**
     * View account information, perform trading and make adjustments (e.g. cash transfer, stock position adjustments)
     */
    ADJUST,
    /**
     * View account information, perform trading, make adjustments, manage virtual/client user accounts.
     */
    CONTROL;

    /**
     * Returns permission to get access to an account described by its permission properties.
     * @see AccountIdentity#getPermissionProperties()
     */
    public AccountPermission to(AccountPermissionProperties permissionProperties) {
        // The permission name embeds this constant's name, so renaming a constant changes
        // permission names. Rules compare levels by declaration order, so reordering constants
        // changes which levels grant which.
        return AccountPermission.get(permissionProperties, this);
    }

    /**
     * Returns permission that checks rules created with {@link AccountRule}.
     */
    public AccountPermission to(AccountIdentity accountIdentity) {
        // Calls getPermissionProperties on the identity each time; the properties overload skips
        // that lookup.
        return AccountPermission.get(accountIdentity, this);
    }

    /**
     * Returns permission to get access to the given account.
     * @see AccountIdentity#getPermissionProperties()
     */
    public AccountPermission to(Account account) {
        // Throws NullPointerException when account is null, since getIdentity is called on it.
        return AccountPermission.get(account.getIdentity(), this);
    }

}
