/*
 * Lists user types keyed by string id.
 */
package com.fenvetro.tos.enums;

public enum UserType implements KeyId<String> {
    // @formatter: off
    SYSTEM("SYSTEM"),
    CANADIAN("CANADIAN"),
    ROLE("ROLE"),
    UNDEFINED("UNDEFINED"),
    OTHER("OTHER"),
    // @formatter: on
    ;

    private final String id;

    UserType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public static UserType parseString(String id) {
        for (UserType type : values())
            if (type.id.equals(id))
                return type;
        // Unmatched ids, including null, map to OTHER instead of failing.
        return OTHER;
    }
}
