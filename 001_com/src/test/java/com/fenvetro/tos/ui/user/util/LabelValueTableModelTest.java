package com.fenvetro.tos.ui.user.util;

import org.junit.jupiter.api.Test;

import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

/**
 * A sorted table over the model takes the refresh of its live values.
 */
class LabelValueTableModelTest {
    @Test
    void sortedTableTakesTheValuesRefresh() {
        LabelValueTableModel model = new LabelValueTableModel();
        model.addRow("Open", () -> "09:30");
        model.addRow("Close", () -> "16:00");
        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);

        assertDoesNotThrow(model::fireValuesUpdated);
    }
}
