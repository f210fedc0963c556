/*
 * Checks the debugger's memory sample and its traffic statistics for one stream after an update.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.net.StreamStatistics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DebuggerTest {

    /**
     * The System tab shows the heap's memory and each stream's traffic as the debugger takes them.
     */
    @Test
    void memoryAndTrafficAreTakenForTheSystemTab() {
        Debugger.Memory memory = new Debugger.Memory();
        memory.update();
        StreamStatistics received = new StreamStatistics();
        received.addValue(100);
        received.addValue(23);
        Debugger.NetStats stats = new Debugger.NetStats("in", "Data received, bytes", received);
        stats.update();

        // The sample must show some used heap, with used and free adding up to the total.
        assertTrue(memory.used > 0 && memory.used + memory.free == memory.total);
        // Both added values, 100 and 23, count in the total and in the last minute, giving 123.
        assertEquals(123, stats.getTotal());
        assertEquals(123, stats.getLastMinute());
    }
}
