package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.Utils;

import javax.swing.Timer;

/**
 * SwingDebouncer runs the last passed in runnable
 * once no new one has arrived within the specified rate.
 */
public class SwingDebouncer {

    private final Timer debounceTimer;
    private Runnable currentRunnable;
    private boolean skipNextDebounce; // can be reset in EDT only

    public SwingDebouncer(int debounceRate) {
        this(debounceRate, false);
    }

    public SwingDebouncer(int debounceRate, boolean skipFirstDebounce) {
        // The timer fires once per start, on the EDT, debounceRate ms after the last call.
        debounceTimer = new Timer(debounceRate, event -> doRun());
        debounceTimer.setRepeats(false);
        skipNextDebounce = skipFirstDebounce;
    }

    public void run(Runnable runnable) {
        Utils.checkEventDispatchThread();

        // With skipFirstDebounce, only the very first call runs at once; every later call is
        // debounced.
        if (skipNextDebounce) {
            skipNextDebounce = false;
            runnable.run();
        } else {
            currentRunnable = runnable;
            if (debounceTimer.isRunning()) {
                // restart() pushes firing back by a full delay, so only the last runnable passed
                // in runs.
                debounceTimer.restart();
            } else {
                debounceTimer.start();
            }
        }
    }

    private void doRun() {
        currentRunnable.run();
    }
}
