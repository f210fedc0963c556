package com.fenvetro.tos.permissions.ngoms;

import com.fenvetro.security.auth.permissions.AbstractRule;
import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.Permission;

// tos permission rule for ngoms context
public class NgOmsRule extends AbstractRule {
    private static final long serialVersionUID = -522351479304208527L;

    private final String name;
    private final String value;
    private final String description;
    private final Access access;

    public NgOmsRule(String name, String value) {
        this.name = name;
        this.value = value;
        // The description is just the rule key.
        this.description = name;
        // The value must be an Access constant name; otherwise valueOf throws from the
        // constructor.
        this.access = Access.valueOf(value);
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Access check(Permission permission) {
        // Returns the configured access only for the permission named by the rule key; any other
        // permission gets NONE.
        return name.equals(permission.getName()) ? access : Access.NONE;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getContext() {
        return NgOmsPermission.CONTEXT;
    }
}
