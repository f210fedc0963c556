/*
 * Lists the override types by short string id, each with an active flag and a global flag.
 * parseType maps an id back to its type.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.tos.enums.KeyId;

public enum  FutureMargingProfOverType implements KeyId<String> {

    REGULAR("R", true, false),
    GLOBAL_ACTIVE("GA", true, true),
    GLOBAL_INACTIVE("GI", false, true);

    private final String id;
    private final boolean active;
    private final boolean global;

    FutureMargingProfOverType(String id, boolean active, boolean global) {
        this.id = id;
        this.active = active;
        this.global = global;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isGlobal() {
        return global;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Compares the id against every constant in a linear search; an unknown id, or null, matches
     * none and leads to IllegalArgumentException.
     */
    public static FutureMargingProfOverType parseType(String id) {
        for (FutureMargingProfOverType type : FutureMargingProfOverType.values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }

        throw new IllegalArgumentException("Can't parse '" + id + "' to FuturesMarginProfileOverrideTypeType");
    }

}
