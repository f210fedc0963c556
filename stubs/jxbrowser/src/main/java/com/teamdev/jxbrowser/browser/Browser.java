// Stand-in for com.teamdev.jxbrowser.browser.Browser of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.Closeable;
import com.teamdev.jxbrowser.browser.callback.BrowserCallback;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.ui.Rect;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A browser of an engine: it loads addresses through its {@link #navigation()} and keeps the
 * callbacks pages are answered with.
 */
public final class Browser implements Closeable {

    private final Engine engine;
    private final Navigation navigation = new Navigation(this);
    private final BrowserSettings settings = new BrowserSettings();
    private final Map<Class<?>, BrowserCallback> callbacks = new ConcurrentHashMap<>();
    private final Frame mainFrame = new Frame(true, new Document(new Element(this::size)));
    private volatile boolean closed;
    private volatile Rect size = new Rect(0, 0);

    /**
     * Made by {@link Engine#newBrowser()}.
     */
    public Browser(Engine engine) {
        this.engine = engine;
    }

    public Engine engine() {
        return engine;
    }

    public Navigation navigation() {
        return navigation;
    }

    public BrowserSettings settings() {
        return settings;
    }

    /**
     * The address of the page loaded last, "about:blank" before the first.
     */
    public String url() {
        return navigation.url();
    }

    public Optional<Frame> mainFrame() {
        return Optional.of(mainFrame);
    }

    /**
     * Sets the size of the area pages are laid out in, in pixels.
     */
    public void resize(int width, int height) {
        size = new Rect(width, height);
    }

    /**
     * Sets the callback of the type, in place of the one set before.
     */
    public <T extends BrowserCallback> void set(Class<T> type, T callback) {
        callbacks.put(type, callback);
    }

    public <T extends BrowserCallback> void remove(Class<T> type) {
        callbacks.remove(type);
    }

    /**
     * The callback of the type, or null when none is set.
     */
    public <T extends BrowserCallback> T callback(Class<T> type) {
        return type.cast(callbacks.get(type));
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            engine.browserClosed(this);
        }
    }

    /**
     * True once this browser or its engine is closed.
     */
    @Override
    public boolean isClosed() {
        return closed || engine.isClosed();
    }

    private Rect size() {
        return size;
    }
}
