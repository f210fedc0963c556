/*
 * Allows access to every user whose identity field matches a configured string, up to a configured
 * level; the only field is DOMAIN, compared as the decimal domain id. Keys look like
 * tos.user.DOMAIN:7, and createFromSuffix splits the suffix at the first colon into field and
 * value. Matching compares strings without parsing the value, while the description looks the
 * domain up to show its code.
 */
package com.fenvetro.tos.permissions.user;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.UserIdentity;
import com.fenvetro.tos.permissions.AdvancedRule;

/**
 * The advanced definition of a user access rule.
 * This rule works for a group of users depending
 * on the value of a specified {@link UserIdentity} field,
 * for example <code>DOMAIN:0</code>.
 */
public class UserRuleForWildcard extends AdvancedRule {
    private static final long serialVersionUID = 65233569898998L;

    public enum Field {DOMAIN}

    private final Field field;
    /**
     * Kept as the raw text after the colon, so a value such as 07 never equals the id text 7 and
     * matches no user.
     */
    private final String fieldValue;
    private final UserAccess access;

    public UserRuleForWildcard(Field field, String fieldValue, UserAccess access) {
        this.field = field;
        this.fieldValue = fieldValue;
        this.access = access;
    }

    public Field getField() {
        return field;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public UserAccess getAccess() {
        return access;
    }

    public String getKey() {
        return UserPermission.PREFIX + field + ":" + fieldValue;
    }

    public String getValue() {
        return access.name();
    }

    public Access check(Permission permission) {
        if (!(permission instanceof UserPermission))
            return Access.NONE;
        UserPermission up = (UserPermission) permission;
        // Both the field match and the level check must hold. For a DOMAIN:7 WRITE rule, a READ
        // request for a user in domain 7 gets ALLOW, and one for a user in domain 8 gets NONE.
        return matches(up) && access.compareTo(up.getAccess()) >= 0 ? Access.ALLOW : Access.NONE;
    }

    private boolean matches(UserPermission up) {
        String value = extractFieldValue(up.getUserIdentity());
        return value != null && fieldValue.equals(value);
    }

    private String extractFieldValue(UserIdentity user) {
        switch (field) {
            case DOMAIN:
                return String.valueOf(user.getDomainId());
        }
        return null;
    }

    public String getContext() {
        return UserPermission.CONTEXT;
    }

    public String getDescription() {
        return access + " access to users with " + getConditionString();
    }

    public String getConditionString() {
        return field + " = " + getFieldValueString();
    }

    private String getFieldValueString() {
        switch (field) {
            case DOMAIN:
                return getDomainFieldValue();
            default:
                return fieldValue;
        }
    }

    private String getDomainFieldValue() {
        try {
            // A non-numeric value throws NumberFormatException and falls back to the D#value form,
            // and a domain without a code falls back the same way. For value 7 with code ABC the
            // result is ABC [D#7].
            DomainInfo domain = DomainInfo.getById(Integer.valueOf(fieldValue));
            if (domain.getCode() != null)
                return domain.getCode() + " [D#" + domain.getDomainId() + "]";
        } catch (NumberFormatException e) {
            // ignored
        }
        return "D#" + fieldValue;
    }

    static KeyValueRule createFromSuffix(String suffix, String value) {
        try {
            // Splits at the first colon, so DOMAIN:a:b gives field DOMAIN and value a:b; a suffix
            // with no colon gives null.
            int pos = suffix.indexOf(':');
            if (pos < 0)
                return null;
            String fieldName = suffix.substring(0, pos);
            // Unknown or lower-case field names throw IllegalArgumentException and give null, and
            // so does an invalid access value.
            Field field = Field.valueOf(fieldName);
            return new UserRuleForWildcard(field, suffix.substring(pos + 1), UserAccess.valueOf(value));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
