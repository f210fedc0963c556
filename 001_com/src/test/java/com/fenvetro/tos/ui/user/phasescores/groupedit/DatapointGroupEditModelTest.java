/*
 * Checks that a selected range of second-level groups moves down as a block and keeps its order.
 */
package com.fenvetro.tos.ui.user.phasescores.groupedit;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DatapointGroupEditModelTest {
    @Test
    void selectedItemsMoveDownTogether() {
        // Both constructor arguments are null; the test uses only the model's items and its group.
        DatapointGroupEditModel model = new DatapointGroupEditModel(null, null);
        model.setItems(List.of("A", "B", "C", "D").stream()
            .map(name -> new PhaseScoresSecondLevelGroup(name, false)).collect(Collectors.toList()));

        // Moving rows 0 and 1 (A and B) down one place puts C ahead of them, giving C, A, B, D.
        model.moveItemsDown(0, 1);

        assertEquals(List.of("C", "A", "B", "D"), model.getGroup().getSecondLevelGroups().stream()
            .map(PhaseScoresSecondLevelGroup::getName).collect(Collectors.toList()));
    }
}
