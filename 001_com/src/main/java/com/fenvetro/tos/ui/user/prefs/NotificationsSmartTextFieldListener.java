package com.fenvetro.tos.ui.user.prefs;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Overrides standard methods of {@link KeyAdapter}. Detects last valid of the notifications code inserted and allows to
 * commit and validate it on the fly by specific event.
 *
 */
abstract class NotificationsSmartTextFieldListener extends KeyAdapter implements ActionListener {
    /**
     * Enter commits the text only if it passes validation; otherwise it does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String text = getText(e);

        if (validateCode(text)) {
            onConfirm(text);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Reports validity after every key, so the field can flag errors as the user types.
        onUpdate(validateCode(getText(e)));
    }

    /**
     * Any non-empty text passes, including whitespace.
     */
    private static boolean validateCode(String text) {
        return text != null && !text.isEmpty();
    }

    protected abstract void onUpdate(boolean valid);

    protected abstract void onConfirm(String text);

    /**
     * The event source must be a text component, or this throws ClassCastException.
     */
    private static String getText(AWTEvent e) {
        return ((JTextComponent) e.getSource()).getText();
    }
}
