/*
 * Four trade-permission levels: OPTIONS allows options and futures, UNDERLYINGS allows futures
 * only, and NONE and UNDEFINED allow neither. find matches the exact constant name and otherwise
 * returns the default.
 */
package com.fenvetro.tos.enums;

public enum Tradeability {
    UNDEFINED,
    NONE,
    UNDERLYINGS,
    OPTIONS;

    public boolean allowFuturesTrade() {
        return this == UNDERLYINGS || this == OPTIONS;
    }

    public boolean allowOptionsTrade() {
        return this == OPTIONS;
    }

    public static Tradeability find(String name, Tradeability defTradeability) {
        Tradeability[] values = values();
        for (Tradeability tradeability : values) {
            if (tradeability.name().equals(name)) {
                return tradeability;
            }
        }
        return defTradeability;
    }
}
