/*
 * Holds one configuration item received by a user: owner id, timestamp, link, lineage id and a
 * subscription flag. The subscription flag is the only field that can change after construction.
 * Two items count as equal when their user id and link match, whatever their other fields hold.
 */
package com.fenvetro.tos.config;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.jetbrains.annotations.NotNull;

public class ReceivedConfigItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int userId;
    private final long timestamp;
    @NotNull private final String itemLink;
    @NotNull private final String lineageId;
    /**
     * Not part of equals or hashCode, so calling setSubscription does not change the hash of an
     * item held in a set or used as a map key.
     */
    private boolean subscribed;

    public ReceivedConfigItem(int userId, long timestamp, @NotNull String itemLink, @NotNull String lineageId, boolean subscribed) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.itemLink = itemLink;
        this.lineageId = lineageId;
        this.subscribed = subscribed;
    }

    public int getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLink() {
        return itemLink;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscription(boolean subscribe) {
        subscribed = subscribe;
    }

    @NotNull
    public String getLineageId() {
        return lineageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReceivedConfigItem)) return false;
        ReceivedConfigItem that = (ReceivedConfigItem) o;
        // contentEquals compares characters and dereferences itemLink, so equality relies on the
        // link being non-null as its annotation states.
        return itemLink.contentEquals(that.itemLink) && userId == that.userId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, itemLink);
    }

    @Override
    public String toString() {
        // Reflection lists every field, including lineageId and subscribed, which equals ignores.
        return new ReflectionToStringBuilder(this).toString();
    }
}
