/*
 * Builds the login panel: an error strip at the top, a center area and, at the bottom, an ad view
 * above a tray holding the settings button, the live/paper toggle and the info button. The center
 * area holds either the credential login area or, for LMS OAuth log-in, the embedded OAuth browser
 * panel, plus the server-fields panel. Changes in the shared LoginDialogModel reach updateView,
 * which rebuilds the center only when the wanted layout differs from the current one. copyFrom
 * fills the fields from the start options, and copyTo validates the server fields and writes
 * credentials or OAuth tokens back, returning false on a parse failure. The OAuth callbacks store
 * tokens and a code challenge, which copyTo then writes in place of the typed login and password.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.suit.SuitStartupManager;
import com.fenvetro.suit.parser.AddressFamily;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabPanelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelUtil;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabIconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabTogglePanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseLAFSupport;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.ErrorType;
import com.fenvetro.tos.ui.user.login.LoginButtonCommand;
import com.fenvetro.tos.ui.user.login.LoginDialogModel;
import com.fenvetro.tos.ui.user.login.LoginModelChangeEvent;
import com.fenvetro.tos.ui.user.login.ParseComponentException;
import com.fenvetro.tos.ui.user.login.StartOptionsAware;
import com.fenvetro.tos.ui.user.login.controls.LoginAreaControl;
import com.fenvetro.tos.ui.user.login.dialogs.CloseCallbackDetachedFrame;
import com.fenvetro.tos.ui.user.login.dialogs.IconMessagePanel;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginListener;
import com.fenvetro.tos.ui.user.login.views.LoginView;
import com.fenvetro.tos.ui.user.login.views.ServerFieldsDataHandler;
import com.fenvetro.tos.ui.user.oauth.CodeChallenge;
import com.fenvetro.tos.ui.user.util.ErrorReportBuilder;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;

/**
 * Acts as the listener for OAuth progress, start-option copying and server-field errors; the model
 * is taken from the dialog, so the dialog and this view share one model.
 */
