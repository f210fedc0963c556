/*
 * Checks that trimming a list of 1001 nulls, with 100 passed, gives its class name, two elements,
 * an ellipsis and the size.
 */
package com.fenvetro.tos.ui.net;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LogHelperTest {
    @Test
    void largeCollectionWithNullElementsIsSummarised() {
        assertEquals("java.util.Arrays.ArrayList[null, null...](1001)",
            LogHelper.trim(Arrays.asList(new String[1001]), 100, null));
    }
}
