/*
 * Issues ids by decrementing a counter, so the first id is one below minFakeOrderId and each later
 * one is lower.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.orders.UniqueIdProvider;

public class FakeIdProvider implements UniqueIdProvider {

    private long id;

    public FakeIdProvider(long minFakeOrderId) {
        this.id = minFakeOrderId;
    }

    @Override
    public long getUniqueId() {
        return --id;
    }
}
