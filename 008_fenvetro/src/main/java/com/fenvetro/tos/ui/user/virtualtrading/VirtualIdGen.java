package com.fenvetro.tos.ui.user.virtualtrading;

/**
 * Generates sequences of positive integer values for different type of trading objects
 */
public enum VirtualIdGen {
    ACCOUNT, ORDER, EXECUTION, TRANSFER, INSTRUMENT;

    /**
     * Each constant keeps its own counter, and all of them start from this value.
     */
    private long id = 2146483647L;

    public long nextId() {
        return id++;
    }

    /**
     * Afterwards nextId returns at least id + 1. With a counter at 10, ensureGreater(10) sets it
     * to 11.
     */
    public void ensureGreater(long id) {
        if (this.id <= id) {
            this.id = id + 1; // move further!
        }
    }

}
