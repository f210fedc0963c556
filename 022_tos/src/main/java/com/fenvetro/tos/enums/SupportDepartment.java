/*
 * Lists support departments, each with an id used for parsing and a display name; TDW is the one
 * whose display name differs from its id.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

public enum SupportDepartment {
    TOS("TOS", "TOS"),
    TDA("TDA", "TDA"),
    TDW("TDW", "Partner Brokerage"),
    SG("SG", "SG"),
    HK("HK", "HK"),
    INTL("INTL", "INTL"),
    ;

    private final String id;
    private final String displayName;

    SupportDepartment(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    /**
     * Unknown or null ids throw instead of falling back to a default.
     */
    public static SupportDepartment parseString(String id) {
        for (SupportDepartment department : values())
            if (department.id.equals(id))
                return department;
        throw new EnumerableNotFoundException("Can't parse '" + id + "' to " + SupportDepartment.class.getSimpleName());
    }
}
