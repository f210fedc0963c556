package com.fenvetro.suit.ui.controls;

import javax.swing.JButton;

/**
 * A push button of the launcher's windows in the Schwab style.
 */
public class SchwabSuitButton extends JButton {

    /**
     * Fill color of the button.
     */
    public enum Type {
        PRIMARY_BLUE,
        PRIMARY_GREEN
    }

    private final Type type;

    public SchwabSuitButton(Type type, String text) {
        super(text);
        this.type = type;
        // The type must be set before the UI, which reads it.
        setUI(new SchwabSuitButtonUI());
    }

    public Type getType() {
        return type;
    }
}
