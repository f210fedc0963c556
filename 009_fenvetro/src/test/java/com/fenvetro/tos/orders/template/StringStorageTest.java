package com.fenvetro.tos.orders.template;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A stored entry with an empty value reads back after packing.
 */
class StringStorageTest {
    @Test
    void emptyValueSurvivesPacking() {
        StringStorage storage = new StringStorage();
        storage.put("NAME", "");
        assertEquals("", new StringStorage(storage.pack()).get("NAME", "missing"));
    }
}
