/*
 * Lists the message kinds an inbox line can have, each with a string id equal to its constant
 * name, and resolves a kind either from that id or from an order-book entity type's id.
 */
package com.fenvetro.tos.ui.user.centrals.interaction;

import com.fenvetro.tos.data.OrderBookEntityType;
import com.fenvetro.tos.enums.KeyId;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum MessageInfoLineType implements KeyId<String> {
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

    private final String id;

    MessageInfoLineType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Scans all values in declaration order and compares ids with equals, so the match is
     * case-sensitive. An unknown id, or null, throws IllegalArgumentException rather than
     * returning null.
     */
    public static MessageInfoLineType findById(final String item) {
        return Arrays.stream(MessageInfoLineType.values())
            .filter(val -> val.getId().equals(item))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No id for MessageInfoLineType.id." + item));
    }

    public static MessageInfoLineType findById(final OrderBookEntityType type) {
        return findById(type.getId());
    }
}
