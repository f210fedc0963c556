/*
 * Polls a SharedConfigBuilder every 200 ms for user-study names and hands each non-empty result to
 * a consumer. Polling repeats until the builder reports its checker is ready, then the timer stops
 * itself; stop() ends it early.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.function.Consumer;

class DelayedUserStudiesChecker implements ActionListener {
    private final SharedConfigBuilder configBuilder;
    private final Consumer<Collection<String>> userStudiesConsumer;
    private final Timer timer;

    public DelayedUserStudiesChecker(final SharedConfigBuilder configBuilder,
                                     final Consumer<Collection<String>> userStudiesConsumer) {
        this.configBuilder = configBuilder;
        this.userStudiesConsumer = userStudiesConsumer;
        this.timer = Threads.createTimer(200, this);
        this.timer.setRepeats(true);
    }

    void start() {
        this.timer.start();
    }

    void stop() {
        timer.stop();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // A tick handled after the timer stopped returns without reading anything, so the consumer
        // is not called.
        if (!timer.isRunning()) {
            return;
        }
        // Names are read before the readiness check, so the tick that stops polling still delivers
        // its result. Earlier ticks may also deliver, so the consumer can be called several times.
        final Collection<String> userStudies = configBuilder.getUsedUserStudies();
        if (configBuilder.isUserStudiesCheckerReady()) {
            timer.stop();
        }
        if (!userStudies.isEmpty()) {
            userStudiesConsumer.accept(userStudies);
        }
    }
}
