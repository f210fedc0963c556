/*
 * Supports the client's login flow: it warns about small screens, loads startup properties over a
 * short-lived auxiliary connection, and then opens the main connection by trying each connector in
 * turn with an authentication strategy built from stored tokens, an SSO token or the saved login
 * and password. Failures inside that loop go to handleError, which maps the exception type to a
 * localized message and to one LoginErrorHandler callback, or sends unexpected ones to an
 * ErrorListener with the stack trace. loadPropertiesFromServer stores load-balancer and OAuth
 * parameters in cfg, and createConnectors reads the load-balancer parameters back, so the load has
 * to run first for a load-balancer connector to be added. It also builds OAuth URIs with theme,
 * language and code-challenge parameters, creates and shows the login dialog, and offers Swing
 * helpers that replace listeners, measure multi-line text, drag windows and open a detached
 * browser frame.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.jnlp.utils.SuitSVGUtil;
import com.fenvetro.jnlp.utils.SvgLogoData;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.security.auth.InsufficientPermissionsException;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.security.auth.RestrictedBySegmentException;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.ui.UpdaterFrameManager;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.suit.ui.scheme.color.ColorScheme;
import com.fenvetro.suit.ui.scheme.color.ColorSchemes;
import com.fenvetro.tos.api.IncompatibilityException;
import com.fenvetro.tos.auth.oauth.exception.AccountsMigratedException;
import com.fenvetro.tos.auth.oauth.exception.NoAssociatedTosUserException;
import com.fenvetro.tos.auth.oauth.exception.OAuthException;
import com.fenvetro.tos.auth.twofactor.ApprovalDeniedException;
import com.fenvetro.tos.auth.twofactor.ApprovalTimeoutException;
import com.fenvetro.tos.auth.twofactor.LoginCancelledException;
import com.fenvetro.tos.auth.twofactor.TwoFactorMandatoryException;
import com.fenvetro.tos.auth.twofactor.TwoFactorUnavailableException;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.data.params.LmsMode;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.invoker.beans.ClientMonitoringDescriptor;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ConnectionFactory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ErrorListener;
import com.fenvetro.tos.ui.net.QdRmiConnector;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.net.auth.AuthStrategy;
import com.fenvetro.tos.ui.net.auth.DefaultLoginController;
import com.fenvetro.tos.ui.net.auth.LoginController;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.net.auth.impl.BasicAuthStrategy;
import com.fenvetro.tos.ui.net.auth.impl.SchwAuthStrategy;
import com.fenvetro.tos.ui.net.auth.impl.WorkforceAuthStrategy;
import com.fenvetro.tos.ui.net.auth.schwabmigration.AllAccountsMigratedToSchwabException;
import com.fenvetro.tos.ui.net.auth.schwabmigration.SchwabLoginRequiredException;
import com.fenvetro.tos.ui.net.auth.schwabmigration.SchwabMigrationException;
import com.fenvetro.tos.ui.net.connector.DnsQdRmiConnector;
import com.fenvetro.tos.ui.net.connector.InactiveConnectorException;
import com.fenvetro.tos.ui.net.connector.LoadBalancerQdRmiConnector;
import com.fenvetro.tos.ui.net.qdrmi.AuxiliaryConnection;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.centrals.util.ClientInitialParametersHolder;
import com.fenvetro.tos.ui.user.login.LoginErrorHandler;
import com.fenvetro.tos.ui.user.login.oauth.cafe.LAFAwareCafeClientVersion;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.login.schwab.SchwabLoginDialog;
import com.fenvetro.tos.ui.user.oauth.CodeChallenge;
import com.fenvetro.tos.ui.user.oauth.QueryBuilder;
import com.fenvetro.tos.ui.user.oauth.QueryParameter;
import com.fenvetro.tos.ui.user.oauth.QueryParameters;
import com.fenvetro.tos.ui.user.util.VmOptionsPatcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FontMetrics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ServiceUnavailableException;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.jnlp.CurrentModuleUtils.checkCurrentModule;
import static com.fenvetro.jnlp.settings.UIModule.ADMINGUI;
import static com.fenvetro.jnlp.settings.UIModule.USERGUI;
import static com.fenvetro.suit.LoginStyle.DEFAULT;
import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.data.params.OAuthParameters.isWorkforceAuthEnabled;
import static com.fenvetro.tos.enums.PlatformDcType.SCHW;
import static com.fenvetro.tos.enums.PlatformDcType.TDA;
import static com.fenvetro.tos.ui.net.ConnectionFactory.setProxy;
import static com.fenvetro.tos.ui.net.ProductionHosts.getHostsWithPorts;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace.BRIGHT;
import static com.fenvetro.tos.ui.seahorselaf.util.LAFUtil.convertFontSizeToPixels;
import static com.fenvetro.tos.ui.seahorselaf.util.LAFUtil.getCurrent;
import static com.fenvetro.tos.ui.user.ConfigIniFile.isCheckScreenResulution;
import static com.fenvetro.tos.ui.user.ConfigIniFile.setCheckScreenResolution;
import static com.fenvetro.tos.ui.user.login.StartupUtils.getAndWait;
import static com.fenvetro.tos.ui.user.oauth.QueryParameters.CODE_CHALLENGE;
import static com.fenvetro.tos.ui.user.oauth.QueryParameters.CODE_CHALLENGE_METHOD;
import static com.fenvetro.tos.ui.user.pcontext.UserPassportProperty.lookup;
import static com.fenvetro.tos.ui.user.util.Util.toFront;
import static com.fenvetro.tos.ui.util.ConnectorUtil.resolveServiceName;
import static com.fenvetro.tos.util.PlatformUtil.getMessage;
import static com.fenvetro.tos.util.auth.AuthenticationAttribute.LANGUAGE;
import static com.fenvetro.tos.util.auth.AuthenticationAttribute.OSDETAILS;
import static com.fenvetro.tos.util.auth.AuthenticationAttribute.PLATFORM_DC;
import static com.fenvetro.tos.util.auth.AuthenticationAttribute.SCREENRES;
import static com.fenvetro.tos.util.auth.AuthenticationAttribute.TAG;
import static com.fenvetro.tos.util.auth.AuthenticationAttribute.TIMEZONE;
import static com.fenvetro.tos.util.auth.AuthenticationAttribute.USEOAUTH;
import static java.lang.String.format;
import static java.util.Objects.requireNonNull;

/**
 * Utility methods for building login dialog
 */
