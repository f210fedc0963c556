/*
 * Lists the categories of order-book entries, each with a string id that matches its constant
 * name, and maps an id back to its constant.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.KeyId;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum OrderBookEntityType implements KeyId<String> {

    ANNOUNCEMENT("ANNOUNCEMENT"),
    ALERT("ALERT"),

    ORDER_FILLED_BUY("ORDER_FILLED_BUY"),
    ORDER_FILLED_SELL("ORDER_FILLED_SELL"),
    ORDER_NOT_FILLED("ORDER_NOT_FILLED"),

    STRATEGY_FILLED_BUY("STRATEGY_FILLED_BUY"),
    STRATEGY_FILLED_SELL("STRATEGY_FILLED_SELL"),
    STRATEGY_NOT_FILLED("STRATEGY_NOT_FILLED"),

    ORDERS_LINKED_AS_OCO("ORDERS_LINKED_AS_OCO"),

    CONFIG_MIGRATION_COMPLETED("CONFIG_MIGRATION_COMPLETED");

    /**
     * Ids are unique, so findById can stop at the first match.
     */
    private final String id;

    OrderBookEntityType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Scans all constants for an exact, case-sensitive match. An unknown id, or a null one, throws
     * IllegalArgumentException instead of returning null.
     */
    public static OrderBookEntityType findById(String item) {
        return Arrays.stream(values())
                .filter(val -> val.getId().equals(item))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        "No id for OrderBookEntityType." + "id." + item));
    }
}
