/*
 * Builds the phase scores datapoint editors on the event thread. One test switches the arrow group
 * off through the panel's first child and collects every change flag the panel reports. The other
 * only builds the secondary editor on a record whose down arrow is off.
 */
package com.fenvetro.tos.ui.user.phasescores.datapointcustomization;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapointRecord;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The datapoint editor reports after every edit whether the record differs from the saved one.
 */
class DatapointEditorPanelTest {
    @Test
    void switchingAnArrowOffIsReportedAsAChange() throws Exception {
        List<Boolean> flags = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The cast assumes the condition panel is the editor's first child; it fails if that
            // order changes.
            DatapointEditorPanel panel = new DatapointEditorPanel(
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.PE_RATIO), flags::add, record -> {});
            ((DatapointRecordConditionPanel) panel.getComponent(0)).setGroupEnabled(false);
        });

        // Exactly one flag, and it is true: building the panel reports nothing, and the single
        // edit makes the record differ.
        assertEquals(List.of(true), flags);
    }

    @Test
    void aRecordWithAnArrowOffOpensInTheEditor() throws Exception {
        PhaseScoresDatapointRecord record = new PhaseScoresDatapointRecord(PhaseScoresDatapoint.PE_RATIO);
        record.setArrowDownEnabled(false);
        // No assertion here: the test passes as long as building the editor throws no exception.
        SwingUtilities.invokeAndWait(() -> new SecondaryDatapointEditorPanel(record, updated -> {}, () -> {}));
    }
}
