package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.qd.ng.RecordProvider;

/**
 * Receives history record batches on the event dispatch thread, forwarded by
 * ConnectionSubscriptionHolder.
 */
public interface HistoryDataListener {

    /**
     * {@link com.fenvetro.qd.ng.RecordListener#recordsAvailable(com.fenvetro.qd.ng.RecordProvider)} events
     * for {@link com.fenvetro.qd.ng.RecordProvider}.
     * It's store history.
     */
    public void historyDataAvailable(RecordProvider provider);
}
