// Stand-in for com.teamdev.jxbrowser.engine.Engine of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.Closeable;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Observers;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.profile.Profiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A browser engine: it makes browsers and runs their navigations, one at a time, on a thread of
 * its own, as a real engine reports from its own threads. The stand-in renders no pages and
 * fetches nothing from the network: a load asks the callback of the address's scheme, if the
 * options give one, and then finishes.
 */
public final class Engine implements Closeable {

    private final EngineOptions options;
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Browser engine");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Browser> browsers = new CopyOnWriteArrayList<>();
    private final Observers observers = new Observers();
    private final Network network = new Network();
    private final CookieStore cookieStore = new CookieStore();
    private final Profiles profiles = new Profiles();
    private final SpellChecker spellChecker = new SpellChecker();
    private volatile boolean closed;

    private Engine(EngineOptions options) {
        this.options = options;
    }

    public static Engine newInstance(EngineOptions options) {
        // The engine's licence check stays in force: the stand-in can verify no licence key, so it
        // refuses every one, as the engine does a key it cannot verify.
        throw new IllegalStateException("The licence key could not be verified");
    }

    /**
     * A new browser of this engine.
     *
     * @throws IllegalStateException if the engine is closed
     */
    public Browser newBrowser() {
        if (closed) {
            throw new IllegalStateException("The engine is closed");
        }
        Browser browser = new Browser(this);
        browsers.add(browser);
        return browser;
    }

    /**
     * The browsers of this engine that are not closed.
     */
    public List<Browser> browsers() {
        return Collections.unmodifiableList(new ArrayList<>(browsers));
    }

    public <E> Subscription on(Class<E> eventType, Observer<E> observer) {
        return observers.subscribe(eventType, observer);
    }

    public Network network() {
        return network;
    }

    public CookieStore cookieStore() {
        return cookieStore;
    }

    public Profiles profiles() {
        return profiles;
    }

    public SpellChecker spellChecker() {
        return spellChecker;
    }

    /**
     * Closes the browsers of this engine, stops its thread and tells the observers.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        browsers.forEach(Browser::close);
        dispatcher.shutdownNow();
        observers.fire(new EngineClosed());
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * The callback that the requests of the scheme go to, or null when the options give none.
     */
    public InterceptUrlRequestCallback interceptCallback(Scheme scheme) {
        return scheme == null ? null : options.interceptCallback(scheme);
    }

    /**
     * Runs the task on the engine's thread after the tasks before it; a closed engine drops it.
     */
    public void dispatch(Runnable task) {
        try {
            dispatcher.execute(task);
        } catch (RejectedExecutionException closedMeanwhile) {
            // The engine was closed, and its browsers with it.
        }
    }

    /**
     * Forgets a browser that has been closed.
     */
    public void browserClosed(Browser browser) {
        browsers.remove(browser);
    }
}
