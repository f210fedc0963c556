/*
 * Receives full snapshots, incremental record updates and replay state reports posted by
 * ReplayModel.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

import com.fenvetro.qd.ng.RecordBuffer;

interface ReplayModelCallback {
    void snapshotRecordBufferAvailable(RecordBuffer quotes);

    void updateRecordBufferAvailable(RecordBuffer quotes);

    void replayStateChanged(ReplayStateSnapshot snapshot);
}
