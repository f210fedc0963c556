/*
 * Base for filter controls built around a titled checkbox, with a list of action listeners that
 * subclasses notify through fireActionListeners. createContent fixes the build order: the
 * checkbox, then the subclass controls, then their initial state, then the checkbox setup, so each
 * step can use what the earlier steps made.
 */
package com.fenvetro.tos.ui.user.controls.filter;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;

/**
 * Base class for filter controls with a checkbox.
 */
public abstract class AbstractFilterControl {
    protected final String title;
    /**
     * Copy-on-write, so a listener can add or remove listeners while an event is being fired
     * without disturbing the loop.
     */
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();
    protected JCheckBox checkbox;

    protected AbstractFilterControl(String title) {
        this.title = title;
    }

    protected void createContent() {
        createCheckbox();
        createControls();
        initControls();
        initCheckbox();
    }

    protected void createCheckbox() {
        checkbox = UIName.set(new JCheckBox(title), "AbstractFilterControl.1");
    }

    public JCheckBox getCheckbox() {
        return checkbox;
    }

    protected abstract void initCheckbox();

    protected abstract void createControls();

    protected abstract void initControls();

    public void reset() {
        checkbox.setSelected(false);
    }

    public void addActionListener(ActionListener actionListener) {
        listeners.add(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        listeners.remove(actionListener);
    }

    protected void fireActionListeners() {
        // Each event has this control as its source, id 0 and no command string.
        ActionEvent ae = new ActionEvent(this, 0, null);
        for (ActionListener actionListener : listeners) {
            if (actionListener != null) {
                actionListener.actionPerformed(ae);
            }
        }
    }
}
