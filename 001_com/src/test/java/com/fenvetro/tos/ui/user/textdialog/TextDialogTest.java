/*
 * Opens the text dialog with a preset name and a save callback that records the text. It then
 * fires the name field's action, as pressing Enter would.
 */
package com.fenvetro.tos.ui.user.textdialog;

import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class TextDialogTest {

    /**
     * Enter in the name field saves the typed name, as the Save button does.
     */
    @Test
    void enterInTheNameFieldSaves() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // The array lets the callback, a lambda, hand the saved text out of the event-thread
        // block.
        String[] saved = {null};
        SwingUtilities.invokeAndWait(() -> {
            TextDialog dialog = new TextDialog(null, "Save Watchlist", "My list",
                (text, content) -> (saved[0] = text) != null, SwingConstants.SOUTH, false);
            // postActionEvent runs the field's action listeners just as Enter does, so the
            // callback must receive the preset name.
            dialog.updateControls();
            ((JTextField) dialog.getNameField()).postActionEvent();
        });
        assertEquals("My list", saved[0]);
    }
}
