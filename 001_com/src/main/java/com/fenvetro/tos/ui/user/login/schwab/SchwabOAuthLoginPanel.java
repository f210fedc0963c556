/*
 * Hosts an embedded browser that shows an OAuth login page, wrapped in an animated wait pane.
 * Instances come from create, which returns null instead of throwing when the browser cannot be
 * set up. login creates a code challenge, builds a supplier for the authorization URL, and
 * installs a load handler that reports back to the listener. After that, look-and-feel and domain
 * changes call reload, which reevaluates the supplier and navigates only when the URL differs from
 * the last one. A disposed flag, set by dispose (also registered as a platform halt hook), stops
 * further theme and domain updates from touching the browser.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabPanelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.browser.JXBrowser;
import com.fenvetro.tos.ui.user.browser.JXBrowserEngine;
import com.fenvetro.tos.ui.user.browser.JXBrowserView;
import com.fenvetro.tos.ui.user.browser.StaticContext;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginListener;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginLoadHandler;
import com.fenvetro.tos.ui.user.login.oauth.cafe.ClientIdMapper;
import com.fenvetro.tos.ui.user.login.oauth.cafe.LAFAwareCafeClientVersion;
import com.fenvetro.tos.ui.user.oauth.CodeChallenge;
import com.fenvetro.tos.ui.user.util.AnimatedWaitLayeredPane;
import com.fenvetro.tos.ui.user.util.Util;
import com.teamdev.jxbrowser.engine.RenderingMode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class SchwabOAuthLoginPanel extends CustomPanel implements LAFAware, LoginDialogUtils.PreferredSizeUpdatable {

    private static final Logging log = Logging.getLogging(SchwabOAuthLoginPanel.class);

    /**
     * These are font-size bounds, converted to pixels on each look-and-feel update, and the panel
     * height is clamped between the two results.
     */
    private static final float MIN_HEIGHT_FS = 40f;
    private static final float MAX_HEIGHT_FS = 45f;

    private final AbstractStartOptionsManager cfg;
    private final LAFAwareCafeClientVersion clientVersion;
    private final OAuthParameters parameters;
    private final ClientIdMapper clientIdMapper;
    private final JXBrowserEngine browserEngine;
    private final JXBrowser browser;
    private final JXBrowserView browserView;
    private final Runnable haltHook;
    private final AnimatedWaitLayeredPane layeredPane;
    /**
     * When set, this overrides the configured domain; when null, cfg.getDomainType() is read each
     * time a URL or client id is computed.
     */
    @Nullable
    private DomainType domainType;
    private boolean disposed;
    /**
     * Holds the URL last handed to the browser or load handler, and reload compares against it to
     * skip navigating to the same address.
     */
    private String lastUrl;

    private String clientId;
    /**
     * Null until login succeeds, and set back to null when login fails, which makes reload a
     * no-op.
     */
    private Supplier<String> urlSupplier;
    /**
     * A blank page in the theme's background color. The load handler reads it through a supplier,
     * so a rebuild in lookAndFeelUpdated is seen there.
     */
    private String emptyHtml;

    /**
     * Both heights stay 0 until lookAndFeelUpdated runs, so updateSize yields a height of 0 before
     * that.
     */
    private int minHeight;
    private int maxHeight;

    private SchwabOAuthLoginPanel(@NotNull AbstractStartOptionsManager cfg) {
        super(new BorderLayout());
        this.cfg = cfg;
        clientVersion = new LAFAwareCafeClientVersion(cfg);
        parameters = cfg.getLmsParameters();
        clientIdMapper = new ClientIdMapper(parameters);
        browserEngine = StaticContext.getBrowserEngine(getRenderingMode());
        // Browser errors are logged and shown to the user as an "unavailable" error dialog over
        // this panel.
        browser = browserEngine.createBrowser(t -> {
            log.error("Error in JXBrowser", t);
            Dialogs.showError(SchwabOAuthLoginPanel.this, LoginDialogUtils.getUnavailableText());
        });
        browser.setPopupHandler(StaticContext.getPopupHandler());
        browserView = browser.createView();
        layeredPane = new AnimatedWaitLayeredPane(browserView);
        // The method reference is stored because each `this::dispose` creates a new object, and
        // removeHaltHook needs this same instance.
        Platform.addHaltHook(haltHook = this::dispose);
        // The initial blank page uses the current look and feel, since lookAndFeelUpdated may not
        // have run yet.
        emptyHtml = getEmptyHtml(LAFUtil.getCurrent(this));
        initLayout();
    }

    private static RenderingMode getRenderingMode() {
        // Use hardware acceleration for the usergui unless disabled by the system property.
        if (CurrentModuleUtils.getCurrentModule() != UIModule.USERGUI) {
            return RenderingMode.OFF_SCREEN;
        }
        // The property defaults to "true". Boolean.parseBoolean accepts only "true", ignoring
        // case, so any other value such as "no" selects OFF_SCREEN.
        final boolean isHardware = Boolean.parseBoolean(System.getProperty(
            "tos.jxbrowser.lms.ha.enabled", String.valueOf(true)));
        return isHardware ? RenderingMode.HARDWARE_ACCELERATED : RenderingMode.OFF_SCREEN;
    }

    @Nullable
    public static SchwabOAuthLoginPanel create(@NotNull AbstractStartOptionsManager cfg) {
        // Catching Throwable means any failure, including errors, returns null, so callers must
        // check for null.
        try {
            return new SchwabOAuthLoginPanel(cfg);
        } catch (Throwable t) {
            log.error("Cannot create OAuth login area control", t);
            return null;
        }
    }

    private void initLayout() {
        add(layeredPane, BorderLayout.CENTER);
    }

    public void login(@NotNull OAuthLoginListener listener) {
        try {
            DomainType clientDomainType = domainType != null ? domainType : cfg.getDomainType();
            clientId = clientIdMapper.get(clientDomainType);
            CodeChallenge challenge = CodeChallenge.create();
            // Each call rereads domainType and the current theme, so a later reload can produce a
            // new URL; the challenge is captured once and stays fixed for this login.
            urlSupplier = () -> {
                return LoginDialogUtils
                    .getOAuthUri(parameters, domainType != null ? domainType : cfg.getDomainType(), challenge, LoginDialogUtils.getThemeQueryParam(LAFUtil.getCurrent(this)),
                        LoginDialogUtils.getLanguageQueryParam(clientVersion));
            };
            lastUrl = urlSupplier.get();

            // clientId and emptyHtml are passed as suppliers, so later changes from setDomainType
            // or lookAndFeelUpdated reach the handler.
            OAuthLoginLoadHandler.apply(browser, () -> clientId, challenge, listener, () -> emptyHtml,
                lastUrl, parameters.getEasUri());
        } catch (Throwable t) {
            log.error("Cannot login with OAuth", t);
            // On failure the intercept handler is set to null and both URL fields are cleared, so
            // reload does nothing until the next login; the listener then gets the failure.
            browser.setInterceptRequestHandler(null);
            lastUrl = null;
            urlSupplier = null;
            listener.onFailure(ClientEventType.UNEXPECTED_ERROR_DURING_LOGIN);
        }
    }

    public void dispose() {
        Platform.removeHaltHook(haltHook);
        disposed = true;
        // The browser is closed only when Threads.checkThread() is true; otherwise the panel is
        // just marked as disposed.
        if (Threads.checkThread())
            browser.close();
    }

    public void clearCacheOnClose() {
        browserEngine.clearCacheOnClose();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        layeredPane.setEnabled(enabled);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (disposed) {
            return;
        }
        clientVersion.lookAndFeelUpdated(laf);
        emptyHtml = getEmptyHtml(laf);

        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        // These values are converted anew on every theme change because the pixel size depends on
        // the new resolver.
        minHeight = fontSizeResolver.convertFontSizeToPixels(MIN_HEIGHT_FS);
        maxHeight = fontSizeResolver.convertFontSizeToPixels(MAX_HEIGHT_FS);

        Dimension size = browser != null ? browser.getContentSize() : null;
        // With no content size known, the height falls back to minHeight; otherwise the content
        // height is clamped.
        if (size == null)
            updatePreferredSize(null, minHeight);
        else
            updateSize(size.width, size.height);

        // This comes last because the theme is part of the URL, so a theme change can trigger a
        // navigation.
        reload();
    }

    public void setDomainType(@NotNull DomainType domainType) {
        // The override is stored even after dispose, but the client id and page are refreshed only
        // while the panel is live.
        this.domainType = domainType;
        if (disposed) {
            return;
        }
        clientId = clientIdMapper.get(domainType);
        reload();
    }

    public void resetDomainType() {
        // This clears only the override. clientId keeps its value until the next login, and the
        // page changes only if a later reload builds a different URL.
        this.domainType = null;
    }

    public void updateSize(int width, int height) {
        // The width is ignored. For example, with min 400 and max 450, a height of 600 becomes 450
        // and a height of 300 becomes 400.
        updatePreferredSize(null, Math.max(minHeight, Math.min(maxHeight, height)));
    }

    public JXBrowser getBrowser() {
        return browser;
    }

    public JXBrowserView getBrowserView() {
        return browserView;
    }

    private void reload() {
        if (urlSupplier == null)
            return;
        String url = urlSupplier.get();
        // Theme or domain events that leave the URL unchanged do not reload the page.
        if (url == null || url.equals(lastUrl))
            return;
        lastUrl = url;
        browser.loadUrl(lastUrl);
    }

    @NotNull
    private static Color getEmptyHtmlBackground(@NotNull SeahorseLookAndFeel laf) {
        ResourceGetter<ComponentColorScheme> colorGetter = SchwabPanelDefaults.COLOR_GETTER;
        // The dark scheme is used only for a DARK color space, and every other color space uses
        // the bright scheme.
        switch (laf.getColorPalette().getColorSpace()) {
            case DARK:
                return colorGetter.getDarkResource(laf).getBackgroundColor();
            default:
                return colorGetter.getBrightResource(laf).getBackgroundColor();
        }
    }

    @NotNull
    private static String getEmptyHtml(@NotNull SeahorseLookAndFeel laf) {
        return getEmptyHtml(getEmptyHtmlBackground(laf));
    }

    @NotNull
    private static String getEmptyHtml(@NotNull Color background) {
        // For example, a background whose HTML color is "#1a1a1a" gives `<body style="background:
        // #1a1a1a;">`.
        return String.format("<html><body style=\"background: %s;\"></body></html>", Util.getHTMLColor(background));
    }

}
