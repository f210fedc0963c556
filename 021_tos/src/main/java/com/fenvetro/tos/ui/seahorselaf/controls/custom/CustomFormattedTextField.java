/*
 * Extends JFormattedTextField with a right-side icon, an optional button for it, a list of
 * listeners for that icon, and an error flag. Changes to the icon and the error flag are broadcast
 * as property changes; the button is only stored. Whoever owns the button calls
 * fireRightIconActionListeners to forward a click to every registered listener.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;

/**
 * Custom formatted text field.
 */
public class CustomFormattedTextField extends JFormattedTextField implements RightIconHolder, ErrorProne {

    private Icon rightIcon;
    private JButton rightIconButton;
    /**
     * The copy-on-write list lets fireRightIconActionListeners iterate a snapshot, so a listener
     * that adds or removes listeners while being called changes only later rounds and causes no
     * ConcurrentModificationException.
     */
    private final List<ActionListener> rightIconActionListeners = new CopyOnWriteArrayList<>();
    private boolean errorState;

    public CustomFormattedTextField(AbstractFormatterFactory factory, Object currentValue) {
        super(factory, currentValue);
    }

    /**
     * @return button icon.
     */
    public Icon getRightIcon() {
        return rightIcon;
    }

    /**
     * @return right icon button or null.
     */
    public JButton getIconButton() {
        return rightIconButton;
    }

    /**
     * Sets right icon button.
     *
     * @param rightIconButton The button.
     */
    public void setIconButton(JButton rightIconButton) {
        // Stores the button with no property change event, unlike setRightIcon; listeners are not
        // told when it is replaced.
        this.rightIconButton = rightIconButton;
    }

    /**
     * Sets right icon.
     *
     * @param rightIcon the button icon or null.
     */
    public void setRightIcon(Icon rightIcon) {
        // Objects.equals is null-safe, so null to null or an equal icon returns without firing an
        // event.
        if (Objects.equals(this.rightIcon, rightIcon)) return;
        Icon oldOne = this.rightIcon;
        this.rightIcon = rightIcon;
        firePropertyChange("textFieldRightIcon", oldOne, rightIcon);
    }

    public void addRightIconActionListener(ActionListener listener) {
        // Duplicates are kept, so a listener added twice runs twice per click; remove drops only
        // one occurrence.
        rightIconActionListeners.add(listener);
    }

    public void removeRightIconActionListener(ActionListener listener) {
        rightIconActionListeners.remove(listener);
    }

    @Override
    public void fireRightIconActionListeners(ActionEvent ae) {
        rightIconActionListeners.forEach(l -> l.actionPerformed(ae));
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }

    @Override
    public void setErrorState(boolean errorOccurred) {
        // The boolean firePropertyChange notifies only when the flag actually changes, so
        // repeating the same state sends nothing.
        boolean oldState = this.errorState;
        this.errorState = errorOccurred;
        this.firePropertyChange("textFieldTextValid", oldState, this.errorState);
    }
}
