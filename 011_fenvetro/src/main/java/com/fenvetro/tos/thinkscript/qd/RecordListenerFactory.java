/*
 * Creates the record listener that subscribeAll attaches to each trade-history subscription.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;

public interface RecordListenerFactory {

    RecordListener createRecordListener(
        TradeHistorySubscription subscription
    );

}
