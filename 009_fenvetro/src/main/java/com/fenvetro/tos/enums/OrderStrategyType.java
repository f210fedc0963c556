/*
 * Lists order strategy types, each carrying a short string id returned through the KeyId
 * interface.
 */
package com.fenvetro.tos.enums;

public enum OrderStrategyType  implements KeyId<String> {
    COVERED_CALL_ROLLING("CCR");

    private final String id;

    OrderStrategyType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
