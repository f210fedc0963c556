/*
 * Merges each argument passed to call into one pending value, and hands that value to the consumer
 * when a one-shot timer fires. Each call made while the timer runs restarts it, up to
 * restartsLimit times per burst. After the limit is reached, later calls only merge, and the timer
 * fires on its current schedule. Firing clears the pending value, so the next call starts a fresh
 * burst.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Allows to invoke {@code resultConsumer.accept(T)} with a specified {@code delay}.
 * Coalesces multiple arguments into one using specified {@code mergeFunction}.
 * <p>
 * NOTE: this class is not thread-safe.
 */
@NotThreadSafe
public class MergingArgumentDebounceInvoker<T> {
    private final Timer timer;
    private final BinaryOperator<T> mergeFunction;
    private final Consumer<T> resultConsumer;
    private final int restartsLimit;
    @Nullable private T argument;
    private int restartsCount;
    private boolean running;

    public MergingArgumentDebounceInvoker(Duration delay, BinaryOperator<T> mergeFunction, Consumer<T> resultConsumer) {
        this(delay, mergeFunction, resultConsumer, Integer.MAX_VALUE);
    }

    public MergingArgumentDebounceInvoker(Duration delay, BinaryOperator<T> mergeFunction, Consumer<T> resultConsumer,
            int restartsLimit) {
        this.timer = createTimer(delay);
        this.mergeFunction = mergeFunction;
        this.resultConsumer = resultConsumer;
        this.restartsLimit = restartsLimit;
    }

    /**
     * Calls {@code resultConsumer.accept(arg)} with a specified {@code delay}.
     * Coalesces multiple args into one using {@code mergeFunction}.
     */
    public void call(T argument) {
        Utils.checkEventDispatchThread();
        // On the first call of a burst the merge function gets null as its first argument, because
        // drainArgument cleared the pending value.
        this.argument = mergeFunction.apply(this.argument, argument);
        if (running) {
            restartTimer();
        } else {
            startTimer();
        }
    }

    /**
     * Creates a merge function that merges multiple {@link Map maps} into one.
     */
    public static <K, V> BinaryOperator<Map<K, V>> createMapMergeFunction() {
        return (oldValue, newValue) -> {
            if (oldValue == null) {
                // The first map is copied, so the caller's map is never changed, while later maps
                // are added into that copy, with later keys overwriting earlier ones.
                return new HashMap<>(newValue);
            } else {
                oldValue.putAll(newValue);
                return oldValue;
            }
        };
    }

    private void restartTimer() {
        // With restartsLimit 3, startTimer sets the count to 1, and the next two calls restart the
        // timer and raise the count to 3. A fourth call then merges its argument without pushing
        // the fire time back.
        if (restartsCount < restartsLimit) {
            timer.restart();
            restartsCount++;
            running = true;
        }
    }

    private void startTimer() {
        timer.start();
        restartsCount = 1;
        running = true;
    }

    private Timer createTimer(Duration delay) {
        // The delay is truncated to whole milliseconds and cast to int, and setRepeats(false)
        // makes each start produce a single fire.
        return Threads.createTimer((int) delay.toMillis(), ignored -> run()).setRepeats(false);
    }

    private void run() {
        T argument = drainArgument();
        resultConsumer.accept(argument);
        running = false;
    }

    @Nullable private T drainArgument() {
        T result = this.argument;
        this.argument = null;
        return result;
    }
}
