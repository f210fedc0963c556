/*
 * A two-sided switch button whose state is a TogglePosition held in a ToggleModel. It is drawn by
 * whichever delegate UIManager maps to the "ToggleUI" class ID. With no left text it acts as a
 * checkbox, where RIGHT means on. The text and centering setters fire property changes and
 * relayout when the value changes. Position changes go through the model.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.toggle;

import javax.swing.AbstractButton;
import javax.swing.UIManager;

public class Toggle extends AbstractButton {
    private static final String UI_CLASS_ID = "ToggleUI";
    private String rightText;
    private String leftText;
    private boolean centeredSwitcher;

    /**
     * The texts and the model are set before updateUI, so they are already in place when the UI
     * delegate is installed.
     */
    public Toggle(String leftText, String rightText) {
        super();
        this.leftText = leftText;
        this.rightText = rightText;
        setModel(new DefaultToggleModel());
        updateUI();
    }

    /**
     * Builds a checkbox-style toggle, because the left text is null.
     */
    public Toggle(String rightText) {
        this(null, rightText);
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    @Override
    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        String oldValue = this.rightText;
        this.rightText = rightText;
        firePropertyChange("rightText", oldValue, rightText);
        revalidateAndRepaint(oldValue, rightText);
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        String oldValue = this.leftText;
        this.leftText = leftText;
        firePropertyChange("leftText", oldValue, leftText);
        revalidateAndRepaint(oldValue, leftText);
    }

    public boolean isCenteredSwitcher() {
        return centeredSwitcher;
    }

    public void setCenteredSwitcher(boolean centeredSwitcher) {
        boolean oldValue = this.centeredSwitcher;
        this.centeredSwitcher = centeredSwitcher;
        firePropertyChange("centeredSwitcher", oldValue, centeredSwitcher);
        revalidateAndRepaint(oldValue, centeredSwitcher);
    }

    public TogglePosition getPosition() {
        return ((ToggleModel) model).getPosition();
    }

    /**
     * This assumes the model is a DefaultToggleModel. The position is stored first and the model's
     * event is triggered after it.
     */
    public void setPosition(TogglePosition position) {
        ((ToggleModel) model).setPosition(position);
        ((DefaultToggleModel) model).triggerEvent();
    }

    /**
     * Sets the model armed before the position change and clears it afterwards.
     */
    public void clickOn(TogglePosition position) {
        model.setArmed(true);
        setPosition(position);
        model.setArmed(false);
    }

    /**
     * Relayout happens when the values differ. A null old value always counts as a change, even if
     * the new value is also null.
     */
    private void revalidateAndRepaint(Object oldValue, Object newValue) {
        if (oldValue == null || !oldValue.equals(newValue)) {
            revalidate();
            repaint();
        }
    }



    public boolean isCheckbox() {
        return leftText == null;
    }

    /**
     * Only valid in checkbox mode. RIGHT reads as on and LEFT as off.
     */
    public boolean isOn() {
        requireCheckboxMode();
        return ((ToggleModel) model).getPosition() == TogglePosition.RIGHT;
    }

    /**
     * For example, setOn(true) moves to RIGHT and setOn(false) moves to LEFT. Both throw
     * UnsupportedOperationException when left text is set.
     */
    public void setOn(boolean on) {
        requireCheckboxMode();
        setPosition(on ? TogglePosition.RIGHT : TogglePosition.LEFT);
    }

    private void requireCheckboxMode() {
        if (!isCheckbox()) {
            throw new UnsupportedOperationException("Not in checkbox mode");
        }
    }
}
