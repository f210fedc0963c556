/*
 * Wraps one JxBrowser Browser so that navigation, handler and listener calls pass through get or
 * call, which first check that the browser is open and turn any IllegalStateException into a close
 * plus a report to the onError consumer, returning null instead of a result. The owning
 * JXBrowserEngine creates each instance, passes crash notices in through onEngineCrash, and is
 * told through browserClosed when it closes. Navigation listeners are kept in a map under locally
 * issued ids, so callers can remove one or all of them. close removes every listener, closes the
 * native browser, then informs the engine. Static helpers classify URLs, frame events and requests
 * without touching any browser.
 */
package com.fenvetro.tos.ui.user.browser;

import com.teamdev.jxbrowser.Closeable;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.AlertCallback;
import com.teamdev.jxbrowser.browser.callback.BeforeUnloadCallback;
import com.teamdev.jxbrowser.browser.callback.BrowserCallback;
import com.teamdev.jxbrowser.browser.callback.ConfirmCallback;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFilesCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFolderCallback;
import com.teamdev.jxbrowser.browser.callback.PromptCallback;
import com.teamdev.jxbrowser.browser.callback.SaveAsPdfCallback;
import com.teamdev.jxbrowser.browser.callback.SavePasswordCallback;
import com.teamdev.jxbrowser.browser.callback.SelectClientCertificateCallback;
import com.teamdev.jxbrowser.browser.callback.SelectColorCallback;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.browser.callback.UpdatePasswordCallback;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.navigation.NavigationEntry;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationEvent;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.awt.Dimension;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for JxBrowser's {@link Browser} performing checking of {@link JXBrowserEngine} state.
 * You should use only its methods, instead of using methods of {@link #browser}
 */
@NotThreadSafe
@NonNls
public final class JXBrowser implements Closeable {

    private static final String BLANK_PAGE_URL = "about:blank";
    private static final String CHROME_PAGE_URL_PREFIX = "chrome:";
    /**
     * Needs its own prefix check: "chrome-error:" has a hyphen where "chrome:" has its colon, so
     * it does not start with the prefix above.
     */
    private static final String ERROR_PAGE_URL_PREFIX = "chrome-error:";

    private static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_VALUE_HTML = "text/html";

    /**
     * Id returned when a listener could not be added. Real ids start at 1 because addListener
     * pre-increments the counter, so unsubscribing this id finds nothing and does nothing.
     */
    private static final long NO_SUBSCRIPTION_ID = 0L;

    private final JXBrowserEngine engine;
    private final Consumer<Throwable> onError;
    private final Browser browser;

    /**
     * Active navigation subscriptions, keyed by the ids that addListener hands out. Entries leave
     * only through unsubscribe or unsubscribeAll.
     */
    private final Map<Long, Subscription> subscriptions = new HashMap<>();

    /**
     * Last id issued. It grows by one per successful addListener and is not reused within this
     * instance.
     */
    private long subscriptionId = NO_SUBSCRIPTION_ID;

    JXBrowser(@NotNull JXBrowserEngine engine, @NotNull Consumer<Throwable> onError, @NotNull Browser browser) {
        this.engine = engine;
        this.onError = onError;
        this.browser = browser;
    }

    /**
     * Null, empty and exactly "about:blank" all count as blank. A URL with anything appended, such
     * as "about:blank#x", does not.
     */
    public static boolean isBlankPage(@Nullable String url) {
        return url == null || url.isEmpty() || url.equals(BLANK_PAGE_URL);
    }

    /**
     * Null and empty URLs are also invalid, so such a URL is both blank and invalid, while
     * "about:blank" itself is not invalid.
     */
    public static boolean isInvalidPage(@Nullable String url) {
        return url == null || url.isEmpty() || url.startsWith(CHROME_PAGE_URL_PREFIX) ||
            url.startsWith(ERROR_PAGE_URL_PREFIX);
    }

    /**
     * The three isMainFrame overloads answer false instead of propagating when reading the event
     * throws IllegalStateException, so a caller filtering on the main frame just passes over such
     * an event.
     */
    public static boolean isMainFrame(@NotNull NavigationStarted event) {
        try {
            return event.isInMainFrame();
        } catch (IllegalStateException ignore) {
            return false;
        }
    }

    public static boolean isMainFrame(@NotNull FrameLoadFinished event) {
        try {
            return event.frame().isMain();
        } catch (IllegalStateException ignore) {
            return false;
        }
    }

    public static boolean isMainFrame(@NotNull FrameLoadFailed event) {
        try {
            return event.frame().isMain();
        } catch (IllegalStateException ignore) {
            return false;
        }
    }

    /**
     * Compares the method name case-insensitively, so "get" and "GET" both match.
     */
    public static boolean isGet(@NotNull UrlRequest request) {
        return "GET".equalsIgnoreCase(request.method());
    }

    @NotNull
    public static String getBlankPageUrl() {
        return BLANK_PAGE_URL;
    }

    /**
     * Order matters: subscriptions are dropped first, then the native browser is closed, and only
     * then does the engine forget this wrapper, clear its request callback and close itself if no
     * browsers remain.
     */
    public void close() {
        unsubscribeAll();
        browser.close();
        engine.browserClosed(this);
    }

    public boolean isClosed() {
        return browser.isClosed();
    }

    @Nullable
    public String getUrl() {
        // Null when the browser is closed or the read fails, since get reports and swallows that
        // failure.
        return get(Browser::url);
    }

    public void loadUrl(@NotNull String url) {
        call(browser -> browser.navigation().loadUrl(url));
    }

    public void loadUrl(@NotNull LoadUrlParams params) {
        call(browser -> browser.navigation().loadUrl(params));
    }

    public void loadHtml(@NotNull String html) {
        call(browser -> {
            // The HTML travels as a base64 data URL, so characters such as '#' or '%' need no URL
            // escaping. For example, "<p>" becomes "data:text/html;charset=utf-8;base64,PHA+".
            String encodedHtml = Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
            String dataUrl = "data:text/html;charset=utf-8;base64," + encodedHtml;
            browser.navigation().loadUrl(dataUrl);
        });
    }

    public void reload() {
        call(browser -> browser.navigation().reload());
    }

    public void stop() {
        call(browser -> browser.navigation().stop());
    }

    /**
     * With blankPageAllowed set, steps back whenever history allows, which can land on the blank
     * page. Without it, steps back only when a previous entry exists and its URL is not
     * "about:blank".
     */
    public void goBack(boolean blankPageAllowed) {
        call(browser -> {
            if (blankPageAllowed) {
                // Load blank page before start of navigation history
                if (browser.navigation().canGoBack()) {
                    browser.navigation().goBack();
                }
            } else {
                // Don't load blank page before start of navigation history
                if (browser.navigation().currentEntryIndex() > 0) {
                    // Example: with history [about:blank, A, B] at index 2, index 1 holds A and is
                    // loaded. At index 1 the previous entry is about:blank, so nothing happens.
                    int navigationIndex = browser.navigation().currentEntryIndex() - 1;
                    NavigationEntry navigationEntry = browser.navigation().entryAtIndex(navigationIndex);
                    if (!navigationEntry.url().equals(BLANK_PAGE_URL)) {
                        browser.navigation().goToIndex(navigationIndex);
                    }
                }
            }
        });
    }

    public void goForward() {
        call(browser -> {
            if (browser.navigation().canGoForward()) {
                browser.navigation().goForward();
            }
        });
    }

    @NotNull
    public JXBrowserView createView() {
        return new JXBrowserView(browser);
    }

    @Nullable
    public Dimension getContentSize() {
        // Measures the bounding rectangle of the main frame's root element. A missing frame,
        // document or element, or a closed browser, gives null rather than an empty size.
        return get(browser -> browser.mainFrame()
            .flatMap(Frame::document)
            .flatMap(Document::documentElement)
            .map(Element::boundingClientRect)
            .map(rect -> new Dimension(rect.width(), rect.height())
            ).orElse(null)
        );
    }

    /**
     * Creates a response for an intercepted request ({@link InterceptUrlRequestCallback})
     * whose content is replaced by the given HTML.
     */
    @NotNull
    public InterceptUrlRequestCallback.Response createHtmlResponse(@NotNull String html,
        @NotNull InterceptUrlRequestCallback.Params params) {
        // The job is filled and completed before it is returned, so the whole body is written with
        // status 200 and a text/html Content-Type.
        InterceptUrlRequestCallback.Response response = get(browser -> {
            UrlRequestJob.Options options = UrlRequestJob.Options.newBuilder(HttpStatus.OK).addHttpHeader(
                HttpHeader.of(CONTENT_TYPE_HEADER_NAME, CONTENT_TYPE_HEADER_VALUE_HTML)).build();
            UrlRequestJob urlRequestJob = params.newUrlRequestJob(options);

            urlRequestJob.write(html.getBytes(StandardCharsets.UTF_8));
            urlRequestJob.complete();

            return InterceptUrlRequestCallback.Response.intercept(urlRequestJob);
        });
        // If get yields null because the browser is closed or failing, the request goes ahead
        // unchanged instead of being intercepted.
        return response != null ? response : InterceptUrlRequestCallback.Response.proceed();
    }

    public void unsubscribe(long id) {
        // Unknown ids, including NO_SUBSCRIPTION_ID and ids already removed, are ignored.
        Subscription subscription = subscriptions.remove(id);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public void unsubscribeAll() {
        // Each subscription is ended before the map is cleared, so none stays attached to the
        // navigation.
        subscriptions.values().forEach(Subscription::unsubscribe);
        subscriptions.clear();
    }

    /**
     * Each set...Handler method goes through setHandler: passing null removes the callback of that
     * type, and passing a handler replaces it.
     */
    public void setPopupHandler(@Nullable CreatePopupCallback handler) {
        setHandler(CreatePopupCallback.class, handler);
    }

    public void setAlertHandler(@Nullable AlertCallback handler) {
        setHandler(AlertCallback.class, handler);
    }

    public void setBeforeUnloadHandler(@Nullable BeforeUnloadCallback handler) {
        setHandler(BeforeUnloadCallback.class, handler);
    }

    public void setConfirmHandler(@Nullable ConfirmCallback handler) {
        setHandler(ConfirmCallback.class, handler);
    }

    public void setOpenFileHandler(@Nullable OpenFileCallback handler) {
        setHandler(OpenFileCallback.class, handler);
    }

    public void setOpenFilesHandler(@Nullable OpenFilesCallback handler) {
        setHandler(OpenFilesCallback.class, handler);
    }

    public void setOpenFolderHandler(@Nullable OpenFolderCallback handler) {
        setHandler(OpenFolderCallback.class, handler);
    }

    public void setPromptHandler(@Nullable PromptCallback handler) {
        setHandler(PromptCallback.class, handler);
    }

    public void setSaveHandler(@Nullable SaveAsPdfCallback handler) {
        setHandler(SaveAsPdfCallback.class, handler);
    }

    public void setSelectClientCertificateHandler(@Nullable SelectClientCertificateCallback handler) {
        setHandler(SelectClientCertificateCallback.class, handler);
    }

    public void setSelectColorHandler(@Nullable SelectColorCallback handler) {
        setHandler(SelectColorCallback.class, handler);
    }

    public void setContextMenuHandler(@Nullable ShowContextMenuCallback handler) {
        setHandler(ShowContextMenuCallback.class, handler);
    }

    public void setSavePasswordHandler(@Nullable SavePasswordCallback handler) {
        setHandler(SavePasswordCallback.class, handler);
    }

    public void setUpdatePasswordHandler(@Nullable UpdatePasswordCallback handler) {
        setHandler(UpdatePasswordCallback.class, handler);
    }

    public void setInterceptRequestHandler(@Nullable InterceptUrlRequestCallback handler) {
        // Request interception is not set on the browser. It is stored, keyed by this wrapper, in
        // the engine's callback manager, which the engine registered for its schemes. This call
        // skips the closed check of call.
        engine.getCallbackManager().setRequestCallback(this, handler);
    }

    /**
     * Each of the three add...Listener methods returns an id for unsubscribe, or
     * NO_SUBSCRIPTION_ID if the browser was closed or subscribing failed.
     */
    public long addStartLoadingFrameListener(@NotNull Observer<NavigationStarted> listener) {
        return addListener(NavigationStarted.class, listener);
    }

    public long addFrameLoadFinishedListener(@NotNull Observer<FrameLoadFinished> listener) {
        return addListener(FrameLoadFinished.class, listener);
    }

    public long addFrameLoadFailedListener(@NotNull Observer<FrameLoadFailed> listener) {
        return addListener(FrameLoadFailed.class, listener);
    }

    /**
     * Called by the engine when its process crashes. The browser is closed first, so the error
     * consumer sees it already closed.
     */
    void onEngineCrash() {
        close();
        onError.accept(new IllegalStateException("JXBrowserEngine is crashed"));
    }

    private <T extends BrowserCallback> void setHandler(@NotNull Class<T> type, @Nullable T handler) {
        call(browser -> {
            if (handler == null) {
                browser.remove(type);
            } else {
                browser.set(type, handler);
            }
        });
    }

    private <T extends NavigationEvent> long addListener(@NotNull Class<T> type,
        @NotNull Observer<T> listener) {
        // get returns null on failure, and that failure has already closed this browser and called
        // onError.
        Subscription subscription = get(browser -> browser.navigation().on(type, listener));
        if (subscription == null) {
            return NO_SUBSCRIPTION_ID;
        }

        // Pre-increment makes the first id 1, which keeps 0 free as the failure marker.
        long id = ++subscriptionId;
        subscriptions.put(id, subscription);
        return id;
    }

    /**
     * Runs an action that has no result through get, so it gets the same closed check and failure
     * handling.
     */
    public void call(@NotNull Consumer<Browser> consumer) {
        get(browser -> {
            consumer.accept(browser);
            return null;
        });
    }

    @Nullable
    public <R> R get(@NotNull Function<Browser, R> function) {
        try {
            // A closed browser is handled like any other IllegalStateException below.
            if (browser.isClosed()) {
                throw new IllegalStateException("JXBrowser is closed");
            }

            return function.apply(browser);
        } catch (IllegalStateException e) {
            // Any IllegalStateException, whether from the check above or from the function, closes
            // this wrapper before onError is told. A caller cannot tell this null apart from a
            // function that returned null.
            close();
            // Notify
            onError.accept(e);
            // Return default value
            return null;
        }
    }

    public CookieStore getCookieStore() {
        // Reads the cookie store of the engine behind the browser directly, outside get, so no
        // closed check or error reporting applies.
        return browser.engine().cookieStore();
    }

}
