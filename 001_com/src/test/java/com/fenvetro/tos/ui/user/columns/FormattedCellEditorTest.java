/*
 * Checks that FormattedCellEditor puts the combo box's focus listeners back when editing stops
 * twice in a row and then starts again.
 */
package com.fenvetro.tos.ui.user.columns;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusListener;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class FormattedCellEditorTest {

    @Test
    void focusListenersComeBackAfterASecondStop() {
        JComboBox<String> comboBox = new JComboBox<>(new String[] {"A", "B"});
        FocusListener listener = new FocusAdapter() {};
        comboBox.addFocusListener(listener);
        // The anonymous subclass adds a start method that calls the protected delegate's
        // startCellEditing.
        var editor = new FormattedCellEditor(comboBox) {
            void start() {
                delegate.startCellEditing(null);
            }
        };

        editor.stopCellEditing();
        // Setting the value fires an action event, which stops editing once more.
        comboBox.setSelectedItem("B");
        editor.start();

        // The listener added before editing must still be on the combo box after the second stop
        // and the restart.
        assertTrue(Arrays.asList(comboBox.getFocusListeners()).contains(listener));
    }
}
