package com.fenvetro.qd;

/**
 * Is told when a {@link DataProvider} has records to retrieve.
 */
public interface DataListener {
    void dataAvailable(DataProvider provider);
}
