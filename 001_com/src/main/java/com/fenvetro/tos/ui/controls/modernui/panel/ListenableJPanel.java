package com.fenvetro.tos.ui.controls.modernui.panel;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * A panel that tells action listeners of what happens in it; subclasses fire the events.
 */
public class ListenableJPanel extends JPanel {

    public ListenableJPanel() {
    }

    public ListenableJPanel(LayoutManager layout) {
        super(layout);
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    public ActionListener[] getActionListeners() {
        return listenerList.getListeners(ActionListener.class);
    }

    /**
     * Passes the event to the action listeners, in the order they were added.
     */
    public void fireActionListeners(ActionEvent event) {
        for (ActionListener listener : getActionListeners())
            listener.actionPerformed(event);
    }
}
