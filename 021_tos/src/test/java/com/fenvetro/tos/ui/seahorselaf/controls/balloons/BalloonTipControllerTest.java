/*
 * Checks that a balloon requested above its owner is shown below it when there is no room on top.
 * An undecorated frame 20 px high at screen y 0 holds the owner button. A controller then shows an
 * error balloon with SwingConstants.TOP, and the balloon's y must equal the owner's bottom edge on
 * screen.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.balloons;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class BalloonTipControllerTest {

    /**
     * A balloon asked for above an owner at the screen's top edge does not fit there, so it is
     * shown below the owner.
     */
    @Test
    void aBalloonAboveAnOwnerAtTheTopEdgeFlipsBelowIt() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        LAFUtil.setLookAndFeel(new SeahorseLookAndFeel(SeahorseLookAndFeelSettings.builder().build()));
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            frame.setUndecorated(true);
            JButton owner = new JButton("owner");
            frame.add(owner);
            // With no decorations and a height of 20, the button fills the frame from screen y 0,
            // leaving no room above it.
            frame.setBounds(300, 0, 120, 20);
            frame.setVisible(true);
            BalloonTip tip = new ErrorBalloonTip("A message");
            BalloonTipController controller = new BalloonTipController(tip, owner, null, true);
            try {
                controller.show(SwingConstants.TOP);

                // For an owner at screen y 0 that is 20 px high, the balloon must start at y 20.
                assertEquals(owner.getLocationOnScreen().y + owner.getHeight(), tip.getY());
            } finally {
                // The controller is disposed before the frame that holds its owner.
                controller.dispose();
                frame.dispose();
            }
        });
    }
}
