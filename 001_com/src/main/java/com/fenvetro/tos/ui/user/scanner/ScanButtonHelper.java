package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Disables the scan button for a delay after a scan is started
 * and enables it again when the delay has passed.
 */
public class ScanButtonHelper implements ActionListener {
    // delay before the scan button is enabled again, in milliseconds
    private static final long RESCAN_DELAY =
        Long.getLong("scanner.rescan.delay", 10 * 1000);

    private final JButton searchButton;

    public ScanButtonHelper(JButton searchButton) {
        this.searchButton = searchButton;
    }

    /**
     * when scan progress started we disable scan button and create
     * timer for delay.
     */
    public void doProgress() {
        updateButton(false);
        startTimer();
    }

    /**
     * Create single-fired timer that delivers event to this listener
     * after the rescan delay to enable scan button.
     */
    private void startTimer() {
        // The scanner.rescan.delay system property is read once at class load and overrides the
        // 10000 ms default.
        final com.fenvetro.tos.threads.Timer timer = Threads.createTimer((int)RESCAN_DELAY, this);
        // Fires once per scan start. Each doProgress starts its own timer, so the earliest pending
        // timer re-enables the button.
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Timer callback to enable scan button.
     */
    public void actionPerformed(ActionEvent e) {
        // Invoked by the timer, not by a button click.
        updateButton(true);
    }

    private void updateButton(boolean buttonEnabled) {
        searchButton.setEnabled(buttonEnabled);
    }
}
