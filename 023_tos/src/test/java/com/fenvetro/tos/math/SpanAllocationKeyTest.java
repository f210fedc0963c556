/*
 * Checks that a SpanAllocationKey built from a position whose strike differs only by
 * floating-point rounding equals one with the exact strike, and finds the same HashMap entry.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.margining.kit.span.splitallocation.ICESpanSplitAllocationPosition;
import com.fenvetro.util.Timing;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SpanAllocationKeyTest {

    /**
     * Strikes that equals treats as equal up to rounding noise must find the same map entry.
     */
    @Test
    void keysWithStrikesEqualUpToRoundingNoiseFindTheSameRecords() {
        // Both positions share this expiration, so only the strike differs.
        int expiration = Timing.CST.getByYmd(20240315).day_id;
        SpanAllocationKey exact = new SpanAllocationKey(
            new ICESpanSplitAllocationPosition("B", MarginableInstrumentType.CALL, expiration, 0.3));
        // In double arithmetic 0.1 + 0.2 is 0.30000000000000004, not 0.3.
        SpanAllocationKey summed = new SpanAllocationKey(
            new ICESpanSplitAllocationPosition("B", MarginableInstrumentType.CALL, expiration, 0.1 + 0.2));
        Map<SpanAllocationKey, String> records = new HashMap<>();
        records.put(exact, "record");

        assertEquals(exact, summed);
        // HashMap finds the entry only when the keys are equal and also hash alike.
        assertEquals("record", records.get(summed));
    }
}
