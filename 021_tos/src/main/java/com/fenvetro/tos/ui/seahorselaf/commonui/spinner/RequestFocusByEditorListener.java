package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JSpinner;

/**
 * Gives the keyboard focus back to the spinner's editor, for example after one of the spinner's
 * buttons was pressed. For a default editor the focus goes to its text field.
 */
public class RequestFocusByEditorListener implements ActionListener {
    private final JSpinner spinner;

    public RequestFocusByEditorListener(JSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            ((JSpinner.DefaultEditor) editor).getTextField().requestFocusInWindow();
        } else if (editor != null) {
            editor.requestFocusInWindow();
        }
    }
}
