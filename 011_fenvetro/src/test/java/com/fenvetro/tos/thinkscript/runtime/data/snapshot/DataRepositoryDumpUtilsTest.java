/*
 * Dumps a snapshot holding one split to a byte stream, reads it back as text, and checks that the
 * split's numerator of 4 and its split date of 0 come through unchanged.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.SplitData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DataRepositoryDumpUtilsTest {
    @Test
    void splitWithoutSplitDateSurvivesDumpAndRead() {
        DataRepositorySnapshotImpl snapshot = new DataRepositorySnapshotImpl("AAPL", 0.01, ChartAggregationPeriod.DAY,
            ChartRange.YEAR1, Collections.emptyList());
        // The split has numerator 4 and, as the read-back check expects, a split date of 0.
        snapshot.setSplitList(Collections.singletonList(
            new SplitData("AAPL", 4, 1, 1_600_000_000_000L, 1_600_000_000_000L, 0, "Apple", "apple.com",
                CorporateAction.Status.ACTUAL)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataRepositoryDumpUtils.dumpDataRepositoryToStream(out, snapshot);

        // The dump is read back line by line as UTF-8 text, so dump and read must agree on that
        // text form.
        DataRepositorySnapshot read = DataRepositoryDumpUtils.readSnapshotFromStream(
            new BufferedReader(new StringReader(out.toString(StandardCharsets.UTF_8))));

        SplitData split = (SplitData) read.getSplitList().get(0);
        assertEquals(4.0, split.getNumerator());
        assertEquals(0, split.getSplitDate());
    }
}
