/*
 * Subscription visitor that accepts every record and keeps nothing; hasCapacity is always true, so
 * a visit never stops for lack of room.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.SubscriptionVisitor;

class NullSubscriptionVisitor implements SubscriptionVisitor {
    public static final NullSubscriptionVisitor INSTANCE = new NullSubscriptionVisitor();

    @Override
    public boolean hasCapacity() {
        return true;
    }

    @Override
    public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
        // nothing to do here
    }
}
