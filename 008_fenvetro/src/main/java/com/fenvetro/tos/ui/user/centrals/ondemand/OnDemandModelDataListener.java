/*
 * Receives replayed record buffers, either as a snapshot or as an update.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

import com.fenvetro.qd.ng.RecordBuffer;

public interface OnDemandModelDataListener {
    void snapshotAvailable(RecordBuffer buffer);

    void updateAvailable(RecordBuffer buffer);
}
