/*
 * Hosts the OAuth login page inside the login dialog as a browser view wrapped in a layered pane.
 * While the panel is disabled, that pane overlays a translucent, click-absorbing layer with an
 * animated placeholder. The constructor creates the browser and its view, registers dispose as a
 * halt hook and computes placeholder HTML from the current look and feel. login resolves a client
 * id, creates a fresh CodeChallenge, builds a login URL supplier and passes everything to
 * OAuthLoginLoadHandler.apply. Later look-and-feel or domain changes update the clientId and
 * emptyHtml fields, which the handler reads through lambdas, and reload navigates again only when
 * the computed URL differs from lastUrl.
 */
package com.fenvetro.tos.ui.user.login.oauth;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.logging.Logging;
import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.common.AnimatedLabel;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleIconResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.browser.JXBrowser;
import com.fenvetro.tos.ui.user.browser.StaticContext;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.oauth.cafe.ClientIdMapper;
import com.fenvetro.tos.ui.user.login.oauth.cafe.LAFAwareCafeClientVersion;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.oauth.CodeChallenge;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.util.function.Supplier;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents OAuth login area in login dialog.
 */
@NonNls
public class OAuthLoginPanel extends CustomPanel implements LAFAware, LoginDialogUtils.PreferredSizeUpdatable {

    private static final Logging log = Logging.getLogging(OAuthLoginPanel.class);

    /**
     * Heights in font-size units, converted to pixels in lookAndFeelUpdated and used to clamp the
     * preferred height in updateSize.
     */
    private static final float MIN_HEIGHT_FS = 40f;
    private static final float MAX_HEIGHT_FS = 45f;
    private static final float VERTICAL_MARGIN_FS = 1f;

    private final LAFAwareCafeClientVersion clientVersion;
    private final OAuthParameters parameters;
    private final ClientIdMapper clientIdMapper;
    private final JXBrowser browser;
    private final Runnable haltHook;
    private final LayeredPane layeredPane;

    /**
     * Set by dispose; once set, look-and-feel and domain updates are ignored.
     */
    private boolean disposed;
    /**
     * URL most recently loaded; reload compares against it to avoid navigating to the same page
     * again.
     */
    private String lastUrl;
    /**
     * Read through the ()->clientId lambda given to the handler, so changes made after login are
     * still seen by it.
     */
    private String clientId;
    /**
     * Null until login succeeds and reset to null on failure, which turns reload into a no-op.
     */
    private Supplier<String> urlSupplier;
    @NotNull private String emptyHtml;

    /**
     * Zero until the first lookAndFeelUpdated call; before that, updateSize yields max(0, min(0,
     * h+0)) = 0 for any non-negative height.
     */
    private int minHeight;
    private int maxHeight;
    private int verticalMargin;

    private OAuthLoginPanel(@NotNull AbstractStartOptionsManager cfg) {
        super(new BorderLayout());
        clientVersion = new LAFAwareCafeClientVersion(cfg);
        parameters = cfg.getLmsParameters();
        clientIdMapper = new ClientIdMapper(parameters);
        // Browser errors are logged and shown as an "unavailable" dialog parented to this panel.
        browser = StaticContext.getBrowserEngine().createBrowser(t -> {
            log.error("Error in JXBrowser", t);
            Dialogs.showError(this, LoginDialogUtils.getUnavailableText());
        });
        browser.setPopupHandler(StaticContext.getPopupHandler());
        layeredPane = new LayeredPane(browser.createView());
        // The hook reference is kept so that dispose can remove exactly the same Runnable.
        Platform.addHaltHook(haltHook = this::dispose);
        // Computed here so the placeholder has a themed background even before any look-and-feel
        // update arrives.
        emptyHtml = getEmptyHtml(LAFUtil.getCurrent(this));
        add(layeredPane, BorderLayout.CENTER);
        setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
    }

