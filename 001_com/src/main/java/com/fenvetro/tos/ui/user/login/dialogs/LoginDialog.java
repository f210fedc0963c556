/*
 * Runs a borderless login window whose center swaps among loading, login, settings and error views
 * in a card layout, with a top bar above and an ad view below. Startup code drives it through
 * nextStage, the on*Error callbacks and showLoginViewAndWait, which blocks the calling thread on a
 * Phaser until the login button handler arrives. Most UI changes from those callbacks are deferred
 * through Threads.invokeLater, and the error callbacks leave an error view that is already showing
 * in place. Exiting goes through saveAndExit, which may store entered values and then calls
 * System.exit; settings saves and some error paths restart the application through Platform
 * instead.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.jnlp.sharedconfig.SharedConfigurationManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.SuitStartupManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.ErrorType;
import com.fenvetro.tos.ui.user.login.LoginDialogModel;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.login.controls.LoginTopBoxControl;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.login.views.AdView;
import com.fenvetro.tos.ui.user.login.views.ErrorView;
import com.fenvetro.tos.ui.user.login.views.LoadingView;
import com.fenvetro.tos.ui.user.login.views.LoginView;
import com.fenvetro.tos.ui.user.login.views.SettingsView;
import com.fenvetro.tos.ui.user.oauth.QueryBuilder;
import com.fenvetro.tos.ui.user.oauth.QueryParameters;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.util.BaseValidationUtils;
import com.fenvetro.tos.util.PlatformUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Phaser;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog to display UI for user authentication
 */
public class LoginDialog extends AbstractLoginDialog {

    private static final Logging log = Logging.getLogging(LoginDialog.class);
    /**
     * Used as all four sides of the SeahorseMatteBorder built in createContentPanel.
     */
    private static final float BORDER_FS = 0.1f;

    public static final LocalizableString LOGON_TO_FORMAT =
        new LocalizableString("userbase.LoginDialog.LogonToFormat", "Logon to %s");

    public static final LocalizableString RESTART_CONFIRM = new LocalizableString(
            "userbase.LoginDialog.RestartConfirm", "Are you sure you want to restart?"
    );

    @NonNls
    private static final String NOT_ENOUGH_PRIVILEGES = "Not enough privileges to access Admin application";

    /**
     * Base height that fixHeight uses when LMS auth is active; the login view's extended panel
     * height is added on top.
     */
    private static final int LMS_HEIGHT = 650;

    /**
     * Matches T pressed with Alt and Shift plus either Ctrl or Meta, so either modifier completes
     * the chord.
     */
    private static final Predicate<KeyEvent> MAGIC_KEY = e ->
        e.getKeyCode() == KeyEvent.VK_T &&
            e.isAltDown() &&
            e.isShiftDown() &&
            (e.isControlDown() || e.isMetaDown());

    private final AbstractStartOptionsManager cfg;
    /**
     * Denominator of the progress fraction in nextStage, while currentStageCount counts the calls
     * made so far.
     */
    private final int totalStageCount;

    private final LoginTopBoxControl loginTop;
    private final LoadingView loadingView;
    private final LoginView loginView;
    private final SettingsView settingsView;
    private final AdView adView;
    private final ErrorView errorView;
    private final ContentPanel contentPanel;

    // Magic key dispatcher to switch mode in LoginView
    private final KeyEventDispatcher magicKeyDispatcher;

    /**
     * Registered only while the dialog is shown (see setupRootHandlers), so each added link brings
     * the dialog to the front.
     */
    private final SharedConfigurationManager.LinkAddedListener linkAddedListener = this::toFront;

    /**
     * Starts with one party that only startLogin's arrive() completes; each waiter in
     * showLoginViewAndWait registers as an extra party. Returning false from onAdvance keeps the
     * phaser from terminating, so the same instance can block a thread again for every later login
     * attempt.
     */
    private final Phaser phaser = new Phaser(1) {
        @Override
        protected boolean onAdvance(int phase, int registeredParties) {
            return false; // To allow wait for login again
        }
    };

