package com.fenvetro.tos.ui.net;

import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

/**
 * RequestWithDelay uses {@link Timer} to delay {@link Request#send() sending a Request} before
 * it's actually sent.
 * <p/>
 * When new request is sent and registered, a previous matching {@code RequestWithDelay} is canceled
 * (or handled by the strategy passed to {@link #send(BiPredicate, Consumer)}) and the delay is started.
 *
 * @see RequestsWithDelayRegistry
 */
public class RequestWithDelay extends Request implements RequestListener, ActionListener {
    /**
     * 10 minutes.
     */
    static final int DEFAULT_DELAY = 10 * 60 * 1000;

    private final Set<RequestListener> listeners = new HashSet<>();
    private Timer timer;
    /**
     * Ten minutes unless setDelay is called.
     */
    private int delay = DEFAULT_DELAY;

    public RequestWithDelay(Object source, ContextDescriptor cd, BeanMethod bm, Object... params) {
        super(source, cd, bm, params, false, false);
        // Completion of the base request comes back here, and requestCompleted passes it on to
        // every added listener.
        super.setListener(this); // this request listener will be notified of completion
    }

    /**
     * Sets delay before request is sent. The delay is counted down every time request is sent.
     * @param delay the delay in milliseconds
     * @return this request
     */
    public RequestWithDelay setDelay(int delay) {
        // Applies only to timers created by later send calls; a timer already running keeps its
        // delay.
        this.delay = delay;
        return this;
    }

    /**
     * Returns this request, so that this class is used as composite {@link RequestListener} via {@link #setListener}
     * @return this request
     */
    @Override
    public final RequestListener getListener() {
        return this;
    }

    /**
     * Listeners added through this method are notified by {@code this} RequestListener on request completion.
     *
     * @see Request#getListener()
     */
    @Override
    public final RequestWithDelay setListener(RequestListener listener) {
        // Adds rather than replaces. Because listeners is a set, adding the same listener twice
        // still notifies it once.
        listeners.add(listener);
        return this;
    }

    @Override
    public final void requestCompleted(Request request) {
        // Detaches from the base request, notifies each listener once, then forgets them, so a
        // later completion reaches no one.
        super.setListener(null); // unsubscribe
        for (RequestListener listener : listeners) {
            listener.requestCompleted(request);
        }
        listeners.clear();
    }

    /**
     * Cancels a registered request with the same source and the same bean method, if any,
     * registers this request in {@link RequestsWithDelayRegistry} and starts delay timer.
     * Upon delay expiration the {@link Request#send() send} method of this request is called.
     */
    @Override
    public final void send() {
        // The lookup must run before register; otherwise this request would match itself by source
        // and method.
        RequestsWithDelayRegistry.lookup(this).ifPresent(RequestsWithDelayRegistry::cancel);
        RequestsWithDelayRegistry.register(this);
        // Each send creates a fresh one-shot timer, and the real send happens only when it fires.
        timer = Threads.createTimer(delay, this);
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Sends the request
     * @param requestsMatcher the request matcher function accepting 2 provided requests.
     * @param strategy the behavior strategy in case there is an already existing matching request registered
     */
    public final void send(BiPredicate<Request, Request> requestsMatcher, Consumer<RequestWithDelay> strategy) {
        // Unlike send(), a match is not cancelled here; the strategy decides what happens to it.
        RequestsWithDelayRegistry.lookup(this, requestsMatcher).ifPresent(strategy);
        RequestsWithDelayRegistry.register(this);
        timer = Threads.createTimer(delay, this);
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Delay timer callback that discards the timer and sends actual request.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The timer is dropped so a later cancel finds no running timer to stop.
        timer.stop();
        timer = null;

        super.send();
    }

    /**
     * Package-local method to cancel delayed request from {@link RequestsWithDelayRegistry}
     */
    final void cancel() {
        // Only a timer that is still waiting is stopped; after it has fired, cancel just drops the
        // listeners.
        if (timer != null && timer.isRunning()) {
            timer.stop();
            timer = null;
        }
        // Once detached, neither the registry nor added listeners hear of completion.
        super.setListener(null);
        listeners.clear();
    }
}
