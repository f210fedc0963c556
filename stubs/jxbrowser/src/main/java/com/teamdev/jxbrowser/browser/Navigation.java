// Stand-in for the navigation of a browser (Browser.navigation()) of the outside embedded browser
// com.teamdev.jxbrowser, which no registry serves.
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Observers;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.navigation.NavigationEntry;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationEvent;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads addresses in a browser and keeps its history. A load runs on the engine's thread: it tells
 * the observers that the navigation started, hands the request to the callback of the address's
 * scheme if there is one, and then tells them that the main frame finished loading, or that it
 * failed when the address has no scheme. A load started later, or {@link #stop()}, drops a load
 * that has not run yet.
 */
public final class Navigation {

    private static final String BLANK_PAGE_URL = "about:blank";
    private static final String NO_SCHEME_ERROR = "INVALID_URL";

    private final Browser browser;
    private final Observers observers = new Observers();
    private final List<String> entries = new ArrayList<>();
    private int currentIndex = -1;
    private String url = BLANK_PAGE_URL;
    private int generation;

    Navigation(Browser browser) {
        this.browser = browser;
    }

    public void loadUrl(String url) {
        load(url, "GET", -1);
    }

    public void loadUrl(LoadUrlParams params) {
        load(params.url(), params.method(), -1);
    }

    /**
     * Loads the current entry again.
     */
    public synchronized void reload() {
        if (currentIndex >= 0) {
            load(entries.get(currentIndex), "GET", currentIndex);
        }
    }

    public void stop() {
        synchronized (this) {
            generation++;
        }
    }

    public synchronized boolean canGoBack() {
        return currentIndex > 0;
    }

    public synchronized void goBack() {
        if (canGoBack()) {
            goToIndex(currentIndex - 1);
        }
    }

    public synchronized boolean canGoForward() {
        return currentIndex < entries.size() - 1;
    }

    public synchronized void goForward() {
        if (canGoForward()) {
            goToIndex(currentIndex + 1);
        }
    }

    /**
     * The index of the current history entry, -1 while nothing has been loaded.
     */
    public synchronized int currentEntryIndex() {
        return currentIndex;
    }

    /**
     * @throws IndexOutOfBoundsException if the history has no such entry
     */
    public synchronized NavigationEntry entryAtIndex(int index) {
        return new NavigationEntry(entries.get(index));
    }

    /**
     * @throws IndexOutOfBoundsException if the history has no such entry
     */
    public synchronized void goToIndex(int index) {
        load(entries.get(index), "GET", index);
    }

    public <T extends NavigationEvent> Subscription on(Class<T> eventType, Observer<T> observer) {
        return observers.subscribe(eventType, observer);
    }

    synchronized String url() {
        return url;
    }

    /**
     * Starts a load; a history index of -1 adds a new entry after the current one, dropping the
     * entries after it, any other index moves to that entry.
     */
    private void load(String url, String method, int historyIndex) {
        int loadGeneration;
        synchronized (this) {
            loadGeneration = ++generation;
        }
        browser.engine().dispatch(() -> run(loadGeneration, url, method, historyIndex));
    }

    private void run(int loadGeneration, String url, String method, int historyIndex) {
        if (isDropped(loadGeneration)) {
            return;
        }
        Frame frame = browser.mainFrame().orElseThrow();
        observers.fire(new NavigationStarted(url, frame.isMain()));

        Scheme scheme = Scheme.ofUrl(url);
        if (scheme == null) {
            observers.fire(new FrameLoadFailed(frame, url, NO_SCHEME_ERROR));
            return;
        }
        // The answer is the callback's to make: the request proceeds or the callback's own
        // response stands for it. Either way the stand-in has nothing more to fetch.
        InterceptUrlRequestCallback callback = browser.engine().interceptCallback(scheme);
        if (callback != null) {
            callback.on(new InterceptUrlRequestCallback.Params(new UrlRequest(url, method)));
        }

        synchronized (this) {
            if (loadGeneration != generation || browser.isClosed()) {
                return;
            }
            if (historyIndex < 0) {
                entries.subList(currentIndex + 1, entries.size()).clear();
                entries.add(url);
                currentIndex = entries.size() - 1;
            } else {
                currentIndex = historyIndex;
            }
            this.url = url;
        }
        observers.fire(new FrameLoadFinished(frame, url));
    }

    private synchronized boolean isDropped(int loadGeneration) {
        return loadGeneration != generation || browser.isClosed();
    }
}
