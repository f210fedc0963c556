/*
 * Grants one access level on a single account chosen by its numeric id. check allows an
 * AccountPermission only when its account id equals that id and the requested level is no higher
 * than the granted one. Any other permission, including an AccountWildcardPermission, gets NONE.
 */
package com.fenvetro.tos.permissions.account;

import com.fenvetro.security.auth.permissions.AbstractRule;
import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;

public class AccountRule extends AbstractRule {

    private static final long serialVersionUID = 321357964321357L;
    private final int accountId;
    private final AccountAccess value;
    private final String context;

    public AccountRule(int accountId, AccountAccess value) {
        this.accountId = accountId;
        this.value = value;
        // Key and context are both the prefix plus the id, e.g. account 42 gives "tos.account.42".
        this.context = AccountPermission.PREFIX + accountId;
    }

    @Override
    public String getKey() {
        return context; // keys are differentiated by context
    }

    @Override
    public String getValue() {
        return value.name();
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public Access check(Permission permission) {
        if (!(permission instanceof AccountPermission))
            return Access.NONE;
        AccountPermission ap = (AccountPermission) permission;
        // Levels compare by declaration order NONE < VIEW < TRADE < ADJUST < CONTROL. A TRADE rule
        // asked for VIEW gives 2 - 1 = 1 >= 0 and allows; asked for ADJUST it gives -1 and returns
        // NONE.
        return ap.getAccountPermissionProperties().getAccountId() == accountId && value.compareTo(ap.getAccess()) >= 0 ?
            Access.ALLOW : Access.NONE;
    }

    @Override
    public String toString() {
        return "A#" + accountId + ":" + value;
    }

    @Override
    public String getDescription() {
        return value + " access to account A#" + accountId;
    }

    static KeyValueRule createFromSuffix(String suffix, String value) {
        // A non-numeric suffix (NumberFormatException) and an unknown level name both throw
        // IllegalArgumentException, so either yields null instead of a rule.
        try {
            return new AccountRule(Integer.parseInt(suffix), AccountAccess.valueOf(value));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
