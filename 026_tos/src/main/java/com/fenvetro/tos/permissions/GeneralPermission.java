/*
 * Defines the general user permissions as enum constants, each with a free-text description and a
 * name formed from the "tos.general." prefix plus the identifier, e.g. tos.general.MULTIPLE_LOGIN.
 * getName and toString return the same string, and the enum defines no implication or context
 * logic.
 */
package com.fenvetro.tos.permissions;

import com.fenvetro.security.auth.permissions.Permission;

/**
 * A set of general user permissions.
 */
public enum GeneralPermission implements Permission {
    TRADE_ALLOCATION("Trade Allocation"),
    BILLING_PLAN_SELECTION("Billing plan selection"),
    FUTURES_OPTION_TRADING("Futures options trading"),
    /**
     * The description is joined at compile time. Its first line is a short title, and the longer
     * explanation follows after an embedded newline, so code that displays descriptions must cope
     * with line breaks.
     */
    AUTHENTICATE_ANY_USER("Authenticate Any User\n" +
            "This permission enables user to authenticate other users with any parameters like timeout, session " +
            "lifetime, etc. configured at will."),
    AUTHENTICATE_AS_SERVICE("Authenticate As Service\n" +
            "Users with this permission is allowed to authenticate 'as a service' via special method on " +
            "UserManagement API. This is intended to be used for authentication of server components. " +
            "Such authentication method creates a non-timing-out session and closes all other open session for " +
            "that user."),
    DISPLAY_POSITION_EFFECT("Display orders/trades position effect"),
    EDIT_POSITION_EFFECT("Edit orders/trades position effect"),
    TOSPM_ACCESS_LIVE("TOSPM segment user access to Live Trading"),
    MULTIPLE_LOGIN("Multiple simultaneous login sessions"),
    INTERACTIVELY_LOGIN("User can interactively login"),
    QUOTE_PERMISSION_SYNCH("Quote Permissions Synch"),
    EXEMPT_MANDATORY_TWO_FACTOR("Exempt from mandatory two-factor authentication"),
    DENY_LOGIN_FOR_32_BIT_APPLICATION("Deny login for users that have 32 bit application"),
    ;

    /**
     * A prefix shared by all permission names in this enum.
     */
    private static final String PREFIX = "tos.general.";

    /**
     * Custom context for this permission.
     */
    public static final String CONTEXT = "tos.general";

    /**
     * Built from PREFIX and name() in the constructor and never changed.
     */
    private final String permissionName;
    private final String description;

    /**
     * PREFIX is usable here only because it is a compile-time constant. Example: tos.general. +
     * BILLING_PLAN_SELECTION gives tos.general.BILLING_PLAN_SELECTION.
     */
    private GeneralPermission(String description) {
        permissionName = PREFIX + name();
        this.description = description;
    }

    @Override
    public String getName() {
        return permissionName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Overridden so that string conversion yields the prefixed name rather than the bare
     * identifier.
     */
    @Override
    public String toString() {
        return getName();
    }
}
