/*
 * Owns one JxBrowser Engine. create builds it with a data directory, a rendering mode, a fixed
 * language, proprietary codecs, an optional Chromium directory and a single
 * JXRequestCallbackManager registered for http, https and tos. The constructor then disables
 * autofill and installs crash, close and response-header hooks. createBrowser wraps each new
 * Browser in a JXBrowser and records it, and a crash closes every recorded browser through
 * StartupUtils.invokeAndWait. JXBrowser.close reports back through browserClosed, which closes the
 * engine once the engine lists no browsers.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.teamdev.jxbrowser.Closeable;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.engine.ProprietaryFeature;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for JxBrowser's {@link Engine}
 */
@NotThreadSafe
@NonNls
public final class JXBrowserEngine implements Closeable {

    private static final Logging log = Logging.getLogging(JXBrowserEngine.class);

    /**
     * Turned into a String with String.valueOf and passed as the license key in create.
     */
    private static final char[] LICENCE_KEY_CHARS = {
        'Y', 'O', 'U', 'R', '_', 'L', 'I', 'C', 'E', 'N', 'S', 'E', '_', 'K', 'E', 'Y'
    };

    private static final String TOS_SCHEME = "tos";
    /**
     * Requests for these three schemes go to the callback manager; other schemes are not handed to
     * it.
     */
    private static final Scheme[] PROCESSED_SCHEMES = {Scheme.HTTP, Scheme.HTTPS, Scheme.of(TOS_SCHEME)};

    private static final String REFERRER_POLICY_HEADER_NAME = "Referrer-Policy";
    private static final String REFERRER_POLICY_HEADER_VALUE = "no-referrer-when-downgrade";

    /**
     * Chromium binaries directory; passed to the engine options only when set
     */
    private static Path chromiumDir;

    private final Engine engine;
    private final RenderingMode renderingMode;
    private final JXRequestCallbackManager callbackManager;
    /**
     * Wrappers created here and not yet closed, used to notify each one on a crash.
     */
    private final Set<JXBrowser> browsers = new HashSet<>();
    private final Subscription crashSubscription;
    private final Subscription closeSubscription;

    /**
     * One-way flag: clearCacheOnClose sets it, nothing here resets it, and only
     * isClearCacheOnClose reads it.
     */
    private boolean clearCacheOnClose;

    private JXBrowserEngine(Engine engine, RenderingMode renderingMode, JXRequestCallbackManager callbackManager,
        Runnable onClosed) {
        this.engine = engine;
        this.renderingMode = renderingMode;
        this.callbackManager = callbackManager;
        engine.profiles().defaultProfile().preferences().disableAutofill();
        crashSubscription = engine.on(EngineCrashed.class, event -> {
            log.error("Engine crashed with code " + event.exitCode());
            StartupUtils.invokeAndWait(() -> {
                // Copies the set because each onEngineCrash closes its browser, which calls
                // browserClosed and removes it from the set. Iterating the live HashSet would
                // throw ConcurrentModificationException.
                Collection<JXBrowser> browsers = new HashSet<>(JXBrowserEngine.this.browsers);
                browsers.forEach(JXBrowser::onEngineCrash);
            });
        });

        closeSubscription = engine.on(EngineClosed.class,
            ignore -> {
                log.debug("Engine " + Integer.toHexString(engine.hashCode()) + " closed");
                // The callback passed to create runs through StartupUtils.invokeAndWait when the
                // engine reports that it has closed.
                StartupUtils.invokeAndWait(onClosed);
            }
        );

        // Replace any Referrer-Policy header of received responses with a fixed one
        engine.network().set(ReceiveHeadersCallback.class, params -> {
            // Example: headers [Content-Type: text/html, referrer-policy: no-referrer] become
            // [Content-Type: text/html, Referrer-Policy: no-referrer-when-downgrade]. The name
            // match ignores case, and a response without the header still gets one.
            List<HttpHeader> httpHeaders = params.httpHeaders().stream().filter(
                httpHeader -> !REFERRER_POLICY_HEADER_NAME.equalsIgnoreCase(httpHeader.name())
            ).collect(Collectors.toList());

            httpHeaders.add(HttpHeader.of(REFERRER_POLICY_HEADER_NAME, REFERRER_POLICY_HEADER_VALUE));

            return ReceiveHeadersCallback.Response.override(httpHeaders);
        });
    }

