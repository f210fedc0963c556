/*
 * Grants one access level on every account, whichever account is asked for. check compares only
 * levels: an AccountPermission or an AccountWildcardPermission is allowed when the rule's level is
 * at least the requested one, and any other permission gets NONE. createFromSuffix turns the "all"
 * key suffix and a level name back into a rule.
 */
package com.fenvetro.tos.permissions.account;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.permissions.AdvancedRule;

/**
 * Defines access rule for all accounts of a certain access level or higher.
 */
public class AccountRuleForAll extends AdvancedRule {

    private static final long serialVersionUID = 321357964321357L;
    private static final String SUFFIX = "all";
    /**
     * Static, so every rule of this kind has the key "tos.account.all" and is told apart only by
     * its value.
     */
    private static final String KEY = AccountPermission.PREFIX + "all";

    private final AccountAccess value;


    public AccountRuleForAll(AccountAccess value) {
        this.value = value;
    }

    public AccountAccess getAccess() {
        return value;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String getValue() {
        return value.name();
    }

    @Override
    public String getContext() {
        return AccountPermission.CONTEXT;
    }

    @Override
    public Access check(Permission permission) {
        if (permission instanceof AccountPermission) {
            AccountPermission ap = (AccountPermission) permission;
            // E.g. an ADJUST rule asked for CONTROL gives 3 - 4 = -1 and returns NONE; asked for
            // TRADE it gives 1 and allows.
            return value.compareTo(ap.getAccess()) >= 0 ? Access.ALLOW : Access.NONE;
        } else if (permission instanceof AccountWildcardPermission) {
            AccountWildcardPermission wp = (AccountWildcardPermission) permission;
            return value.compareTo(wp.getAccess()) >= 0 ? Access.ALLOW : Access.NONE;
        }
        return Access.NONE;
    }

    @Override
    public String getDescription() {
        return value + " access to all accounts";
    }

    static KeyValueRule createFromSuffix(String suffix, String value) {
        try {
            // Any suffix other than "all" yields null. An unknown level name makes valueOf throw
            // IllegalArgumentException, which is also mapped to null.
            return SUFFIX.equals(suffix) ? new AccountRuleForAll(AccountAccess.valueOf(value)) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
