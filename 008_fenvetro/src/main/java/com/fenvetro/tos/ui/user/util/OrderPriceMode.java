/*
 * Four price modes in two pairs; getOpposite gives each mode its partner and isLinkedOrUnlinked
 * tells the linked pair from the locked pair.
 */
package com.fenvetro.tos.ui.user.util;

/**
 * Price mode to be set to OrderDataNode.
 */
public enum OrderPriceMode {
    LOCKED {
        @Override
        public OrderPriceMode getOpposite() {
            return UNLOCKED;
        }
    },
    UNLOCKED{
        @Override
        public OrderPriceMode getOpposite() {
            return LOCKED;
        }

    },
    LINKED{
        @Override
        public OrderPriceMode getOpposite() {
            return UNLINKED;
        }
    },
    UNLINKED{
        @Override
        public OrderPriceMode getOpposite() {
            return LINKED;
        }
    };

    /**
     * Each constant returns the other member of its pair, so calling it twice gives back the same
     * mode.
     */
    public abstract OrderPriceMode getOpposite();

    public boolean isLinkedOrUnlinked() {
        return this == LINKED || this == UNLINKED;
    }
}
