/*
 * Uses the content's own visibility as the expanded state, so no separate flag is kept.
 * setExpanded shows or hides the content, revalidates, and sends listeners an action event with
 * command "expanded" or "collapsed".
 */
package com.fenvetro.tos.gui.widgets;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel around a content component that shows it when expanded and hides it when collapsed.
 */
public class ExpandableProxyPanel extends JPanel implements ExpandableProxy {

    private final JComponent content;

    public ExpandableProxyPanel(JComponent content) {
        super(new BorderLayout());
        this.content = content;
        add(content, BorderLayout.CENTER);
    }

    @Override
    public JComponent getContent() {
        return content;
    }

    @Override
    public boolean isExpanded() {
        // Hiding or showing the content from outside also changes this state, without notifying
        // listeners.
        return content.isVisible();
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Setting the current state again does nothing, so listeners hear only real changes.
        if (expanded == isExpanded())
            return;
        content.setVisible(expanded);
        // Revalidating lets the layout take back or give back the content's space.
        revalidate();
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, expanded ? "expanded" : "collapsed");
        for (ActionListener listener : listenerList.getListeners(ActionListener.class))
            listener.actionPerformed(event);
    }

    @Override
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }
}
