/*
 * Checks that typing into the editor of an editable, empty combo box that a mediator watches
 * throws nothing.
 */
package com.fenvetro.tos.ui.user.util;

import org.junit.jupiter.api.Test;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

class ComboBoxMediatorTest {
    @Test
    void typingIntoAComboWithNothingSelectedDoesNotThrow() {
        JComboBox<String> box = new JComboBox<>();
        box.setEditable(true);
        new ComboBoxMediator(box);
        // The default editor component of an editable combo box is a text field, so this cast
        // holds.
        JTextComponent editor = (JTextComponent) box.getEditor().getEditorComponent();

        assertDoesNotThrow(() -> editor.setText("AAPL"));
    }
}
