package com.fenvetro.tos.gui.widgets;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Editable combo box with limited number of symbols that can be input
 */
public class JComboBoxWithLimit extends JComboBox<String> {
    /**
     * Makes the combo editable and caps how many characters can be typed into its editor.
     */
    public JComboBoxWithLimit(String[] items, int limit) {
        super(items);
        setEditable(true);
        JTextField tf = (JTextField)getEditor().getEditorComponent();
        tf.setDocument(new JTextFieldLimit(limit));
        // The replacement document starts empty, so the selected item is copied back into the
        // editor after the swap.
        tf.setText((String)getSelectedItem());
    }

    /**
     * Returns the selected list item rather than the edited text, or null when nothing is
     * selected.
     */
    public String getText() {
        return getItemAt(getSelectedIndex());
    }
}
