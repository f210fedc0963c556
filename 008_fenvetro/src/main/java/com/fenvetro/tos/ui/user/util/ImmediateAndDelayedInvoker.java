package com.fenvetro.tos.ui.user.util;

/**
 * To delay stream of invokations while maintaining minimal latency.
 * <p>
 * Class is used by client code to call the same `Runnable` very quick, the main point is to call the same
 * {@code Runnable} not more than once for specified delay.
 * <ul>
 *   <li> first invokation runs immediately
 *   <li> invokations arriving while a delay is pending are passed to a delayed invoker.
 * </ul>
 * </p>
 * Usage example:<pre>
 * {@code
 * ImmediateAndDelayedInvoker im = new ImmediateAndDelayedInvoker(delay);
 *
 * ...code...
 *
 * im.invoke(Runnable);
 *
 * ...code...
 * }</pre>
 */
public class ImmediateAndDelayedInvoker {
    private final long delay;
    private DelayedInvoker delayedInvoker;

    /**
     * Constructs immediate and delayed invoker with specified delay param in milliseconds.
     */
    public ImmediateAndDelayedInvoker(long delay) {
        this.delay = delay;
    }

    /**
     * Invokes delegate immediately or after some delay.
     */
    public void invoke(Runnable task) {
        // A null invoker means no delay window is open, so the task runs now.
        if (delayedInvoker == null) {
            invokeImmediately(task);
        } else {
            // Inside a window the task is handed to the delayed invoker. When it runs, it opens a
            // fresh window of its own.
            delayedInvoker.invokeDelayed(() -> invokeImmediately(task));
        }
    }

    private void invokeImmediately(Runnable task) {
        task.run();
        // Each immediate run opens a new window of delay milliseconds. The window closes when the
        // cleanup task clears the field.
        delayedInvoker = new DelayedInvoker(delay, delay);
        delayedInvoker.invokeDelayed(this::cleanupDelayedInvoker);
    }

    private void cleanupDelayedInvoker() {
        delayedInvoker = null;
    }
}
