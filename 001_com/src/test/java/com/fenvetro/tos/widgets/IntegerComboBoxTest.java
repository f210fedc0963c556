/*
 * Checks that removing the one element of a model built from "5" leaves it empty with no selected
 * item.
 */
package com.fenvetro.tos.widgets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class IntegerComboBoxTest {
    @Test
    void removingTheOnlySelectedItemClearsTheSelection() {
        IntegerComboBox.IntegerComboBoxModel model = new IntegerComboBox.IntegerComboBoxModel("5");
        model.removeElementAt(0);
        assertEquals(0, model.getSize());
        assertNull(model.getSelectedItem());
    }
}
