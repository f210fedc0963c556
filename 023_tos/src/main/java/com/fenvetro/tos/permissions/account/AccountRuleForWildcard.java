/*
 * Grants one access level on all accounts whose chosen property (kind, type, office code, rep code
 * or clearing code) equals a stored string. For an AccountPermission, check reads that property
 * from the account's permission properties and compares it with the string. For an
 * AccountWildcardPermission, it requires the same field and the same string. In both cases the
 * rule's level must be at least the requested one, otherwise the result is NONE. The field and
 * string are kept in the key so createFromSuffix can rebuild the rule.
 */
package com.fenvetro.tos.permissions.account;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.data.AccountPermissionProperties;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.permissions.AdvancedRule;

/**
 * Defines access rule for accounts belonging to a certain office, representative, clearing firm etc.
 */
public class AccountRuleForWildcard extends AdvancedRule {
    private static final long serialVersionUID = 6579875765765798L;

    public enum Field {
        KIND,
        TYPE,
        OFFICE_CODE,
        REP_CODE,
        CLEARING_CODE
    }

    private final Field field;
    private final String fieldValue;
    private final AccountAccess value;

    public AccountRuleForWildcard(Field field, String fieldValue, AccountAccess value) {
        this.field = field;
        this.fieldValue = fieldValue;
        this.value = value;
    }

    public AccountAccess getAccess() {
        return value;
    }

    @Override
    public String getKey() {
        // E.g. field OFFICE_CODE with value "X1" gives "tos.account.OFFICE_CODE:X1";
        // createFromSuffix splits this suffix back at the colon.
        return AccountPermission.PREFIX + field + ":" + fieldValue;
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
            // Both the property match and the level test must hold, so a matching account asked
            // for a higher level than granted still gets NONE.
            return matches(ap) && value.compareTo(ap.getAccess()) >= 0 ? Access.ALLOW : Access.NONE;
        } else if (permission instanceof AccountWildcardPermission) {
            AccountWildcardPermission wp = (AccountWildcardPermission) permission;
            return matches(wp) && value.compareTo(wp.getAccess()) >= 0 ? Access.ALLOW : Access.NONE;
        }
        return Access.NONE;
    }

    @Override
    public String getDescription() {
        return value + " access to accounts with " + getConditionString();
    }

    public String getConditionString() {
        return field + " = " + getFieldValueString();
    }

    private String getFieldValueString() {
        // Only for display: a clearing code is shown with the firm's enum name when ClearingFirm
        // finds it, and as the raw string otherwise.
        switch (field) {
            case CLEARING_CODE:
                return getClearingCodeFieldValue();
            default:
                return fieldValue;
        }
    }

    private String getClearingCodeFieldValue() {
        try {
            ClearingFirm firm = ClearingFirm.findByClearingCode(fieldValue);
            return firm.getClearingCode() + " [" + firm.name() + "]";
        } catch (EnumerableNotFoundException e) {
            return fieldValue;
        }
    }

    private boolean matches(AccountPermission ap) {
        // Here value is the account's property string, shadowing the access-level field. An
        // account lacking the property (null) never matches.
        String value = extractFieldValue(ap.getAccountPermissionProperties());
        return value != null && fieldValue.equals(value);
    }

    private boolean matches(AccountWildcardPermission wp) {
        // A wildcard permission for a different field never matches, even when the strings are
        // equal.
        return field == wp.getField() && fieldValue.equals(wp.getFieldValue());
    }

    private String extractFieldValue(AccountPermissionProperties account) {
        // Each field maps to the string form compared against fieldValue: kind by its id, type by
        // its enum name, clearing firm by its clearing code, and office and rep codes as stored.
        switch (field) {
            case CLEARING_CODE:
                return account.getClearingFirm() == null ? null : account.getClearingFirm().getClearingCode();
            case KIND:
                return account.getAccountKind() == null ? null : account.getAccountKind().getId();
            case TYPE:
                return account.getAccountType() == null ? null : account.getAccountType().name();
            case OFFICE_CODE:
                return account.getAccountOfficeCode();
            case REP_CODE:
                return account.getAccountRepCode();
            default:
                return null;
        }
    }

    public Field getField() {
        return field;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    static KeyValueRule createFromSuffix(String suffix, String value) {
        try {
            // Only the first colon splits, so "REP_CODE:a:b" gives field REP_CODE and value "a:b".
            // A suffix without a colon yields no rule.
            int pos = suffix.indexOf(':');
            if (pos < 0)
                return null;
            String fieldName = suffix.substring(0, pos);
            // An unknown field or level name throws IllegalArgumentException, which is caught
            // below and turned into null.
            Field field = Field.valueOf(fieldName);
            return new AccountRuleForWildcard(field, suffix.substring(pos + 1), AccountAccess.valueOf(value));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
