/*
 * Collects watch list fields in a mutable, chainable builder and turns them into a WatchList. The
 * copy constructor takes a snapshot of an existing list, so a caller can change a few fields and
 * build a new instance. Each setter returns this so calls can be chained. build passes the
 * identity and content fields to the WatchList constructor, then applies replicated id, status and
 * update time through setters.
 */
package com.fenvetro.tos.util.wlsync2;

import com.fenvetro.tos.qdext.scanner.WatchList;

public class WatchListBuilder {

    private int watchListId;
    /**
     * Defaults: status starts as ALIVE and formula as an empty string, while the other fields take
     * Java's zero or null until set.
     */
    private WatchList.Status status = WatchList.Status.ALIVE;
    private long externalId;
    private int version;
    private int userId;
    private String name;
    private String formula = "";
    private int replicatedId;
    private long updateTime;
    private int syncVersion;
    private String sharedLink;

    public WatchListBuilder() {
    }

    public WatchListBuilder(WatchList wl) {
        watchListId = wl.getWatchListId();
        userId = wl.getUserId();
        externalId = wl.getExternalId();
        version = wl.getVersion();
        name = wl.getName();
        formula = wl.getFormula();
        replicatedId = wl.getReplicatedId();
        status = wl.getStatus();
        updateTime = wl.getUpdateTime();
        syncVersion = wl.getSyncVersion();
        sharedLink = wl.getSharedLink();
    }

    public WatchList build() {
        // sharedLink has no setter in this builder, so only the copy constructor gives it a value.
        WatchList wl = new WatchList(watchListId, userId, externalId, version, name, formula, syncVersion, sharedLink);
        wl.setReplicatedId(replicatedId);
        wl.setStatus(status);
        wl.setUpdateTime(updateTime);
        return wl;
    }

    public static WatchList buildEmpty(int userId) {
        // Skips the builder fields entirely and uses a seven-argument constructor with zero ids
        // and empty name and formula; status, replicated id and update time are not set here.
        return new WatchList(0, userId, 0,0, "", "", 0);
    }

    public WatchListBuilder setExternalId(long externalId) {
        this.externalId = externalId;
        return this;
    }

    public WatchListBuilder setUserId(int userId) {
        this.userId = userId;
        return this;
    }
    public WatchListBuilder setWatchListId(int watchListId) {
        this.watchListId = watchListId;
        return this;
    }

    public WatchListBuilder setReplicatedId(int replicatedId) {
        this.replicatedId = replicatedId;
        return this;
    }

    public WatchListBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public WatchListBuilder setFormula(String formula) {
        this.formula = formula;
        return this;
    }

    public WatchListBuilder setStatus(WatchList.Status status) {
        this.status = status;
        return this;
    }

    public WatchListBuilder setVersion(int version) {
        this.version = version;
        return this;
    }

    public WatchListBuilder setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public WatchListBuilder setSyncVersion(int syncVersion) {
        this.syncVersion = syncVersion;
        return this;
    }

    /**
     * Changes this builder's externalId to 0 before building, so any later build from the same
     * builder also gets 0.
     */
    public WatchList unlinkGreen() {
        return setExternalId(0)
            .build();
    }

}
