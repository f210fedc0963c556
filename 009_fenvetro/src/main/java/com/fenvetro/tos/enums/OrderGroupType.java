package com.fenvetro.tos.enums;

import com.fenvetro.tos.util.OrderGroupMarker;

/**
 * Order group type.
 * Enum values names are used by {@link #find(String, OrderGroupType)},
 * take care that they are never changed.
 */
public enum OrderGroupType {
    NONE,
    OCO, // One Cancels Other
    PAIR,
    OVERFLATTEN;

    /**
     * Exact, case-sensitive match on the constant name; null or an unknown name yields
     * defaultValue.
     */
    public static OrderGroupType find(String name, OrderGroupType defaultValue) {
        for (OrderGroupType firm : values()) {
            if (firm.name().equals(name))
                return firm;
        }
        return defaultValue;
    }

    public OrderGroupMarker getMarker() {
        switch (this) {
            case OCO: return OrderGroupMarker.OCO;
            case PAIR: return OrderGroupMarker.PAIR;
            case OVERFLATTEN: return OrderGroupMarker.OVERFLATTEN;
            // NONE has no marker, so callers must not ask for one.
            default: throw new IllegalArgumentException("No group marker for group type " + this);
        }
    }

    /**
     * Shows if order group should be visible on UI.
     */
    public boolean isUIVisible() {
        // OVERFLATTEN is a real group but is hidden from the UI, like NONE.
        return this != NONE && this != OVERFLATTEN;
    }
}