@SuppressWarnings("CallToSystemGetProperty")
public class SchwabLoginView extends CustomPanel implements LAFAware, StartOptionsAware, OAuthLoginListener,
        ServerFieldsDataHandler.ServerFieldsView {

    /**
     * Name of the system property that initExtendedPanelVisibility reads to decide whether the
     * server-fields panel is visible at start.
     */
    @NonNls
    public static final String PROPERTY_LOGIN_EXTENDED = "login.extended";

    private static final LocalizableString INFO_POPUP_LABEL_TEXT = new LocalizableString(
            "userbase.login.views.SchwabLoginView.InfoPopupLabelText",
            "For technical support call:");
    private static final LocalizableString TOGGLE_PAPER_MONEY = new LocalizableString(
            "userbase.login.views.SchwabLoginView.TogglePaperMoney",
            "paperMoney\u00ae");
    private static final LocalizableString ERROR_REPORT_TITLE = new LocalizableString(
            "userbase.login.views.SchwabLoginView.ErrorReportTitle",
            "Error report");
    /**
     * Format string with a single %s, filled with the report archive name by the settings button's
     * right-click handler.
     */
    private static final LocalizableString ERROR_REPORT_MESSAGE = new LocalizableString(
            "userbase.login.views.SchwabLoginView.ErrorReportMessage",
            "An error report was created.\n\nPlease send %s file to Acmetrade support");

    private static final Logging log = Logging.getLogging(SchwabLoginView.class);

    private final AbstractStartOptionsManager cfg;
    private final LoginDialogModel model;
    private final SchwabLoginDialog loginDialog;
    private final JPanel centerPanel;
    /**
     * Credential login area; rebuildCenterPanel hides it and leaves it out of the center for LMS
     * OAuth log-in, and shows it in every other case.
     */
    private final SchwabLoginAreaControl tdaLoginPanel;
    /**
     * Null when SchwabOAuthLoginPanel.create yields nothing for this configuration, so every use
     * below is guarded by a null check.
     */
    @Nullable
    private final SchwabOAuthLoginPanel oAuthLoginPanel;
    private final SchwabTogglePanel liveTradingToggle;
    private final IconMessagePanel errorPanel;
    private final ErrorContainerPanel errorContainerPanel;
    /**
     * Holds serverFieldsPanel; its visibility is what isExtended reports and what copyTo turns on
     * to reveal a failing server field.
     */
    private final JPanel extendedPanel;
    private final SchwabAdView adView;
    private final CustomButton settingsButton;
    private final CustomButton infoButton;
    private final JPanel trayPanel;
    private final SchwabServerFieldsPanel serverFieldsPanel;
    /**
     * Binds the domain selector, server field and autoupdate field to the model, and validates
     * them in copyTo.
     */
    private final ServerFieldsDataHandler serverFieldsDataHandler;

    // ==================== UI components ====================
    private BalloonTipController errorPopup;
    private BalloonTipController infoPopup;

    // ==================== OAuth login ====================
    @Nullable
    private OAuthTokens tokens;
    /**
     * Set together with tokens in onSuccess and cleared together in onFailure; copyTo writes the
     * challenge to the config whether or not it is null.
     */
    @Nullable
    private CodeChallenge codeChallenge;

    /**
     * Run after a successful OAuth response; it may never be set, so onSuccess checks it for null.
     */
    private Runnable startOauthLoginAction;

    public SchwabLoginView(AbstractStartOptionsManager cfg, SchwabLoginDialog loginDialog) {
        super(new BorderLayout());
        this.cfg = cfg;
        this.loginDialog = loginDialog;
        this.model = loginDialog.getModel();
        // Registered before updateView runs, so every later change of OAuth type, guest pass or
        // live trading rebuilds the view.
        model.addChangeListener(this::modelChanged);
        centerPanel = set(new JPanel(new BorderLayout()), "SchwabLoginView.14");
        tdaLoginPanel = set(createTdaLoginPanel(), "SchwabLoginView.1");
        oAuthLoginPanel = SchwabOAuthLoginPanel.create(cfg);
        log.debug("init: oAuthLoginPanel " + (oAuthLoginPanel != null ? '!' : '=') + "= null");

        liveTradingToggle = set(createLiveTradingToggle(), "SchwabLoginView.2");
        serverFieldsPanel = set(new SchwabServerFieldsPanel(), "SchwabLoginView.8");
        extendedPanel = set(createExtendedPanel(), "SchwabLoginView.9");
        errorPanel = set(IconMessagePanel.createErrorPanel(), "SchwabLoginView.16");
        // Must follow errorPanel, because the inner panel adds errorPanel in its constructor and
        // reads it through the outer instance.
        errorContainerPanel = set(new ErrorContainerPanel(), "SchwabLoginView.17");
        adView = set(createAdView(), "SchwabLoginView.11");
        settingsButton = set(createSettingsButton(), "SchwabLoginView.10");
        infoButton = set(createInfoButton(getInfoPopupHtml()), "SchwabLoginView.12");
        trayPanel = set(createTrayPanel(), "SchwabLoginView.13");
        // Needs the components of serverFieldsPanel and the model, so it is created only after the
        // panel exists.
        serverFieldsDataHandler = new ServerFieldsDataHandler(
                serverFieldsPanel.getDomainSelector(), serverFieldsPanel.getServerField(),
                serverFieldsPanel.getAutoupdateField(), this, model);
        initLayout();
        // Loads the remembered login and server fields before visibility and layout are decided,
        // so updateView sees the loaded state.
        copyFrom(cfg);
        initExtendedPanelVisibility();
        // The first rebuildCenterPanel runs here, when the center is still empty, so the layout is
        // always built once.
        updateView();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clearErrorState();
            }
        });
        // Marked only after copyFrom, so the updateTumblerVisibility call made while copying skips
        // oAuthLoginPanel.setDomainType.
        serverFieldsDataHandler.setServerFieldInitialized();
        // Added after the initial copy, so a selection made while loading the config does not
        // reach domainSelectorItemChanged and store VM options.
        addDomainTypeChangeListener(this::domainSelectorItemChanged);
        // In LMS mode the center shows the browser view instead of the credential area, so focus
        // is not moved to the login button.
        if (model.getOAuthType() != LoginStyle.OAuthType.LMS) {
            tdaLoginPanel.getLoginButton().requestFocus();
        }
    }

    private void initLayout() {
        add(errorContainerPanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);
        add(createSouthPanel(), BorderLayout.SOUTH);
    }

    private JPanel createSouthPanel() {
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(adView, BorderLayout.CENTER);
        southPanel.add(trayPanel, BorderLayout.SOUTH);
        return southPanel;
    }

    @Override
    public void setEnabled(boolean value) {
        // In OAuth mode the view never disables: setEnabled(false) from onStartRequest still
        // enables every child while model.isOAuth() is true.
        value = model.isOAuth() || value;
        super.setEnabled(value);
        Util.setChildrenEnabledRecursively(this, value);
        tdaLoginPanel.setEnabled(value);
        if (oAuthLoginPanel != null) {
            oAuthLoginPanel.setEnabled(value);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateLocalizableText();
        serverFieldsDataHandler.updateTemplates();
    }

    private void updateLocalizableText() {
        liveTradingToggle.getPrimaryButton().setText(LoginView.TOGGLE_LIVE_TRADING.getLocalized());
        liveTradingToggle.getSecondaryButton().setText(TOGGLE_PAPER_MONEY.getLocalized());
        errorPanel.setText(getErrorText());
    }

    @Override
    public void updateTumblerVisibility(DomainType domainType) {
        // Show Paper Trading/Live Trading tumbler if multiple trading options are available.
        liveTradingToggle.setVisible(domainType.getAddressFamily().size() >= 2);

        // Skipped until the constructor marks the server field initialized, and when there is no
        // OAuth panel.
        if (serverFieldsDataHandler.isServerFieldInitialized() && oAuthLoginPanel != null) {
            oAuthLoginPanel.setDomainType(domainType);
        }
    }

    public void reloadAdView() {
        adView.reload();
    }

    public void setAdViewVisible(boolean value) {
        adView.setVisible(value);
    }

    /**
     * Returns null when the selector has no selection (index -1) rather than passing the bad index
     * to getItemAt.
     */
    @Nullable
    public DomainType getDomainType() {
        CustomComboBox<DomainType> domainSelector = serverFieldsPanel.getDomainSelector();
        int i = domainSelector.getSelectedIndex();
        if (i < 0) {
            return null;
        }
        return domainSelector.getItemAt(i);
    }

    public void addDomainTypeChangeListener(Consumer<DomainType> consumer) {
        CustomComboBox<DomainType> domainSelector = serverFieldsPanel.getDomainSelector();
        // Fires on every action event of the combo box; events with no selection are dropped, so
        // the consumer never receives null.
        domainSelector.addActionListener(e -> {
            int i = domainSelector.getSelectedIndex();
            if (i >= 0) {
                consumer.accept(domainSelector.getItemAt(i));
            }
        });
    }

    /**
     * Records the OAuth type and guest-pass flag before updating them, so the look-and-feel
     * refresh happens only when one of them changes; the domain type and VM options are stored on
     * every change.
     */
    private void domainSelectorItemChanged(DomainType domainType) {
        LoginStyle.OAuthType oldOAuthType = model.getOAuthType();
        boolean oldGuestPass = model.isGuestPass();
        model.updateOAuthType(domainType);
        model.setGuestPass(domainType.isGuestPass());

        cfg.setDomainType(domainType);

        if (model.getOAuthType() != oldOAuthType || model.isGuestPass() != oldGuestPass) {
            loginDialog.updateAppAndDialogLAFs();
        }
        cfg.storeVmOptions();
    }

    public void setOnSettingsButton(@Nullable ActionListener actionListener) {
        LoginDialogUtils.setOnButtonClick(settingsButton, actionListener);
    }

    public void setOnLoginButton(@Nullable ActionListener actionListener) {
        LoginDialogUtils.setOnButtonClick(tdaLoginPanel.getLoginButton(), actionListener);
    }

    public void setStartOauthLoginAction(Runnable startOauthLoginAction) {
        this.startOauthLoginAction = startOauthLoginAction;
    }

    /**
     * Switching to the logging-in state clears errors before disabling; in OAuth mode setEnabled
     * keeps the view enabled anyway.
     */
    @Deprecated
    public void changeToLoggingIn(boolean value) {
        if (value) {
            clearErrorState();
            tdaLoginPanel.getLoginButton().changeToLoggingIn();
            setEnabled(false);
        } else {
            tdaLoginPanel.getLoginButton().reset();
            setEnabled(true);
        }
    }

    @Deprecated
    public void changeToApproval() {
        tdaLoginPanel.getLoginButton().changeToApproval();
    }

    /**
     * In OAuth mode a failed login restarts the browser login on this listener; otherwise the
     * credential fields are marked as wrong. The error strip is shown in both cases.
     */
    public void loginFailed() {
        if (model.isOAuth()) {
            if (oAuthLoginPanel != null) {
                oAuthLoginPanel.login(this);
            }
        } else {
            tdaLoginPanel.setErrorState(true);
        }
        errorContainerPanel.setError(true);
    }

    public boolean isExtended() {
        return extendedPanel.isVisible();
    }

    public void setExtended(boolean extended) {
        extendedPanel.setVisible(extended);
    }

    @Override
    public void copyFrom(AbstractStartOptionsManager cfg) {
        if (cfg.isRememberUser()) {
            tdaLoginPanel.setLogin(cfg.getLogin());
            tdaLoginPanel.setRememberLogin(true);
        }
        serverFieldsDataHandler.copyFrom(cfg);
        updateTumblerVisibility(cfg.getDomainType());
    }

    /**
     * Returns true only when both server fields validate; a ParseComponentException from either
     * check skips every write, so the config is left unchanged.
     */
    @Override
    public boolean copyTo(AbstractStartOptionsManager cfg, boolean show) {
        try {
            serverFieldsDataHandler.validateServerField();
            serverFieldsDataHandler.validateAutoupdateField();

            // Tokens present means OAuth succeeded, so the typed login and password are not
            // copied; without tokens any stored tokens are cleared.
            if (tokens == null) {
                cfg.setTokens(null);
                cfg.setLogin(tdaLoginPanel.getLogin());
                cfg.setPassword(tdaLoginPanel.getPassword());
            } else {
                cfg.setTokens(tokens);
            }
            cfg.setCodeChallenge(codeChallenge);

            // The login server URL is kept as is when the config forces a URL or the domain URL
            // override flag is set.
            if (!cfg.isForceUrl() && !LoginDialogUtils.DOMAIN_URL_OVERRIDE) {
                cfg.setServerUrl(getConcreteServerUrlForLogin());
            }

            cfg.setSuitServerUrl(serverFieldsPanel.getAutoupdateField().getText());

            DomainType domainType = (DomainType) serverFieldsPanel.getDomainSelector().getSelectedItem();
            cfg.setDomainType(domainType);
            // With a selected domain the login suffix is derived from it, and the OAuth panel
            // drops its domain type.
            if (domainType != null) {
                cfg.setLoginSuffix(SuitStartupManager.getLoginSuffix(domainType));
                if (oAuthLoginPanel != null) {
                    oAuthLoginPanel.resetDomainType();
                }
            }

            cfg.setConnectionString(serverFieldsPanel.getServerField().getText());

            return true;

        } catch (ParseComponentException e) {
            // When showing, the extended panel is opened if the failing component belongs to the
            // server fields, so the balloon has a visible anchor; the view is re-enabled and LMS
            // log-in is restarted.
            if (show) {
                JComponent comp = e.getComponent();
                if (serverFieldsPanel.contains(comp) && !isExtended()) {
                    setExtended(true);
                }
                showErrorPopup(comp, e.getMessage());
                setEnabled(true);

                if (model.getOAuthType() == LoginStyle.OAuthType.LMS && oAuthLoginPanel != null) {
                    oAuthLoginPanel.login(this);
                }
            } else {
                // Without display the failure is only logged, with the selected domain and
                // autoupdate text for diagnosis.
                DomainType domainType = (DomainType) serverFieldsPanel.getDomainSelector().getSelectedItem();
                String autoupdate = serverFieldsPanel.getAutoupdateField().getText();
                log.error("Failed to update cfg: domainType=" + domainType + "; autoupdate=" + autoupdate + ".", e);
            }
        }
        // Reached only through the catch, so a failed validation always reports false.
        return false;
    }

    @Override
    public void onStartRequest() {
        setEnabled(false);
    }

    @Override
    public void onFinishRequest() {
        setEnabled(true);
    }

    /**
     * Stores the tokens and challenge for the next copyTo, clears the dialog error, then runs the
     * start action if one was set.
     */
    @Override
    public void onSuccess(@NotNull OAuthTokens tokens, @NotNull CodeChallenge challenge) {
        this.tokens = tokens;
        this.codeChallenge = challenge;
        loginDialog.clearError();

        if (startOauthLoginAction != null) {
            startOauthLoginAction.run();
        }
    }

    /**
     * Drops any earlier tokens, so a later copyTo falls back to the typed credentials, and shows a
     * connection error before reporting the failure type.
     */
    @Override
    public void onFailure(ClientEventType errorType) {
        tokens = null;
        codeChallenge = null;
        setEnabled(true);
        loginDialog.setError(ErrorType.CONNECTION, true);

        LoginDialogUtils.sendLoginErrorReport(cfg, errorType);
    }

    /**
     * Resizes the browser panel to the reported content size and asks the dialog to resize later;
     * with no OAuth panel the size is ignored.
     */
    @Override
    public void onContentResize(Dimension dimension) {
        if (oAuthLoginPanel != null) {
            oAuthLoginPanel.updateSize(dimension.width, dimension.height);
            loginDialog.updateSizeLater();
        }
    }

    /**
     * Also called on any click on this panel, so clicking anywhere hides the error strip and
     * popups.
     */
    public void clearErrorState() {
        errorContainerPanel.setError(false);
        tdaLoginPanel.setErrorState(false);
        hideErrorPopup();
        hideInfoPopup();
    }

    /**
     * Stops the ad view and releases the OAuth panel; call it when the dialog closes.
     */
    public void dispose() {
        adView.stop();
        if (oAuthLoginPanel != null) {
            oAuthLoginPanel.dispose();
        }
    }

    public void clearCacheOnClose() {
        if (oAuthLoginPanel != null) {
            oAuthLoginPanel.clearCacheOnClose();
        }
    }

    private SchwabTogglePanel createLiveTradingToggle() {
        SchwabTogglePanel toggle = new SchwabTogglePanel(
                LoginView.TOGGLE_LIVE_TRADING.getLocalized(), TOGGLE_PAPER_MONEY.getLocalized());
        // Each toggle change is written to the model; the resulting IS_LIVE_TRADING event runs
        // updateView, which sets the toggle to the same value.
        toggle.addItemListener(e -> model.setLiveTrading(toggle.isSelected()));
        return toggle;
    }

    private CustomButton createSettingsButton() {
        SchwabIconButton settingsButton = new SchwabIconButton(IconFontCharacter.SCHWAB_LOGIN_SETTINGS);
        // XXX: hidden feature - error report builder for user GUI
        if (CurrentModuleUtils.getCurrentModule() == UIModule.USERGUI) {
            settingsButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a right click builds the report; a left click goes to the listener set
                    // through setOnSettingsButton.
                    if (SwingUtilities.isRightMouseButton(e)) {
                        ErrorReportBuilder reportBuilder = new ErrorReportBuilder("USER");
                        reportBuilder.createScreenCapture();
                        reportBuilder.setSaveScreenshots(true);
                        reportBuilder.finish();
                        Dialogs.showInfo(loginDialog, String.format(ERROR_REPORT_MESSAGE.getLocalized(), "error_report.zip"),
                                ERROR_REPORT_TITLE.getLocalized());
                    }
                }
            });
        }
        return settingsButton;
    }

    private void modelChanged(LoginModelChangeEvent e) {
        // Only these three properties change the layout or toggle; any other change is ignored.
        // The cases fall through to one updateView call.
        switch (e.getChangedProperty()) {
            case OAUTH_TYPE:
            case IS_GUEST_PASS:
            case IS_LIVE_TRADING:
                updateView();
        }
    }

    private void updateView() {
        log.debug("updateView: liveTrading=" + model.isLiveTrading() + "; guestPass=" + model.isGuestPass());
        // The center panel is rebuilt before the toggle is synced with the model.
        updateLoginArea();
        liveTradingToggle.setSelected(model.isLiveTrading());
    }

    public void updateLoginArea() {
        updateLoginArea(false);
    }

    /**
     * Passing true rebuilds the center even when its current layout already matches.
     */
    public void updateLoginArea(boolean forced) {
        rebuildCenterPanel(forced);
        updateLoginAndPasswordFields();
        updateLoginButton();
        // Applied after the rebuild, so components just added to the center get the dialog's look
        // and feel.
        SeahorseLAFSupport.overrideLAFOnTree(centerPanel, loginDialog.getDialogLAF());
    }

    private void rebuildCenterPanel(boolean forced) {
        log.debug("rebuildCenterPanel: forced=" + forced +
                "; oAuthType=" + model.getOAuthType() +
                "; command=" + model.getLoginCommand() +
                "; components=" + centerPanel.getComponentCount() +
                "; tdaLoginPanel.visible=" + tdaLoginPanel.isVisible());

        // LMS layout is used only while the login command is LOG_IN; for example, a RESTART
        // command with LMS type still shows the credential area.
        boolean isLms = model.getLoginCommand() == LoginButtonCommand.LOG_IN
                && model.getOAuthType() == LoginStyle.OAuthType.LMS;

        // Skips the rebuild when the center is not empty and the credential area's visibility
        // already matches, e.g. visible and not LMS.
        if (!forced && (centerPanel.getComponentCount() > 0 && (tdaLoginPanel.isVisible() == !isLms))) {
            log.debug("rebuildCenterPanel: rebuild not needed");
            return;
        }

        centerPanel.removeAll();

        // Visibility records the current layout, and the check above compares against it on the
        // next call.
        tdaLoginPanel.setVisible(!isLms);
        // The error strip's border depends on the OAuth type, so it is recomputed with each
        // rebuild.
        errorContainerPanel.updateBorder();

        if (isLms) {
            if (oAuthLoginPanel != null) {
                centerPanel.add(oAuthLoginPanel, BorderLayout.CENTER);
                centerPanel.add(extendedPanel, BorderLayout.SOUTH);

                // Entering the LMS layout starts the browser login at once; without an OAuth panel
                // the center is left empty.
                oAuthLoginPanel.login(this);
                log.debug("rebuildCenterPanel: OAuth logged in");
            }
        } else {
            centerPanel.add(tdaLoginPanel, BorderLayout.NORTH);
            centerPanel.add(extendedPanel, BorderLayout.CENTER);
        }
    }

    private void updateLoginAndPasswordFields() {
        // Login and password are hidden when the command is RESTART or the OAuth type is
        // WORKFORCE.
        tdaLoginPanel.setLoginAndPasswordVisible(model.getLoginCommand() != LoginButtonCommand.RESTART
                && model.getOAuthType() != LoginStyle.OAuthType.WORKFORCE);
    }

    private void updateLoginButton() {
        switch (model.getLoginCommand()) {
            case RESTART:
                tdaLoginPanel.getLoginButton().changeToRestart();
                break;
            default:
                tdaLoginPanel.getLoginButton().reset();
        }
    }

    public void requestFocusForBrowserView() {
        if (model.getOAuthType() == LoginStyle.OAuthType.LMS && oAuthLoginPanel != null) {
            oAuthLoginPanel.getBrowserView().requestFocusForView();
        }
    }

    public CloseCallbackDetachedFrame openDetachedOAuthLoginPanel(JFrame loginDialog, Runnable onDetachedFrameClose) {
        // Holds the frame so the method returns null when there is no OAuth panel.
        LambdaWrapper<CloseCallbackDetachedFrame> frameWrapper = new LambdaWrapper<>();
        if (oAuthLoginPanel != null) {
            ContextDescriptor cd = new ContextDescriptor();
            CloseCallbackDetachedFrame detachedFrame =
                    LoginDialogUtils.openDetachedBrowserFrame(cd, oAuthLoginPanel, onDetachedFrameClose);
            frameWrapper.setObject(detachedFrame);

            // The login starts after the frame opens, so the browser page loads inside the
            // detached frame.
            oAuthLoginPanel.login(this);
        }
        return frameWrapper.getObject();
    }

    private SchwabLoginAreaControl createTdaLoginPanel() {
        SchwabLoginAreaControl tdaLoginPanel = new SchwabLoginAreaControl();
        // Each change of the remember-login box is saved to the config at once.
        tdaLoginPanel.setOnRememberLogin(e -> {
            cfg.setRememberUser(tdaLoginPanel.isRememberLogin());
            cfg.store();
        });
        tdaLoginPanel.setOnKeyReleased(e -> {
            // Enter released in the login area acts as a click on the login button.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                tdaLoginPanel.getLoginButton().doClick();
            }
        });
        return tdaLoginPanel;
    }

    /**
     * Static so other dialogs can build the same button; each click shows the balloon anchored on
     * this button.
     */
    public static CustomButton createInfoButton(String infoPopupHtml) {
        SchwabIconButton infoButton = new SchwabIconButton(IconFontCharacter.SCHWAB_LOGIN_INFO_2);
        BalloonTip infoPopupTip = new SchwabBalloonTip(SchwabBalloonTip.Type.INFO, infoPopupHtml);
        BalloonTipController infoPopup = new BalloonTipController(infoPopupTip, infoButton, false);
        infoButton.addActionListener(e -> infoPopup.show(4));
        return infoButton;
    }

    private String getInfoPopupHtml() {
        // The label and the support phone are joined with a newline, which the converter turns
        // into a two-line HTML label.
        String labelText = INFO_POPUP_LABEL_TEXT.getLocalized() + "\n" + cfg.getTechSupportPhone();
        return MultilineLabelUtil.convertToHtml(labelText);
    }

    private JPanel createExtendedPanel() {
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0));
        // Side margin is the medium spacing plus 0.1f, used on both sides.
        float hMargin = Spacing.MEDIUM.fs() + 0.1f;
        panel.setBorder(new SeahorseEmptyBorder(0, hMargin, Spacing.SMALL.fs(), hMargin));
        panel.add(serverFieldsPanel);
        return panel;
    }

    private SchwabAdView createAdView() {
        SchwabAdView adView = new SchwabAdView(this, loginDialog);
        adView.setBorder(new SeahorseEmptyBorder(0, Spacing.MEDIUM.fs(), Spacing.SMALL.fs(), Spacing.MEDIUM.fs()));
        return adView;
    }

    private JPanel createTrayPanel() {
        // Places the toggle in the center with the settings and info buttons pinned to the bottom
        // at left and right.
        JPanel centerTrayPanel = new JPanel(new SeahorseHorizontalLineLayout(0, HorizontalAlign.CENTER));
        centerTrayPanel.add(liveTradingToggle);

        JPanel leftTrayPanel = new JPanel(new BorderLayout());
        leftTrayPanel.add(settingsButton, BorderLayout.SOUTH);

        JPanel rightTrayPanel = new JPanel(new BorderLayout());
        rightTrayPanel.add(infoButton, BorderLayout.SOUTH);

        CustomPanel trayPanel = createEmptyTrayPanel(new BorderLayout());
        trayPanel.add(leftTrayPanel, BorderLayout.WEST);
        trayPanel.add(centerTrayPanel, BorderLayout.CENTER);
        trayPanel.add(rightTrayPanel, BorderLayout.EAST);
        return trayPanel;
    }

    /**
     * Static and public so other login layouts can reuse the footer border and colors.
     */
    public static CustomPanel createEmptyTrayPanel(LayoutManager layout) {
        CustomPanel trayPanel = new CustomPanel(layout);
        trayPanel.setBorder(createTrayPanelBorder());
        trayPanel.setColorSchemeGetter(SchwabPanelDefaults.FOOTER_COLOR_GETTER);
        return trayPanel;
    }

    private static Border createTrayPanelBorder() {
        // A thin line across the top only, above the padded content.
        SeahorseMatteBorder topMatteBorder = new SeahorseMatteBorder(0.1f, 0, 0, 0,
                SchwabPanelDefaults.BORDER_COLOR_GETTER);
        SeahorseEmptyBorder contentBorder = new SeahorseEmptyBorder(
                Spacing.SMALL.fs(), Spacing.MEDIUM.fs(), Spacing.SMALL.fs(), Spacing.MEDIUM.fs());
        return new SeahorseCompoundBorder(topMatteBorder, contentBorder);
    }

    /**
     * Picks the address by toggle: live selects index 0, paper index 1. For example, paper on a
     * domain with only one address is out of range and falls back to the server field text, as
     * does having no selection.
     */
    private String getConcreteServerUrlForLogin() {
        CustomComboBox<DomainType> domainSelector = serverFieldsPanel.getDomainSelector();
        int i = domainSelector.getSelectedIndex();
        if (i >= 0) {
            AddressFamily addressFamily = domainSelector.getItemAt(i).getAddressFamily();
            int index = liveTradingToggle.isSelected() ? 0 : 1;
            if (index < addressFamily.size()) {
                return addressFamily.getAddress(index).getFullAddress();
            }
        }
        return serverFieldsPanel.getServerField().getText();
    }

    private void initExtendedPanelVisibility() {
        String property = System.getProperty(PROPERTY_LOGIN_EXTENDED);
        // Admin GUI shows the panel unless the property is present and not "true"; user GUI shows
        // it only when the property is "true" (case-insensitive); any other module hides it.
        boolean visible = (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)
                && (property == null || Boolean.valueOf(property))) ||
                (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI)
                        && property != null && Boolean.valueOf(property));
        extendedPanel.setVisible(visible);
    }

    @Override
    public void showErrorPopup(JComponent component, String errorMessage) {
        // Any earlier error balloon is removed first, so at most one error balloon exists.
        hideErrorPopup();
        // A component that is not on screen gets no balloon and is not marked as wrong.
        if (!component.isShowing()) {
            return;
        }

        BalloonTip tip = set(new SchwabBalloonTip(SchwabBalloonTip.Type.ERROR, errorMessage), "SchwabLoginView.18");
        errorPopup = new BalloonTipController(tip, component, true);
        component.requestFocus();
        // Focus moves to the failing component before the balloon appears.
        errorPopup.show(4);

        if (component instanceof ErrorProne) {
            ((ErrorProne) component).setErrorState(true);
        }
    }

    @Override
    public void hideErrorPopup() {
        if (errorPopup != null) {
            errorPopup.dispose();
            errorPopup = null;
        }
        // Clears the server fields' error marks even when no balloon was open.
        serverFieldsPanel.setErrorState(false);
    }

    private void hideInfoPopup() {
        if (infoPopup != null) {
            infoPopup.dispose();
            infoPopup = null;
        }
    }

    private static String getErrorText() {
        // The reset-password text is an HTML link whose target comes from getResetPasswordUrl.
        return LoginAreaControl.ALERT_FIRST_TEXT.getLocalized() + LoginAreaControl.ALERT_SECOND_TEXT.getLocalized()
                + " <a href=\"" + getResetPasswordUrl() + "\">"
                + LoginAreaControl.ALERT_RESET.getLocalized() + "</a>";
    }

    public static String getResetPasswordUrl() {
        // Uses the ForgotPasswordURL entry of the INI properties, or a built-in default when the
        // key is absent.
        return IniFile.getProperties().getProperty("ForgotPasswordURL", "http://www.acmetrade.example");
    }

    /**
     * Mutable holder for the frame built inside openDetachedOAuthLoginPanel.
     */
    private static class LambdaWrapper<T> {
        private T object;

        public void setObject(T object) {
            this.object = object;
        }

        public T getObject() {
            return object;
        }
    }

    /**
     * Wraps errorPanel; its visibility is the only error state, and the border is derived from it.
     */
    private class ErrorContainerPanel extends JPanel {
        public ErrorContainerPanel() {
            super(new SeahorseVerticalLineLayout(0f));
            add(errorPanel);
            // If errorPanel is already hidden this returns early, leaving the border unset until
            // rebuildCenterPanel calls updateBorder.
            setError(false);
        }

        public boolean isError() {
            return errorPanel.isVisible();
        }

        public void setError(boolean value) {
            // Repeated calls with the same value do nothing, so the dialog is resized only on a
            // real change.
            if (isError() == value) {
                return;
            }
            errorPanel.setVisible(value);
            updateBorder();
            loginDialog.updateSizeLater();
        }

        public void updateBorder() {
            setBorder(calcBorder());
        }

        private Border calcBorder() {
            // Error shown: padded on all sides; LMS without error: no padding; otherwise a small
            // top gap only.
            if (isError()) {
                return new SeahorseEmptyBorder(
                        Spacing.SMALL.fs(), Spacing.MEDIUM.fs(), Spacing.XS.fs(), Spacing.MEDIUM.fs());
            }
            if (model.getOAuthType() == LoginStyle.OAuthType.LMS) {
                return new SeahorseEmptyBorder(0);
            }
            return new SeahorseEmptyBorder(Spacing.SMALL.fs(), 0, 0, 0);
        }
    }
}
