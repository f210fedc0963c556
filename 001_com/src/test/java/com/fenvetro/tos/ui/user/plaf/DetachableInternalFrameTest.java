/*
 * Tests detaching and attaching an internal frame. Both tests need a display and run through
 * inShownDesktop. That helper puts the frame in a desktop pane inside a shown host window and runs
 * a step on the event thread. A checked exception from the step is held and rethrown on the test
 * thread, and the host is disposed either way. Each step disposes the detached window itself so it
 * does not outlive the test.
 */
package com.fenvetro.tos.ui.user.plaf;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class DetachableInternalFrameTest {
    @Test
    void detachingAShownFrameShowsItsWindowInPlaceOfTheInternalFrame() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        AtomicBoolean windowShown = new AtomicBoolean();
        AtomicBoolean internalShown = new AtomicBoolean(true);
        inShownDesktop(frame -> {
            frame.setDetached(true);
            windowShown.set(frame.getDetachedFrame().isShowing());
            internalShown.set(frame.isShowing());
            frame.getDetachedFrame().dispose();
        });

        assertTrue(windowShown.get());
        assertFalse(internalShown.get());
    }

    @Test
    void attachingInCodeReleasesTheWindowAndShowsTheInternalFrameAgain() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        AtomicBoolean windowKept = new AtomicBoolean(true);
        AtomicBoolean internalShown = new AtomicBoolean();
        inShownDesktop(frame -> {
            frame.setDetached(true);
            JFrame window = frame.getDetachedFrame();
            frame.setDetached(false);
            // A disposed window is no longer displayable, so this records whether attaching
            // released it.
            windowKept.set(window.isDisplayable());
            internalShown.set(frame.isShowing());
            window.dispose();
        });

        assertFalse(windowKept.get());
        assertTrue(internalShown.get());
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, which inShownDesktop passes back to
     * the test.
     */
    private interface FrameStep {
        void run(DetachableInternalFrame frame) throws Exception;
    }

    /**
     * Runs the step on the event thread, on a frame shown in a desktop of a shown window.
     */
    private static void inShownDesktop(FrameStep step) throws Exception {
        // The Runnable given to invokeAndWait cannot throw checked exceptions, so the step's
        // failure is stored here and thrown after the event-thread block returns.
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JFrame host = new JFrame();
            try {
                step.run(showInDesktop(host));
            } catch (Exception e) {
                failure.set(e);
            } finally {
                // Runs in finally, so the host window is closed even when the step fails.
                host.dispose();
            }
        });
        if (failure.get() != null)
            throw failure.get();
    }

    /**
     * Gives the host a desktop pane and adds a 300x200 internal frame that can be closed and
     * detached. It shows both the frame and the host, so the frame is showing before the step
     * runs.
     */
    private static DetachableInternalFrame showInDesktop(JFrame host) {
        JDesktopPane desktop = new JDesktopPane();
        host.setContentPane(desktop);
        host.setSize(600, 400);
        DetachableInternalFrame frame = new DetachableInternalFrame("Orders",
            DetachableInternalFrame.CLOSABLE | DetachableInternalFrame.DETACHABLE);
        frame.setBounds(20, 20, 300, 200);
        desktop.add(frame);
        frame.setVisible(true);
        // An internal frame counts as showing only when its ancestors are visible too, so the host
        // is made visible last.
        host.setVisible(true);
        return frame;
    }
}
