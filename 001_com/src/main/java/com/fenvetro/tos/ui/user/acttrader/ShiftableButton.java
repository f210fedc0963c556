/*
 * Wraps a JButton whose label and action follow the Shift key. A key event dispatcher installed
 * for the context flips withShift on Shift press and release, swapping the text. actionPerformed
 * then sends a click to the shift or main listener according to that flag at click time.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ShiftableButton implements KeyEventDispatcher, ActionListener {
    private final JButton button;
    private final String mainText;
    private final String whileShiftText;
    private final ActionListener mainListener;
    private final ActionListener whileShiftListener;

    private boolean withShift;

    public ShiftableButton(ContextDescriptor cd, String mainText, String whileShiftText, ActionListener mainListener, ActionListener whileShiftListener) {
        this.mainText = mainText;
        this.whileShiftText = whileShiftText;
        this.mainListener = mainListener;
        this.whileShiftListener = whileShiftListener;

        button = UIName.set(new JButton(), "ShiftableButton.1");
        button.addActionListener(this);
        // Sets the initial main label; the button must exist first because withShift writes its
        // text.
        withShift(false);
        Util.installKeyEventDispatcher(cd, this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                withShift(true);
            } else if (e.getID() == KeyEvent.KEY_RELEASED) {
                withShift(false);
            }
        }
        // Returning false lets the key event continue to normal dispatch, so Shift still reaches
        // focused components.
        return false;
    }

    private void withShift(boolean withShift) {
        this.withShift = withShift;
        button.setText(withShift ? whileShiftText : mainText);
    }

    public JComponent getButton() {
        return button;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (withShift) {
            whileShiftListener.actionPerformed(e);
        } else {
            mainListener.actionPerformed(e);
        }
    }
}
