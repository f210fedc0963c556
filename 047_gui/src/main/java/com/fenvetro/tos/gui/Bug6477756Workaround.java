package com.fenvetro.tos.gui;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * Works around JDK bug 6477756: the first {@code GraphicsDevice.getConfigurations()} of a screen
 * can take seconds, and Swing asks for it when it first shows a popup or tool tip on the event
 * dispatch thread. {@link #fix()} asks each screen for its configurations once on a background
 * thread at start-up, so that the screens hold them when Swing asks.
 */
public class Bug6477756Workaround {
    private static boolean fixed;

    private Bug6477756Workaround() {
    }

    /**
     * Starts the background query, once; does nothing without screens.
     */
    public static synchronized void fix() {
        if (fixed || GraphicsEnvironment.isHeadless())
            return;
        fixed = true;
        Thread thread = new Thread(() -> {
            for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
                device.getConfigurations();
        }, "Bug6477756Workaround");
        thread.setDaemon(true);
        thread.start();
    }
}
