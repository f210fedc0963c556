/*
 * A text field with a character limit and a preferred column count; setErrorBackground switches
 * the client property "UIPrefix" to an error style or clears it and then repaints, and reset
 * empties the text.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.gui.widgets.JTextFieldWithLimit;

import org.jetbrains.annotations.NonNls;

@NonNls
public class NotificationsTextField extends JTextFieldWithLimit {
    private static final String UI_PREFIX = "UIPrefix";

    public NotificationsTextField(int columns, int limit) {
        super(limit);
        setColumns(columns);
    }

    public void setErrorBackground(boolean error) {
        putClientProperty(UI_PREFIX, error ? "ErrorTextField" : null);
        repaint();
    }

    public void reset() {
        setText(null);
    }
}