    public JXRequestCallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void close() {
        engine.close();
        closeSubscription.unsubscribe();
    }

    public boolean isClosed() {
        return engine.isClosed();
    }

    public boolean isClearCacheOnClose() {
        return clearCacheOnClose;
    }

    public void clearCacheOnClose() {
        this.clearCacheOnClose = true;
    }

    public static void setChromiumDir(@NotNull String chromiumDir) {
        // Static, so it applies to every engine created afterwards; engines already built keep the
        // directory they were given.
        JXBrowserEngine.chromiumDir = Paths.get(chromiumDir);
    }

    public static JXBrowserEngine create(Path dataDir, RenderingMode renderingMode, Runnable onClosed) {
        log.debug("Engine creation: renderingMode=" + renderingMode);

        EngineOptions.Builder builder = EngineOptions.newBuilder(renderingMode)
            .userDataDir(dataDir)
            .disableChromiumTraffic()
            .language(Language.ENGLISH_US)
            .enableProprietaryFeature(ProprietaryFeature.AAC)
            .enableProprietaryFeature(ProprietaryFeature.H_264)
            .licenseKey(String.valueOf(LICENCE_KEY_CHARS));

        // Without a directory, the builder's Chromium directory option is not set at all.
        if (chromiumDir != null) {
            builder.chromiumDir(chromiumDir);
        }

        JXRequestCallbackManager callbackManager = new JXRequestCallbackManager();

        for (Scheme scheme : PROCESSED_SCHEMES) {
            builder.addScheme(scheme, callbackManager);
        }

        EngineOptions options = builder.build();
        Engine engine = Engine.newInstance(options);
        // Spell checking is turned off right after the engine is created, before any browser
        // exists.
        engine.spellChecker().disable();
        log.debug("Engine created: hashCode=" + Integer.toHexString(engine.hashCode()));
        // The constructor adds the remaining engine-wide setup (autofill, crash, close and header
        // hooks) before the wrapper is returned.
        return new JXBrowserEngine(engine, renderingMode, callbackManager, onClosed);
    }

    @NotNull
    public JXBrowser createBrowser(@NotNull Consumer<Throwable> onError) {
        // Defaults to a transparent background.
        return createBrowser(onError, true);
    }

    @NotNull
    public JXBrowser createBrowser(@NotNull Consumer<Throwable> onError, boolean isTransparentBackground) {
        log.debug("Browser creation: isTransparentBackground=" + isTransparentBackground);
        JXBrowser browser = new JXBrowser(this, onError, engine.newBrowser());
        // Password save and update prompts are always declined through ignore, for every browser
        // created here.
        browser.setSavePasswordHandler((params, action) -> action.ignore());
        browser.setUpdatePasswordHandler((params, action) -> action.ignore());
        // Transparency is applied only outside hardware-accelerated mode; in that mode the flag
        // has no effect.
        if (isTransparentBackground && renderingMode != RenderingMode.HARDWARE_ACCELERATED) {
            browser.call(b -> b.settings().enableTransparentBackground());
        }
        // Recorded only after setup, so the crash handler reaches only configured wrappers.
        browsers.add(browser);
        log.debug("Browser created: hashCode=" + Integer.toHexString(browser.hashCode()));
        return browser;
    }

    void browserClosed(@NotNull JXBrowser browser) {
        // Clears this browser's request callback, so the manager keeps no entry for a closed
        // browser.
        callbackManager.setRequestCallback(browser, null);
        browsers.remove(browser);
        log.debug("Browser closed: hashCode=" + Integer.toHexString(browser.hashCode()));
        // Asks the engine, not the local set, whether browsers remain. Once none do, the crash
        // hook is dropped and the engine is closed.
        if (engine.browsers().isEmpty()) {
            crashSubscription.unsubscribe();
            close();
        }
    }

}