    private int currentStageCount;
    /**
     * True from startLogin until showLoginViewAndWait, a cancel or an authentication error resets
     * it; while true, saveAndExit does not copy the entered values.
     */
    private boolean loggingIn;

    /**
     * Holds the caller's callback wrapped so that dispose runs first; when null, saveAndExit
     * disposes by itself.
     */
    private Runnable closeCallback;

    /**
     * Set only while the detached OAuth panel opened by the login button exists; startLogin closes
     * it and resets this to null.
     */
    private CloseCallbackDetachedFrame detachedOAuthLoginPanel;

    /**
     * All views are built before createContentPanel, because the ContentPanel constructor and its
     * getPreferredSize read loginTop and adView from this dialog; loginView must exist before
     * adView, which takes it as an argument.
     */
    public LoginDialog(@NotNull AbstractStartOptionsManager cfg, int stageCount) {
        this.cfg = cfg;
        this.totalStageCount = stageCount;

        // Swing only accepts setUndecorated before the window becomes displayable, so it comes
        // before anything can show the dialog.
        setUndecorated(true);
        updateLocalizableText();
        loginTop = UIName.set(new LoginTopBoxControl(), "LoginDialog.1");
        loadingView = UIName.set(new LoadingView(cfg), "LoginDialog.2");
        loginView = UIName.set(new LoginView(cfg, this), "LoginDialog.3");
        settingsView = UIName.set(new SettingsView(), "LoginDialog.4");
        adView = UIName.set(new AdView(loginView, this), "LoginDialog.5");
        errorView = UIName.set(new ErrorView(cfg), "LoginDialog.6");

        contentPanel = UIName.set(createContentPanel(), "LoginDialog.7");
        // The dialog opens on the loading view; the login view appears only once
        // showLoginViewAndWait queues the switch.
        contentPanel.setView(loadingView);

        // Returns true, consuming the event, only for a key press of the chord while the dialog is
        // visible, the login view is current and it can be extended; any other event passes on to
        // normal dispatch.
        magicKeyDispatcher = e -> {
            if (e.getID() != KeyEvent.KEY_PRESSED || !isVisible() || !MAGIC_KEY.test(e) ||
                contentPanel.getView() != loginView || !loginView.canBeExtended())
                return false;
            loginView.setExtended(!loginView.isExtended());
            // The resize is needed because fixHeight adds the extended panel height, which changes
            // when the mode toggles.
            Threads.invokeLater(this::updateSize);
            return true;
        };

        Dialogs.addTopmostWindow(this);
        setFocusable(true);
        getRootPane().putClientProperty("TosRootPaneUI.noSpecialBorder", true);
        getRootPane().setContentPane(contentPanel);

        // Sizing and centering are queued instead of run here, so updateSize reads preferred sizes
        // after construction has finished.
        Threads.invokeLater(() -> {
            updateSize();
            Dialogs.setLocationRelativeTo(this, null);
        });
        updateTopLogo();
        // This registers the key dispatcher with the global KeyboardFocusManager; dispose removes
        // it again.
        setupHandlers();
        setIconImages(DetachedFrame.getTitleImages(null));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    private void updateLocalizableText() {
        // With an app name of X, the default format gives the title "Logon to X".
        setTitle(String.format(LOGON_TO_FORMAT.getLocalized(), PlatformUtil.getAppName()));
    }

    /**
     * The logo depends on both the domain type chosen in the login view and the current look and
     * feel, so a change to domain or look and feel calls this again.
     */
    private void updateTopLogo() {
        DomainType domainType = loginView.getDomainType();
        SeahorseLookAndFeel laf = LoginColorScheme.getLookAndFeel(contentPanel);
        loginTop.setSvgLogo(LoginDialogUtils.getLogo(domainType, laf));
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateLocalizableText();
        updateTopLogo();
        // The content panel is not in this list; only these six views receive the new look and
        // feel.
        LAFAware[] views = {loginTop, loadingView, loginView, settingsView, adView, errorView};
        for (LAFAware view : views) {
            view.lookAndFeelUpdated(laf);
        }
    }

    @Override
    public void dispose() {
        // The global dispatcher is removed first; the focus manager would otherwise keep calling
        // it, and holding this dialog, after disposal.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(magicKeyDispatcher);
        adView.stop();
        loginView.dispose();
        setVisible(false);
        super.dispose();
    }

    @Override
    public LoginDialogModel getModel() {
        // Every call throws, so callers that need a LoginDialogModel cannot use this dialog.
        throw new UnsupportedOperationException("Legacy LoginDialog has no model");
    }

    @Override
    public void setCloseCallback(@Nullable Runnable callback) {
        if (callback == null) {
            closeCallback = null;
        } else {
            // Wrapping guarantees the dialog is disposed before the caller's code runs;
            // saveAndExit runs this wrapper in place of a plain dispose.
            closeCallback = () -> {
                dispose();
                callback.run();
            };
        }
    }

    @Override
    public void waitForApproval() {
        // Cancel is offered here, and the listener installed by setOnCancelListener takes the user
        // back to the login view.
        loadingView.showCancelButton();
        showLoadingView();
        loginView.changeToApproval();
    }

    // Can be called from non-EDT - will update UI
    public void nextStage(@Nullable String stage) {
        // For example, with totalStageCount 5 the third call reports 3 / 5 = 0.6; multiplying by
        // 1.0 keeps the division from being integer division, which would give 0.
        currentStageCount++;
        double progress = 1.0 * currentStageCount / totalStageCount;
        loadingView.setProgress(progress, stage);
    }

    // Method is blocked until user will ask to login
    @Override
    public void showLoginViewAndWait() {
        phaser.register(); // Main code is already here - add this thread
        // Do not use invokeAndWait as it will lock down this thread as invokeAndWait can be called from EDT
        Threads.invokeLater(() -> {
            // Clears the logging-in state left by the previous attempt before the user can try
            // again.
            setLoggingIn(false);
            if (contentPanel.getView() != loginView && !isHandlingError())
                contentPanel.setView(loginView);
        });
        phaser.arriveAndAwaitAdvance(); // Next leader will call .arrive() once
        phaser.arriveAndDeregister(); // Remove this thread
    }

    // Can be called from non-EDT - will update UI
    @Override
    public void showLoadingView() {
        // Returning early avoids hiding the ad view and resetting the progress bar a second time.
        if (contentPanel.getView() == loadingView)
            return; // We are already here
        // Hiding the ad removes its height from ContentPanel.getPreferredSize for the next resize.
        adView.setVisible(false);
        contentPanel.setView(loadingView);
        loadingView.updateProgressBar();
    }

    // Can be called from non-EDT - will update UI
    public void onConnectionError() {
        Threads.invokeLater(() -> {
            // The check runs inside the queued task, so it sees the view at run time and the first
            // error shown wins.
            if (isHandlingError())
                return;
            setError(ErrorType.CONNECTION);
        });
    }

    // Can be called from non-EDT - will update UI
    @Override
    public void onAuthenticationError() {
        Threads.invokeLater(() -> {
            // Ignored unless the login form is current, for example after a cancel or while an
            // error view is showing.
            if (contentPanel.getView() != loginView)
                return;
            setLoggingIn(false);
            loginView.loginFailed();
        });
    }

    // Can be called from non-EDT - will update UI
    @Override
    public void onTwoFactorError() {
        Threads.invokeLater(() -> {
            if (isHandlingError())
                return;
            setError(ErrorType.TWO_FACTOR);
        });
    }

    // Can be called from non-EDT - will update UI
    @Override
    public void onTwoFactorMandatoryError() {
        Threads.invokeLater(() -> {
            if (isHandlingError()) {
                return;
            }
            setError(ErrorType.TWO_FACTOR_MANDATORY);
        });
    }

    // Can be called from non-EDT - will update UI
    @Override
    public void onTwoFactorTimeout() {
        Threads.invokeLater(() -> {
            if (isHandlingError())
                return;
            setError(ErrorType.TIMEOUT);
        });
    }

    // Can be called from non-EDT - will show dialog
    @Override
    public void onLoginError(String msg) {
        // Delegates to StartupUtils.showError with this dialog as the owner.
        StartupUtils.showError(this, msg);
    }

    // Can be called from non-EDT - will show dialog
    @Override
    public void onConnectionError(String msg) {
        StartupUtils.showError(this, msg);
    }

    // Can be called from non-EDT - will update UI
    @Override
    public void onUserSegmentError(String domainCode) {
        Threads.invokeLater(() -> {
            if (isHandlingError())
                return;
            DomainInfo domain = DomainInfo.getDomainByCode(domainCode);
            // Only a domain that resolves to DomainInfo.TDW gives TDW_USER_SEGMENT; any other
            // lookup result gives TDA_USER_SEGMENT.
            ErrorType type = domain == DomainInfo.TDW ? ErrorType.TDW_USER_SEGMENT : ErrorType.TDA_USER_SEGMENT;
            setError(type);
        });
    }

    @Override
    public void onTwoFactorDownError() {
        Threads.invokeLater(() -> {
            if (isHandlingError())
                return;
            setError(ErrorType.TWO_FACTOR_DOWN);
        });
    }

    /**
     * Called when user and all accounts are in schwab, so after login into
     * thinorswim he need to create credentials for schwab site
     *
     * @param accessToken access token to generate credentials request
     */
    @Override
    public void onAllAccountsMigratedToSchwabError(String accessToken) {
        // The query carries only the access token; the LMS parameters are read on the calling
        // thread and then used inside the queued task.
        String query = QueryBuilder.createQuery(
            Stream.of(
                QueryParameters.ACCESS_TOKEN.withValue(accessToken)
            )
        );
        OAuthParameters lmsParameters = cfg.getLmsParameters();
        Threads.invokeLater(() -> {
            showCredentialsCreationFrame(lmsParameters, query);
            // The dialog stays hidden until onCreationSuccess or onBackToTosLogin makes it visible
            // again.
            setVisible(false);
        });
    }

    @Override
    public void onNoAssociatedTosUserError() {
        // The error is parented to the error view, then saveAndExit ends the process.
        Dialogs.showError(errorView, NOT_ENOUGH_PRIVILEGES);
        saveAndExit();
    }

    @Override
    public void onSchwabLoginRequiredError() {
        setSchwabLoginPropertiesAndRestart();
    }

    /**
     * A missing options manager, a failed load or a failed store each return without restarting.
     * Empty server values skip the property and VM option writes, yet still reach the restart.
     */
    private void setSchwabLoginPropertiesAndRestart() {
        VmOptionsManager vmOptionsManager = VmOptionsManager.getInstanceUsingAppRootSafe();
        if (vmOptionsManager == null) {
            log.warn("setSchwabLoginPropertiesAndRestart: vmOptionsManager is null");
            return;
        }
        try {
            // The load must succeed before any option is changed or stored; on failure the method
            // logs and leaves without restarting.
            vmOptionsManager.load();
        } catch (IOException e) {
            log.warn("setSchwabLoginPropertiesAndRestart: Exception occurred while vmOptionsManager.load()");
            return;
        }

        OAuthParameters parameters = cfg.getLmsParameters();
        String updaterServer = parameters.getSchwabUpdaterServer();
        String connectionString = parameters.getSchwabConnectionString();
        if (StringUtils.isEmpty(updaterServer) || StringUtils.isEmpty(connectionString)) {
            log.warn("updaterServer or connectionString is empty, app properties and VM option update is skipped");
        } else {
            setSchwabSuitAndAppServerProperties(updaterServer, connectionString);

            vmOptionsManager.setBooleanProperty("application.oauth.enabled", true);
            try {
                vmOptionsManager.store(false);
                log.info("vmOptions file updated");
            } catch (IOException e) {
                log.error("Error on storing vmOptions", e);
                return;
            }
        }

        // Reached both after the options were written and after they were skipped because of empty
        // server values.
        Platform.getInstance().restartApplication();
    }

    private static void setSchwabSuitAndAppServerProperties(String updaterServer, String connectionString) {
        log.info("Updating Suit and app properties: updaterServer=" + updaterServer + "; connectionString=" + connectionString);
        SuitStartupManager ssm = new SuitStartupManager();
        ssm.setSchwabSuitAndAppServers(updaterServer, connectionString);
        log.info("Suit and app properties updated");
    }

    @Override
    public void setOnCancelListener(@Nullable ActionListener listener) {
        // The cancel action clears the login view's error and logging-in state and returns to the
        // login form; a null listener still installs this return behavior.
        loadingView.setOnCancel(e -> Threads.invokeLater(() -> {
            loginView.clearErrorState();
            setLoggingIn(false);
            contentPanel.setView(loginView);
            if (listener != null)
                listener.actionPerformed(e);
        }));
    }


    public void updateSize() {
        // Width comes from the ad view even while it is hidden; height comes from
        // ContentPanel.getPreferredSize and may be replaced by fixHeight.
        int width = adView.getPreferredSize().width;
        int height = contentPanel.getPreferredSize().height;
        height = fixHeight(cfg, height);
        setSize(width, height);
    }

    private void showCredentialsCreationFrame(OAuthParameters lmsParameters, String query) {
        String conversionUrl = lmsParameters.getSchwabConversionUri();
        // The query is masked in the log because it carries the access token.
        log.debug("showCredentialsCreationFrame: url=" + conversionUrl + " query=" + BaseValidationUtils.mask(query));
        // With no conversion URL, only an error is logged and no frame opens.
        if (conversionUrl.isEmpty()) {
            log.error("showCredentialsCreationFrame: Conversion URL is not defined");
            return;
        }
        // The frame gets this dialog as an argument; no reference to it is kept here.
        new CredentialsCreationFrame(lmsParameters, query, this);
    }

    @Override
    public void onCreationSuccess() {
        // The dialog is shown again first, because the restart routine below may return without
        // restarting.
        setVisible(true);
        setSchwabLoginPropertiesAndRestart();
    }

    @Override
    public void onBackToTosLogin() {
        setVisible(true);
    }

    private void setupHandlers() {
        setupTopHandlers();
        setupLoginViewHandlers();
        setupSettingViewHandlers();
        setupRootHandlers();
    }

    private void setupTopHandlers() {
        LoginDialogUtils.setupWindowDragHandler(this, loginTop);
        // The close button takes the same path as closing the window, so it also stores values and
        // exits.
        loginTop.setOnCloseButton(ignore -> saveAndExit());
        loginTop.setOnMinimizeButton(ignore -> setState(ICONIFIED));
    }

    private void setupLoginViewHandlers() {
        // A domain change can change both the logo and the window height.
        loginView.addDomainTypeChangeListener(domainType -> {
            updateTopLogo();
            Threads.invokeLater(this::updateSize);
        });

        loginView.setOnSettingsButton(ignore -> {
            // Copy the entered values to the config before switching to the settings
            loginView.copyTo(cfg, true);
            // Storing before copyFrom lets the settings view start from the values just typed, and
            // keeps them for when the user comes back.
            cfg.store();
            settingsView.copyFrom(cfg);
            contentPanel.setView(settingsView);
        });

        // The choice is fixed once at setup: workforce auth opens the detached OAuth panel, and
        // otherwise the button starts login directly; the login view also gets startLogin as an
        // action it can run itself.
        ActionListener loginActionListener = LoginDialogUtils.isWorkforceAuth(cfg.getLmsParameters()) ?
            e -> openDetachedOAuthLoginPanel() : e -> startLogin();
        loginView.setOnLoginButton(loginActionListener);
        loginView.setStartOauthLoginAction(this::startLogin);
    }

    private void openDetachedOAuthLoginPanel() {
        // This dialog is hidden while the detached panel is open; the panel is given saveAndExit
        // as its close action.
        setVisible(false);
        detachedOAuthLoginPanel = loginView.openDetachedOAuthLoginPanel(this, this::saveAndExit);
    }

    private void startLogin() {
        // The dialog is shown again and any detached panel is closed before the values are
        // checked.
        setVisible(true);
        closeDetachedOAuthLoginPanel();
        // If copyTo returns false, nothing is stored and the phaser is not touched, so the waiting
        // thread stays blocked.
        if (!loginView.copyTo(cfg, true))
            return;
        cfg.store();
        setLoggingIn(true);
        // This arrives for the phaser's initial party and completes the phase, releasing the
        // thread blocked in showLoginViewAndWait.
        phaser.arrive(); // Notify other threads
    }

    private void closeDetachedOAuthLoginPanel() {
        if (detachedOAuthLoginPanel != null) {
            detachedOAuthLoginPanel.setVisible(false);
            // The close-window listener is removed before dispose, since the panel was opened with
            // saveAndExit as its close action.
            detachedOAuthLoginPanel.removeCloseWindowListener();
            detachedOAuthLoginPanel.dispose();
            detachedOAuthLoginPanel = null;
        }
    }

    private void setupSettingViewHandlers() {
        // Cancelling discards the edits: nothing is copied to cfg before returning to the login
        // form.
        settingsView.setOnCancelButton(ignore -> {
            loginView.clearErrorState();
            contentPanel.setView(loginView);
        });

        settingsView.setOnSaveButton(ignore -> {
            // The old tag is captured before copyTo changes cfg, so a language change can be
            // detected afterwards.
            String oldLanguage = cfg.getLanguageTag();
            // If copyTo returns false, the user stays on the settings view and nothing is stored.
            if (!settingsView.copyTo(cfg, true))
                return;
            cfg.store();
            if (!cfg.getLanguageTag().equals(oldLanguage))
                cfg.applyLanguage();
            // Reapply permissions after the settings change
            AbstractStartOptionsManager.grantAllPermissions();
            StartupUtils.updateLAF(cfg);
            // A needed restart skips the in-place refresh below, since the application starts
            // over.
            if (settingsView.needRestart()) {
                Platform.getInstance().restartApplication();
            } else {
                // The views are refreshed with the look and feel that updateLAF just applied, read
                // from the content panel.
                lookAndFeelUpdated(LoginColorScheme.getLookAndFeel(contentPanel));
                loginView.clearErrorState();
                contentPanel.setView(loginView);
            }
        });
    }

    private void setupRootHandlers() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(magicKeyDispatcher);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ignore) {
                saveAndExit();
            }
        });

        // The link listener lives only while the dialog is shown, so hiding it for the detached
        // OAuth panel or the credentials frame also removes the listener.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent ignore) {
                SharedConfigurationManager.getInstance().addLinkAddedListener(linkAddedListener);
            }

            @Override
            public void componentHidden(ComponentEvent ignore) {
                SharedConfigurationManager.getInstance().removeLinkAddedListener(linkAddedListener);
            }
        });
    }

    private void setLoggingIn(boolean loggingIn) {
        // The flag and the login view's state are always set together here.
        this.loggingIn = loggingIn;
        loginView.changeToLoggingIn(loggingIn);
    }

    private void saveAndExit() {
        // Entered values are copied only while the login form is current and no login is running;
        // copyTo is called with false and the result is stored only if it returns true.
        if (contentPanel.getView() == loginView && !loggingIn) {
            if (loginView.copyTo(cfg, false)) {
                // Fill config if possible, it is not critical if it fails
                cfg.store();
            }
        }
        if (closeCallback == null) {
            dispose();
        } else {
            closeCallback.run();
        }
        // The process exits after the dialog is closed, whether or not a close callback was set.
        System.exit(0);
    }

    private boolean isHandlingError() {
        // The error view being current is the only test for an error state; error callbacks use it
        // so that a second error does not replace the first.
        return contentPanel.getView() == errorView;
    }

    @NotNull
    private ContentPanel createContentPanel() {
        // Each of these four becomes a card, while loginTop and adView are placed north and south
        // by the ContentPanel constructor.
        ContentPanel panel = new ContentPanel(this, Arrays.asList(
            loadingView, loginView, settingsView, errorView));
        panel.setBorder(new SeahorseMatteBorder(BORDER_FS, BORDER_FS,
            BORDER_FS, BORDER_FS, LoginColorScheme.BORDER_COLOR_GETTER));
        return panel;
    }

    private void setError(@NotNull ErrorType type) {
        ActionListener listener;
        // User segment errors restart the application on "try again"; every other type clears the
        // error, reloads the ad and returns to the login form.
        switch (type) {
            case TDA_USER_SEGMENT:
            case TDW_USER_SEGMENT:
                listener = e -> Platform.getInstance().restartApplication();
                break;
            default:
                listener = e -> {
                    loginView.clearErrorState();
                    adView.reload();
                    contentPanel.setView(loginView);
                };
        }
        errorView.setErrorType(type);
        errorView.setOnTryAgain(listener);
        contentPanel.setView(errorView);
        // The resize queued by setView runs later, after the ad is hidden here, so the height
        // leaves the ad out.
        adView.setVisible(false);
    }

    private int fixHeight(AbstractStartOptionsManager cfg, int originalHeight) {
        boolean isLms = LoginDialogUtils.isLmsAuth(cfg.getLmsParameters());
        // KLUDGE: final height of the window depends on extended panel visibility,
        // but we don't have access to parent container of extended panel from inside it.
        // Passed height may be decreased by removing ad panel so current fix
        // increase it to the constant height that can handled extended panel.
        if (isLms) {
            // For example, an extended panel height of 120 gives 650 + 120 = 770, whatever the
            // measured content height is.
            return LMS_HEIGHT + loginView.getExtendedPanelHeight();
        } else {
            return originalHeight;
        }
    }

    // ---------------- Internal classes ----------------
    private static class ContentPanel extends CustomPanel {
        private final LoginDialog dialog;

        private final CardLayout viewLayout;
        private final CustomPanel viewPanel;
        private JComponent view;

        ContentPanel(@NotNull LoginDialog dialog, @NotNull List<JComponent> views) {
            super(new BorderLayout());
            this.dialog = dialog;
            setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

            viewLayout = new CardLayout();
            viewPanel = new CustomPanel(viewLayout);
            viewPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
            // Null entries are skipped, and each card is named by its simple class name, which
            // setView uses to show it, so two views of the same class would share one name.
            views.stream().filter(Objects::nonNull).forEach(
                view -> viewPanel.add(view, view.getClass().getSimpleName()));

            add(dialog.loginTop, BorderLayout.NORTH);
            add(viewPanel, BorderLayout.CENTER);
            add(dialog.adView, BorderLayout.SOUTH);
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            int height = dialog.loginTop.getPreferredSize().height;
            if (view != null) {
                height += view.getPreferredSize().height;
            }
            if (dialog.adView.isVisible()) {
                height += dialog.adView.getPreferredSize().height;
            }
            return new Dimension(size.width, height);
        }

        @Nullable
        JComponent getView() {
            return view;
        }

        void setView(@Nullable JComponent view) {
            // A null view hides the whole card panel, and getPreferredSize then counts no view
            // height.
            if (view == null) {
                // Hide all views if view is reset
                viewPanel.setVisible(false);
            } else {
                viewPanel.setVisible(true);
                viewLayout.show(viewPanel, view.getClass().getSimpleName());
            }
            this.view = view;
            // Each view change queues a resize, so the window follows the new view's preferred
            // height.
            Threads.invokeLater(dialog::updateSize);
        }
    }
}
