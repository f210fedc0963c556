/*
 * Checks that a spinner's steps, both the one the user makes and the first one of the timer that
 * this step starts, reach setSelectedEntity on the Swing event thread. The spinner is subclassed
 * so that each step only records, in a queue, whether it ran on that thread, and the test waits up
 * to five seconds for each of two records.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.GraphicsEnvironment;
import java.time.LocalTime;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class WatchListSpinnerTest {
    @Test
    void timedStepSelectsTheNextListOnTheEventThread() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        int hour = LocalTime.now().getHour();
        // Outside these hours the timer makes no step, so the second record would never come.
        assumeTrue(hour >= 1 && hour < 20, "the timer steps only from 01:00 to 20:00");
        BlockingQueue<Boolean> steps = new LinkedBlockingQueue<>();
        SwingUtilities.invokeAndWait(() -> {
            WatchListSpinner spinner = new WatchListSpinner(new ContextDescriptor(), null, id -> {}) {
                @Override
                public int getSelectedEntityId() {
                    return 0;
                }

                @Override
                public void setSelectedEntity(Integer watchListId) {
                    steps.add(SwingUtilities.isEventDispatchThread());
                }
            };
            // The user's step also starts the timer, whose first step follows at once.
            spinner.doNext();
        });

        assertEquals(Boolean.TRUE, steps.poll(5, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, steps.poll(5, TimeUnit.SECONDS));
    }
}