public class LoginDialogUtils {

    /**
     * A screen smaller than either limit triggers the warning dialog; for example, 1280x576 fails
     * because 576 < 600.
     */
    public static final int MINIMUM_SUPPORTED_SCREEN_WIDTH = 1024;
    public static final int MINIMUM_SUPPORTED_SCREEN_HEIGHT = 600;

    /**
     * Sizes in font-size units, turned into pixels by convertFontSizeToPixels, so the detached
     * browser frame grows with the look-and-feel's font scale.
     */
    private static final float DETACHED_BROWSER_WIDTH_FS = 78;
    private static final float DETACHED_BROWSER_HEIGHT_FS = 60;

    /**
     * Inset handed to SeahorseEmptyBorder around the label in createErrorMessagePanel.
     */
    private static final float ERROR_MESSAGE_PANEL_INSET = 2;

    /**
     * Read once at class load with Boolean.getBoolean, so it is true only when the system property
     * login.url.override is set to "true" (case ignored).
     */
    @NonNls
    public static final boolean DOMAIN_URL_OVERRIDE = Boolean.getBoolean("login.url.override");

    /**
     * Message that handleError uses for AuthenticationException and InvalidCredentialsException.
     */
    private static final LocalizableString AUTHENTICATION_ERROR = new LocalizableString(
            "userbase.LoginDialogUtils.AuthenticationError",
            "You have entered an incorrect username, password or account with value.\n" +
            "Remember, both login and password are case sensitive\n" +
            "and cannot contain spaces or an email address.\n" +
            "Please check the spelling and try again.\n" +
            "If you are using security token please generate\n" +
            "new one time password and enter it with PIN as usual.\n" +
            "<html><a href='https://www.acmetrader.example/displayPage?webpage=requestLostPassword'>" +
            "Please click here to change your password.</a></html>"
    );

    /**
     * handleError uses this for every OAuthException, and passes it to onLoginError.
     */
    private static final LocalizableString AUTHENTICATION_ERROR_SCHW = new LocalizableString(
            "userbase.LoginDialogUtils.AuthenticationErrorSchw",
            "You are currently having technical difficulties connecting to the Acme Trader servers.\n" +
            "If the problem persists, contact a Northwind\n" +
            "associate at 800-555-0101."
    );

    /**
     * The TOS, TDA and TDW variants are passed together to getMessage, which picks one of them;
     * the SCHW variant replaces all three when checkIsSchwabDomain is true.
     */
    private static final LocalizableString CONNECTION_ERROR_TOS = new LocalizableString(
            "userbase.LoginDialogUtils.ConnectionErrorTOS",
            "You are currently having technical difficulties connecting to the\n" +
            "Acme Trader servers. Please check your internet connection.\n" +
            "If you are behind a firewall or if connectivity problems persist,\n" +
            "contact tech support at Acme Trader. 1 555-555-0102."
    );

    private static final LocalizableString CONNECTION_ERROR_TDA = new LocalizableString(
            "userbase.LoginDialogUtils.ConnectionErrorTDA",
            "You are currently having technical difficulties connecting to the\n" +
            "Acme Trader servers. Please check your internet connection.\n" +
            "If you are behind a firewall or if connectivity problems persist,\n" +
            "contact tech support at Acme Trader. 800-555-0103."
    );

    private static final LocalizableString CONNECTION_ERROR_SCHW = new LocalizableString(
            "userbase.LoginDialogUtils.ConnectionErrorSchw",
            "You are currently having technical difficulties connecting to the\n" +
            "Acme Trader servers. Please check your internet connection.\n" +
            "If you are behind a firewall or if connectivity problems persist,\n" +
            "contact a Northwind associate at 800-555-0101."
    );

    private static final LocalizableString CONNECTION_ERROR_TDW = new LocalizableString(
            "userbase.LoginDialogUtils.ConnectionErrorTDW",
            "You are currently having technical difficulties connecting to the\n" +
            "Acme Trader servers. Please check your internet connection.\n" +
            "If you are behind a firewall or if connectivity problems persist,\n" +
            "contact tech support at Acme Trader from Contoso. 1-877-555-0104."
    );

    /**
     * The three two-factor variants are passed together to getMessage when handleError sees an
     * ApprovalDeniedException.
     */
    private static final LocalizableString TWO_FACTOR_ERROR_TOS = new LocalizableString(
            "userbase.LoginDialogUtils.TwoFactorErrorTOS",
            "You failed to complete two-factor authentication.\n" +
            "Please try again. If you are having trouble logging in, contact\n" +
            "tech support at Acme Trader. 1 555-555-0102."
    );

    private static final LocalizableString TWO_FACTOR_ERROR_TDA = new LocalizableString(
            "userbase.LoginDialogUtils.TwoFactorErrorTDA",
            "You failed to complete two-factor authentication.\n" +
            "Please try again. If you are having trouble logging in, contact\n" +
            "tech support at Acme Trader. 800-555-0103."
    );

    private static final LocalizableString TWO_FACTOR_ERROR_TDW = new LocalizableString(
            "userbase.LoginDialogUtils.TwoFactorErrorTDW",
            "You failed to complete two-factor authentication.\n" +
            "Please try again. If you are having trouble logging in, contact\n" +
            "tech support at Acme Trader. 1-877-555-0104."
    );

    /**
     * Four positional slots, filled by notifySystemErrorListener with the category GUI name, the
     * exception class name, its message and its full stack trace.
     */
    private static final LocalizableString SYSTEM_ERROR_FORMAT = new LocalizableString(
            "userbase.LoginDialogUtils.SystemErrorFormat",
            "%1$s error detected.\n%2$s: while processing login request\n%3$s\n%4$s"
    );

    /**
     * Shown by createNotSupportedPanel.
     */
    private static final LocalizableString NOT_SUPPORTED_TEXT = new LocalizableString(
            "userbase.LoginDialogUtils.NotSupportedText",
            "This functionality is not supported on your operating system."
    );

