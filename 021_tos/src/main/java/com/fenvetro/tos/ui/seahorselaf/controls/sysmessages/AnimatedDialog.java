package com.fenvetro.tos.ui.seahorselaf.controls.sysmessages;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.Timer;

/**
 * You may extend this class to bound animation behaviour to fit a specific dialog layout.
 * <p>
 * Animation behaviour is controlled via {@link #shiftPercent} and {@link #animationDelay} variables.
 * Assume there is a height of 100 pixels, the {@link #shiftPercent} is 15 and {@link #animationDelay} is 17.
 * This will shift frame by 15 pixels every 17 msec.
 */
public class AnimatedDialog extends JDialog implements ActionListener {
    /**
     * The shift percentage of dialog bounds.
     */
    protected final int shiftPercent;

    /**
     * The delay between each animation step in milliseconds.
     */
    protected final int animationDelay;

    /**
     * Animates the dialog.
     */
    private final Timer timer;

    /**
     * Area of dialog which should be hidden, in percents.
     */
    private int hiddenPercent = 100;

    /**
     * Controls dialog state (hidden \ showing).
     */
    private boolean showing;

    /**
     * shiftPercent and animationDelay are assigned before createTimer runs, because createTimer
     * reads animationDelay. An override must not rely on subclass fields, since they are not yet
     * initialized when it is called.
     */
    public AnimatedDialog(Window owner, String title, Dialog.ModalityType modal, int shiftPercent, int animationDelay) {
        super(owner, title, modal);
        this.shiftPercent = shiftPercent;
        this.animationDelay = animationDelay;
        timer = createTimer();
    }

    @Override
    protected JRootPane createRootPane() {
        return new AnimatedRootPane();
    }

    @Override
    public void setVisible(boolean isVisible) {
        // Repeated calls with the current state are ignored, so an animation already under way is
        // not restarted.
        if (isVisible == showing) return;

        if (isVisible) {
            showing = true;
            // The timer is started before super.setVisible(true), because for a modal dialog that
            // call blocks until the dialog is hidden.
            startTimerIfNeeded();
            super.setVisible(true);
        } else {
            showing = false;
            // Hiding only starts the animation. The window is actually hidden in actionPerformed
            // once the content is fully slid out.
            startTimerIfNeeded();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With shiftPercent 15, showing goes 100, 85, 70 ... 10, then -5 is clamped to 0, which
        // takes 7 ticks. If the direction is reversed mid-way, the running timer simply moves back
        // from the current value.
        hiddenPercent += showing ? -shiftPercent : shiftPercent;
        hiddenPercent = Math.max(0, Math.min(100, hiddenPercent));

        if (hiddenPercent == 100 || hiddenPercent == 0) {
            timer.stop();
            if (!showing) {
                super.setVisible(false);
            }
        }
        // Revalidation re-runs AnimatedRootLayout, which applies the new offset.
        rootPane.revalidate();
    }

    protected Timer createTimer() {
        Timer timer = new Timer(animationDelay, this);
        // No initial delay, so the first step happens as soon as the timer starts.
        timer.setInitialDelay(0);
        return timer;
    }

    private void startTimerIfNeeded() {
        if (!timer.isRunning()) {
            timer.start();
        }
    }

    /**
     * Moves content pane.
     */
    private class AnimatedRootPane extends JRootPane {
        protected class AnimatedRootLayout extends RootLayout {
            protected AnimatedRootLayout() {
                super();
            }
            @Override
            public void layoutContainer(Container parent) {
                super.layoutContainer(parent);
                updateBounds();
            }
            private void updateBounds() {
                Rectangle bounds = contentPane.getBounds();
                // Shifts the content pane up from its laid-out place by hiddenPercent of its own
                // height. For example, a height of 200 at 70 percent gives y = laid-out y - 140.
                bounds.y -= bounds.height * hiddenPercent / 100;
                contentPane.setBounds(bounds);
            }
        }

        public AnimatedRootPane() {
            setLayout(new AnimatedRootLayout());
        }
    }
}
