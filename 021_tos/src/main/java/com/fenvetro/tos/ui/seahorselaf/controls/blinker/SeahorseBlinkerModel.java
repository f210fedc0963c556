/*
 * Blink model driven by a Swing timer. The timer fires every 20 ms, advances a phase counter
 * through 0 to 49 and repaints the owning component, which reads getOpacity while painting. One
 * full cycle is 50 ticks, about one second.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.blinker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

class SeahorseBlinkerModel implements BlinkerModel, ActionListener {
    private final Timer timer = new Timer(20, this);
    private final JComponent blinker;
    private int phase;

    public SeahorseBlinkerModel(JComponent blinker) {
        this.blinker = blinker;
    }

    @Override
    public float getOpacity() {
        // Opacity rises from 0.0 to 0.9 over phases 0 to 9, then falls from 1.0 at phase 10 to
        // 0.025 at phase 49. For example, phase 30 gives 1.0 - 0.025 * 20 = 0.5.
        if (phase < 10) {
            return 0.1f * phase;
        } else {
            return 1.0f - 0.025f * (phase - 10);
        }
    }

    @Override
    public boolean isBlinking() {
        return timer.isRunning();
    }

    @Override
    public void setBlinking(boolean startBlink) {
        if (startBlink) {
            if (!timer.isRunning()) {
                timer.start();
            }
        } else {
            if (timer.isRunning()) {
                timer.stop();
                // The phase resets only on stop, so a restarted blink begins at zero opacity.
                phase = 0;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        phase = (phase + 1) % 50;
        blinker.repaint();
    }
}
