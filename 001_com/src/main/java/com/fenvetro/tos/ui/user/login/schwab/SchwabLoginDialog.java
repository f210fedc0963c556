/*
 * Drives an undecorated login window through its stages: a loading view with a progress bar, the
 * login form, settings, an error screen and two Schwab migration screens, all held as cards in one
 * content panel. The current card decides what each handler may do. A startup thread calls
 * showLoginViewAndWait and blocks on a phaser until one of the login paths validates the form,
 * stores the options and arrives; error callbacks from that thread switch cards on the event
 * thread. The dialog gets its own look and feel derived from the application one, and each card
 * change queues a resize.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.jnlp.sharedconfig.SharedConfigurationManager;
import com.fenvetro.jnlp.utils.SuitSVGUtil;
import com.fenvetro.jnlp.utils.SvgLogoData;
import com.fenvetro.logging.Logging;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.suit.SuitStartupManager;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.suit.ui.scheme.color.ColorScheme;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.params.InvalidCredentialsFlow;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabPanelDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabUIStyle;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseLAFSupport;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.TosLookAndFeelCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.login.ErrorType;
import com.fenvetro.tos.ui.user.login.LoginDialogModel;
import com.fenvetro.tos.ui.user.login.LoginModelChangeEvent;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.login.dialogs.AbstractLoginDialog;
import com.fenvetro.tos.ui.user.login.dialogs.CloseCallbackDetachedFrame;
import com.fenvetro.tos.ui.user.login.dialogs.CredentialsCreationFrame;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialog;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.views.InvalidCredentialsMigrationView;
import com.fenvetro.tos.ui.user.oauth.QueryBuilder;
import com.fenvetro.tos.ui.user.oauth.QueryParameters;
import com.fenvetro.tos.ui.user.schwabmigration.SchwabMigrationInterstitialPanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.util.BaseValidationUtils;
import com.fenvetro.tos.util.PlatformUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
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
import java.util.Set;
import java.util.concurrent.Phaser;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class SchwabLoginDialog extends AbstractLoginDialog {
    private static final Logging log = Logging.getLogging(SchwabLoginDialog.class);

    /**
     * Shown over the error view by onNoAssociatedTosUserError just before the process exits
     * through saveAndExit.
     */
    @NonNls
    private static final String NOT_ENOUGH_PRIVILEGES = "Not enough privileges to access Admin application";
    /**
     * Preferred width handed to the content panel's layout size getter, which is given no height.
     */
    public static final float DIALOG_WIDTH = 34.3f;
    /**
     * Lower bound for the dialog height, converted to pixels by the dialog LAF's font-size
     * resolver in getMinDialogHeight.
     */
    private static final float MIN_DIALOG_HEIGHT = 62;
    // Ctrl/Cmd + Alt + Shift + T toggles the extended login view
    private static final Predicate<KeyEvent> MAGIC_KEY = e ->
        e.getKeyCode() == KeyEvent.VK_T && e.isAltDown() && e.isShiftDown() && (e.isControlDown() || e.isMetaDown());

    private final AbstractStartOptionsManager cfg;
    /**
     * Expected number of nextStage calls; the progress bar shows currentStageCount divided by
     * this.
     */
    private final int totalStageCount;
    private final LoginDialogModel model;
    /**
     * Held in a field so the same listener instance can be removed from the model in dispose.
     */
    private final LoginDialogModel.ChangeListener modelListener = this::modelChanged;
    private final SchwabLoginTopBoxControl loginTop;
    private final SchwabLoadingView loadingView;
    private final SchwabLoginView loginView;
    private final SchwabSettingsView settingsView;
    private final SchwabErrorView errorView;
    private final SchwabMigrationInterstitialPanel schwabInterstitialView;
    private final InvalidCredentialsMigrationView invalidCredentialsMigrationView;
    private final ContentPanel contentPanel;
    private final KeyEventDispatcher magicKeyDispatcher;
    /**
     * Brings the dialog to front; registered while the dialog is shown and removed when it is
     * hidden, see setupRootHandlers.
     */
    private final SharedConfigurationManager.LinkAddedListener linkAddedListener = this::toFront;
    /**
     * The one initial party stands for the dialog's login handlers, which call arrive. onAdvance
     * returning false keeps the phaser from terminating, so it can be reused for every wait in
     * showLoginViewAndWait.
     */
    private final Phaser phaser = new Phaser(1) {
        @Override
        protected boolean onAdvance(int phase, int registeredParties) {
            return false;
        }
    };
    /**
     * Count of nextStage calls so far; it is only ever incremented.
     */
    private int currentStageCount;
    /**
     * Set when a login submission is accepted and cleared on cancel, failure or return to the
     * form; saveAndExit does not store the form while it is true.
     */
    private boolean loggingIn;
    /**
     * Built by setCloseCallback so the dialog is disposed before the caller's callback runs; null
     * means saveAndExit disposes directly.
     */
    private Runnable closeCallback;
    /**
     * Non-null only between openDetachedOAuthLoginPanel and closeDetachedOAuthLoginPanel.
     */
    private CloseCallbackDetachedFrame detachedOAuthLoginPanel;
    /**
     * Last LAF handled by lookAndFeelUpdated, compared by reference to drop repeated
     * notifications.
     */
    private SeahorseLookAndFeel lastUpdatedLAF;

    public SchwabLoginDialog(AbstractStartOptionsManager cfg, int stageCount) {
        this.cfg = cfg;
        this.totalStageCount = stageCount;
        model = new LoginDialogModel(cfg);
        model.addChangeListener(modelListener);
        loginTop = UIName.set(new SchwabLoginTopBoxControl(), "SchwabLoginDialog.1");
        loadingView = UIName.set(new SchwabLoadingView(cfg, model), "SchwabLoginDialog.2");
        loginView = UIName.set(new SchwabLoginView(cfg, this), "SchwabLoginDialog.3");
        settingsView = UIName.set(new SchwabSettingsView(model, this::clearCacheAndRestart), "SchwabLoginDialog.4");
        errorView = UIName.set(new SchwabErrorView(cfg, model), "SchwabLoginDialog.6");
        schwabInterstitialView = UIName.set(new SchwabMigrationInterstitialPanel(cfg,
            this::setSchwabLoginPropertiesAndRestart,
            this::returnToLoginView), "SchwabLoginDialog.8");
        invalidCredentialsMigrationView = UIName.set(new InvalidCredentialsMigrationView(cfg.getTechSupportPhone(),
            e -> setSchwabLoginPropertiesAndRestart(), e -> returnToLoginFailedState()), "SchwabLoginDialog.9");
        // Created after the top box and all views, because the ContentPanel constructor adds
        // dialog.loginTop and every view.
        contentPanel = UIName.set(createContentPanel(), "SchwabLoginDialog.7");
        // The dialog opens on the loading card with its progress bar.
        contentPanel.setView(loadingView);
        // Installed on the global KeyboardFocusManager in setupRootHandlers, so it sees key
        // presses before any component. It consumes the event by returning true only on a key
        // press while the dialog is visible and the login card is current; any other key passes on
        // unchanged.
        magicKeyDispatcher = e -> {
            if (e.getID() == KeyEvent.KEY_PRESSED && isVisible() && MAGIC_KEY.test(e) && contentPanel.getView() == loginView) {
                loginView.setExtended(!loginView.isExtended());
                updateSizeLater();
                return true;
            } else {
                return false;
            }
        };

        // Undecorated, so the custom top box supplies dragging, minimize and close, wired in
        // setupTopHandlers.
        Dialogs.addTopmostWindow(this);
        setFocusable(true);
        setUndecorated(true);
        getRootPane().putClientProperty("TosRootPaneUI.noSpecialBorder", true);
        getRootPane().setContentPane(contentPanel);

        // Queued on the event thread. The dialog LAF is applied first because lookAndFeelUpdated,
        // updateSize and the minimum height all read it, and the size is set before the window is
        // centered.
        Threads.invokeLater(() -> {
            applyDialogLAF();
            lookAndFeelUpdated(getDialogLAF());
            updateSize();
            Dialogs.setLocationRelativeTo(this, null);
        });

        setupHandlers();
        setIconImages(DetachedFrame.getTitleImages(null));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * Derives a dialog LAF from the current application LAF and applies it to this dialog's root
     * pane tree.
     */
    private void applyDialogLAF() {
        SeahorseLookAndFeel appLaf = LAFUtil.getCurrent();
        SeahorseLookAndFeel dialogLAF = createDialogLAF(appLaf);
        SeahorseLAFSupport.overrideLAFOnTree(getRootPane(), dialogLAF);
    }

    /**
     * Returns the application LAF itself when the palette it maps to is the very same palette
     * object and the Schwab-converted scale scheme equals the current one; otherwise copies the
     * settings with both replaced and creates a new LAF from them. Example: an application LAF
     * already on the BRIGHT parent palette, whose scale scheme conversion leaves unchanged, is
     * reused as is.
     */
    private static SeahorseLookAndFeel createDialogLAF(SeahorseLookAndFeel appLaf) {
        SeahorseLookAndFeelSettings settings = appLaf.getSettings();
        ColorPalette colorPalette = appLaf.getColorPalette();
        ColorPalette newColorPalette = calcDialogLafCreator(appLaf).getParentPalette();
        ScaleScheme scaleScheme = settings.getScaleScheme();
        ScaleScheme newScaleScheme = SchwabUIScheme.convertScaleScheme(scaleScheme);
        if (newColorPalette == colorPalette && newScaleScheme.equals(scaleScheme)) {
            return appLaf;
        }
        SeahorseLookAndFeelSettings newSettings = settings.toBuilder()
            .colorPalette(newColorPalette)
            .scaleScheme(newScaleScheme)
            .build();
        return appLaf.createWithNewSettings(newSettings);
    }

    /**
     * A BRIGHT color space maps to the BRIGHT creator and every other color space to DARK.
     */
    public static TosLookAndFeelCreator calcDialogLafCreator(SeahorseLookAndFeel laf) {
        if (ColorSpace.BRIGHT.equals(laf.getColorPalette().getColorSpace())) {
            return TosLookAndFeelManager.BRIGHT;
        }
        return TosLookAndFeelManager.DARK;
    }

    /**
     * Source of the LAF for the title, logo colors and minimum height, read from the root pane
     * that applyDialogLAF overrides.
     */
    public SeahorseLookAndFeel getDialogLAF() {
        return LAFUtil.getCurrent(getRootPane());
    }

    /**
     * Rebuilds the application LAF from the stored options and current OAuth type, then rederives
     * the dialog LAF; the order matters because applyDialogLAF starts from the current application
     * LAF.
     */
    public void updateAppAndDialogLAFs() {
        StartupUtils.updateLAF(calcLAF(cfg, model.getOAuthType()));
        applyDialogLAF();
    }

    private void updateLocalizableText() {
        setTitle(String.format(LoginDialog.LOGON_TO_FORMAT.getLocalized(), PlatformUtil.getAppName()));
    }

    private void updateTopLogo() {
        setTopLogo(model.toLoginStyle());
    }

    /**
     * Picks the SVG logo from the login view's domain type, the given style and the dialog's suit
     * color scheme; callers pass the model's style, or LMS for the interstitial.
     */
    private void setTopLogo(LoginStyle loginStyle) {
        DomainType domainType = loginView.getDomainType();
        ColorScheme colorScheme = LoginDialogUtils.getSuitColorScheme(getDialogLAF());
        SvgLogoData logo = SuitSVGUtil.getLogo(domainType, loginStyle, colorScheme, true);
        loginTop.setSvgLogo(logo);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (lastUpdatedLAF == laf) {
            return; //avoid duplicate invocations
        }

        // Title and logo are refreshed once for each distinct LAF.
        lastUpdatedLAF = laf;
        updateLocalizableText();
        updateTopLogo();
    }

    @Override
    public void dispose() {
        // The dispatcher belongs to the global focus manager and would keep receiving key events
        // after the window is gone, so it is removed along with the model listener before
        // disposing.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(magicKeyDispatcher);
        model.removeChangeListener(modelListener);
        loginView.dispose();
        setVisible(false);
        super.dispose();
    }

    /**
     * Given to the settings view: asks the login view to clear its cache on close, disposes it,
     * then restarts the application.
     */
    private void clearCacheAndRestart() {
        loginView.clearCacheOnClose();
        loginView.dispose();
        Platform.getInstance().restartApplication();
    }

    @Override
    public LoginDialogModel getModel() {
        return model;
    }

    @Override
    public void setCloseCallback(@Nullable Runnable callback) {
        if (callback == null) {
            closeCallback = null;
        } else {
            closeCallback = () -> {
                dispose();
                callback.run();
            };
        }
    }

    @Override
    public void waitForApproval() {
        loadingView.showCancelButton();
        showLoadingView();
        loginView.changeToApproval();
    }

    /**
     * Advances the progress bar one stage; progress is the fraction done, e.g. with 8 total stages
     * the third call shows 3 / 8 = 0.375 next to the given stage text.
     */
    public void nextStage(@Nullable String stage) {
        currentStageCount++;
        double progress = 1.0 * currentStageCount / totalStageCount;
        loadingView.setProgress(progress, stage);
    }

    @Override
    public void showLoginViewAndWait() {
        phaser.register();
        Threads.invokeLater(() -> {
            setLoggingIn(false);
            if (contentPanel.getView() != loginView && !isHandlingError()) {
                contentPanel.setView(loginView);
            }
        });
        phaser.arriveAndAwaitAdvance();
        phaser.arriveAndDeregister();
    }

    @Override
    public void showLoadingView() {
        if (contentPanel.getView() == loadingView) {
            return;
        }
        loginView.setAdViewVisible(false);
        contentPanel.setView(loadingView);
        loadingView.updateProgressBar();
    }

    /**
     * The login form is copied into the options and stored before the settings view reads them, so
     * entries made on the login card carry into settings.
     */
    private void showSettingsView() {
        loginView.copyTo(cfg, true);
        cfg.store();
        settingsView.copyFrom(cfg);
        contentPanel.setView(settingsView);
    }

    /**
     * Queued on the event thread; an error or migration card already up is kept, so a later error
     * does not replace it.
     */
    public void onConnectionError() {
        Threads.invokeLater(() -> {
            if (isHandlingError()) {
                return;
            }
            setError(ErrorType.CONNECTION);
        });
    }

    @Override
    public void onAuthenticationError() {
        // With the SCHW_CD1_INTEGRATION flow the migration card is shown at once on the calling
        // thread; every other flow queues the failed-login state on the event thread.
        if (cfg.getLmsParameters().getInvalidCredentialsFlow() == InvalidCredentialsFlow.SCHW_CD1_INTEGRATION) {
            contentPanel.setView(invalidCredentialsMigrationView);
            return;
        }
        Threads.invokeLater(this::showLoginFailed);
    }

    /**
     * Back action of the migration view: returns to the login card first, because showLoginFailed
     * does nothing unless the login card is current.
     */
    private void returnToLoginFailedState() {
        returnToLoginView();
        showLoginFailed();
    }

    private void showLoginFailed() {
        // Ignored when another card is current, e.g. an error card that came up first.
        if (contentPanel.getView() != loginView) {
            return;
        }
        setLoggingIn(false);
        loginView.loginFailed();
    }

    @Override
    public void onTwoFactorError() {
        Threads.invokeLater(() -> {
            if (isHandlingError()) {
                return;
            }
            setError(ErrorType.TWO_FACTOR);
        });
    }

    @Override
    public void onTwoFactorMandatoryError() {
        Threads.invokeLater(() -> {
            if (isHandlingError()) {
                return;
            }
            setError(ErrorType.TWO_FACTOR_MANDATORY);
        });
    }

    @Override
    public void onTwoFactorTimeout() {
        Threads.invokeLater(() -> {
            if (isHandlingError()) {
                return;
            }
            setError(ErrorType.TIMEOUT);
        });
    }

    @Override
    public void onLoginError(String msg) {
        StartupUtils.showError(this, msg);
        Platform.getInstance().restartApplication();
    }

    @Override
    public void onConnectionError(String msg) {
        StartupUtils.showError(this, msg);
        Platform.getInstance().restartApplication();
    }

    @Override
    public void onUserSegmentError(String domainCode) {
        Threads.invokeLater(() -> {
            if (isHandlingError()) {
                return;
            }
            DomainInfo domain = DomainInfo.getDomainByCode(domainCode);
            ErrorType type = domain == DomainInfo.TDW ? ErrorType.TDW_USER_SEGMENT : ErrorType.TDA_USER_SEGMENT;
            setError(type);
        });
    }

    @Override
    public void onTwoFactorDownError() {
        Threads.invokeLater(() -> {
            if (isHandlingError()) {
                return;
            }
            setError(ErrorType.TWO_FACTOR_DOWN);
        });
    }

    @Override
    public void onAllAccountsMigratedToSchwabError(String accessToken) {
        String query = QueryBuilder.createQuery(Stream.of(QueryParameters.ACCESS_TOKEN.withValue(accessToken)));

        OAuthParameters lmsParameters = cfg.getLmsParameters();

        Threads.invokeLater(() -> {
            showCredentialsCreationFrame(lmsParameters, query);
            setVisible(false);
        });
    }

    @Override
    public void onNoAssociatedTosUserError() {
        Dialogs.showError(errorView, NOT_ENOUGH_PRIVILEGES);
        saveAndExit();
    }

    @Override
    public void onSchwabLoginRequiredError() {
        log.info("Schwab login required, redirecting to interstitial dialog");
        contentPanel.setView(schwabInterstitialView);
        setTopLogo(LoginStyle.LMS);
    }

    public void returnToLoginView() {
        contentPanel.setView(loginView);
        updateTopLogo();
    }

    /**
     * Loads the VM options file and, when both Schwab servers are configured, writes them to the
     * suit and app properties and enables OAuth before storing the file. A missing manager, a
     * failed load or a failed store returns without restart; empty server values skip the updates
     * but still restart. Called from the interstitial, the migration view and onCreationSuccess.
     */
    private void setSchwabLoginPropertiesAndRestart() {
        VmOptionsManager vmOptionsManager = VmOptionsManager.getInstanceUsingAppRootSafe();
        if (vmOptionsManager == null) {
            log.warn("setSchwabLoginPropertiesAndRestart: vmOptionsManager is null");
            return;
        }
        try {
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
        Platform.getInstance().restartApplication();
    }

    private static void setSchwabSuitAndAppServerProperties(String updaterServer, String connectionString) {
        log.info("Updating Suit and app properties: updaterServer=" + updaterServer
            + "; connectionString=" + connectionString);
        SuitStartupManager ssm = new SuitStartupManager();
        ssm.setSchwabSuitAndAppServers(updaterServer, connectionString);
        log.info("Suit and app properties updated");
    }

    @Override
    public void setOnCancelListener(@Nullable ActionListener listener) {
        loadingView.setOnCancel(e -> Threads.invokeLater(() -> {
            loginView.clearErrorState();
            setLoggingIn(false);
            contentPanel.setView(loginView);
            if (listener != null) {
                listener.actionPerformed(e);
            }
        }));
    }

    /**
     * Width follows the content panel's preferred width; height is its preferred height raised to
     * the scaled minimum. Example: preferred 420x380 with a 500-pixel minimum gives 420x500.
     */
    public void updateSize() {
        Dimension prefSize = contentPanel.getPreferredSize();
        int width = prefSize.width;
        int height = Math.max(prefSize.height, getMinDialogHeight());
        setSize(width, height);
    }

    /**
     * Queued through Threads.invokeLater; every setView and the magic key resize this way.
     */
    public void updateSizeLater() {
        Threads.invokeLater(this::updateSize);
    }

    /**
     * An empty conversion URL logs an error and opens nothing; the query carries the access token,
     * so it is masked in the debug log.
     */
    private void showCredentialsCreationFrame(OAuthParameters lmsParameters, String query) {
        String conversionUrl = lmsParameters.getSchwabConversionUri();
        log.debug("showCredentialsCreationFrame: url=" + conversionUrl
            + " query=" + BaseValidationUtils.mask(query));
        if (conversionUrl.isEmpty()) {
            log.error("showCredentialsCreationFrame: Conversion URL is not defined");
            return;
        }
        new CredentialsCreationFrame(lmsParameters, query, this);
    }

    @Override
    public void onCreationSuccess() {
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
        // The undecorated window is dragged by its top box; its close button goes through
        // saveAndExit, which ends the process.
        LoginDialogUtils.setupWindowDragHandler(this, loginTop);
        loginTop.setOnCloseButton(ignore -> saveAndExit());
        loginTop.setOnMinimizeButton(ignore -> setState(JFrame.ICONIFIED));
    }

    private void setupLoginViewHandlers() {
        // A domain change can swap the logo and the form's height, so both are refreshed.
        loginView.addDomainTypeChangeListener(domainType -> {
            updateTopLogo();
            updateSizeLater();
        });

        loginView.setOnSettingsButton(e -> showSettingsView());
        loginView.setOnLoginButton(this::loginActionPerformed);

        // When the current module is ADMINGUI the workforce path is used, which reshows this
        // dialog and closes the detached panel; otherwise the LMS path.
        Runnable onOAuthLoginSuccess = CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI) ?
            this::onWorkforceLoginSuccess :
            this::onLmsLoginSuccess;

        loginView.setStartOauthLoginAction(onOAuthLoginSuccess);
    }

    private void loginActionPerformed(ActionEvent e) {
        // LOG_IN opens the detached OAuth panel for WORKFORCE and validates the form for other
        // types; RESTART asks for confirmation; any other command does nothing.
        switch (model.getLoginCommand()) {
            case LOG_IN:
                if (model.getOAuthType() == LoginStyle.OAuthType.WORKFORCE) {
                    openDetachedOAuthLoginPanel();
                } else {
                    startLogin();
                }
                break;
            case RESTART:
                restartIfConfirmed();
                break;
            default:
        }
    }

    /**
     * Only OK proceeds. The form is stored only if copyTo with false succeeds; a failed copy still
     * restarts, just without storing.
     */
    private void restartIfConfirmed() {
        String message = LoginDialog.RESTART_CONFIRM.getLocalized();
        int res = Dialogs.showConfirm(this, message, Dialogs.CONFIRM_TITLE, JOptionPane.OK_CANCEL_OPTION);
        if (res != JOptionPane.OK_OPTION) {
            return;
        }

        log.debug("Restart confirmed");

        if (loginView.copyTo(cfg, false)) {
            cfg.store();
        }

        dispose();
        Platform.getInstance().restartApplication();
    }

    private void openDetachedOAuthLoginPanel() {
        // The dialog hides while the detached panel is up; closing that panel runs saveAndExit,
        // and a workforce login success reshows the dialog.
        setVisible(false);
        detachedOAuthLoginPanel = loginView.openDetachedOAuthLoginPanel(this, this::saveAndExit);
    }

    /**
     * A failed copy returns without releasing the phaser, so the waiting thread keeps waiting.
     * Setting LMS success fires modelChanged, which switches to the loading card before the phaser
     * is released.
     */
    private void onLmsLoginSuccess() {
        if (!loginView.copyTo(cfg, true)) {
            return;
        }

        model.setLmsLoginSuccess(true);
        cfg.store();
        setLoggingIn(true);
        phaser.arrive();
    }

    /**
     * The dialog is reshown and the detached panel closed before validating, so both happen even
     * when the copy then fails.
     */
    private void onWorkforceLoginSuccess() {
        setVisible(true);
        closeDetachedOAuthLoginPanel();
        if (!loginView.copyTo(cfg, true)) {
            return;
        }
        cfg.store();
        setLoggingIn(true);
        phaser.arrive();
    }

    /**
     * OAuth type, guest pass and live trading all feed the logo; an LMS success change switches to
     * the loading card only when it becomes true.
     */
    private void modelChanged(LoginModelChangeEvent e) {
        switch (e.getChangedProperty()) {
            case OAUTH_TYPE:
            case IS_GUEST_PASS:
            case IS_LIVE_TRADING:
                updateTopLogo();
                break;
            case IS_LMS_LOGIN_SUCCESS:
                if (model.isLmsLoginSuccess()) {
                    showLoadingView();
                }
                break;
            default:
        }
    }

    /**
     * On a failed copy nothing is stored and the waiting thread stays blocked; on success the
     * options are stored and logging-in set before the phaser is released.
     */
    private void startLogin() {
        if (!loginView.copyTo(cfg, true)) {
            return;
        }
        cfg.store();
        setLoggingIn(true);
        phaser.arrive();
    }

    /**
     * With no panel open this does nothing; clearing the reference makes a second call do nothing
     * too.
     */
    private void closeDetachedOAuthLoginPanel() {
        if (detachedOAuthLoginPanel != null) {
            detachedOAuthLoginPanel.setVisible(false);
            detachedOAuthLoginPanel.removeCloseWindowListener();
            detachedOAuthLoginPanel.dispose();
            detachedOAuthLoginPanel = null;
        }
    }

    private void setupSettingViewHandlers() {
        // Returns to the login card without copying any settings into the options.
        settingsView.setOnCancelButton(ignore -> {
            loginView.clearErrorState();
            contentPanel.setView(loginView);
        });

        settingsView.setOnSaveButton(ignore -> {
            // The old language is captured before copyTo, so a change can be detected after
            // storing.
            String oldLanguage = cfg.getLanguageTag();
            if (!settingsView.copyTo(cfg, true)) {
                return; //validation failed - leave dialog opened
            }

            cfg.store();
            if (!cfg.getLanguageTag().equals(oldLanguage)) {
                cfg.applyLanguage();
            }

            // These model setters may fire modelChanged, which refreshes the logo.
            model.updateOAuthType(cfg.getDomainType());
            model.setLiveTrading(calcLiveTrading(cfg.getDomainType()));
            model.setGuestPass(resolveIsGuestPass(cfg.getDomainType()));

            // Fix-error mode is set only by an error's Try again in setError; the login area is
            // updated before the form reloads from the options.
            if (settingsView.isFixErrorMode()) {
                loginView.updateLoginArea(true);
            }
            loginView.copyFrom(cfg);

            AbstractStartOptionsManager.grantAllPermissions();

            // Changes that need a restart restart the application; otherwise both LAFs are rebuilt
            // in place and the login card returns with fix-error mode cleared.
            if (settingsView.needRestart()) {
                Platform.getInstance().restartApplication();
            } else {
                updateAppAndDialogLAFs();
                loginView.clearErrorState();
                contentPanel.setView(loginView);
                settingsView.setFixErrorMode(false);
            }
        });
    }

    /**
     * Live trading for every domain except PROSPECT and guest-pass domains; e.g. a guest-pass
     * domain gives false even though it is not PROSPECT.
     */
    private static boolean calcLiveTrading(DomainType domainType) {
        return domainType != DomainType.PROSPECT && !domainType.isGuestPass();
    }

    private static boolean resolveIsGuestPass(DomainType domainType) {
        return domainType.isGuestPass();
    }

    /**
     * Builds a fresh application LAF from the stored size, font and language options, with the
     * Schwab style chosen by getSchwabUIStyle.
     */
    private static SeahorseLookAndFeel calcLAF(AbstractStartOptionsManager cfg, LoginStyle.OAuthType oAuthType) {
        SeahorseLookAndFeelSettings.Builder settingsBuilder = SeahorseLookAndFeelSettings.builder()
            .controlsSizeScheme(cfg.getLafControlsSizeScheme())
            .scaleScheme(cfg.getLafSize())
            .schwabUIStyle(getSchwabUIStyle(cfg, oAuthType))
            .useSystemFonts(cfg.isLafUseSystemFont())
            .isEnglishLanguage(cfg.isEnglishLanguage());

        return cfg.getLAF().createInstance(settingsBuilder);
    }

    /**
     * Non-OAuth types get GREEN; OAuth types get BROWN for guest-pass domains and BLUE otherwise.
     */
    private static SchwabUIStyle getSchwabUIStyle(AbstractStartOptionsManager cfg, LoginStyle.OAuthType oAuthType) {
        if (!oAuthType.isOAuth()) {
            return SchwabUIStyle.GREEN;
        }

        return cfg.getDomainType().isGuestPass() ? SchwabUIStyle.BROWN : SchwabUIStyle.BLUE;
    }

    private void setupRootHandlers() {
        // Global dispatcher, removed again in dispose.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(magicKeyDispatcher);

        // Closing the window ends the process the same way as the top box close button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ignore) {
                saveAndExit();
            }
        });

        // Tying the link listener to visibility means a hidden dialog, e.g. while the detached
        // OAuth panel or credentials frame is up, is not brought to front.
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

    /**
     * The only writer of loggingIn; keeps the flag and the login view's busy state in step.
     */
    private void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
        loginView.changeToLoggingIn(loggingIn);
    }

    /**
     * The form is stored only when the login card is current and no login is under way, so another
     * card's state or a submitted form is not written again. The close callback or plain dispose
     * runs next, then System.exit(0) ends the process in both cases.
     */
    private void saveAndExit() {
        if (contentPanel.getView() == loginView && !loggingIn) {
            if (loginView.copyTo(cfg, false)) {
                cfg.store();
            }
        }
        if (closeCallback == null) {
            dispose();
        } else {
            closeCallback.run();
        }
        System.exit(0);
    }

    /**
     * The error, interstitial and migration cards count as error handling; loading, login and
     * settings do not. The queued error handlers and showLoginViewAndWait check this so an error
     * card is not replaced.
     */
    private boolean isHandlingError() {
        Set<JComponent> errorViews = Set.of(errorView, schwabInterstitialView, invalidCredentialsMigrationView);
        return errorViews.contains(contentPanel.getView());
    }

    /**
     * Every view passed to setView must be in this list, or the card layout has no card of that
     * name to show.
     */
    private ContentPanel createContentPanel() {
        ContentPanel panel = new ContentPanel(this, Arrays.asList(
            loadingView, loginView, settingsView, errorView, schwabInterstitialView, invalidCredentialsMigrationView));
        panel.setBorder(new SeahorseLineBorder(0.1f, SchwabPanelDefaults.BORDER_COLOR_GETTER));
        return panel;
    }

    /**
     * Same as the two-argument form with fix-in-settings false, so Try again returns to the login
     * card.
     */
    public void setError(ErrorType type) {
        setError(type, false);
    }

    /**
     * Try again for the two user-segment types restarts the application. For every other type it
     * clears the login error and reloads the ad view, then either opens settings in fix-error mode
     * or returns to the login card with the login area updated and focus on the browser view. The
     * ad view is hidden once the error card is up.
     */
    public void setError(ErrorType type, boolean tryFixInSettingsView) {
        ActionListener listener;

        switch (type) {
            case TDA_USER_SEGMENT:
            case TDW_USER_SEGMENT:
                listener = e -> Platform.getInstance().restartApplication();
                break;
            default:
                listener = e -> {
                    loginView.clearErrorState();
                    loginView.reloadAdView();
                    if (tryFixInSettingsView) {
                        settingsView.setFixErrorMode(true);
                        showSettingsView();
                    } else {
                        loginView.updateLoginArea(true);
                        contentPanel.setView(loginView);
                        loginView.requestFocusForBrowserView();
                    }
                };
                break;
        }

        errorView.setErrorType(type);
        errorView.setOnTryAgain(listener);

        contentPanel.setView(errorView);
        loginView.setAdViewVisible(false);
    }

    /**
     * Only leaves fix-error mode; the current card is not changed.
     */
    public void clearError() {
        settingsView.setFixErrorMode(false);
    }

    /**
     * Computed on each call, so the minimum follows the dialog LAF's current font-size resolver.
     */
    private int getMinDialogHeight() {
        SeahorseLookAndFeel laf = getDialogLAF();
        FontSizeResolver resolver = laf.getFontSizeResolver();
        return resolver.convertFontSizeToPixels(MIN_DIALOG_HEIGHT);
    }

    /**
     * Places the top box above a card panel that holds one card per view, keyed by the view's
     * simple class name, so two views of one class could not both be shown.
     */
    private static class ContentPanel extends CustomPanel {

        private final SchwabLoginDialog dialog;
        private final CardLayout viewLayout;
        private final CustomPanel viewPanel;
        private JComponent view;

        ContentPanel(SchwabLoginDialog dialog, List<JComponent> views) {
            super(new BorderLayout());
            this.dialog = dialog;
            setColorSchemeGetter(SchwabPanelDefaults.COLOR_GETTER);
            setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(DIALOG_WIDTH, null));

            viewLayout = new CardLayout();
            viewPanel = new CustomPanel(viewLayout);

            // Null views are skipped and get no card.
            views.stream().filter(Objects::nonNull).forEach(view -> viewPanel.add(view, view.getClass().getSimpleName()));
            add(dialog.loginTop, BorderLayout.NORTH);
            add(viewPanel, BorderLayout.CENTER);
        }

        @Nullable
        JComponent getView() {
            return view;
        }

        /**
         * Null hides the whole card area while the top box stays; any other view shows its card.
         * The field records the view even when null, and a resize is queued in both cases.
         */
        void setView(@Nullable JComponent view) {
            if (view == null) {
                viewPanel.setVisible(false);
            } else {
                viewPanel.setVisible(true);
                viewLayout.show(viewPanel, view.getClass().getSimpleName());
            }
            this.view = view;
            dialog.updateSizeLater();
        }
    }
}