    /**
     * Creates OAuth login panel for <b>CAFE</b>. Thrown errors are logged inside the method.
     *
     * @param cfg start options manager
     * @return created panel or {@code null} in case of error
     */
    @Nullable
    public static OAuthLoginPanel create(@NotNull AbstractStartOptionsManager cfg) {
        // Any Throwable, including an Error, turns into a null result, so callers must handle
        // null.
        try {
            return new OAuthLoginPanel(cfg);
        } catch (Throwable t) {
            log.debug("Cannot create OAuth login area control " + t);
            return null;
        }
    }

    /**
     * Starts OAuth login procedure.
     *
     * @param domainType current domain type.
     * @param listener OAuth login listener.
     */
    public void login(@NotNull DomainType domainType, @NotNull OAuthLoginListener listener) {
        try {
            clientId = clientIdMapper.get(domainType);
            // A new challenge is created on each login call; the URL supplier captures it, so
            // reloads reuse the same challenge.
            CodeChallenge challenge = CodeChallenge.create();
            // The theme parameter is read on every call, which is what lets reload detect a
            // look-and-feel change.
            urlSupplier = () -> LoginDialogUtils.getOAuthUri(parameters, null, challenge, LoginDialogUtils.getThemeQueryParam(LAFUtil.getCurrent(this)));
            lastUrl = urlSupplier.get();
            // The lambdas pass the current values of clientId and emptyHtml rather than copies
            // taken at this moment.
            OAuthLoginLoadHandler.apply(browser, () -> clientId, challenge, listener, () -> emptyHtml, lastUrl, parameters.getEasUri());
        } catch (Throwable t) {
            log.debug("Cannot login with OAuth " + t);
            // in case if "create" completed partially stop interceptor
            browser.setInterceptRequestHandler(null);
            // With urlSupplier cleared, reload does nothing until the next login. Unlike the
            // handler's own failures, this one is reported synchronously.
            lastUrl = null;
            urlSupplier = null;
            listener.onFailure(ClientEventType.UNEXPECTED_ERROR_DURING_LOGIN);
        }
    }

