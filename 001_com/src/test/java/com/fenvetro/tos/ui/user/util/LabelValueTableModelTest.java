package com.fenvetro.tos.ui.user.util;

import org.junit.jupiter.api.Test;

import java.util.function.Supplier;

import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

/**
 * A sorted table over the model takes the refresh of its live values.
 */
class LabelValueTableModelTest {
    @Test
    void sortedTableTakesTheValuesRefresh() {
        LabelValueTableModel model = new LabelValueTableModel();
        model.addRow("Open", (Supplier<Object>) () -> "09:30");
        model.addRow("Close", (Supplier<Object>) () -> "16:00");
        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);

        assertDoesNotThrow(model::fireValuesUpdated);
    }
}
