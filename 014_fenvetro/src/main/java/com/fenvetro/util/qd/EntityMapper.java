package com.fenvetro.util.qd;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * Makes entities of the records of a history and tells their place in it: each entity has an index
 * that is unique in its series and grows with its time.
 *
 * @param <T> the entity type
 */
public interface EntityMapper<T> {
    /**
     * Returns the entity that the record holds; the record must not be empty.
     */
    T map(RecordCursor cursor);

    /**
     * Returns the index of the entity in its series.
     */
    long getIndex(T entity);

    /**
     * Returns whether the record holds no entity, as the record that removes one or that ends an
     * empty snapshot.
     */
    boolean isRecordEmpty(RecordCursor cursor);

    /**
     * Returns the index of the place that an empty record stands for.
     */
    long getIndexOfEmptyRecord(RecordCursor cursor);
}
