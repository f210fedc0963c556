/*
 * Saves a snapshot whose only plot holds no values and loads it back, expecting that plot to
 * return with an empty data array rather than failing.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ScriptResultSnapshotImplTest {
    @Test
    void plotWithoutValuesSurvivesSaveAndLoad() {
        PlotResultSnapshot plot = new PlotResultSnapshot("p", true, 0);
        ScriptResultSnapshot saved = new ScriptResultSnapshotImpl("Empty", "plot p = close;", Collections.emptyMap(),
            Collections.singletonMap("p", plot), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ScriptResultSnapshotImpl.save(saved, out);

        // Loading reads exactly the bytes that save wrote, all in memory.
        ScriptResultSnapshot loaded = ScriptResultSnapshotImpl.load(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(0, loaded.getPlots().get("p").getData().length);
    }
}
