package com.fenvetro.qd.ng;

/**
 * Takes in the records of a source.
 */
public interface RecordConsumer {
    void process(RecordSource source);
}
