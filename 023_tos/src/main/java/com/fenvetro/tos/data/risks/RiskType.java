/*
 * Tags whether a risk field is account-level, position-level or neither; parseString matches names
 * case-insensitively and returns NONE for unknown or null ids.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.enums.KeyId;

public enum RiskType implements KeyId<String> {

    NONE,
    ACCOUNT,
    POSITION;

    public static final RiskType[] BOTH = { ACCOUNT, POSITION };

    @Override
    public final String getId() {
        return name().toLowerCase();
    }

    public static RiskType parseString(String id) {
        for (RiskType type : RiskType.values()) {
            if (type.name().equalsIgnoreCase(id)) {
                return type;
            }
        }
        return RiskType.NONE;
    }
}
