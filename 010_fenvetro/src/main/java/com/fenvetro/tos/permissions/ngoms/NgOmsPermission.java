/*
 * Names a permission in the tos.ngoms context, adding the prefix when the given name lacks it. The
 * readable description is derived from the name once, at construction.
 */
package com.fenvetro.tos.permissions.ngoms;

import com.fenvetro.security.auth.permissions.Permission;

import java.util.Locale;

public class NgOmsPermission implements Permission {
    public static final String CONTEXT = "tos.ngoms";
    public static final String PREFIX = CONTEXT + ".";

    private final String name;
    private final String description;

    public NgOmsPermission(String name) {
        // A name that already starts with tos.ngoms. is kept as it is, so both forms of a name
        // give the same permission name.
        this.name = name.startsWith(PREFIX) ? name : PREFIX + name;
        this.description = buildDescription(this.name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getName();
    }

    public static boolean isNgOmsPermissionName(String name) {
        // Checks against the context without the trailing dot, so a name like tos.ngomsX also
        // passes.
        return name.startsWith(CONTEXT);
    }

    private String buildDescription(String name) {
        if (name.length() < 2)
            return name;
        String description = name;
        if (description.startsWith(PREFIX))
            description = description.substring(PREFIX.length());
        description = description.replace('_', ' ');
        // Strips the prefix, turns underscores into spaces and lower-cases everything after the
        // first character, so tos.ngoms.VIEW_ORDERS becomes View orders.
        description = description.substring(0, 1) + description.substring(1).toLowerCase(Locale.ENGLISH);
        return description;
    }
}