    /**
     * Shared by createUnavailablePanel and getUnavailableText, so both show the same localized
     * text.
     */
    private static final LocalizableString UNAVAILABLE_TEXT = new LocalizableString(
            "userbase.LoginDialogUtils.UnavailableText",
            "This functionality is currently unavailable. Please restart client application."
    );

    @NonNls
    public static final String UNSUPPORTED_APPLICATION_VERSION_MESSAGE =
            "Acme Trader is no longer supporting 32-bit versions. Support for this installation of Acme Trader is discontinued";

    @NonNls
    private static final Logging log = Logging.getLogging(LoginDialogUtils.class);
    /**
     * Login name sent for SSO logins; the matching password is "SSO:" followed by the token.
     */
    @NonNls
    private static final String SSO_LOGIN = "SSO:login";
    /**
     * Width, height and bit depth joined with pipes, for example "1920|1080|32".
     */
    @NonNls
    private static final String AUTH_ATTRIBUTES_FORMAT = "%d|%d|%d";

    /**
     * Static helpers only; no instances.
     */
    private LoginDialogUtils() {}

    /**
     * The config flag, read with true as its argument, can turn the check off and then any screen
     * passes; otherwise a screen fails if either dimension is below the minimum.
     */
    private static boolean isInvalidScreenResolution() {
        if (!isCheckScreenResulution(true))
            return false;
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        return (d.width < MINIMUM_SUPPORTED_SCREEN_WIDTH || d.height < MINIMUM_SUPPORTED_SCREEN_HEIGHT);
    }

    @NonNls
    public static void checkScreenResolution() {
        // The dialog is shown only for a too-small screen; if getting its result is interrupted or
        // fails, that is only logged and startup goes on.
        if (isInvalidScreenResolution())
            try {
                showScreenResolutionWarningDialog();
            } catch (InterruptedException | ExecutionException e) {
                log.error("Invalid screen resolution", e);
            }
    }

    private static void showScreenResolutionWarningDialog() throws ExecutionException, InterruptedException {
        // Blocks until the user picks an answer in the dialog.
        InvalidScreenResolutionDialog.Result result = InvalidScreenResolutionDialog.showAndWait();
        if (result.isContinued()) {
            // Ticking the box stores false, so isCheckScreenResulution skips the check on later
            // starts.
            if (result.isDoNotShowAgain()) {
                setCheckScreenResolution(!result.isDoNotShowAgain());
            }
        } else {
            // Declining ends the whole JVM with status 0, before any login is attempted.
            System.exit(0);
        }
    }

    /**
     * These predicates are used twice in handleError, once to pick the message and once to pick
     * the callback, so both chains stay in step only if each exception type gives the same answer
     * in both places.
     */
    private static boolean isConnectionError(Exception e) {
        return e instanceof CommunicationException ||
                e instanceof ServiceUnavailableException ||
                e instanceof RMIException;
    }

    private static boolean isAuthentificationError(Exception e) {
        return e instanceof AuthenticationException ||
                e instanceof InvalidCredentialsException;
    }

    private static boolean isOAuthError(Exception e) {
        return e instanceof OAuthException;
    }

    private static boolean isTwoFactorError(Exception e) {
        return e instanceof ApprovalDeniedException;
    }

    private static boolean isTimeoutError(Exception e) {
        return e instanceof ApprovalTimeoutException;
    }

    private static boolean isTwoFactorMandatoryError(Exception e) {
        return e instanceof TwoFactorMandatoryException;
    }

    /**
     * Logs e, takes one level of cause out of a ConnectionException or RemoteException, then picks
     * a message and decides if the user sees it; the return value tells the connector loop to stop
     * trying. Connection errors are shown only when lastUrl is true, LoginCancelledException
     * returns true without any callback, and any type not listed goes to systemErrorListener and
     * returns false.
     */
    public static boolean handleError(Exception e, ErrorListener systemErrorListener,
        @Nullable LoginErrorHandler errorHandler, boolean lastUrl, AbstractStartOptionsManager cfg)
    {
        requireNonNull(systemErrorListener, "systemErrorListener");
        requireNonNull(errorHandler, "errorHandler");

        boolean showMessage = false;
        log.error("Connection exception", e);
        // Only one level is unwrapped: a RemoteException whose cause is an
        // InvalidCredentialsException is then handled as an authentication error, while a cause
        // nested deeper is not reached.
        if ((e instanceof ConnectionException || e instanceof RemoteException)
            && e.getCause() != null)
        {
            e = (Exception) e.getCause();
        }

        // The exception's own text stays as the message for branches that do not replace it; for
        // example, an IncompatibilityException's text reaches onLoginError unchanged.
        String errorMessage = e.getMessage();
        if (isConnectionError(e)) {
            boolean isSchwabDomain = checkIsSchwabDomain(cfg);
            if (isSchwabDomain) {
                errorMessage = CONNECTION_ERROR_SCHW.getLocalized();
            } else {
                errorMessage = getMessage(CONNECTION_ERROR_TOS.getLocalized(),
                    CONNECTION_ERROR_TDA.getLocalized(), CONNECTION_ERROR_TDW.getLocalized());
            }
            // With two connectors, a CommunicationException from the first gives lastUrl false, so
            // nothing is shown, false is returned and the loop tries the next connector; the same
            // error from the last connector is shown.
            showMessage = lastUrl;
        } else if (isAuthentificationError(e)) {
            errorMessage = AUTHENTICATION_ERROR.getLocalized();
            showMessage = true;
        } else if (isOAuthError(e)) {
            errorMessage = AUTHENTICATION_ERROR_SCHW.getLocalized();
            showMessage = true;
        } else if (isTwoFactorError(e)) {
            errorMessage = getMessage(TWO_FACTOR_ERROR_TOS.getLocalized(),
                    TWO_FACTOR_ERROR_TDA.getLocalized(), TWO_FACTOR_ERROR_TDW.getLocalized());
            showMessage = true;
        } else if (isTwoFactorMandatoryError(e)) {
            log.debug(e.getClass().getSimpleName());
            showMessage = true;
        } else if (e instanceof IncompatibilityException
                || e instanceof RestrictedBySegmentException
                || e instanceof InsufficientPermissionsException
                || e instanceof TwoFactorUnavailableException
                || e instanceof SchwabMigrationException
                || e instanceof NoAssociatedTosUserException
                || e instanceof AccountsMigratedException)
        {
            log.debug(e.getClass().getSimpleName());
            showMessage = true;
        } else if (e instanceof LoginCancelledException) {
            return true;
        } else {
            // Anything not recognised above is reported as UNEXPECTED with its stack trace, and
            // showMessage stays false.
            notifySystemErrorListener(systemErrorListener, e);
        }

        // Order matters here: the first matching test wins, so InsufficientPermissionsException
        // goes to onLoginError before any later test, and the timeout test comes before the
        // two-factor test.
        if (showMessage) {
            if (e instanceof InsufficientPermissionsException) {
                errorHandler.onLoginError(errorMessage);
            } else if (isConnectionError(e)) {
                errorHandler.onConnectionError(errorMessage);
            } else if (isAuthentificationError(e)) {
                errorHandler.onAuthenticationError();
            } else if (isOAuthError(e)) {
                errorHandler.onLoginError(errorMessage);
            } else if (isTimeoutError(e)) {
                errorHandler.onTwoFactorTimeout();
            } else if (isTwoFactorError(e)) {
                errorHandler.onTwoFactorError();
            } else if (e instanceof RestrictedBySegmentException) {
                errorHandler.onUserSegmentError(((RestrictedBySegmentException)e).getDomainCode());
            } else if (e instanceof TwoFactorMandatoryException) {
                errorHandler.onTwoFactorMandatoryError();
            } else if (e instanceof TwoFactorUnavailableException) {
                errorHandler.onTwoFactorDownError();
            } else if (e instanceof AllAccountsMigratedToSchwabException) {
                AllAccountsMigratedToSchwabException amException = (AllAccountsMigratedToSchwabException)e;
                // Passes on the access token carried by the exception, so the handler can continue
                // with it.
                errorHandler.onAllAccountsMigratedToSchwabError(amException.getAccessToken());
            } else if (e instanceof SchwabLoginRequiredException) {
                errorHandler.onSchwabLoginRequiredError();
            } else if (e instanceof NoAssociatedTosUserException) {
                errorHandler.onNoAssociatedTosUserError();
            } else {
                errorHandler.onLoginError(errorMessage);
            }
        }
        return showMessage;
    }

