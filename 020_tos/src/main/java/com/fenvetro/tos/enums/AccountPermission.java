/*
 * Ranks account permissions by a numeric priority, so that a higher level includes every lower
 * one, and looks up constants by their exact name. The one-argument find uses the defaulting
 * overload with a null default and throws when no constant matches.
 */
package com.fenvetro.tos.enums;

import org.jetbrains.annotations.NotNull;

/**
 * Trade - can trade
 * View  - can view
 * None  - can't see.
 */
@Deprecated
public enum AccountPermission {
    NONE(0),
    VIEW(10),
    TRADE(20),
    ADJUST(40),
    CONTROL(60);

    private final int priority;

    AccountPermission(int priority) {
        this.priority = priority;
    }

    public boolean contains(AccountPermission permission) {
        // A null permission always counts as contained; TRADE(20).contains(VIEW(10)) is true,
        // while VIEW.contains(TRADE) is false.
        return permission == null || priority >= permission.priority;
    }

    @NotNull
    public static AccountPermission find(String name) {
        AccountPermission result = find(name, null);
        if (result !=  null)
            return result;

        throw new EnumConstantNotPresentException(AccountPermission.class, name);
    }

    public static AccountPermission find(String name, AccountPermission def_permission) {
        // The name match is case-sensitive, and a null name matches nothing, so it returns the
        // default.
        for (AccountPermission entity: AccountPermission.values())
            if (entity.name().equals(name))
                return entity;
        return def_permission;
    }
}
