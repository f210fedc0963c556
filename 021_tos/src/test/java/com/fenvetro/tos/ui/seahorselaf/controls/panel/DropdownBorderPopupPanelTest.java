/*
 * Checks that a DropdownBorderPopupPanel shown for the first time for a button at the frame's
 * right edge is kept inside the frame. The content pane has a null layout, so the bounds given
 * here hold as set. The panel is built, hidden, and then shown, so the test covers a first
 * showing.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import org.junit.jupiter.api.Test;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class DropdownBorderPopupPanelTest {

    /**
     * Shown for the first time under a button at the frame's right edge, the panel is kept inside
     * the frame.
     */
    @Test
    void theFirstShownPanelStaysInsideTheFrame() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        LAFUtil.setLookAndFeel(new SeahorseLookAndFeel(SeahorseLookAndFeelSettings.builder().build()));
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            frame.setUndecorated(true);
            JPanel parent = new JPanel(null);
            frame.setContentPane(parent);
            JButton button = new JButton();
            // The button's right edge, 280 + 20, lines up with the right edge of the 300 px wide
            // frame.
            button.setBounds(280, 0, 20, 20);
            parent.add(button);
            frame.setBounds(0, 0, 300, 200);
            frame.setVisible(true);
            try {
                DropdownBorderPopupPanel panel = new DropdownBorderPopupPanel(parent, button, null);
                panel.setPreferredSize(new Dimension(120, 50));
                // A new panel starts visible; the panels in use hide themselves when built.
                panel.setVisible(false);

                // This is the first showing and the step under test, since the panel was hidden
                // just above.
                panel.setVisible(true);

                // The 120 px wide panel must end at the frame's 300 px edge, less its right inset.
                // With an inset of 2, x is 178.
                assertEquals(300 - 120 - panel.getInsets().right, panel.getX());
            } finally {
                frame.dispose();
            }
        });
    }
}
