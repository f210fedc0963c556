/*
 * Sets a shared flag when the user presses the mouse in the text field of any of the given
 * spinners. One listener is registered on every spinner whose editor is a JSpinner.DefaultEditor;
 * other spinners are skipped. The text fields are looked up only at construction, so replacing a
 * spinner's editor later is not tracked. Only callers clear the flag, through
 * setInputInProgress(false).
 */
package com.fenvetro.tos.ui.user.columns;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * Helper class aimed to track if user performs input in spinner text fields.
 */
public class SpinnerTextFieldInputTracker {
    /**
     * Set to true by a mouse press in a tracked field; it goes back to false only when set from
     * outside.
     */
    private boolean inputInProgress;

    public SpinnerTextFieldInputTracker(JSpinner... spinners) {
        configureSpinners(spinners);
    }

    private void configureSpinners(JSpinner... spinners) {
        MouseListener listener = new SpinnerEditorMouseListener();
        for (JSpinner spinner : spinners) {
            JTextField spinnerTextField = getSpinnerTextField(spinner);
            if (spinnerTextField != null) {
                spinnerTextField.addMouseListener(listener);
            }
        }
    }

    public boolean isInputInProgress() {
        return inputInProgress;
    }

    public void setInputInProgress(boolean inputInProgress) {
        this.inputInProgress = inputInProgress;
    }

    /**
     * Returns null for editors that are not JSpinner.DefaultEditor, and such spinners then get no
     * listener.
     */
    private static JTextField getSpinnerTextField(JSpinner spinner) {
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor) editor).getTextField();
        }
        return null;
    }

    /**
     * An inner class, so presses update the flag of the tracker that created it; it goes through
     * setInputInProgress so subclass overrides also run.
     */
    private class SpinnerEditorMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            setInputInProgress(true);
        }
    }
}