    /**
     * Disposes browser and clean all related resources.
     */
    public void dispose() {
        // Removed first so that a later halt does not call dispose a second time.
        Platform.removeHaltHook(haltHook);
        disposed = true;
        // close runs only when Threads.checkThread() returns true; otherwise only the flag and the
        // hook change.
        if (Threads.checkThread()) {
            browser.close();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded so the overlay and its animation follow the panel's enabled state.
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
        minHeight = fontSizeResolver.convertFontSizeToPixels(MIN_HEIGHT_FS);
        maxHeight = fontSizeResolver.convertFontSizeToPixels(MAX_HEIGHT_FS);
        verticalMargin = fontSizeResolver.convertFontSizeToPixels(VERTICAL_MARGIN_FS);

        // When the browser reports no content size yet, the height falls back to minHeight.
        Dimension size = browser.getContentSize();
        if (size == null) {
            updatePreferredSize(null, minHeight);
        } else {
            updateSize(size.width, size.height);
        }
        // Reloads because the theme query parameter in the URL may differ after a look-and-feel
        // change.
        reload();
    }

    /**
     * Sets new domain type.
     *
     * @param domainType target domain type
     */
    public void setDomainType(@NotNull DomainType domainType) {
        if (disposed) {
            // work after dispose no possible
            return;
        }
        // urlSupplier does not use clientId, so reload navigates only if another part of the URL
        // changed; the new id still reaches the handler through its supplier.
        clientId = clientIdMapper.get(domainType);
        reload();
    }

    /**
     * Updates size of login dialog.
     * @param width the new width.
     * @param height the new height.
     */
    public void updateSize(int width, int height) {
        // Adds the margin, then clamps. With pixel values 40, 45 and 1: height 30 gives 31 and
        // then 40, height 50 gives 51 and then 45, and height 42 gives 43.
        updatePreferredSize(null, Math.max(minHeight, Math.min(maxHeight, height + verticalMargin)));
    }

    /**
     * @return browser to use for OAuth.
     */
    public JXBrowser getBrowser() {
        return browser;
    }

    private void reload() {
        if (urlSupplier == null) {
            return;
        }
        String url = urlSupplier.get();
        // A null URL, or one equal to the last URL loaded, is ignored, so an unchanged theme
        // triggers no navigation.
        if (url == null || url.equals(lastUrl)) {
            return;
        }
        lastUrl = url;
        browser.loadUrl(url);
    }

    @NotNull
    private static Color getEmptyHtmlBackground(@NotNull SeahorseLookAndFeel laf) {
        // Color spaces other than DARK and BRIGHT fall back to a white placeholder.
        switch (laf.getColorPalette().getColorSpace()) {
        case DARK:
            return LoginColorScheme.COMPONENT_COLOR_GETTER.getDarkResource(laf).getBackgroundColor();
        case BRIGHT:
            return LoginColorScheme.COMPONENT_COLOR_GETTER.getBrightResource(laf).getBackgroundColor();
        default:
            return Color.WHITE;
        }
    }

    /**
     * Provides HTML code to display before loading the real login page.
     * @param laf the current L&F.
     * @return the HTML code to display before loading a real login page
     */
    @NotNull
    public static String getEmptyHtml(@NotNull SeahorseLookAndFeel laf) {
        return getEmptyHtml(getEmptyHtmlBackground(laf));
    }

    @NotNull
    private static String getEmptyHtml(@NotNull Color background) {
        // Only the page background is set, using the color formatted for HTML, so the browser
        // shows a plain themed area.
        return String.format("<html><body style=\"background: %s;\"></body></html>", Util.getHTMLColor(background));
    }

    /**
     * Places the browser view under a modal layer with an animated placeholder icon,
     * which is shown while the panel is disabled.
     */
    private static final class LayeredPane extends JLayeredPane {

        /**
         * Black at 25% alpha, dimming the browser view while the overlay is shown.
         */
        private static final Color BG_COLOR = new Color(0, 0, 0, 0.25f);
        /**
         * Chosen once, at class initialisation, according to Utils.isNewLogo().
         */
        private static final ResourceGetter<ComponentColorScheme> ICON_COLOR_SCHEME_GETTER = Utils.isNewLogo() ?
                new SimpleIconResourceGetter(ColorKey.D_SCHWAB_DIGITAL, ColorKey.B_SCHWAB_DIGITAL)
                : new SimpleIconResourceGetter(ColorKey.D_118, ColorKey.B_228);

        private final Component defaultLayer;
        private final AnimatedLabel icon;
        private final Component modalLayer;

        LayeredPane(@NotNull Component defaultLayer) {
            this.defaultLayer = defaultLayer;
            icon = createIcon();
            modalLayer = createModalLayer(icon);
            add(defaultLayer, JLayeredPane.DEFAULT_LAYER);
            add(modalLayer, JLayeredPane.MODAL_LAYER);
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            // JLayeredPane has no layout manager by default, so both layers are resized by hand on
            // every setBounds.
            super.setBounds(x, y, width, height);
            defaultLayer.setBounds(x, y, width, height);
            modalLayer.setBounds(x, y, width, height);
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            // The overlay is visible only while the pane is disabled, and the icon animates only
            // while the overlay is visible.
            modalLayer.setVisible(!enabled);
            if (enabled) {
                icon.stopAnimation();
            } else {
                icon.startAnimation();
            }
        }

        @NotNull
        private static Component createModalLayer(@NotNull Component content) {
            JPanel layer = new JPanel(new BorderLayout());
            // The empty listener makes Swing deliver mouse events to this layer instead of to
            // components beneath it.
            layer.addMouseListener(new MouseAdapter() { });
            layer.setBackground(BG_COLOR);
            layer.add(content, BorderLayout.CENTER);
            return layer;
        }

        @NotNull
        private static AnimatedLabel createIcon() {
            PlaceholderIcon icon = new PlaceholderIcon();
            icon.setColorSchemeGetter(ICON_COLOR_SCHEME_GETTER);
            return icon;
        }

    }

}
