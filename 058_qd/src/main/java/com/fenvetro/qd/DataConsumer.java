package com.fenvetro.qd;

/**
 * Takes in the records that an iterator reads.
 */
public interface DataConsumer {
    void processData(DataIterator iterator);
}
