/*
 * Check box with a three-value state that it maps onto the inherited boolean selection.
 */
package com.fenvetro.tos.gui.widgets;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;

public class SpecialCheckBox extends CustomCheckBox {

    public static enum State {
        STATE_CLEARED, STATE_THIRD, STATE_SELECTED
    }

    public SpecialCheckBox() {
        this("");
    }

    public SpecialCheckBox(String text) {
        setText(text);
        setOpaque(false);
    }

    /**
     * Routes plain selection changes through setState, so the icon is reset the same way as an
     * explicit state change.
     */
    @Override
    public void setSelected(boolean b) {
        setState(b ? State.STATE_SELECTED : State.STATE_CLEARED);
    }

    /**
     * Derived only from the selection flag, so after setState(STATE_THIRD) this returns
     * STATE_CLEARED.
     */
    public State getState() {
        return isSelected() ? State.STATE_SELECTED : State.STATE_CLEARED;
    }

    public void setState(SpecialCheckBox.State state) {
        switch (state) {
            case STATE_CLEARED:
                setIcon(null);
                super.setSelected(false);
                break;
            // Clears selection but leaves the current icon in place, unlike the other two states.
            case STATE_THIRD:
                super.setSelected(false);
                break;
            case STATE_SELECTED:
                setIcon(null);
                super.setSelected(true);
                break;
            default:
        }
    }
}
