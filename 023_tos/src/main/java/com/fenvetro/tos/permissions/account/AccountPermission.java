package com.fenvetro.tos.permissions.account;

import com.fenvetro.security.auth.permissions.AbstractPermission;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountPermissionProperties;

/**
 * Represents a permission for account.
 * Related to {@link AccountRule} and {@link AccountAccess#to(AccountIdentity)}.
 */
public class AccountPermission extends AbstractPermission {
    /**
     * CONTEXT has no trailing dot; PREFIX is the same string plus a dot and is used for permission
     * names and rule keys.
     */
    static final String CONTEXT = "tos.account";
    public static final String PREFIX = "tos.account.";

    private final AccountPermissionProperties accountPermissionProperties;
    private final AccountAccess access;

    private AccountPermission(AccountPermissionProperties permissionProperties, AccountAccess value) {
        // Example: account id 42 with TRADE gives "tos.account.42.TRADE". The name uses the
        // account id, the description uses the account code.
        super(PREFIX + permissionProperties.getAccountId() + "." + value);
        accountPermissionProperties = permissionProperties;
        access = value;
    }

    /**
     * Returns account permission for certain account.
     * @see AccountIdentity#getPermissionProperties()
     */
    public static AccountPermission get(AccountPermissionProperties permissionProperties, AccountAccess value) {
        // A new instance is built on every call; nothing is cached.
        return new AccountPermission(permissionProperties, value);
    }

    /**
     * Consider using {@link AccountPermission#get(AccountPermissionProperties, AccountAccess)} to get more efficient code.
     * @see #get(AccountPermissionProperties, AccountAccess)
     */
    public static AccountPermission get(AccountIdentity accountIdentity, AccountAccess value) {
        // Resolves the properties from the identity on every call, which the properties overload
        // avoids.
        return new AccountPermission(accountIdentity.getPermissionProperties(), value);
    }

    /**
     * Returns the permission properties of an account for which permission was created.
     * @see AccountIdentity#getPermissionProperties()
     */
    public AccountPermissionProperties getAccountPermissionProperties() {
        return accountPermissionProperties;
    }

    public AccountAccess getAccess() {
        return access;
    }

    @Override
    public String getDescription() {
        return access + " account " + accountPermissionProperties.getAccountCode();
    }
}
