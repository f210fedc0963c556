/*
 * Appends two records with event flags 4 and 8 to an empty storage from the factory. It checks
 * that row 0 still reports 4 after row 1 is added.
 */
package com.fenvetro.tos.thinkscript.runtime.storage;

import com.fenvetro.tos.thinkscript.data.MIRecord;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DoubleDataStorageTest {
    @Test
    void appendingARecordKeepsTheEventFlagsOfEarlierRows() {
        DataStorage storage = DoubleDataStorage.FACTORY.create(0)
            .appendRecord(new MIRecord(1000, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 4))
            .appendRecord(new MIRecord(2000, 0, 2, 2, 2, 2, 0, 0, 0, 0, 0, 8));

        assertEquals(4, storage.getEventFlags(0));
        assertEquals(8, storage.getEventFlags(1));
    }
}
