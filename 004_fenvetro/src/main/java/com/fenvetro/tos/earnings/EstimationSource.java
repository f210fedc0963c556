/*
 * Sources of earnings values, each with a numeric order and a string key id, and lookups from
 * either one back to the constant.
 */
package com.fenvetro.tos.earnings;

import com.fenvetro.tos.enums.KeyId;

import java.util.stream.Stream;

public enum EstimationSource implements KeyId<String> {
    RELEASE(0, "RELEASE"),
    /**
     * The orders are 0 and 2, so fromOrder(1) finds no constant.
     */
    WALL_STREET(2, "WALL_STREET");

    private final int order;
    private final String keyId;

    EstimationSource(int order, String keyId) {
        this.order = order;
        this.keyId = keyId;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String getId() {
        return keyId;
    }

    /**
     * Throws IllegalStateException when no constant has the given order.
     */
    public static EstimationSource fromOrder(int order) {
        return Stream.of(EstimationSource.values())
                .filter(it -> it.order == order)
                .findAny()
                .orElseThrow(() -> new IllegalStateException("Wrong order for EstimationSource"));
    }

    /**
     * Returns null instead of throwing for an unknown id, and also for a null id, because
     * equals(null) is false.
     */
    public static EstimationSource getById(String id) {
        for (EstimationSource estimationSource : EstimationSource.values()) {
            if (estimationSource.getId().equals(id)) {
                return estimationSource;
            }
        }
        return null;
    }
}
