/*
 * Embeds a browser that opens the credential conversion page and closes its window when the page
 * navigates to the configured cancel address. getUrlParams builds the home URL on demand from the
 * global parameters, the user's language tag and the current access token. A request interceptor
 * installed on the browser lets every request proceed unchanged and, on the UI thread, compares
 * each request's URL with the cancel URI. A match disposes both the browser panel and the owning
 * SchwabMigrationDialog.
 */
package com.fenvetro.tos.ui.user.schwabmigration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.UserStartOptionsManager;
import com.fenvetro.tos.ui.user.browser.JXBrowser;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanel;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanelBuilder;
import com.fenvetro.tos.ui.user.oauth.QueryBuilder;
import com.fenvetro.tos.ui.user.oauth.QueryParameters;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.awt.BorderLayout;
import java.util.Objects;
import java.util.stream.Stream;

public class SchwabMigrationPanel extends CustomPanel {
    private static final Logging log = Logging.getLogging(SchwabMigrationPanel.class);

    private final ContextDescriptor cd;
    private final SchwabMigrationDialog dialog;
    private final JXBrowserPanel browserPanel;
    private final UserStartOptionsManager userStartOptionsManager = new UserStartOptionsManager();

    public SchwabMigrationPanel(ContextDescriptor cd, SchwabMigrationDialog dialog) {
        super(new BorderLayout());
        this.cd = cd;
        this.dialog = dialog;
        // Property files are loaded before the browser is sent home, because getUrlParams reads
        // the language tag from this manager.
        userStartOptionsManager.loadPropertyFiles();
        browserPanel = new JXBrowserPanelBuilder()
            .homeUrlParams(this::getUrlParams)
            .statusPanel(false)
            .transparentBackground(false)
            .build(cd);
        add(browserPanel, BorderLayout.CENTER);
        // goHome loads the page that getUrlParams describes.
        browserPanel.goHome();
        browserPanel.getBrowser().ifPresent(browser -> browser.setInterceptRequestHandler(
            request -> onRequest((InterceptUrlRequestCallback.Params) request)));
    }

    private LoadUrlParams getUrlParams() {
        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        String url = globalParameters.getDesktopSchwabConversionUri();
        log.debug("Conversion URL: " + url);
        // Without a configured conversion URI, a blank page is loaded instead.
        if (url == null || url.isEmpty()) {
            return LoadUrlParams.newBuilder(JXBrowser.getBlankPageUrl()).build();
        } else {
            url = SchwabMigrationController.appendLanguageParameter(url, userStartOptionsManager.getLanguageTag());
            LoadUrlParams.Builder builder = LoadUrlParams.newBuilder(url);
            OAuthTokens oAuthTokens = OAuthTokens.KEY.getValue(cd);
            log.debug("oAuthTokens is " + (oAuthTokens == null ? "null" : "not null"));
            if (oAuthTokens != null) {
                String query = QueryBuilder.createQuery(Stream.of(
                    QueryParameters.ACCESS_TOKEN.withValue(oAuthTokens.getAccessToken())
                ));
                // The access token is sent as form data in the request body rather than in the
                // URL; without tokens the page loads with no post data.
                builder.postData(query);
            }
            return builder.build();
        }
    }

    private InterceptUrlRequestCallback.Response onRequest(InterceptUrlRequestCallback.Params params) {
        // The check moves to the UI thread because it disposes Swing components, and the request
        // itself is never held up.
        Threads.invokeLater(() -> {
            GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
            String url = params.urlRequest().url();
            // Exact string match, so a URL that differs only by query string or trailing slash
            // does not close the window.
            if (Objects.equals(globalParameters.getCredentialsCreationCancelUri(), url)) {
                log.debug("cancelUri is reached");
                browserPanel.dispose();
                dialog.dispose();
            }
        });
        // Every request, including the one to the cancel URL, is allowed to proceed.
        return InterceptUrlRequestCallback.Response.proceed();
    }
}
