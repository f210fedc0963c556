/*
 * Hosts an embedded web browser in a detachable, configurable tab and signs the user into an
 * education site. The browser panel computes its home page through getUrlParams: blank without
 * OAuth tokens; on the platform branch, a configured navigation URL or an asynchronous auth-code
 * sign-in; otherwise a region-specific sign-in request carrying the access token as a bearer
 * header. loadConfiguration subscribes to the URL-data context key, and each non-null update
 * replaces the stored URL data and sends the panel home. Every browser request is inspected on the
 * Swing thread so that configured error or timeout URLs trigger a blank page or a fresh sign-in.
 */
package com.fenvetro.tos.ui.user.investools;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.InvestoolsUrlData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.invoker.beans.SchwUserManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanel;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanelBuilder;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.InvestoolsUrlDataLoader;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.handler.CustomJXBrowserDialogHandler;
import com.fenvetro.util.SingletonLanguageController;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.ui.Point;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class InvestoolsTab extends ConfigurableTab implements DetachableComponent {
    @NonNls
    private static final Logging log = Logging.getLogging(InvestoolsTab.class);
    public static final String RELOAD = LocalizerHook.getString_u("userbase.investools.InvestoolsTab.Reload", "Reload");
    public static final String HOME = LocalizerHook.getString_u("userbase.investools.InvestoolsTab.Home", "Home");
    public static final String BACK = LocalizerHook.getString_u("userbase.investools.InvestoolsTab.Back", "Back");

    @NonNls
    public static final String ACTION_TOSSIGNIN = "action=tossignin";
    @NonNls
    public static final String BLANK_PAGE = "about:blank";

    @NonNls
    private static final String CUSTOMER_WEB = "CustomerWeb";

    /**
     * Null until supplied by the constructor or by urlKeyUpdated; while null, getUrlParams returns
     * null.
     */
    private InvestoolsUrlData investoolsUrlData;

    private final JXBrowserPanel browserPanel;

    public InvestoolsTab(ContextDescriptor parentCD, boolean isLazy) {
        this(parentCD, isLazy, null);
    }

    public InvestoolsTab(ContextDescriptor parentCD, boolean isLazy, InvestoolsUrlData investoolsUrlData) {
        super(new ContextDescriptor(parentCD), LayoutType.INVESTOOLS, isLazy);
        setLayout(new BorderLayout());
        this.investoolsUrlData = investoolsUrlData;
        // The home URL is given as a method reference rather than a fixed value, so it is rebuilt
        // from the tab's current URL data and tokens.
        browserPanel = new JXBrowserPanelBuilder()
            .homeUrlParams(this::getUrlParams)
            .statusPanel(true)
            .backButton(true)
            .homeButton(true)
            .transparentBackground(false)
            .build(getContextDescriptor());

        add(browserPanel, BorderLayout.CENTER);

        // Request interception and the custom context menu are attached only when the panel
        // initialized; otherwise neither error/timeout detection nor the popup menu exists.
        if (browserPanel.isInitialized()) {
            CustomJXBrowserDialogHandler.apply(this, browserPanel);
            browserPanel.getBrowser().ifPresent(browser -> {
                browser.setInterceptRequestHandler(params -> onRequest(params));
                browser.setContextMenuHandler(createShowContextMenuHandler());
            });
        }
    }

    @Override
    public Container detachComponent(ContextDescriptor detachedCd) {
        // The detached copy receives this tab's layout by storing it into a fresh preferences
        // object and configuring the new tab from it; it then opens the current page, so detaching
        // keeps the user where they were.
        InvestoolsTab tab = new InvestoolsTab(detachedCd, false, investoolsUrlData);
        LayoutPreferences prefs = new LayoutPreferences();
        storeConfiguration(prefs);
        tab.configure(prefs);
        tab.updatePanelLayoutKey();
        tab.navigate(browserPanel.getUrl());
        return tab;
    }

    @Override
    public void reset() {
        super.reset();
        browserPanel.goHome();
    }

    public void navigate(String url) {
        browserPanel.navigate(url);
    }

    @NonNls
    private LoadUrlParams getUrlParams() {
        // Returning null here signals that no home page is available yet.
        if (investoolsUrlData == null) {
            return null;
        }

        // Without OAuth tokens no sign-in is possible, so the tab shows a blank page.
        if (OAuthTokens.KEY.getValue(getContextDescriptor()) == null) {
            log.info("Education tab goes to blank page.");
            return LoadUrlParams.newBuilder(BLANK_PAGE).build();
        }
        // On this platform the home page is the configured navigation URL. When none is
        // configured, the blank page is returned and an auth-code sign-in is started at the same
        // time; that sign-in later navigates the panel away from the blank page.
        if (Utils.isSchwabPlatform(getContextDescriptor())) {
            LoadUrlParams loadUrlParams = getHomeUrl();
            log.info("Education Center Home is:"+ loadUrlParams.url());
            if (BLANK_PAGE.equals(loadUrlParams.url())) {
                navigateToSchwabEduCenterURLWithAuthCode();
            }
            return loadUrlParams;
        }
        UserPassport currentUser = UserPassportProperty.KEY.getValue(getContextDescriptor());

        LoadUrlParams.Builder builder;
        // Hong Kong users get a GET sign-in with the UI language as a query parameter, e.g.
        // "...?action=tossignin&locale=zh-HK".
        if (currentUser.isHKUser()) {
            String languageTag = SingletonLanguageController.getLanguage().toLanguageTag();
            String params = String.join("&",
                ACTION_TOSSIGNIN,
                "locale=" + languageTag);
            String signInUrl = investoolsUrlData.getInvestToolsHKUrl() + "?" + params;
            builder = LoadUrlParams.newBuilder(signInUrl);

        } else if (currentUser.isSGUser()) {
            // Singapore users always get the en-US locale, whatever the UI language.
            String languageTag ="en-US";
            String params = String.join("&",
                ACTION_TOSSIGNIN,
                "locale=" + languageTag);
            String signInUrl = investoolsUrlData.getInvestToolsSGUrl() + "?" + params;
            builder = LoadUrlParams.newBuilder(signInUrl);
        } else {
            // The default branch sends the parameters as a form POST body, e.g.
            // "action=tossignin&language=US_ENGLISH&platform=tosPaperMoney" on a demo server, or
            // "platform=tosLive" otherwise.
            String languageTag = "US_ENGLISH";
            String platform = ConnectionStrategy.isDemoServer(getContextDescriptor()) ? "tosPaperMoney" : "tosLive";
            String params = String.join("&",
                ACTION_TOSSIGNIN,
                "language=" + languageTag,
                "platform=" + platform);
            String signInUrl = investoolsUrlData.getInvestToolsUrl();
            builder = LoadUrlParams.newBuilder(signInUrl).postData(params);
        }
        // Every branch that reaches here, GET or POST, carries the access token as a bearer
        // Authorization header along with a form-encoded content type.
        String accessToken = OAuthTokens.KEY.getValue(getContextDescriptor()).getAccessToken();
        log.info("Connecting to Investools using access token");
        builder.addExtraHeader(HttpHeader.of("Content-Type", "application/x-www-form-urlencoded"));
        builder.addExtraHeader(HttpHeader.of("Authorization", "Bearer " + accessToken));

        return builder.build();
    }

    @NotNull
    private ShowContextMenuCallback createShowContextMenuHandler() {
        // The click location is read before switching to the Swing thread. Calling close right
        // away ends the browser's own menu request, and the Swing popup with Back, Home and Reload
        // is built and shown later on the event thread.
        return (params, action) -> {
            Point location = params.location();
            Threads.invokeLater(() -> {
                JPopupMenu popupMenu = new JPopupMenu();
                popupMenu.add(createMenuItem(BACK, browserPanel::navigateBack));
                popupMenu.add(createMenuItem(HOME, browserPanel::goHome));
                popupMenu.add(createMenuItem(RELOAD, browserPanel::reload));
                popupMenu.show(this, location.x(), location.y());
            });
            action.close();
        };
    }

    private static JMenuItem createMenuItem(String title, Runnable action) {
        JMenuItem menuItem = new JMenuItem(title);
        menuItem.addActionListener(e -> action.run());
        return menuItem;
    }

    /**
     * Null values of the URL-data key are ignored. On the platform branch an auth-code sign-in is
     * started, and goHome also runs, so the panel goes through getUrlParams again with the new
     * data.
     */
    private void urlKeyUpdated(PropertyKey<?> key) {
        if (InvestoolsUrlDataLoader.INVESTOOLSURL_KEY.getValue(getContextDescriptor()) != null) {
            this.investoolsUrlData = (InvestoolsUrlData)key.getValue(getContextDescriptor());
            if (Utils.isSchwabPlatform(getContextDescriptor())){
                navigateToSchwabEduCenterURLWithAuthCode();
            }
            browserPanel.goHome();
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // The listener is registered only for an initialized panel, so an uninitialized tab never
        // loads URL data.
        if (browserPanel.isInitialized()) {
            getContextDescriptor().addAndFireListener(InvestoolsUrlDataLoader.INVESTOOLSURL_KEY, this::urlKeyUpdated);
        }
    }

    private void navigateToSchwabEduCenterURLWithAuthCode() {
        // Reads the refresh token from the context's OAuth tokens; with an empty refresh token
        // nothing is requested and the page stays as it is.
        String refreshToken = OAuthTokens.KEY.getValue(getContextDescriptor()).getRefreshToken();
        if (StringUtils.isEmpty(refreshToken)) {
            log.info("Refresh Token is Empty, Education tab goes to blank page.");
            return;
        }
        // Asks the server to exchange the refresh token for an auth code, passing the fixed client
        // name first. The listener receives the finished request and navigates with the returned
        // code.
        Request request = new Request(this, getContextDescriptor(),
            SchwUserManagementDescriptor.SCHW_GET_AUTH_CODE_FROM_REFRESH_TOKEN,
            new Object[]{
                CUSTOMER_WEB, refreshToken
            });
        request.setListener(req -> {
            if (req.checkError()) {
                log.error("Error occurred during " + SchwUserManagementDescriptor.SCHW_GET_AUTH_CODE_FROM_REFRESH_TOKEN.getMethodName() + ". Redirecting Education tab to blank page", req.getError());
                browserPanel.navigate(LoadUrlParams.newBuilder(BLANK_PAGE).build());
            }
            // The result is treated as the auth code string; an empty or null code makes buildUrl
            // fall back to the blank page.
            LoadUrlParams urlParams = getURLForSchEduCenter((String) req.getResult());
            browserPanel.navigate(urlParams);
        });
        request.send();
    }

    @NotNull
    private LoadUrlParams getURLForSchEduCenter(String authCode) {
        // Region is checked in the same order as in getUrlParams (Hong Kong, then Singapore, then
        // default), and each region has its own base URL and extra parameters.
        UserPassport currentUser = UserPassportProperty.KEY.getValue(getContextDescriptor());
        if (currentUser.isHKUser()) {
            return buildUrl(authCode, investoolsUrlData.getSchEduHKUrl(), investoolsUrlData.getSchEduHKUrlParams());
        }
        if (currentUser.isSGUser()) {
            return buildUrl(authCode, investoolsUrlData.getSchEduSGUrl(), investoolsUrlData.getSchEduSGUrlParams());

        }
        return buildUrl(authCode, investoolsUrlData.getSchEduUrl(), investoolsUrlData.getSchEduUrlParams());

    }

    @NotNull
    private static LoadUrlParams buildUrl(String authCode, String url, String params) {
        // Both the code and the base URL must be non-empty; otherwise the blank page is returned.
        if (!(StringUtils.isEmpty(authCode) || StringUtils.isEmpty(url))) {

            // The parameter string is appended right after the code, so for a well-formed query it
            // needs its own leading "&". For example, base U, code "abc" and params "&lang=en"
            // give "U?code=abc&lang=en".
            String signInUrl = url + "?code=" + authCode +  params;
            log.info("Connecting to Schwab Education center with URL, params : " + url +","+ params);

            LoadUrlParams.Builder builder = LoadUrlParams.newBuilder(signInUrl);
            return builder.build();
        }
        log.info("Auth Code or Url is Empty, Schwab Education tab goes to blank page.");
        return LoadUrlParams.newBuilder(BLANK_PAGE).build();

    }

    /**
     * Falls back to the blank page when global parameters are absent or their navigation URL is
     * blank. getUrlParams takes a blank result here as its cue to start the auth-code sign-in.
     */
    private LoadUrlParams getHomeUrl() {
        GlobalParameters globalParams = GlobalParametersProperty.getGlobalParameters(getContextDescriptor());
        if (globalParams != null && StringUtils.isNotBlank(globalParams.getSchwabEducationCenterNavigation())) {
            return LoadUrlParams.newBuilder(globalParams.getSchwabEducationCenterNavigation()).build();
        }
        return LoadUrlParams.newBuilder(BLANK_PAGE).build();
    }

    /**
     * Runs for each URL request the browser makes. The checks are deferred to the Swing thread,
     * and the request itself always proceeds. A URL matching both the error and the timeout
     * markers triggers both actions, blank page first and then a new sign-in.
     */
    private InterceptUrlRequestCallback.Response onRequest(InterceptUrlRequestCallback.Params params) {
        Threads.invokeLater(() -> {
            GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(getContextDescriptor());
            String url = params.urlRequest().url();
            if (globalParameters != null && redirect(url, globalParameters.getSchwabEducationCenterError())) {
                log.info(String.format("Error occurred in Education Center from Url: %s. Redirecting to blank page", url));
                browserPanel.navigate(LoadUrlParams.newBuilder(BLANK_PAGE).build());
            }
            if (globalParameters != null && redirect(url, globalParameters.getSchwabEducationCenterTimeoutUrl())) {
                log.info(String.format("Education Center Timed out with Url %s. Trying to reconnect....", url));
                navigateToSchwabEduCenterURLWithAuthCode();
            }
        });
        return InterceptUrlRequestCallback.Response.proceed();
    }

    private boolean redirect(String url, String globalParam) {
        // A match means the URL contains the configured marker as a substring, and it counts only
        // on the platform branch; a blank URL or blank marker never matches.
        if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(globalParam) && url.contains(globalParam)) {
            return Utils.isSchwabPlatform(getContextDescriptor());
        }
        return false;
    }
}
