package com.fenvetro.tos.ui.user.ieditor.impl;

import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The order wizard's combo boxes take a choice made by keyboard on the closed box only with Enter.
 */
class TightOnSelectionComboBoxTest {

    /**
     * An arrow key moves the selection of the closed box; released without Enter, the box goes
     * back to the item it had, while Enter keeps the new one.
     */
    @Test
    void aKeyboardChoiceIsRolledBackUnlessEnterTakesIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TightOnSelectionComboBox<String> box = new TightOnSelectionComboBox<>();
            box.addItem("DAY");
            box.addItem("GTC");
            box.addItem("EXT");
            box.setSelectedItem("DAY");

            press(box, KeyEvent.VK_DOWN, "GTC");
            assertEquals("DAY", box.getSelectedItem());

            press(box, KeyEvent.VK_ENTER, "EXT");
            assertEquals("EXT", box.getSelectedItem());
        });
    }

    /** Presses and releases the key, with the selection the box's key action makes in between. */
    private static void press(TightOnSelectionComboBox<String> box, int keyCode, String selectedByKey) {
        for (KeyListener listener : box.getKeyListeners()) {
            if (listener.getClass().getEnclosingClass() == TightOnSelectionComboBox.class) {
                listener.keyPressed(new KeyEvent(box, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
                box.setSelectedItem(selectedByKey);
                listener.keyReleased(new KeyEvent(box, KeyEvent.KEY_RELEASED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }
}
