package com.fenvetro.span;

import java.io.Serializable;

/**
 * Immutable pair of a time in milliseconds and a flag, both fixed in the constructor.
 */
public class SpanCacheMessageData implements Serializable {

    private static final long serialVersionUID = 5133627427198862363L;

    private final long millis;
    private final boolean onlyAccountsChanged;

    /**
     * <p>Constructor for SpanCacheMessageData.</p>
     *
     * @param millis a long.
     * @param onlyAccountsChanged a boolean.
     */
    public SpanCacheMessageData(long millis, boolean onlyAccountsChanged) {
        this.millis = millis;
        this.onlyAccountsChanged = onlyAccountsChanged;
    }

    /**
     * <p>Getter for the field <code>millis</code>.</p>
     *
     * @return a long.
     */
    public long getMillis() {
        return millis;
    }

    /**
     * <p>Getter for the field <code>onlyAccountsChanged</code>.</p>
     *
     * @return a boolean.
     */
    public boolean isOnlyAccountsChanged() {
        return onlyAccountsChanged;
    }
}
