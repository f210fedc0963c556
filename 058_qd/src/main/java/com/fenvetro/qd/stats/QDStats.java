package com.fenvetro.qd.stats;

/**
 * Statistics of a collector or connection.
 */
public class QDStats {
    /**
     * Statistics that are not kept.
     */
    public static final QDStats VOID = new QDStats();

    private QDStats() {
    }
}
