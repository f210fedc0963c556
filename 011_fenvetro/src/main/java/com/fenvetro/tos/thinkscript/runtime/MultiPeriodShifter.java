/*
 * Adapts a CommonMultiSymbolLogic to the IndexShifter interface. On every call it fetches the
 * logic registered for its subscription key from the ExtRegistry and hands the index translation
 * to that logic. It never reports itself invalid.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.ExtRegistry;
import com.fenvetro.tos.thinkscript.data.IndexShifter;
import com.fenvetro.tos.thinkscript.runtime.subscription.SubscriptionKey;

/**
 * Logic that provide {@link IndexShifter} for multi-period sessions.
 */
public class MultiPeriodShifter implements IndexShifter {
    private final ExtRegistry registry;
    private final SubscriptionKey key;

    public MultiPeriodShifter(ExtRegistry registry, SubscriptionKey key) {
        this.registry = registry;
        this.key = key;
    }

    @Override
    public int getSecondaryIndex(int primaryIndex) {
        // The single-argument form is the same lookup with a zero offset.
        return getSecondaryIndex(primaryIndex, 0);
    }

    @Override
    public int getSecondaryIndex(int primaryIndex, int offset) {
        // The logic is looked up in the registry on each call.
        CommonMultiSymbolLogic logic = registry.getLogicOrException(key);
        // Integer.MIN_VALUE from the logic passes through unchanged and marks an unmapped primary
        // bar.
        return logic.getSecondaryIndexForPrimaryIndex(primaryIndex, offset);
    }

    @Override
    public boolean isInvalid() {
        return false;
    }

    @Override
    public String toString() {
        return "MultiPeriodShifter{" +
                "registry=" + registry +
                ", key=" + key +
                '}';
    }
}
