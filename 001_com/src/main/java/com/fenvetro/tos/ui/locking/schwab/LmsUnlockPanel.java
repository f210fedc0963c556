/*
 * Hosts the embedded browser that runs the unlock web flow and wires it to an LmsUnlockController.
 * Construction first exchanges the stored refresh token for an access token scoped to authverify.
 * When that token arrives, the callback is told to show the panel, and the browser opens the LMS
 * page with the token Base64-encoded after the auth-verify fragment. Every URL the page then
 * requests passes through the intercept handler: URLs the controller consumes are answered with an
 * empty HTML page, and all others proceed. Token checks go back to the server through the
 * validator built here, and the wait layer is enabled once the main frame finishes loading.
 */
package com.fenvetro.tos.ui.locking.schwab;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.auth.oauth.model.OAuthAuthenticationDetail;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.invoker.beans.SchwUserManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.browser.JXBrowser;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanel;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanelBuilder;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginPanel;
import com.fenvetro.tos.ui.user.util.AnimatedWaitLayeredPane;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.awt.BorderLayout;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;

public class LmsUnlockPanel extends CustomPanel {
    private static final Logging log = Logging.getLogging(LmsUnlockPanel.class);

    private static final String AUTH_VERIFY_PARAM = "#/auth-verify/";
    private static final String AUTH_VERIFY_SCOPE = "authverify";
    private static final ResourceGetter<ComponentColorScheme> MODAL_LAYER_COLOR_SCHEME = new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_PLATFORM_BACKGROUND);

    private final ContextDescriptor cd;
    private final LmsUnlockController controller;

    private final JXBrowserPanel browserPanel;
    private final AnimatedWaitLayeredPane layeredPane;

    public LmsUnlockPanel(@NotNull ContextDescriptor cd, @NotNull OAuthParameters oAuthParams,
                          @NotNull UnlockCallback callback) {
        super(new BorderLayout());
        this.cd = cd;
        // The controller receives the forgot-password URI for the max-failed-attempts case and a
        // validator that checks tokens through server requests.
        this.controller = new LmsUnlockController(callback, getAuthVerifyValidator(), oAuthParams.getForgotPasswordUri());

        browserPanel = new JXBrowserPanelBuilder()
                .transparentBackground(calcTransparentBackground())
                .backButton(false)
                .homeButton(false)
                .build(cd);
        // Listeners and interception are installed only when the browser Optional is present;
        // without it, no URL ever reaches the controller.
        browserPanel.getBrowser().ifPresent(browser -> {
            addBrowserListeners(browser);
            browser.setInterceptRequestHandler(createInterceptHandler(browser));
        });

        // Sending this request starts the whole flow; navigation happens later in its listener,
        // not here.
        requestSchwabToken(oAuthParams, callback);

        layeredPane = new AnimatedWaitLayeredPane(browserPanel, MODAL_LAYER_COLOR_SCHEME);
        // Stays disabled until a main-frame load finishes; see the FrameLoadFinished listener.
        layeredPane.setEnabled(false);
        add(layeredPane, BorderLayout.CENTER);
    }

    /**
     * Releases the browser; SchwabUnlockDialog calls this when it closes.
     */
    public void dispose() {
        browserPanel.dispose();
    }

    private void requestSchwabToken(@NotNull OAuthParameters oAuthParams, @NotNull UnlockCallback callback) {
        OAuthTokens oAuthTokens = OAuthTokens.KEY.getValue(cd);
        // The inactive-LMS URI replaces the normal LMS URI when that global switch is on. The
        // color theme is appended before the fragment, so the fragment and the token stay at the
        // end.
        String uri = OAuthParameters.isSchwabLMSInactiveEnabled() ? oAuthParams.getSchwabLmsInactiveUri() : oAuthParams.getLmsUri();
        String unlockLmsUrl = LoginDialogUtils.appendColorTheme(uri) + AUTH_VERIFY_PARAM;
        log.debug("unlockLmsUrl: " + unlockLmsUrl);
        new Request(this, cd, SchwUserManagementDescriptor.SCHW_GET_EXTERNAL_ACCESS_TOKEN_FROM_REFRESH_TOKEN,
                oAuthTokens.getRefreshToken(), AUTH_VERIFY_SCOPE
        )
                .setListener(request -> {
                    log.debug("request: " + request);
                    OAuthAuthenticationDetail authenticationDetail = (OAuthAuthenticationDetail) request.getResult();
                    if (authenticationDetail != null) {
                        String eat = authenticationDetail.getAccessToken();
                        callback.showUnlockPanel();
                        // The access token is encoded as UTF-8 bytes and then Base64, e.g. a token
                        // "ab" gives a URL ending in #/auth-verify/YWI=.
                        String url = unlockLmsUrl + Base64.getEncoder().encodeToString(eat.getBytes(StandardCharsets.UTF_8));
                        browserPanel.navigate(url);
                    } else {
                        // With no result, the error is logged and the flow is cancelled without
                        // the panel ever being shown.
                        log.error("EAT is NULL", request.getError());
                        callback.cancel();
                    }
                })
                .send();
    }

    private void addBrowserListeners(JXBrowser browser) {
        // Only the frame-load-finished listener changes state; the other two only log.
        browser.addStartLoadingFrameListener(event -> {
            NavigationStarted e = (NavigationStarted) event;
            log.debug("Browser NavigationStarted:" +
                    " isMainFrame=" + JXBrowser.isMainFrame(e) +
                    "; url=" + e.url());
        });
        browser.addFrameLoadFinishedListener(event -> {
            FrameLoadFinished e = (FrameLoadFinished) event;
            // Subframe loads are ignored, so only the page itself enables the wait layer.
            if (JXBrowser.isMainFrame(e)) {
                layeredPane.setEnabled(true);
            }
            log.debug("Browser FrameLoadFinished:" +
                    " isMainFrame=" + JXBrowser.isMainFrame(e) +
                    "; url=" + e.url());
        });
        browser.addFrameLoadFailedListener(event -> {
            FrameLoadFailed e = (FrameLoadFailed) event;
            log.debug("Browser NavigationStarted:" +
                    " isMainFrame=" + JXBrowser.isMainFrame(e) +
                    "; error=" + e.error() +
                    "; url=" + e.url());
        });
    }

    private boolean calcTransparentBackground() {
        // for bright themes we can use non transparent background on loading page
        return LAFUtil.getCurrent(this).getColorPalette().getColorSpace() != ColorSpace.BRIGHT;
    }

    private InterceptUrlRequestCallback createInterceptHandler(JXBrowser browser) {
        return event -> {
            InterceptUrlRequestCallback.Params params = (InterceptUrlRequestCallback.Params) event;
            String url = params.urlRequest().url();
            // Every request URL goes to the controller. A consumed URL is answered locally with an
            // empty page and is never loaded.
            if (controller.onUrlIntercepted(url)) {
                return createEmptyResponse(browser, params);
            } else {
                return InterceptUrlRequestCallback.Response.proceed();
            }
        };
    }

    private AuthVerifyValidator getAuthVerifyValidator() {
        // Verification is a server request; the listener turns the result into a boolean for the
        // callback, treating a missing result as invalid.
        return (token, callback) -> new Request(LmsUnlockPanel.this, cd,
                SchwUserManagementDescriptor.SCHW_AUTHVERIFY_JWT, token)
                .setListener(request -> {
                    // Boolean.TRUE.equals also maps a non-Boolean result to false.
                    boolean tokenValid = Boolean.TRUE.equals(request.getResult());
                    callback.accept(tokenValid);
                })
                .send();
    }

    private InterceptUrlRequestCallback.Response createEmptyResponse(JXBrowser browser,
                                                                     InterceptUrlRequestCallback.Params params) {
        // show an empty page instead of the handled url
        String emptyHtml = OAuthLoginPanel.getEmptyHtml(LAFUtil.getCurrent(this));
        // The empty page is built from the current look and feel of this panel.
        return browser.createHtmlResponse(emptyHtml, params);
    }
}
