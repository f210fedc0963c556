/*
 * Two-sided toggle panel: a left and a right flat toggle button with a separator between them,
 * driven by a ToggleModel that holds the position and enabled state. Button clicks write the
 * position to the model; the model's change events come back to stateChanged, which syncs enabled
 * state and button selection and then forwards a ChangeEvent to this panel's own listeners. A null
 * left text makes the panel act as a checkbox, where isOn means the right position.
 */
package com.fenvetro.tos.ui.controls;

import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.DefaultToggleModel;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.ToggleModel;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FlatToggle extends JPanel implements ChangeListener {
    private final TogglePanelButton rightButton;
    private final TogglePanelButton leftButton;

    protected ToggleModel toggleModel;
    /**
     * Copy-on-write so listeners can be added or removed while fireStateChanged iterates over
     * them.
     */
    protected final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    /**
     * Created lazily on the first notification that has a listener, then reused for every later
     * one, since its only content is this panel as source.
     */
    protected transient ChangeEvent changeEvent;

    public FlatToggle(String leftText, String rightText) {
        super(new BorderLayout());
        leftButton = new TogglePanelButton(leftText, TogglePosition.LEFT);
        rightButton = new TogglePanelButton(rightText, TogglePosition.RIGHT);

        // The group keeps at most one of the two buttons selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(leftButton);
        buttonGroup.add(rightButton);
        add(leftButton, BorderLayout.WEST);
        add(new SegmentSeparator(), BorderLayout.CENTER);
        add(rightButton, BorderLayout.EAST);

        // The model must be installed before the buttons are synced from its position; setModel
        // also registers this panel as its listener.
        setModel(new DefaultToggleModel());
        leftButton.updateSetected(toggleModel.getPosition());
        rightButton.updateSetected(toggleModel.getPosition());
    }

    public String getRightText() {
        return rightButton.getText();
    }

    public void setRightText(String rightText) {
        setButtonText(rightButton, "rightText", rightText);
    }

    public String getLeftText() {
        return leftButton.getText();
    }

    public void setLeftText(String leftText) {
        setButtonText(leftButton, "leftText",leftText);
    }

    private void setButtonText(JToggleButton button, String propertyName, String newText) {
        String oldValue = button.getText();
        button.setText(newText);
        firePropertyChange(propertyName, oldValue, newText);
        // Layout is only redone when the text actually differs; equal non-null texts skip
        // revalidate and repaint.
        revalidateAndRepaint(newText, oldValue);
    }

    public TogglePosition getPosition() {
        return toggleModel.getPosition();
    }

    public void setPosition(TogglePosition position) {
        toggleModel.setPosition(position);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        toggleModel.setEnabled(enabled);
    }

    public ToggleModel getModel() {
        return toggleModel;
    }

    private void setModel(ToggleModel newModel) {
        ToggleModel oldModel = getModel();

        // Detaching from the old model keeps it from still driving this panel after replacement;
        // the first call from the constructor finds none.
        if (oldModel != null) {
            oldModel.removeChangeListener(this);
        }

        this.toggleModel = newModel;

        if (newModel != null) {
            newModel.addChangeListener(this);
            // Goes straight to the superclass so the new model's enabled state is adopted without
            // being written back to the model.
            super.setEnabled(newModel.isEnabled());
        }

        firePropertyChange("model", oldModel, newModel);
    }

    private void revalidateAndRepaint(Object newValue, Object oldValue){
        if ((newValue == null) || (oldValue == null) || !newValue.equals(oldValue)) {
            revalidate();
            repaint();
        }
    }

    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only calls setEnabled on a real mismatch, because that override also writes the value to
        // the model.
        if (isEnabled() != toggleModel.isEnabled()) {
            setEnabled(toggleModel.isEnabled());
        }
        leftButton.updateSetected(toggleModel.getPosition());
        rightButton.updateSetected(toggleModel.getPosition());
        // Listeners are told after both buttons reflect the model, so they see a consistent panel.
        fireStateChanged();
    }

    /**
     * Notifies all listeners that have registered interest for notification on this event type.
     * The event instance is created if necessary before any of the listeners are notified.
     */
    protected void fireStateChanged() {
        for (ChangeListener changeListener : changeListeners) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(this);
            }
            changeListener.stateChanged(changeEvent);
        }
    }

    public boolean isCheckbox() {
        // A null left text marks single-option use, in which the right position stands for on.
        return getLeftText() == null;
    }

    public boolean isOn() {
        return isCheckbox() && getPosition() == TogglePosition.RIGHT;
    }

    private class TogglePanelButton extends FlatToggleButton {

        private final TogglePosition position;

        /**
         * Both buttons take their colors from the tabbed-pane button color scheme.
         */
        private final ResourceGetter<ButtonColorScheme> TOGGLE_PANEL_BUTTON_COLOR_GETTER =
                new SingleResourceGetter<>(laf -> laf.getColorScheme()
                    .getTabbedPaneColorScheme()
                    .getButtonColorScheme());


        public TogglePanelButton(String text, TogglePosition position) {
            super(text);
            this.position = position;
            addActionListener(e -> {
                // A click only moves the model when it currently sits on the other side; clicking
                // the already active side leaves the model unchanged.
                if (toggleModel.getPosition().opposite() == position) {
                    toggleModel.setPosition(position);
                }
            });
            setColorSchemeGetter(TOGGLE_PANEL_BUTTON_COLOR_GETTER);
        }

        public void updateSetected(TogglePosition currentPosition) {
            // Selected exactly when the model's position is this button's side.
            setSelected(currentPosition == position);
        }
    }
}
