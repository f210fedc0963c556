/*
 * Drives an embedded browser through an OAuth authorization-code login and reports the outcome to
 * an OAuthLoginListener. apply builds a handler, signals a request start and defers preload.
 * preload shows placeholder HTML, and when that main frame finishes, load replaces the listeners,
 * installs a request interceptor and navigates to the LMS URL. The interceptor examines the query
 * of each GET request; one carrying a code is wrapped in OAuthTokens, onSuccess is scheduled and
 * the request is answered with placeholder HTML. The volatile processed flag, written by the
 * interceptor and read by the load listeners, silences their error and finish handling after that
 * point.
 */
package com.fenvetro.tos.ui.user.login.oauth;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.user.browser.JXBrowser;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.oauth.CodeChallenge;
import com.fenvetro.tos.ui.user.oauth.QueryBuilder;
import com.fenvetro.tos.ui.user.oauth.QueryParameters;
import com.fenvetro.tos.ui.user.oauth.ValidationResult;
import com.fenvetro.tos.ui.user.oauth.cafe.CafeAuthResponse;
import com.fenvetro.tos.ui.user.oauth.cafe.CafeAuthResponseValidator;
import com.fenvetro.tos.ui.user.oauth.eas.EasAuthResponseValidator;
import com.fenvetro.tos.ui.user.oauth.eas.EasHttpClient;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.time.Timestamp;

import java.awt.Dimension;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Provides Browser and its callbacks management to perform complete OAuth flow.
 */
@NonNls
public class OAuthLoginLoadHandler {

    private static final Logging log = Logging.getLogging(OAuthLoginLoadHandler.class);

    /**
     * Lifetimes handed to the code-derived tokens: 90*24*60*60 = 7,776,000 seconds for the refresh
     * slot and 30*60 = 1,800 seconds for the access slot.
     */
    private static final int DUMMY_REFRESH_EXPIRATION_SECONDS = 90 * 24 * 60 * 60;
    private static final int DUMMY_ACCESS_EXPIRATION_SECONDS = 30 * 60;
    /**
     * Query parameter whose presence in an intercepted GET marks the login as complete.
     */
    private static final String CODE_KEY = "code";
    /**
     * 30*60*1000 = 1,800,000 ms, added to the current time to get the expiry of the cookie set in
     * load.
     */
    private static final int THIRTY_MINUTES_IN_MILLI_SECONDS = 30 * 60 * 1000;
    private final JXBrowser browser;
    private final Supplier<String> clientIdSupplier;
    private final CodeChallenge codeChallenge;
    private final OAuthLoginListener listener;
    private final String easUrl;
    /**
     * volatile because it is written from the interceptor callback and read from frame-load
     * listeners. It is reassigned on every intercepted GET, so a later GET without a code sets it
     * back to false.
     */
    private volatile boolean processed;

    /**
     * Instances are created only through apply, which also starts the load sequence.
     */
    private OAuthLoginLoadHandler(
        @NotNull JXBrowser browser,
        @NotNull Supplier<String> clientIdSupplier,
        @NotNull CodeChallenge codeChallenge,
        @NotNull OAuthLoginListener listener,
        @NotNull String easUrl
    ) {
        this.browser = browser;
        this.clientIdSupplier = clientIdSupplier;
        this.codeChallenge = codeChallenge;
        this.listener = listener;
        this.easUrl = easUrl;
    }

    /**
     * Applies OAuth parameters to JXBrowser via catching callbacks and URL loading.
     * After successful login, {@code onSuccess} method of {@link OAuthLoginListener} is called,
     * in case of error - {@code onFailure}.
     *
     * @param browser the target user browser.
     * @param clientIdSupplier the client id supplier.
     * @param codeChallenge the properly inited proof key.
     * @param listener the OAuth login listener to notify in case of failed/successful login.
     * @param emptyHtmlSupplier the HTML supplier to display while processing authorization response.
     * @param lmsUrl the CAFE login URL.
     * @param easUrl the EAS URL.
     */
    public static void apply(
        @NotNull JXBrowser browser,
        @NotNull Supplier<String> clientIdSupplier,
        @NotNull CodeChallenge codeChallenge,
        @NotNull OAuthLoginListener listener,
        @NotNull Supplier<String> emptyHtmlSupplier,
        @NotNull String lmsUrl,
        @NotNull String easUrl
    ) {
        // The handler is kept alive only by the deferred task and by the browser callbacks it
        // registers later.
        OAuthLoginLoadHandler handler =  new OAuthLoginLoadHandler(browser, clientIdSupplier, codeChallenge, listener, easUrl);
        // Signalled at once, before preload runs on a later turn; the matching onFinishRequest
        // comes from the main-frame finish listener installed in load.
        listener.onStartRequest();
        Threads.invokeLater(() -> handler.preload(emptyHtmlSupplier, lmsUrl));
    }

