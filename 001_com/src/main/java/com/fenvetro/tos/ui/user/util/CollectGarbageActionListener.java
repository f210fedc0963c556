/*
 * Action listener that calls gc on the Debugger given at construction for every action event, and
 * does nothing if that Debugger is null.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CollectGarbageActionListener implements ActionListener {

    private final Debugger debugger;

    public CollectGarbageActionListener(Debugger debugger) {
        this.debugger = debugger;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (debugger != null) {
            debugger.gc();
        }
    }
}