    /**
     * A null cfg counts as not matching, so the generic connection message is used.
     */
    private static boolean checkIsSchwabDomain(AbstractStartOptionsManager cfg) {
        return cfg != null && cfg.getDomainType().isSchwabDomain();
    }

    private static void notifySystemErrorListener(ErrorListener systemErrorListener, Exception e) {
        // The stack trace is printed into memory; the try-with-resources closes the PrintStream
        // before the bytes are read, and both the stream and new String use the platform default
        // charset.
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try (PrintStream printStream = new PrintStream(byteOutputStream)) {
            e.printStackTrace(printStream);
        }
        String details = String.format(
                SYSTEM_ERROR_FORMAT.getLocalized(),
                ErrorCategory.UNEXPECTED.getGUIName(),
                e.getClass().getName(),
                e.getMessage(),
                new String(byteOutputStream.toByteArray())
        );
        systemErrorListener.errorOccured(ErrorCategory.UNEXPECTED, details, e);
    }

    /**
     * Order of choice: stored OAuth tokens win, then an SSO token, then the login and password
     * from cfg.
     */
    private static AuthStrategy createAuthStrategy(AbstractStartOptionsManager cfg, String ssoToken) {
        OAuthTokens tokens = cfg.getTokens();

        if (tokens != null) {
            // The passport lookup is run through getAndWait, so the strategy gets a finished
            // UserPassport instead of a pending task.
            Function<PropertyContext, UserPassport> userPassportGetter = cd -> getAndWait(() -> lookup(cd));
            // The ADMINGUI module gets the workforce strategy with the code verifier, or null when
            // cfg has no code challenge; every other module gets SchwAuthStrategy.
            return checkCurrentModule(ADMINGUI)
                    ? new WorkforceAuthStrategy(tokens, userPassportGetter, cfg.getCodeChallenge() != null ? cfg.getCodeChallenge().getVerifier() : null)
                    : new SchwAuthStrategy(tokens, userPassportGetter);
        }

        boolean isSSOLogin = ssoToken != null;

        String login;
        CharSequence password;

        if (isSSOLogin) {
            login = SSO_LOGIN;
            // For an SSO token "abc" the password becomes "SSO:abc".
            password = "SSO:" + ssoToken;
        } else {
            login = cfg.getLoginWithSuffix();
            password = cfg.getPassword();
        }

        return new BasicAuthStrategy(login, password);
    }

    /**
     * Same as the full overload, with the default screen's size and bit depth as the screen
     * resolution.
     */
    public static Connection establishMainConnection(AbstractStartOptionsManager cfg,
        ErrorListener errorDialog, LoginErrorHandler errorHandler, String ssoToken,
        Consumer<Connection> beforeAuthentication)
    {
        return establishMainConnection(
            cfg, errorDialog, errorHandler, ssoToken, beforeAuthentication, getScreenResolution());
    }

