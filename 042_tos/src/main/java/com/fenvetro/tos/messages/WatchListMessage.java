/*
 * Carries a watch list change for one user, filed under SCAN_MANAGEMENT: the list, the user key,
 * the Operation and its SyncSource. The user coordinate comes from the list itself, and a message
 * whose list belongs to the system user counts as broadcast.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.Operation;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.wlsync2.SyncSource;
import com.fenvetro.tos.qdext.scanner.WatchList;

public class WatchListMessage extends UserMessageBase {
    private static final long serialVersionUID = 6287335165081959912L;
    private final WatchList watchList;
    private final UserKey userKey;
    private final Operation op;
    private final SyncSource source;

    public Operation getOperation() {
        return op;
    }

    public SyncSource getSource() {
        return source;
    }

    public WatchListMessage(WatchList watchList, UserKey userKey, Operation op, SyncSource source) {
        // The user coordinate is read from the list, not from userKey, so watchList must be
        // non-null here or construction throws NullPointerException.
        super(watchList.getUserId());
        this.watchList = watchList;
        this.userKey = userKey;
        this.op = op;
        this.source = source;
    }

    public WatchList getWatchList() {
        return watchList;
    }

    public UserKey getUserKey() {
        return userKey;
    }

    @Override
    public String toString() {
        return "WatchListMessage{" +
                "watch_list=" + watchList +
                ", user_key=" + userKey +
                ", op=" + op +
                (watchList != null ? " " + watchList.getFormula() : "") +
                '}';
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.SCAN_MANAGEMENT;
    }

    @Override
    public boolean isBroadcastMessage() {
        // True only when the list's user id equals UserKey.SYSTEM's user id.
        return getUserCoordinate() == UserKey.SYSTEM.getUserId();
    }
}
