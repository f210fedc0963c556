/*
 * Supplies one shared indexer that keys Schedule values by their long schedule ID for
 * NumberKeyIndexer lookups; the private constructor and readResolve keep it a single instance.
 */
package com.fenvetro.tos.data.schedule;

import com.fenvetro.util.NumberKeyIndexer;

import java.io.Serializable;

/**
 * Provides API for getting {@link Schedule#getScheduleId() schedule unique ID}
 */
class ScheduleIdIndexer extends NumberKeyIndexer<Schedule> implements Serializable {

    private static final long serialVersionUID = -844475977394424091L;

    public static final ScheduleIdIndexer INSTANCE = new ScheduleIdIndexer();

    private ScheduleIdIndexer() {/* singleton */}

    @Override
    public long getNumberKey(Schedule value) {
        return value.getScheduleId();
    }

    /**
     * Deserialization returns INSTANCE instead of a second indexer.
     */
    protected Object readResolve() {
        return INSTANCE;
    }
}