    /**
     * Tries each connector from createConnectors in order and returns the first Connection that
     * authenticates, or null when none does or when handleError stops the loop first.
     */
    public static Connection establishMainConnection(AbstractStartOptionsManager cfg,
        ErrorListener errorDialog, LoginErrorHandler errorHandler, String ssoToken,
        Consumer<Connection> beforeAuthentication, String screenResolution)
    {
        Objects.requireNonNull(errorDialog, "errorDialog");
        Objects.requireNonNull(errorHandler, "errorHandler");

        // The proxy is set before any connector opens a socket.
        setProxy(cfg.getHttpProxyHost(), cfg.getHttpProxyPort());

        boolean isSSOLogin = ssoToken != null;

        AuthStrategy strategy = createAuthStrategy(cfg, ssoToken);
        LoginController loginController = new DefaultLoginController(strategy);

        // Cleared only after createAuthStrategy has read the password; swapping these two lines
        // would build a BasicAuthStrategy from the cleared value.
        cfg.clearPassword();

        Map<String, String> attributes = createAuthenticationAttributes(cfg, screenResolution);
        Connection connection = null;

        // The configured URLs, possibly extended by augmentConnections with the production host
        // list.
        List<String> shuffledUrls = augmentConnections(cfg.getConnectionURLs());
        // A client id is sent only for guest-pass domains; for all others it is null.
        String clientId = cfg.getDomainType().isGuestPass() ?
                cfg.getLmsParameters().getGuestPassClientId() :
                null;
        // At most two connectors: a load-balancer one first when that is enabled and there are
        // URLs, then a DNS connector over every URL.
        List<QdRmiConnector> connectors = createConnectors(cfg, shuffledUrls.toArray(ArrayUtils.EMPTY_STRING_ARRAY));

        // The first success breaks out; an inactive connector is skipped with only a warning;
        // every other failure goes to handleError, with lastUrl true only for the final connector.
        for (int i = 0; i < connectors.size(); i++) {
            QdRmiConnector qdRmiConnector = connectors.get(i);

            try {
                connection = ConnectionFactory.getInstance().createConnection(qdRmiConnector,
                    loginController, cfg.isConnectMode(), attributes, beforeAuthentication, clientId);
                // The context descriptor is bound to cfg, and the working URL is saved for later
                // starts, but only for non-SSO logins where the connector reports a URL.
                cfg.bind(connection.getContextDescriptor());
                if (!isSSOLogin && qdRmiConnector.getUrl() != null)
                    cfg.storeConnectionSettings(qdRmiConnector.getUrl());
                break;
            } catch (InactiveConnectorException e) {
                log.warn(String.format("Skipping inactive connector, reason: '%s', connector: %s",
                    e.getMessage(), qdRmiConnector.getClass().getSimpleName()));
            } catch (ApprovalDeniedException oAuthTimeoutException) {
                // Set TechSupportPhone from 2FA error and notify user about the issue
                cfg.setTechSupportPhone(
                    oAuthTimeoutException.getPhoneNumber(),
                    oAuthTimeoutException.getSignature()
                );
                if (handleError(oAuthTimeoutException, errorDialog, errorHandler, i == connectors.size() - 1, cfg))
                    break;
            } catch (Exception e) {
                if (handleError(e, errorDialog, errorHandler, i == connectors.size() - 1, cfg))
                    break;
            }
        }

        // Stays null if every connector failed or a shown or cancelled error stopped the loop.
        return connection;
    }

    /**
     * True when either the LMS route or the workforce route is usable; each route also checks the
     * current module, so at most one can hold at a time.
     */
    public static boolean isOAuthEnabled(@NotNull AbstractStartOptionsManager cfg) {
        OAuthParameters oAuthParams = cfg.getLmsParameters();
        boolean enabled = isLmsAuth(oAuthParams) || isWorkforceAuth(oAuthParams);
        log.debug(format("isOAuthEnabled: %s", enabled));
        return enabled;
    }

    /**
     * Needs the USERGUI module, a combined LMS mode of ENABLED and a non-blank LMS URI, which is
     * the inactive variant when that flag is on.
     */
    public static boolean isLmsAuth(OAuthParameters oAuthParams) {
        return checkCurrentModule(USERGUI)
                && oAuthParams.getCombinedLmsMode() == LmsMode.ENABLED
                && isUriValid(getCafeURLBasedOnLMSInactiveParameter(oAuthParams));
    }

    /**
     * Needs the ADMINGUI module, the workforce flag and a non-blank workforce URI.
     */
    public static boolean isWorkforceAuth(OAuthParameters oAuthParams) {
        return checkCurrentModule(ADMINGUI)
                && isWorkforceAuthEnabled()
                && isUriValid(oAuthParams.getWorkforceAuthUri());
    }

    /**
     * The base URI depends on the module: ADMINGUI gets the workforce URI with a code challenge,
     * so codeChallenge must be non-null there; other modules get the LMS URI. Extra query
     * parameters are appended only when some are given.
     */
    public static String getOAuthUri(OAuthParameters parameters, DomainType domainType, CodeChallenge codeChallenge, QueryParameter... query) {
        String uri = checkCurrentModule(ADMINGUI)
                ? getWorkforceAuthUri(parameters, codeChallenge)
                : getCafeURLBasedOnLMSInactiveParameter(parameters, domainType);
        if (query.length > 0) {
            uri = QueryBuilder.append(uri, List.of(query));
        }
        log.debug("getOAuthUri: " + uri);
        return uri;
    }

    private static String getCafeURLBasedOnLMSInactiveParameter(OAuthParameters parameters) {
        return getCafeURLBasedOnLMSInactiveParameter(parameters, null);
    }

    /**
     * A guest-pass domain picks the guest-pass URIs, while a null or other domain picks the
     * regular ones; in each pair the LMS-inactive flag chooses the inactive variant.
     */
    @NotNull
    private static String getCafeURLBasedOnLMSInactiveParameter(OAuthParameters parameters, @Nullable DomainType domainType) {
        if (domainType != null && domainType.isGuestPass()) {
            return OAuthParameters.isSchwabLMSInactiveEnabled() ? parameters.getInactiveGuestPassLmsUri() : parameters.getGuestPassLmsUri();
        }

        return OAuthParameters.isSchwabLMSInactiveEnabled() ? parameters.getSchwabLmsInactiveUri() : parameters.getLmsUri();
    }

    /**
     * Joined with "&", so the configured workforce URI must already carry a query string for the
     * result to be well formed.
     */
    private static String getWorkforceAuthUri(OAuthParameters parameters, CodeChallenge codeChallenge) {
        return parameters.getWorkforceAuthUri() + "&" +
                QueryBuilder.createQuery(Stream.of(
                        CODE_CHALLENGE_METHOD,
                        CODE_CHALLENGE.withValue(codeChallenge.getChallenge())
                ));
    }

