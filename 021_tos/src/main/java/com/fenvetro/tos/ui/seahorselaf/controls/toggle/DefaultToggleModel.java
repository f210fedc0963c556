package com.fenvetro.tos.ui.seahorselaf.controls.toggle;

import java.awt.event.ActionEvent;

import javax.swing.DefaultButtonModel;

/**
 * Button model of a toggle. It starts on the LEFT side; a change of side fires a change event.
 */
public class DefaultToggleModel extends DefaultButtonModel implements ToggleModel {
    private TogglePosition position = TogglePosition.LEFT;

    @Override
    public TogglePosition getPosition() {
        return position;
    }

    @Override
    public void setPosition(TogglePosition position) {
        if (this.position != position) {
            this.position = position;
            fireStateChanged();
        }
    }

    /**
     * Tells the action listeners that the toggle was switched by a click (the model is armed
     * then, see Toggle.clickOn), as a button click does; a plain setPosition tells only the
     * change listeners, and a disabled toggle tells them nothing.
     */
    public void triggerEvent() {
        if (isArmed() && isEnabled())
            fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
    }
}