    @NotNull
    private InterceptUrlRequestCallback createInterceptRequestHandler(@NotNull Supplier<String> emptyHtmlSupplier) {
        return params -> {
            UrlRequest request = params.urlRequest();
            // Only GET requests are inspected; requests using any other method always proceed
            // unchanged.
            if (JXBrowser.isGet(request)) {
                try {
                    // A URL that cannot be parsed as a URI escapes the callback as an unchecked
                    // exception.
                    processed = processLmsResponse(new URI(request.url()));
                } catch (URISyntaxException e) {
                    throw new RuntimeException(e);
                }
                // Answering with placeholder HTML keeps the browser from loading the redirect
                // target; for example, a GET whose query is code=abc&state=x sets processed to
                // true and shows the blank page.
                if (processed) {
                    String emptyHtml = emptyHtmlSupplier.get();
                    return browser.createHtmlResponse(emptyHtml, params);
                }
            }
            return InterceptUrlRequestCallback.Response.proceed();
        };
    }

    private boolean processLmsResponse(@NotNull URI uri) {
        // The raw, undecoded query is parsed; an empty map is treated as "not a login response"
        // and the request proceeds.
        Map<String, String> paramsMap = CafeAuthResponse.parseParams(uri.getRawQuery());
        if (paramsMap.isEmpty()) {
            return false;
        }
        String code = paramsMap.get(CODE_KEY);
        if (code != null) {
            // The code is passed as the tokens' third argument, together with a fixed refresh
            // string and the lifetimes declared above.
            OAuthTokens tokens = new OAuthTokens("response-refresh-token", DUMMY_REFRESH_EXPIRATION_SECONDS, code, DUMMY_ACCESS_EXPIRATION_SECONDS);
            // The listener is notified on a later turn, not inside the interceptor callback.
            Threads.invokeLater(() -> listener.onSuccess(tokens, codeChallenge));
            return true;
        }
        return false;
    }

    private void preload(@NotNull Supplier<String> emptyHtmlSupplier, @NotNull String lmsUrl) {
        // show disabled content while do request before
        browser.addFrameLoadFinishedListener(e -> {
            // Only the placeholder's main-frame finish starts the real load; unsubscribeAll
            // removes this listener, so it fires once.
            if (JXBrowser.isMainFrame(e)) {
                browser.unsubscribeAll();
                Threads.invokeLater(() -> load(emptyHtmlSupplier, lmsUrl));
            }
        });
        // The listener is registered before the placeholder is loaded, so its finish event cannot
        // be missed.
        browser.loadHtml(emptyHtmlSupplier.get());
    }

