/*
 * Requests an access level on the group of accounts whose given field equals a given string,
 * rather than on one account. Its name joins "tos.account.wildcard", the field, the value and the
 * level with dots. The rules for all accounts and for a field value check it, while a
 * single-account rule returns NONE.
 */
package com.fenvetro.tos.permissions.account;

import com.fenvetro.security.auth.permissions.AbstractPermission;

/**
 * Represents a user account's wildcard permission.
 */
public class AccountWildcardPermission extends AbstractPermission {

    private static final String PREFIX = AccountPermission.CONTEXT;

    private final AccountRuleForWildcard.Field field;
    private final String fieldValue;
    private final AccountAccess access;

    public AccountWildcardPermission(AccountRuleForWildcard.Field field, String fieldValue, AccountAccess access) {
        super(PREFIX + ".wildcard." + field.name() + "." + fieldValue + "." + access);
        this.field = field;
        this.fieldValue = fieldValue;
        this.access = access;
    }

    @Override
    public String getDescription() {
        return "Wildcard permission " + access + " for " + field.name() + " = " + fieldValue;
    }

    public AccountRuleForWildcard.Field getField() {
        return field;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public AccountAccess getAccess() {
        return access;
    }
}