    /**
     * BRIGHT maps to "light" and any other color space maps to "dark".
     */
    public static QueryParameter getThemeQueryParam(SeahorseLookAndFeel laf) {
        ColorSpace colorSpace = laf.getColorScheme().getColorPalette().getColorSpace();
        String theme = BRIGHT.equals(colorSpace) ? "light" : "dark";

        return QueryParameters.THEME.withValue(theme);
    }

    /**
     * Uses the theme of the current look and feel.
     */
    public static String appendColorTheme(String url) {
        QueryParameter theme = getThemeQueryParam(LAFUtil.getCurrent());
        return QueryBuilder.append(url, List.of(theme));
    }

    public static QueryParameter getLanguageQueryParam(LAFAwareCafeClientVersion cafeClientVersion) {
        return QueryParameters.LANGUAGE.withValue(cafeClientVersion.getLanguage());
    }

    /**
     * Loads startup parameters from the server over a separate auxiliary connection
     */
    public static void loadPropertiesFromServer(@NotNull AbstractStartOptionsManager cfg) {
        // The proxy is set before the auxiliary connection opens.
        setProxy(cfg.getHttpProxyHost(), cfg.getHttpProxyPort());
        log.info("Sending synchronous request to get startup properties...");
        // The try-with-resources closes the auxiliary connection when the block exits.
        try (AuxiliaryConnection connection = establishAuxiliaryConnection(cfg)) {
            ClientInitialParametersHolder.getInstance().load(connection.getInvoker(), parameters -> {
                    // On success the VM options may be patched, with a restart if needed, before
                    // the load-balancer and OAuth parameters are stored in cfg for
                    // createConnectors and the OAuth checks.
                    VmOptionsPatcher.patchAndRestartIfNeededSilently(parameters);
                    cfg.setLoadBalancerParameters(parameters.getLoadBalancerParameters());
                    setOAuthProperties(cfg, parameters);
                    log.debug("Startup properties are downloaded");
                }, t -> {
                    log.error("Cannot load properties from server: ", t);
            });
        } catch (Exception e) {
            log.error("Cannot establish auxiliary connection: ", e);
        }
    }

    /**
     * Null, empty and whitespace-only URIs all count as invalid.
     */
    private static boolean isUriValid(String uri) {
        return uri != null && !uri.trim().isEmpty();
    }

    /**
     * The client LMS mode is only logged; only the server OAuthParameters are stored in cfg.
     */
    private static void setOAuthProperties(@NotNull AbstractStartOptionsManager cfg,
        @NotNull ClientInitialParameters parameters)
    {
        LmsMode clientMode = OAuthParameters.getClientLmsMode();
        OAuthParameters serverParameters = parameters.getOAuthParameters();
        log.info(String.format("Server mode: %s, client mode: %s, combined mode: %s",
            serverParameters.getLmsMode(), clientMode, serverParameters.getCombinedLmsMode()));
        log.info("Server OAuthParameters: " + serverParameters);
        cfg.setOAuthParameters(serverParameters);
    }

    /**
     * Establishes an auxiliary connection to the configured server URLs
     */
    private static AuxiliaryConnection establishAuxiliaryConnection(AbstractStartOptionsManager cfg) throws Exception {
        // Uses the same augmented URL list as the main connection, but with a DNS connector only;
        // a failing connect() is thrown to the caller.
        List<String> urls = augmentConnections(cfg.getConnectionURLs());
        DnsQdRmiConnector connector = new DnsQdRmiConnector(urls);
        AuxiliaryConnection connection = new AuxiliaryConnection(connector);
        connection.connect();
        return connection;
    }

    /**
     * When the load balancer is enabled, its connector comes first and uses a service name taken
     * from the first URL plus the user's login. The DNS connector is always added last, even with
     * no URLs, so the list is never empty.
     */
    public static List<QdRmiConnector> createConnectors(AbstractStartOptionsManager cfg, String... urls) {
        List<QdRmiConnector> result = new ArrayList<>();
        if (urls.length != 0 && cfg.getLoadBalancerParameters().isEnabled()) {
            String login = cfg.getLoginWithSuffix();
            String serviceName = resolveServiceName(urls[0]);
            result.add(new LoadBalancerQdRmiConnector(cfg.getLoadBalancerParameters().getUrl(), serviceName, login));
        }
        result.add(new DnsQdRmiConnector(Arrays.asList(urls)));
        return result;
    }

    public static List<String> augmentConnections(String[] urls) {
        // Copies the array into a mutable list, so the caller's array is left unchanged.
        return augmentInternal(new ArrayList<>(Arrays.asList(urls)));
    }

    /**
     * If any URL contains any production host-with-port string, all production hosts are appended
     * once; for example, ["h1:443"] with production hosts h1:443 and h2:443 becomes ["h1:443",
     * "h1:443", "h2:443"].
     */
    private static List<String> augmentInternal(List<String> urls) {
        List<String> hostsWithPort = getHostsWithPorts();

        for (String url : urls) {
            if (hostsWithPort.stream().anyMatch(url::contains)) {
                // The list being iterated is changed here, so the break that follows at once is
                // needed to avoid a ConcurrentModificationException.
                urls.addAll(hostsWithPort);
                break;
            }
        }
        return urls;
    }

    /**
     * Reads the default screen's current display mode; the bit depth can be
     * DisplayMode.BIT_DEPTH_MULTI (-1) when the device has more than one depth.
     */
    private static String getScreenResolution() {
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        DisplayMode displayMode = gd.getDisplayMode();

        int bitDepth = displayMode.getBitDepth();
        return String.format(
                AUTH_ATTRIBUTES_FORMAT,
                displayMode.getWidth(),
                displayMode.getHeight(),
                bitDepth);
    }

