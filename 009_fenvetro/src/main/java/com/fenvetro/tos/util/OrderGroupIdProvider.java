/*
 * Supplies group ids. DEFAULT returns -1, -2, -3 and so on from one counter shared by all callers,
 * while NULL always returns 0.
 */
package com.fenvetro.tos.util;

public interface OrderGroupIdProvider {
    OrderGroupIdProvider DEFAULT = new OrderGroupIdProvider() {
        private int id = 0;

        @Override
        public long getNextId() {
            return --id;
        }
    };

    OrderGroupIdProvider NULL = new OrderGroupIdProvider() {
        @Override
        public long getNextId() {
            return 0;
        }
    };

    long getNextId();
}
