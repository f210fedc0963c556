package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class DialogsTest {

    /**
     * A look and feel shows its warnings in modeless dialogs (the forex reports' "Report is
     * inaccessible at the moment"): the warning stays up after the call returns.
     */
    @Test
    void modelessWarningStaysUpUntilItsUserClosesIt() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        JDialog[] shown = new JDialog[1];
        Dialogs.setDialogsFactory(new DefaultDialogsFactory() {
            @Override
            public JDialog createDialog(JOptionPane pane, Component parent, String title, boolean notAnimated) {
                shown[0] = super.createDialog(pane, parent, title, notAnimated);
                shown[0].setModal(false);
                return shown[0];
            }
        });
        try {
            SwingUtilities.invokeAndWait(() -> Dialogs.showWarning(null, "Report is inaccessible at the moment"));
            assertTrue(shown[0].isShowing());
        } finally {
            SwingUtilities.invokeAndWait(() -> shown[0].dispose());
            Dialogs.setDialogsFactory(new DefaultDialogsFactory());
        }
    }
}
