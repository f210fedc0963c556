/*
 * Text field whose document caps input length whenever a positive limit is given.
 */
package com.fenvetro.tos.gui.widgets;

import javax.swing.JTextField;

public class JTextFieldWithLimit  extends JTextField {

    public JTextFieldWithLimit(int limit) {
        if (limit > 0)
            setDocument(new JTextFieldLimit(limit));
    }
}
