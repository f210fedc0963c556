/*
 * Checks that the panel's "selectNext" action, run with no entities and a null event, neither
 * throws nor moves the selected index off -1.
 */
package com.fenvetro.tos.ui.user.tface;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

class StackPanelTest {
    @Test
    void downOnAnEmptyListSelectsNothing() {
        StackPanel panel = new StackPanel();
        panel.addSelectionListener(entity -> { });

        assertDoesNotThrow(() -> panel.getActionMap().get("selectNext").actionPerformed(null));
        assertEquals(-1, panel.getSelectedEntityIndex());
    }
}