    /**
     * Builds the key/value pairs sent with the login, keyed by AuthenticationAttribute names.
     */
    protected static Map<String, String> createAuthenticationAttributes(AbstractStartOptionsManager cfg, String screenResolution) {
        // The current UTC offset, daylight saving included, is truncated to whole hours by integer
        // division; +05:30 gives 19800000 / 3600000 = 5 and -03:30 gives -3.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;

        String arch = System.getProperty("os.arch");
        String name = System.getProperty("os.name");
        String version = System.getProperty("os.version");

        boolean useOAuth = cfg.isOAuthLogin();

        Map<String, String> map = new HashMap<>();
        map.put(SCREENRES.name(), screenResolution);
        // OS name, version and architecture joined with spaces and upper-cased, for example
        // "WINDOWS 10 10.0 AMD64".
        map.put(OSDETAILS.name(), (name + " " + version + " " + arch).toUpperCase());
        map.put(TIMEZONE.name(), String.valueOf(offset));
        map.put(TAG.name(), "INTERNAL");
        map.put(USEOAUTH.name(), Boolean.toString(useOAuth));
        map.put(LANGUAGE.name(), cfg.getClientLanguage().getUserLanguage().getId());
        // SCHW when cfg holds tokens, which is the same test createAuthStrategy uses to pick a
        // token strategy; TDA otherwise.
        map.put(PLATFORM_DC.name(), cfg.getTokens() != null ? SCHW.name() : TDA.name());
        return map;
    }

    @NotNull
    public static AbstractLoginDialog createAndShowStartUpFrame(@NotNull AbstractStartOptionsManager cfg, int stageCount) {
        // The color scheme is set up before the dialog is built; the dialog takes the updater
        // frame's location if it has one, and that frame is hidden only after the dialog is
        // visible, so one window stays on screen throughout.
        return getAndWait(() -> {
            LoginColorScheme.init(cfg);

            var startUpFrame = createLoginDialog(cfg, stageCount);

            Point location = UpdaterFrameManager.getInstance().getLocation();
            if (location != null)
                startUpFrame.setLocation(location);

            startUpFrame.setVisible(true);
            UpdaterFrameManager.getInstance().hideFrame();
            return startUpFrame;
        });
    }

    /**
     * SchwabLoginDialog when SchwabUIScheme says its UI is enabled, LoginDialog otherwise.
     */
    public static AbstractLoginDialog createLoginDialog(AbstractStartOptionsManager cfg, int stageCount) {
        if (SchwabUIScheme.isSchwabUIEnabled()) {
            return new SchwabLoginDialog(cfg, stageCount);
        }
        return new LoginDialog(cfg, stageCount);
    }

    /**
     * Replaces every existing mouse and mouse-motion listener on component with the drag handler's
     * pair, so dragging component moves window.
     */
    public static void setupWindowDragHandler(@NotNull Window window, @NotNull Component component) {
        DragAndDropHandler handler = new DragAndDropHandler(window);
        setOnMouseAction(component, handler.getMouseListener());
        setOnMouseMove(component, handler.getMouseMotionListener());
    }

    /**
     * These setters remove every listener already registered, including any installed by the look
     * and feel, and then add the given one; passing null just clears them.
     */
    public static void setOnButtonClick(@NotNull AbstractButton button,
                                        @Nullable ActionListener listener)
    {
        Arrays.stream(button.getActionListeners())
                .forEach(button::removeActionListener);
        if (listener != null) {
            button.addActionListener(listener);
        }
    }

    public static void setOnMouseAction(@NotNull Component component,
                                        @Nullable MouseListener listener)
    {
        Arrays.stream(component.getMouseListeners())
                .forEach(component::removeMouseListener);
        if (listener != null) {
            component.addMouseListener(listener);
        }
    }

    public static void setOnMouseMove(@NotNull Component component,
                                      @Nullable MouseMotionListener listener)
    {
        Arrays.stream(component.getMouseMotionListeners())
                .forEach(component::removeMouseMotionListener);
        if (listener != null) {
            component.addMouseMotionListener(listener);
        }
    }

    public static void setOnKeyAction(@NotNull Component component,
                                      @Nullable KeyListener listener)
    {
        Arrays.stream(component.getKeyListeners())
                .forEach(component::removeKeyListener);
        if (listener != null) {
            component.addKeyListener(listener);
        }
    }

    @NotNull
    public static String getUnavailableText() {
        return UNAVAILABLE_TEXT.getLocalized();
    }

    @NotNull
    public static JPanel createNotSupportedPanel() {
        return createErrorMessagePanel(NOT_SUPPORTED_TEXT);
    }

    @NotNull
    public static JPanel createUnavailablePanel() {
        return createErrorMessagePanel(UNAVAILABLE_TEXT);
    }

