/*
 * Puts two ways of showing an input hint, a label's text or a component's placeholder text, behind
 * a single setText call, so callers need not know which of the two is in use.
 */
package com.fenvetro.tos.ui.user.textdialog;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.PlaceholderOwner;

import javax.swing.JLabel;

public abstract class Hint {

    public static Hint labelHint(final JLabel component) {
        return new Hint() {
            @Override
            public void setText(String text) {
                component.setText(text);
            }
        };
    }

    public static Hint placeholderHint(final PlaceholderOwner component) {
        return new Hint() {
            @Override
            public void setText(String text) {
                component.setPlaceholderText(text);
            }
        };
    }

    public abstract void setText(String text);
}
