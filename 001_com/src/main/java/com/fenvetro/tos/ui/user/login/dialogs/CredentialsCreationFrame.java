/*
 * Opens a child window whose embedded browser posts the given query to a conversion URL, with a
 * language parameter appended when both the URL and the tag are non-blank. It then checks every
 * URL the browser requests against the configured success and cancel URIs. On a match, the browser
 * panel and the window are disposed and the listener is told which outcome occurred. If the user
 * closes the window, the browser is disposed and the back-to-login outcome is reported.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.UserStartOptionsManager;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanel;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanelBuilder;
import com.fenvetro.tos.ui.user.oauth.QueryBuilder;
import com.fenvetro.tos.ui.user.oauth.QueryParameter;
import com.fenvetro.tos.ui.user.oauth.QueryParameters;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.UserLogoIconsLoaderUtil;
import com.fenvetro.tos.ui.user.util.Util;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class CredentialsCreationFrame extends ChildFrame {

    private static final Logging log = Logging.getLogging(CredentialsCreationFrame.class);

    /**
     * Frame width and height in font-size units, converted to pixels for the current look and feel
     * just before sizing the window.
     */
    public static final float WIDTH_FS = 85f;
    public static final float HEIGHT_FS = 63f;

    private final OAuthParameters lmsParameters;
    private final Listener listener;

    private final JXBrowserPanel browserPanel;

    public CredentialsCreationFrame(OAuthParameters lmsParameters, String query, Listener listener) {
        super(new ContextDescriptor());
        this.lmsParameters = lmsParameters;
        this.listener = listener;

        // The property files must be loaded here, before getLanguageTag is read, or no tag would
        // come from them.
        UserStartOptionsManager userStartOptionsManager = new UserStartOptionsManager();
        userStartOptionsManager.loadPropertyFiles();
        String conversionUrl = appendLanguageParameter(lmsParameters.getSchwabConversionUri(), userStartOptionsManager.getLanguageTag());
        // The query string is sent as the POST body of the first navigation, not appended to the
        // URL.
        LoadUrlParams urlParams = LoadUrlParams.newBuilder(conversionUrl).postData(query).build();

        browserPanel = new JXBrowserPanelBuilder()
            .transparentBackground(false)
            .build(cd);

        // The handler is installed before navigate so the very first request is already checked;
        // if the optional browser is empty, no handler is set and only closing the window reports
        // an outcome.
        browserPanel.getBrowser().ifPresent(browser -> browser.setInterceptRequestHandler(
            params -> onRequest((InterceptUrlRequestCallback.Params) params)));
        browserPanel.navigate(urlParams);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                log.debug("Window is closing");
                browserPanel.dispose();
                listener.onBackToTosLogin();
            }
        });

        // The window is sized and shown before the icons are set.
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        int width = LAFUtil.convertFontSizeToPixels(laf, WIDTH_FS);
        int height = LAFUtil.convertFontSizeToPixels(laf, HEIGHT_FS);
        setSize(width, height);
        setContent(browserPanel);
        setVisible(true);
        Util.toFront(browserPanel);
        log.debug("Window is shown");

        setIconImages(UserLogoIconsLoaderUtil.getIcons(null));
    }

    /**
     * Lets every request proceed and defers the URL check through Threads.invokeLater; a match
     * needs exact string equality, so a success URI with any extra query or fragment would not
     * match.
     */
    private InterceptUrlRequestCallback.Response onRequest(InterceptUrlRequestCallback.Params params) {
        Threads.invokeLater(() -> {
            String url = params.urlRequest().url();
            if (Objects.equals(lmsParameters.getCredentialCreationSuccessUri(), url)) {
                log.debug("creationUri is reached");
                browserPanel.dispose();
                dispose();
                listener.onCreationSuccess();
            } else if (Objects.equals(lmsParameters.getCredentialCreationCancelUri(), url)) {
                log.debug("cancelUri is reached");
                browserPanel.dispose();
                dispose();
                listener.onBackToTosLogin();
            }
        });
        return InterceptUrlRequestCallback.Response.proceed();
    }

    /**
     * Returns the URL unchanged when either argument is null, empty or whitespace; otherwise
     * appends exactly one language query parameter via QueryBuilder.
     */
    static String appendLanguageParameter(String url, String languageTag) {
        if (StringUtils.isBlank(url) || StringUtils.isBlank(languageTag)) {
            return url;
        }
        List<QueryParameter> query = List.of(QueryParameters.LANGUAGE.withValue(languageTag));
        return QueryBuilder.append(url, query);
    }

    public interface Listener {
        void onCreationSuccess();

        void onBackToTosLogin();
    }
}