    /**
     * Both components are named through set, with a center-aligned label filling the panel.
     */
    @NotNull
    public static JPanel createErrorMessagePanel(@NotNull LocalizableString message) {
        JPanel panel = set(new JPanel(new BorderLayout()), "LoginDialogUtils.1");
        panel.setBorder(new SeahorseEmptyBorder(ERROR_MESSAGE_PANEL_INSET));

        JLabel label = set(new JLabel(message.getLocalized()), "LoginDialogUtils.2");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(label, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Opens a new auxiliary connection each call and sends the event asynchronously; the result
     * and error callbacks each close that connection, and a failure to connect is only logged.
     */
    public static void sendLoginErrorReport(@NotNull AbstractStartOptionsManager cfg,
                                            @NotNull ClientEventType clientEventType)
    {
        try {
            AuxiliaryConnection connection = establishAuxiliaryConnection(cfg);
            connection.getInvoker().sendRequestAsync(
                ClientMonitoringDescriptor.STATISTICS_ERROR_REPORT,
                new Object[] { clientEventType },
                result -> connection.close(),
                error -> {
                    connection.close();
                    log.warn("Cannot send error report: " + error);
                });
        } catch (Exception e) {
            log.warn("Cannot send error report: " + e);
        }
    }

    /**
     * Looks for a JDWP agent among the JVM's launch arguments and, only if one is found, reads
     * ServerInfo from the context; the process exits with status 1 only when that info reports the
     * PROD platform.
     */
    public static void terminateIfDebuggerAttachedInProd(ContextDescriptor cd) {
        boolean isDebuggerAttached = false;
        if(ManagementFactory.getRuntimeMXBean() != null) {
            isDebuggerAttached = ManagementFactory.getRuntimeMXBean()
                    .getInputArguments().stream()
                    .anyMatch(s -> s.toLowerCase().startsWith("-agentlib:jdwp"));
        }

        ServerInfo serverInfo = isDebuggerAttached ?
                ServerInfoHolder.SERVER_INFO_KEY.getValue(cd) :
                null;

        if (serverInfo != null
            && serverInfo.getPlatform() == Platform.PROD
            && isDebuggerAttached)
        {
            log.error("Found that debugger is attached - Closing the application");
            System.exit(1);
        }
    }

    /**
     * Logo for the domain in the default login style, colored to match the look and feel.
     */
    public static SvgLogoData getLogo(DomainType domainType, SeahorseLookAndFeel laf) {
        return SuitSVGUtil.getLogo(domainType, DEFAULT, getSuitColorScheme(laf));
    }

    @NotNull
    public static ColorScheme getSuitColorScheme(SeahorseLookAndFeel laf) {
        // Only DARK and BRIGHT are mapped; any other color space throws IllegalStateException.
        switch (laf.getColorPalette().getColorSpace()) {
            case DARK: return ColorSchemes.DARK;
            case BRIGHT: return ColorSchemes.BRIGHT;
            default:
                throw new IllegalStateException("Unsupported color space");
        }
    }

    /**
     * The frame is sized from font-size units in the frame's own look and feel, gets the browser
     * component as content, is shown, and then the browser is brought to the front.
     */
    public static CloseCallbackDetachedFrame openDetachedBrowserFrame(
            ContextDescriptor cd,
            Container browserComponent,
            Runnable closeCallback)
    {
        CloseCallbackDetachedFrame frame = set(
                new CloseCallbackDetachedFrame(cd, closeCallback),
                "DetachedFrameBrowser");

        SeahorseLookAndFeel laf = getCurrent(frame);
        int width = convertFontSizeToPixels(laf, DETACHED_BROWSER_WIDTH_FS);
        int height = convertFontSizeToPixels(laf, DETACHED_BROWSER_HEIGHT_FS);
        frame.setSize(width, height);
        frame.setContent(browserComponent);
        frame.setVisible(true);
        toFront(browserComponent);
        return frame;
    }

    /**
     * Mix-in for components that can resize their preferred size along one or both axes.
     */
    public interface PreferredSizeUpdatable {

        Dimension getPreferredSize();

        void setPreferredSize(Dimension preferredSize);

        /**
         * A null width or height leaves that axis unchanged; a non-null one is turned from
         * font-size units into pixels first.
         */
        default void updatePreferredSize(@NotNull SeahorseLookAndFeel laf,
                                         @Nullable Float width,
                                         @Nullable Float height)
        {
            FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();

            Integer pixelWidth = width != null
                    ? fontSizeResolver.convertFontSizeToPixels(width)
                    : null;

            Integer pixelHeight = height != null
                    ? fontSizeResolver.convertFontSizeToPixels(height)
                    : null;

            updatePreferredSize(pixelWidth, pixelHeight);
        }

        /**
         * Changes the Dimension returned by getPreferredSize and hands it back through
         * setPreferredSize so the new size takes effect.
         */
        default void updatePreferredSize(@Nullable Integer width,
                                         @Nullable Integer height)
        {
            Dimension preferredSize = getPreferredSize();
            if (width != null) {
                preferredSize.width = width;
            }
            if (height != null) {
                preferredSize.height = height;
            }
            setPreferredSize(preferredSize);
        }

    }

    /**
     * Measures text components by line, not through the layout.
     */
    public static class MultilinePreferredSize {
        private final static Dimension EMPTY = new Dimension(0, 0);
        private final static Pattern NEW_LINE = Pattern.compile("\\n");

        //hide
        private MultilinePreferredSize() {}

        /**
         * Calculates the preferred size of the given text component based on the font metrics of its text.
         * Each text row is measured: max(width) plus a small offset is used for the width,
         * sum(height) is used for the height.
         *
         * @return {@link #EMPTY} if the text has no rows. Otherwise calculated preferred size can be compared
         *         with {@link #EMPTY} value.
         */
        @NotNull
        public static Dimension calculate(@NotNull JTextComponent component) {
            FontMetrics fm = component.getFontMetrics(component.getFont());
            // Pattern.split drops trailing empty strings, so text made only of newlines gives no
            // lines and EMPTY; empty text yields a single empty line, so the result is one line
            // high and just the padding wide.
            String[] lines = NEW_LINE.split(component.getText());
            OptionalInt optWidth = Stream.of(lines).mapToInt(fm::stringWidth).max();
            if (optWidth.isEmpty())
                return EMPTY;

            // Two "X" widths of padding are added to the widest line.
            int offset = fm.stringWidth("XX");
            int width = optWidth.getAsInt() + offset;
            // For "ab\ncdef" at 7 px per char and a 16 px line height: the widest line is 28, plus
            // 14 padding gives 42, and the height is 2 * 16 = 32.
            int height = lines.length * fm.getHeight();
            return new Dimension(width, height);
        }

        /**
         * @return {@code true} if passed dimension is empty
         */
        public static boolean isEmpty(@NotNull Dimension dimension) {
            return EMPTY.equals(dimension);
        }

    }

    /**
     * The two listeners share initialX and initialY: a press records the pointer offset inside the
     * component, and each drag later uses it.
     */
    private static class DragAndDropHandler {

        private final MouseListener mouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                initialX = e.getX();
                initialY = e.getY();
            }
        };

        private final MouseMotionListener mouseMotionListener;

        private int initialX, initialY;

        private DragAndDropHandler(@NotNull Window window) {
            mouseMotionListener = new MouseMotionAdapter() {
                @Override
                public void mouseDragged(MouseEvent e) {
                    // Places the window so the pointer keeps its press offset, taken in the
                    // component's coordinates; a press at (10, 5) and a drag to screen (300, 200)
                    // move the window to (290, 195).
                    window.setLocation(e.getXOnScreen() - initialX,
                                       e.getYOnScreen() - initialY);
                }
            };
        }

        @NotNull
        public MouseListener getMouseListener() {
            return mouseListener;
        }

        @NotNull
        public MouseMotionListener getMouseMotionListener() {
            return mouseMotionListener;
        }

    }

}
