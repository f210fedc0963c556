/*
 * Queue contract that BatchProcessor fills item by item and drains batch by batch.
 */
package com.fenvetro.concurrency;

import java.util.Collection;

public interface BatchQueue<T> {
    public void addItem(T item);
    public Collection<T> retrieveBatch();
    public boolean hasBatch();
}
