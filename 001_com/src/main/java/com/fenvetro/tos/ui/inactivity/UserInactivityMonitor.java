/*
 * Process-wide monitor that tells registered listeners when the user has been idle for each
 * listener's chosen period. It uses a native detector on macOS and Windows and the AWT-based one
 * elsewhere. A one-shot timer drives update, which reads the idle interval and derives the last
 * activity time. It then re-arms listeners whose last firing predates newer activity and fires
 * armed listeners whose period has passed. Finally it schedules itself again, at the earliest of
 * the next due listener, the shortest period, or a 10-second retry when the interval was unknown.
 * Each listener thus fires at most once per idle spell.
 */
package com.fenvetro.tos.ui.inactivity;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.util.OsTypeProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class UserInactivityMonitor {

    private static UserInactivityMonitor instance;

    public static UserInactivityMonitor getInstance() {
        if (instance == null) {
            instance = new UserInactivityMonitor();
        }
        return instance;
    }

    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    private static final long RETRY_UPDATE_DELAY = Duration.ofSeconds(10).toMillis();

    private final UserInactivityDetector detector;

    private final List<ListenerHolder> listeners = new ArrayList<>();
    private final Timer updateTimer;

    /**
     * Starts at construction time and is left unchanged when the detector returns a negative
     * interval.
     */
    private long lastUserActivityTimestamp;

    private UserInactivityMonitor() {
        lastUserActivityTimestamp = System.currentTimeMillis();
        detector = chooseDetector();
        log.debug("Using " + detector.getClass().getSimpleName());

        // The delay of 0 is only a placeholder; scheduleUpdateIn sets the real delay each time
        // before restarting the timer.
        updateTimer = Threads.createTimer(0, e -> update());
        updateTimer.setRepeats(false);
    }

    private UserInactivityDetector chooseDetector() {
        switch (OsTypeProvider.INSTANCE.getCurrentOsType()) {
            case MAC:
                return new MacNativeInactivityDetector();
            case WINDOWS:
                return new WindowsNativeInactivityDetector();
            default:
                return new JavaInactivityDetector();
        }
    }

    /**
     * Runs update at once, so a new listener whose period has already passed fires in this call.
     * For example, a user idle for 10 minutes triggers a 5-minute listener immediately, since
     * holders start charged.
     */
    public void addListener(Duration period, Listener listener) {
        ListenerHolder holder = new ListenerHolder(period.toMillis(), listener);
        listeners.add(holder);
        log.debug("Listener added: " + holder);
        update();
    }

    /**
     * Matches by equals and removes every holder of that listener. The timer stops only when a
     * later update finds the list empty.
     */
    public void removeListener(Listener listener) {
        List<ListenerHolder> toRemove = listeners.stream()
                .filter(holder -> holder.getListener().equals(listener))
                .collect(Collectors.toList());

        toRemove.forEach(holder -> {
            listeners.remove(holder);
            log.debug("Listener removed: " + holder);
        });
    }

    private void update() {
        if (listeners.isEmpty()) {
            return;
        }

        long inactivityInterval = detector.getUserInactivityInterval();
        if (inactivityInterval < 0) {
            log.warn("Update: cannot determine inactivity interval");
        } else {
            lastUserActivityTimestamp = calcLastUserActivityTimestamp(inactivityInterval);
        }
        log.debug("Update: inactivityInterval = " + inactivityInterval
                + ", lastUserActivityTimestamp = " + lastUserActivityTimestamp
                + " (" + new Date(lastUserActivityTimestamp) + ")");

        // Re-arms a fired listener once activity is newer than its firing. A listener fired at
        // 1000 is recharged when the activity stamp reaches 1010.
        listeners.stream()
                .filter(holder -> !holder.isCharged())
                .filter(holder -> lastUserActivityTimestamp > holder.getLastFireTimestamp())
                .forEach(ListenerHolder::recharge);

        // Iterates over a copy and re-checks membership, so a userInactive callback that removes
        // listeners neither disturbs the iteration nor leads to a removed holder being fired.
        new ArrayList<>(listeners).stream()
                .filter(ListenerHolder::isCharged)
                .filter(holder -> System.currentTimeMillis() >= lastUserActivityTimestamp + holder.getInterval())
                .filter(listeners::contains)
                .forEach(ListenerHolder::fire);

        // Callbacks may have removed the last listener; with none left no further update is
        // scheduled.
        if (listeners.isEmpty()) {
            return;
        }
        rescheduleUpdate(inactivityInterval < 0);
    }

    /**
     * Computes the last user activity timestamp from the inactivity interval, rounded to the nearest 10 milliseconds.
     */
    private long calcLastUserActivityTimestamp(long inactivityInterval) {
        long timestamp = System.currentTimeMillis() - inactivityInterval;
        final long accuracyMillis = 10;
        // Example: 1234567 becomes 1234570 and 1234564 becomes 1234560.
        return ((timestamp + accuracyMillis / 2) / accuracyMillis) * accuracyMillis;
    }

    private void rescheduleUpdate(boolean needRetry) {
        // Time until the earliest armed listener is due, or Long.MAX_VALUE when none is armed.
        long delayTillNextListenerRun = listeners.stream()
                .filter(ListenerHolder::isCharged)
                .mapToLong(holder -> lastUserActivityTimestamp + holder.getInterval() - System.currentTimeMillis())
                .min().orElse(Long.MAX_VALUE);

        // getAsLong cannot fail here, because update returns before this point when the list is
        // empty. The shortest period caps the wait, so disarmed listeners are re-checked for new
        // activity at least that often.
        long shortestInterval = listeners.stream().mapToLong(ListenerHolder::getInterval).min().getAsLong();

        long retryDelay = needRetry ? RETRY_UPDATE_DELAY : Long.MAX_VALUE;

        long minOfDelays = Math.min(delayTillNextListenerRun, Math.min(shortestInterval, retryDelay));
        // Example: an armed listener due in 30000 ms, a shortest period of 60000 and no retry give
        // 30000. An overdue listener gives a negative delay, which is clamped to 0.
        scheduleUpdateIn(Math.max(0, minOfDelays));
    }

    private void scheduleUpdateIn(long delay) {
        log.debug("Scheduling update in " + delay + " ms");
        updateTimer.setInitialDelay((int) delay);
        updateTimer.restart();
    }

    private class ListenerHolder {

        private final long interval;
        private final Listener listener;

        private long lastFireTimestamp;
        /**
         * A new holder is armed, so it can fire on the first update that finds its period elapsed.
         */
        private boolean charged = true;

        public ListenerHolder(long interval, Listener listener) {
            this.interval = interval;
            this.listener = listener;
        }

        public long getInterval() {
            return interval;
        }

        public Listener getListener() {
            return listener;
        }

        public void recharge() {
            charged = true;
        }

        public void fire() {
            log.debug("Firing listener: " + this);
            // Stamped before the callback, so activity after this moment is what re-arms the
            // listener.
            lastFireTimestamp = System.currentTimeMillis();
            charged = false;
            listener.userInactive();
        }

        public boolean isCharged() {
            return charged;
        }

        public long getLastFireTimestamp() {
            return lastFireTimestamp;
        }

        @NonNls
        @Override
        public String toString() {
            return "interval = " + interval + " ms";
        }
    }

    public interface Listener {
        void userInactive();
    }
}
