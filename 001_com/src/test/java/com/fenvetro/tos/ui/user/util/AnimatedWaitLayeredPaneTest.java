package com.fenvetro.tos.ui.user.util;

import org.junit.jupiter.api.Test;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;

class AnimatedWaitLayeredPaneTest {

    /** A new pane is enabled, so its content is not covered by the wait overlay. */
    @Test
    void aNewEnabledPaneShowsNoOverlay() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AnimatedWaitLayeredPane pane = new AnimatedWaitLayeredPane(new JPanel());

            assertFalse(pane.getComponentsInLayer(JLayeredPane.MODAL_LAYER)[0].isVisible());
        });
    }
}
