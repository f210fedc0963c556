/*
 * Holds one user's watchlist sync choice. The method and user key are fixed at construction, but
 * the enabled flag can be changed afterward. Equality and hashing use enabled, method and the
 * numeric user id, so calling setEnabled changes the hash of a profile already stored in a
 * hash-based collection.
 */
package com.fenvetro.tos.data.wlsync2;

import com.fenvetro.tos.data.UserKey;

import java.io.Serializable;

/**
 * Used to cache user's watchlist sync preferences
 */
public final class SyncProfile implements Serializable {

    private static final long serialVersionUID = -1155278477568518095L;

    private boolean enabled;
    private final Method method;
    private final UserKey userKey;

    public SyncProfile(Method method, UserKey userKey, boolean enabled) {
        this.method = method;
        this.userKey = userKey;
        this.enabled = enabled;
    }

    /**
     * Leaves enabled at its default of false.
     */
    public SyncProfile(Method method, UserKey userKey) {
        this.method = method;
        this.userKey = userKey;
    }

    public Method getMethod() {
        return method;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getUserId() {
        return userKey.getUserId();
    }

    public UserKey getUserKey() {
        return userKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SyncProfile)) {
            return false;
        }
        SyncProfile that = (SyncProfile) obj;
        // Compares only the numeric user id taken from each UserKey, not the UserKey objects
        // themselves.
        return that.enabled == enabled && that.method == method && that.getUserId() == userKey.getUserId();
    }

    @Override
    public int hashCode() {
        // Uses the multiply-by-31 scheme over the same three values that equals compares;
        // method.ordinal() requires method to be non-null.
        int hashCode = 1;
        hashCode = 31 * hashCode + Boolean.hashCode(enabled);
        hashCode = 31 * hashCode + method.ordinal();
        hashCode = 31 * hashCode + userKey.getUserId();
        return hashCode;
    }

    @Override
    public String toString() {
        // Prints <null> when method or userKey is missing; otherwise it prints the user key
        // followed by the code and flag, e.g. (M true).
        return method != null && userKey != null ? userKey + "(" + method.getCode() + " " + enabled + ")" : "<null>";
    }
}