    private void load(@NotNull Supplier<String> emptyHtmlSupplier, @NotNull String lmsUrl) {
        // Drops the preload listener before the real-page listeners are added. The interceptor is
        // set before loadUrl so that the first redirect is caught.
        browser.unsubscribeAll();
        browser.setInterceptRequestHandler(createInterceptRequestHandler(emptyHtmlSupplier));
        // Logs the failure, shows the placeholder again on a later turn, and reports failure,
        // which also removes the interceptor.
        Runnable onError = () -> {
            log.error("URL loading failed: " + lmsUrl);
            Threads.invokeLater(() -> browser.loadHtml(emptyHtmlSupplier.get()));
            onFailure(ClientEventType.CANNOT_ACCESS_CAFE_WEBSERVER);
        };
        // Every frame start signals onStartRequest again, so it can fire more than once per login.
        browser.addStartLoadingFrameListener(e -> {
            Threads.invokeLater(listener::onStartRequest);
        });
        browser.addFrameLoadFinishedListener(event -> {
            // Once a code has been captured, the placeholder served by the interceptor must not be
            // reported as a finished page or as an error.
            if (processed) {
                return;
            }
            if (JXBrowser.isMainFrame(event)) {
                // A main frame that finishes on an invalid page counts as a load failure; any
                // other finish counts as a completed request.
                if (JXBrowser.isInvalidPage(event.url())) {
                    onError.run();
                } else {
                    onFinishRequest();
                }
            }
        });
        browser.addFrameLoadFailedListener(event -> {
            if (processed) {
                return;
            }
            if (JXBrowser.isMainFrame(event)) {
                onError.run();
            }
        });
        // When enabled, a route cookie lasting 1,800,000 ms is stored and persisted before
        // navigation, so the first LMS request can carry it.
        if (OAuthParameters.isSchwabLMSInactiveEnabled()) {
            Cookie cookie = Cookie.newBuilder(".schwab.com")
                .creationTime(Timestamp.fromMillis(System.currentTimeMillis()))
                .expirationTime(Timestamp.fromMillis(System.currentTimeMillis() +THIRTY_MINUTES_IN_MILLI_SECONDS))
                .name("Schwab-Inactive-Route")
                .value("true")
                .path("/")
                .build();
            CookieStore cookieStore = browser.getCookieStore();
            cookieStore.set(cookie);
            cookieStore.persist();
            browser.loadUrl(lmsUrl);
        } else {
            browser.loadUrl(lmsUrl);
        }
    }

    private void onFinishRequest() {
        // The content size is read now and delivered later. A null size skips the resize, but
        // onFinishRequest is still called.
        Dimension newSize = browser.getContentSize();
        Threads.invokeLater(() -> {
            if (newSize != null) {
                listener.onContentResize(newSize);
            }
            listener.onFinishRequest();
        });
    }

    private boolean processCafeResponse(@NotNull String url) {
        try {
            CafeAuthResponseValidator validator = new CafeAuthResponseValidator(codeChallenge);
            ValidationResult<CafeAuthResponseValidator.Success, CafeAuthResponseValidator.Failure> result = validator.validate(url);
            if (result == null) {
                return false;
            }
            result.ifFailure(f -> {
                log.debug("Cafe request failed " + f.getError() + ": " + f.getErrorDescription());
                onFailure(ClientEventType.CAFE_TIMEOUT_OR_REJECTION_ERROR);
            });
            result.ifSuccess(this::requestEas);
            return true;
        } catch (Throwable t) {
            log.debug("Cannot process redirect URI " + t);
            onFailure(ClientEventType.EXCEPTION_DURING_INTERACTION_TO_CAFE);
        }
        return false;
    }

    private void requestEas(@NotNull CafeAuthResponseValidator.Success cafeSuccess) {
        try {
            Threads.invokeLater(listener::onStartRequest);
            String clientId = StartupUtils.getAndWait(clientIdSupplier);
            String query = QueryBuilder.createEasAuthQuery(clientId, cafeSuccess.getCode(), codeChallenge);
            String data = EasHttpClient.send(easUrl, query);
            EasAuthResponseValidator validator = new EasAuthResponseValidator(QueryParameters.SCOPE.getValue());
            ValidationResult<OAuthTokens, EasAuthResponseValidator.Failure> result = validator.validate(data);
            result.ifFailure(f -> {
                log.debug("EAS request failed " + f.getError());
                onFailure(ClientEventType.EAS_EXCEPTION_TO_RETURN_TOKEN);
            });
            result.ifSuccess(s -> Threads.invokeLater(() -> listener.onSuccess(s, codeChallenge)));
        } catch (Throwable t) {
            log.debug("Cannot send EAS request " + t);
            onFailure(ClientEventType.EXCEPTION_DURING_INTERACTION_TO_EAS);
        }
    }

    private void onFailure(@NotNull ClientEventType clientEventType){
        onFailure(browser, listener, clientEventType);
    }

    private static void onFailure(@NotNull JXBrowser browser, @NotNull OAuthLoginListener listener, @NotNull ClientEventType clientEventType) {
        // Clearing the interceptor stops further code capture; the listener is notified on a later
        // turn.
        browser.setInterceptRequestHandler(null);
        Threads.invokeLater(() -> listener.onFailure(clientEventType));
    }

}
