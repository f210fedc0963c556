package com.fenvetro.tos.gui.widgets;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Shows the client's message dialogs through the installed {@link DefaultDialogsFactory}.
 */
public class Dialogs {

    /**
     * Makes every option pane and dialog shown here.
     */
    private static DefaultDialogsFactory dialogsFactory = new DefaultDialogsFactory();

    private Dialogs() {
    }

    /**
     * Replaces the factory for every later dialog.
     */
    public static void setDialogsFactory(DefaultDialogsFactory factory) {
        dialogsFactory = factory;
    }

    /**
     * Returns the frame that owns dialogs that have no parent component.
     */
    public static Frame getSharedOwnerFrame() {
        return JOptionPane.getRootFrame();
    }
}
