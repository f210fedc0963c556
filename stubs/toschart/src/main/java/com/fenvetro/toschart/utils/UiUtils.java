// Stand-in for the chart engine (com.fenvetro.toschart): helpers of the chart engine's user
// interface.
package com.fenvetro.toschart.utils;

import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

public class UiUtils {
    /**
     * Runs each task later on the Swing event thread.
     */
    public static final Executor SWING_EXECUTOR = SwingUtilities::invokeLater;

    private UiUtils() {
    }
}
