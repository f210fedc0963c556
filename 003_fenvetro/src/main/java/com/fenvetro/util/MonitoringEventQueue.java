package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;

/**
 * MonitoringEventQueue provides true delay between event generation and its processing
 * (how long event was waiting in queue before its processing started).
 * In addition records time spent to process event.
 *
 * It is pushed onto the system {@code EventQueue} by {@link #installQueue()} and removed by {@link #uninstallQueue()}.
 */
@NonNls
public class MonitoringEventQueue extends EventQueue {
    private static final Logging log = Logging.getLogging(MonitoringEventQueue.class);
    /**
     * Both caches are used only from dispatchEvent, so they are read and written on the
     * dispatching thread. An empty Optional records that a class has no usable getWhen(), so the
     * lookup is not retried.
     */
    private static final Map<Class<? extends AWTEvent>, Optional<CacheEntry>> METHOD_HANDLE_CACHE = new HashMap<>();
    private static final Map<Class<? extends AWTEvent>, String> DISPATCH_STRING_CACHE = new HashMap<>();
    /**
     * Logging threshold in milliseconds, applied to both queue delay and processing time; it
     * defaults to 500 ms.
     */
    private static final long THRESHOLD = Long.getLong("debug.edt.threshold", 500);
    private static MonitoringEventQueue instance;

    static {
        log.configureDebugEnabled(false);
    }

    private static void measureAndReportDelayIfPossible(AWTEvent event, long eventProcessingStartTime) {
        Optional<CacheEntry> timeGetterOptional = findTimeGetter(event);
        if (!timeGetterOptional.isPresent()) {
            return;
        }

        CacheEntry timeGetter = timeGetterOptional.get();
        try {
            // getWhen() returns epoch milliseconds, so it is compared with currentTimeMillis
            // rather than nanoTime.
            long eventOriginTime = (long) timeGetter.methodHandle.invoke(event);
            long delay = eventProcessingStartTime - eventOriginTime;
            if (delay > THRESHOLD && log.debugEnabled()) {
                log.debug("Event was waiting in queue " + delay + "ms; " + event.toString());
            }
            Histogram.addValue(timeGetter.histogramString, delay);
            Histogram.addValue("EDT.all.delay", delay);
        } catch (Throwable ignored) {
            if (log.debugEnabled()) {
                log.debug("Unable to call getWhen() for class " + event.getClass().getName());
            }

            // Marks the class as unusable so later events of that class skip the invoke.
            METHOD_HANDLE_CACHE.replace(event.getClass(), Optional.empty());
        }
    }

    private static Optional<CacheEntry> findTimeGetter(AWTEvent event) {
        return METHOD_HANDLE_CACHE.computeIfAbsent(event.getClass(), eventClass -> {
            MethodHandle methodHandle;
            try {
                // The lookup is made with this class's access, so only an accessible getWhen()
                // returning long qualifies.
                methodHandle = MethodHandles.lookup().findVirtual(eventClass, "getWhen", MethodType.methodType(long.class));
            } catch (IllegalAccessException | NoSuchMethodException ignored) {
                if (log.debugEnabled()) {
                    log.debug("Unable to obtain getWhen() for class " + eventClass.getName());
                }

                return Optional.empty();
            }

            // Example: a MouseEvent gets "EDT.MouseEvent.delay".
            String histogramString = "EDT." + eventClass.getSimpleName() + ".delay";
            return Optional.of(new CacheEntry(methodHandle, histogramString));
        });
    }

    /**
     * Installs required queue.
     * Installation is performed on EDT.
     */
    public static void installQueue() {
        // Both paths run internalInstall on the EDT, so instance is only ever touched by that
        // thread.
        if (EventQueue.isDispatchThread()) {
            internalInstall();
        } else {
            EventQueue.invokeLater(MonitoringEventQueue::internalInstall);
        }
    }

    /**
     * Uninstalls previously installed queue.
     * Removal is performed on EDT.
     */
    public static void uninstallQueue() {
        if (EventQueue.isDispatchThread()) {
            internalUninstall();
        } else {
            EventQueue.invokeLater(MonitoringEventQueue::internalUninstall);
        }
    }

    private static void internalInstall() {
        // Installing twice pushes only one queue.
        if (instance != null) {
            return;
        }

        instance = new MonitoringEventQueue();
        EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        eventQueue.push(instance);
        log.info("MonitoringEventQueue has been installed");
    }

    private static void internalUninstall() {
        if (instance == null) {
            return;
        }

        // pop() hands control back to the queue that was active before the push.
        instance.pop();
        log.info("MonitoringEventQueue has been removed");
        instance = null;
    }

    /**
     * Tracks events processing duration and event delay in the queue
     * If threshold is exceeded then the event is logged.
     * Event origin time is taken from getWhen() method of AWT event. It is supposed that the events have
     * origin timestamp as the current time in millis.
     * Each event class gets its own histogram
     * Each event (including events without origin timestamp like repaint events) gets its dispatchTime histogram
     * Dispatching thread should be EventQueue thread to be meaningful
     */
    @Override
    protected void dispatchEvent(AWTEvent event) {
        // Duration uses nanoTime so that wall-clock adjustments cannot distort it, while the queue
        // delay needs wall-clock time to match getWhen().
        long startTimeNano = System.nanoTime();
        // Taken before dispatch, so the reported delay covers only the wait in the queue and not
        // the processing.
        long eventProcessingStartTime = System.currentTimeMillis();
        super.dispatchEvent(event);
        long eventProcessingDuration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNano);

        if (eventProcessingDuration > THRESHOLD && log.debugEnabled()) {
            log.debug("AWT event processing exceeds the threshold: " + eventProcessingDuration + "ms; " + event.toString());
        }

        String dispatchEventString = DISPATCH_STRING_CACHE.computeIfAbsent(event.getClass(),
                aClass -> "EDT." + aClass.getSimpleName() + ".dispatchEvent");

        Histogram.addValue(dispatchEventString, eventProcessingDuration);
        Histogram.addValue("EDT.all.dispatchEvent", eventProcessingDuration);
        measureAndReportDelayIfPossible(event, eventProcessingStartTime);
    }

    private static class CacheEntry {
        final MethodHandle methodHandle;
        final String histogramString;

        CacheEntry(MethodHandle methodHandle, String histogramString) {
            this.methodHandle = methodHandle;
            this.histogramString = histogramString;
        }
    }
}
