package com.fenvetro.tos.ui.seahorselaf.controls.sysmessages;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.JMenuBar;
import javax.swing.JRootPane;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class AnimatedDialogTest {

    /**
     * The slide starts from the content's laid-out place, which sits below a menu bar, not from
     * the root pane's top.
     */
    @Test
    void hiddenContentIsShiftedFromItsLaidOutPlace() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        AnimatedDialog dialog = new AnimatedDialog(null, "Message", Dialog.ModalityType.MODELESS, 15, 17);
        try {
            JMenuBar menuBar = new JMenuBar();
            menuBar.setPreferredSize(new Dimension(300, 20));
            dialog.setJMenuBar(menuBar);
            JRootPane rootPane = dialog.getRootPane();
            rootPane.setSize(300, 200);
            rootPane.doLayout();

            // Fully hidden at first: the 180 high content ends just under the 20 high menu bar.
            assertEquals(20 - 180, dialog.getContentPane().getY());
        } finally {
            dialog.dispose();
        }
    }
}
