/*
 * Lists user account statuses keyed by string id.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

public enum UserStatus implements KeyId<String> {
    SYSTEM("SYSTEM"),
    NEW("NEW"),
    CLOSED("CLOSED"),
    ;

    private final String id;

    UserStatus(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public static UserStatus parseString(String id) {
        for (UserStatus status : values())
            if (status.id.equals(id))
                return status;
        // Unknown or null ids throw EnumerableNotFoundException naming the input.
        throw new EnumerableNotFoundException("Can't parse '" + id + "' to " + UserStatus.class.getSimpleName());
    }
}
