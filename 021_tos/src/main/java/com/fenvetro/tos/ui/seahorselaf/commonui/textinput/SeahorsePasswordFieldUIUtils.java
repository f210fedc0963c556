package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;

/**
 * Provides different password field support methods.
 *
 */
public class SeahorsePasswordFieldUIUtils {
    // U+2022 bullet
    public static final char DEFAULT_ECHO_CHAR = 0x2022;

    private SeahorsePasswordFieldUIUtils() {
    }

    /**
     * Installs default echo char to passed component (presumably password field)
     * unless the client has already set one.
     */
    public static void installDefaultEchoChar(JComponent component) {
        // installProperty passes this to setUIProperty by name. Only components that accept
        // echoChar there, such as JPasswordField, take it; others throw IllegalArgumentException.
        LookAndFeel.installProperty(component, "echoChar", DEFAULT_ECHO_CHAR);
    }
}
