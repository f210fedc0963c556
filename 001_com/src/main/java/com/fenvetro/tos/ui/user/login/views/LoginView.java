/*
 * Builds the login panel of the login dialog and moves start options between it and an
 * AbstractStartOptionsManager. The top area holds either the password login control or an OAuth
 * panel from OAuthLoginPanelHolder, together with a two-position toggle. The toggle picks which
 * address of the selected domain's address family is used. A collapsible settings panel holds the
 * domain selector, the server field and the autoupdate field, and a bottom row holds the settings,
 * login and info buttons. copyFrom fills the controls, and copyTo validates them and writes them
 * back, using tokens stored by the OAuth callbacks instead of login and password when present.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.DomainTypeUtil;
import com.fenvetro.suit.SuitStartupManager;
import com.fenvetro.suit.parser.AddressFamily;
import com.fenvetro.suit.parser.AddressParser;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.HelpBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredToggle;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.ParseComponentException;
import com.fenvetro.tos.ui.user.login.StartOptionsAware;
import com.fenvetro.tos.ui.user.login.controls.LoginAreaControl;
import com.fenvetro.tos.ui.user.login.controls.LoginButton;
import com.fenvetro.tos.ui.user.login.dialogs.CloseCallbackDetachedFrame;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialog;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginListener;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginPanel;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginPanelHolder;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.oauth.CodeChallenge;
import com.fenvetro.tos.ui.user.util.sselector.BalloonMultilineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View of basic login functionality: for getting login and password from UI and starting login process.
 */
@SuppressWarnings("serial")
public class LoginView extends CustomPanel
    implements LAFAware, StartOptionsAware, OAuthLoginListener, ServerFieldsDataHandler.ServerFieldsView
{
    /**
     * Size factors handed to SimpleLayoutSizeSchemeGetter, SeahorseMatteBorder and
     * updatePreferredSize, which resolve them against the current look and feel rather than using
     * them as pixel counts.
     */
    private static final float LOGIN_BUTTON_WIDTH_FS = 8.9f;
    private static final float LOGIN_BUTTON_HEIGHT_FS = 2.7f;
    private static final float SETTINGS_COLUMN_WIDTH_FS = 13.0f;
    private static final float DEFAULT_HEIGHT_FS = 2.5f;
    private static final float BORDER_FS = 0.1f;

    /**
     * Shared by every label made in createLabel, so the three labels of the settings panel line up
     * at the same width.
     */
    private static final ResourceGetter<LayoutSizeScheme> EXTENDED_PANEL_LABEL_SIZE_GETTER =
        new SimpleLayoutSizeSchemeGetter(7.0f, DEFAULT_HEIGHT_FS);

    /**
     * System property read once by initializeTumblerAndView to decide whether the settings panel
     * starts expanded; its meaning differs between the admin and user modules.
     */
    @NonNls
    public static final String PROPERTY_LOGIN_EXTENDED = "login.extended";

    private static final LocalizableString INFO_POPUP_LABEL_TEXT = new LocalizableString(
        "userbase.login.views.LoginView.InfoPopupLabelText",
        "For technical support call");

    /**
     * Text of the toggle's left position, which getConcreteServerUrlForLogin maps to address index
     * 0 of the selected domain.
     */
    public static final LocalizableString TOGGLE_LIVE_TRADING = new LocalizableString(
        "userbase.login.views.LoginView.ToggleLiveTrading",
        "Live Trading");

    private static final LocalizableString TOGGLE_PAPER_MONEY = new LocalizableString(
        "userbase.login.views.LoginView.TogglePaperMoney",
        "Paper Money");

    private static final LocalizableString ACCOUNT_WITH_LABEL_TEXT = new LocalizableString(
        "userbase.login.views.LoginView.AccountWithLabelText",
        "Account with:");

    private static final LocalizableString SERVER_LABEL_TEXT = new LocalizableString(
        "userbase.login.views.LoginView.ServerLabelText",
        "Server:");

    private static final LocalizableString AUTOUPDATE_LABEL_TEXT = new LocalizableString(
        "userbase.login.views.LoginView.AutoupdateLabelText",
        "Autoupdate:");

    /**
     * Both the source read by copyFrom and the target written by copyTo; setEnabled also reads it
     * to decide whether the view may be disabled at all.
     */
    private final AbstractStartOptionsManager cfg;
    private final LoginDialog loginDialog;

    private final LoginAreaControl loginArea;
    private final OAuthLoginPanelHolder oAuthLoginPanelHolder;
    private final JPanel loginAreaPanel;
    /**
     * Its position chooses between the first and second address of the selected domain; left means
     * index 0 and right, reported by isOff, means index 1.
     */
    private final Tumbler tumbler;
    private final CustomComboBox<DomainType> domainSelector;
    private final SizeUpdatableTextField serverField;
    private final SizeUpdatableTextField autoupdateField;
    private final JLabel accountWithLabel;
    private final JLabel serverLabel;
    private final JLabel autoupdateLabel;
    private final JPanel extendedPanel;
    private final JButton settingsButton;
    private final LoginButton loginButton;
    private final JButton infoButton;
    private final JPanel buttonsPanel;

    /**
     * Coordinates the domain selector with the server and autoupdate fields and calls back into
     * this view through ServerFieldsView, for example updateTumblerVisibility.
     */
    private final ServerFieldsDataHandler serverFieldsDataHandler;

    /**
     * At most one popup of each kind exists at a time, because showError and showInfo dispose the
     * previous controller before creating a new one.
     */
    private BalloonTipController errorPopup;
    private BalloonTipController infoPopup;

    /**
     * Non-null only between a successful OAuth result and the next failure; while set, copyTo
     * writes these tokens instead of login and password.
     */
    @Nullable
    private OAuthTokens tokens;
    @Nullable
    private CodeChallenge codeChallenge;

    /**
     * Run by onSuccess after the tokens are stored; when it is null, onSuccess only stores them.
     */
    private Runnable startOauthLoginAction;

    public LoginView(@NotNull AbstractStartOptionsManager cfg, @NotNull LoginDialog loginDialog) {
        super(new BorderLayout());

        this.cfg = cfg;
        this.loginDialog = loginDialog;

        // Creation order matters: the fields, labels and buttons must exist before
        // createExtendedPanel and createButtonsPanel add them. The holder must exist before
        // createLoginAreaPanel queries it and changes the login button's visibility.
        loginArea = UIName.set(createLoginArea(), "LoginView.1");
        tumbler = UIName.set(createTumbler(), "LoginView.2");
        domainSelector = UIName.set(createDomainSelector(), "LoginView.3");
        serverField = UIName.set(createServerField(), "LoginView.4");
        autoupdateField = UIName.set(createAutoupdateField(), "LoginView.5");
        accountWithLabel = UIName.set(createLabel(), "LoginView.6");
        serverLabel = UIName.set(createLabel(), "LoginView.7");
        autoupdateLabel = UIName.set(createLabel(), "LoginView.8");
        extendedPanel = UIName.set(createExtendedPanel(), "LoginView.9");
        settingsButton = UIName.set(createSettingsButton(), "LoginView.10");
        loginButton = UIName.set(createLoginButton(), "LoginView.11");
        infoButton = UIName.set(createInfoButton(), "LoginView.12");
        buttonsPanel = UIName.set(createButtonsPanel(), "LoginView.13");
        oAuthLoginPanelHolder = new OAuthLoginPanelHolder(cfg);
        loginAreaPanel = UIName.set(createLoginAreaPanel(), "LoginView.15");
        // Built only after the three controls it manages exist, and after the area panel, whose
        // OAuth branch already calls back into this view.
        serverFieldsDataHandler = new ServerFieldsDataHandler(domainSelector, serverField, autoupdateField, this);

        add(loginAreaPanel, BorderLayout.NORTH);
        add(extendedPanel, BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.SOUTH);
        setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

        // Loads the stored options before the handler is marked initialized;
        // updateTumblerVisibility checks that flag before passing the domain to the OAuth holder.
        copyFrom(cfg);

        // Clicking the panel background dismisses error and help balloons and clears error
        // highlighting.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clearErrorState();
            }
        });
        serverFieldsDataHandler.setServerFieldInitialized();
    }

    @Override
    public void setEnabled(boolean aEnabled) {
        // When OAuth is enabled in the options, the view stays enabled whatever is requested, so
        // setEnabled(false) from changeToLoggingIn or onStartRequest leaves the controls usable.
        boolean enabled = LoginDialogUtils.isOAuthEnabled(cfg) || aEnabled;
        super.setEnabled(enabled);
        loginArea.setEnabled(enabled);
        tumbler.setEnabled(enabled);
        domainSelector.setEnabled(enabled);
        serverField.setEnabled(enabled);
        autoupdateField.setEnabled(enabled);
        settingsButton.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        infoButton.setEnabled(enabled);
        // The OAuth panel is updated only when the holder has one; otherwise the lambda is
        // skipped.
        oAuthLoginPanelHolder.ifNotNull(panel -> panel.setEnabled(enabled));
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Localized texts are applied again here so a look-and-feel or language change is
        // reflected. The text fields are resized against the new look and feel before the handler
        // refreshes its templates.
        tumbler.setLeftText(TOGGLE_LIVE_TRADING.getLocalized());
        tumbler.setRightText(TOGGLE_PAPER_MONEY.getLocalized());
        accountWithLabel.setText(ACCOUNT_WITH_LABEL_TEXT.getLocalized());
        serverLabel.setText(SERVER_LABEL_TEXT.getLocalized());
        autoupdateLabel.setText(AUTOUPDATE_LABEL_TEXT.getLocalized());

        serverField.updatePreferredSize(laf, SETTINGS_COLUMN_WIDTH_FS, DEFAULT_HEIGHT_FS);
        autoupdateField.updatePreferredSize(laf, SETTINGS_COLUMN_WIDTH_FS, DEFAULT_HEIGHT_FS);

        serverFieldsDataHandler.updateTemplates();
    }

    @Override
    public void updateTumblerVisibility(DomainType domainType) {
        // The toggle is shown only when the domain has at least two addresses. With one address
        // the second position would have nothing to select, and getConcreteServerUrlForLogin would
        // fall back to the server field.
        tumbler.setVisible(domainType.getAddressFamily().size() >= 2);
        if (serverFieldsDataHandler.isServerFieldInitialized()) {
            oAuthLoginPanelHolder.setDomainType(domainType);
        }
    }

    @Nullable
    public DomainType getDomainType() {
        // Returns null when nothing is selected, which the combo box reports as index -1.
        int index = domainSelector.getSelectedIndex();
        if (index < 0) {
            return null;
        }

        return domainSelector.getItemAt(index);
    }

    /**
     * Adds {@code listener}, which will be notified when user selects certain domain.
     *
     * @param listener consumer, will be called with domain (will never be null)
     */
    public void addDomainTypeChangeListener(@NotNull Consumer<DomainType> listener) {
        // Each call registers an additional listener. A negative index is filtered out, so the
        // consumer never receives null, as documented.
        domainSelector.addActionListener(ignore -> {
            int index = domainSelector.getSelectedIndex();
            if (index < 0) {
                return;
            }
            listener.accept(domainSelector.getItemAt(index));
        });
    }

    /**
     * Wiring goes through LoginDialogUtils; a null listener is accepted.
     */
    public void setOnSettingsButton(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(settingsButton, listener);
    }

    public void setOnLoginButton(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(loginButton, listener);
    }

    public void setStartOauthLoginAction(Runnable startOauthLoginAction) {
        this.startOauthLoginAction = startOauthLoginAction;
    }

    @Deprecated
    public void changeToLoggingIn(boolean loggingIn) {
        if (loggingIn) {
            clearErrorState();
            loginButton.changeToLoggingIn();
            setEnabled(false);
        } else {
            loginButton.reset();
            setEnabled(true);
        }
    }

    @Deprecated
    public void changeToApproval() {
        loginButton.changeToApproval();
    }

    public void loginFailed() {
        // With an OAuth panel the OAuth login is restarted and a generic error balloon is shown
        // next to the panel; without one, the password control shows its own failure state.
        oAuthLoginPanelHolder.ifNotNull(
            panel -> {
                oAuthLoginPanelHolder.login(this);
                showError(panel, LoginAreaControl.createErrorBalloon(true));
            },
            loginArea::loginFailed
        );
    }

    public boolean canBeExtended() {
        // Expansion is refused while the OAuth error panel replaces the normal content, because
        // onFailure collapsed the settings panel and restores it itself.
        return !oAuthLoginPanelHolder.isErrorPanelShown();
    }

    public boolean isExtended() {
        return extendedPanel.isVisible();
    }

    public void setExtended(boolean extended) {
        extendedPanel.setVisible(extended);
    }

    @Override
    public void copyFrom(AbstractStartOptionsManager cfg) {
        // The remember flag is only ever set to true here, never cleared, and the login is copied
        // whether or not the user is remembered.
        if (cfg.isRememberUser()) {
            loginArea.setLogin(cfg.getLogin());
            loginArea.setRememberLogin(true);
        }

        loginArea.setLogin(cfg.getLogin());
        serverFieldsDataHandler.copyFrom(cfg);

        // Runs last so the toggle position and settings visibility reflect the server URL and
        // domain just loaded.
        initializeTumblerAndView(cfg.getServerUrl(), cfg.getDomainType());
    }

    /**
     * Copies login data from UI to the start options keeper.
     *
     * @param cfg        start options keeper to copy data to
     * @param showAlerts indicates if visual alerts (balloons and component highlighting) should be shown
     * @return true if valid data is copied, false otherwise
     */
    @Override
    public boolean copyTo(AbstractStartOptionsManager cfg, boolean showAlerts) {
        try {
            // The validators run before any setter, so a rejected server or autoupdate value
            // leaves cfg unchanged by this call.
            serverFieldsDataHandler.validateServerField();
            serverFieldsDataHandler.validateAutoupdateField();

            // After an OAuth success only the tokens are written, and the previous login and
            // password in cfg are kept. The code challenge is always written, even when it is
            // null.
            if (tokens == null) {
                cfg.setTokens(null);
                cfg.setLogin(loginArea.getLogin());
                cfg.setPassword(loginArea.getPassword());
            } else {
                cfg.setTokens(tokens);
            }
            cfg.setCodeChallenge(codeChallenge);
            // The server URL derived from domain and toggle is skipped when the options force a
            // URL or the global domain override is on.
            if (!cfg.isForceUrl() && !LoginDialogUtils.DOMAIN_URL_OVERRIDE) {
                cfg.setServerUrl(getConcreteServerUrlForLogin());
            }
            cfg.setSuitServerUrl(autoupdateField.getText());
            // The login suffix is set and the OAuth holder's domain reset only when a domain is
            // selected.
            int index = domainSelector.getSelectedIndex();
            if (index >= 0) {
                cfg.setLoginSuffix(SuitStartupManager.getLoginSuffix(domainSelector.getItemAt(index)));
                oAuthLoginPanelHolder.resetDomainType();
            }
            // The raw server field text is always stored as the connection string, independent of
            // the derived server URL.
            cfg.setConnectionString(serverField.getText());

        } catch (ParseComponentException e) {
            // The settings panel is expanded first because showError returns without a balloon for
            // a component that is not showing. The view is then re-enabled and the OAuth login
            // restarted so the user can retry.
            if (showAlerts) {
                JComponent component = e.getComponent();
                // Expanding settings panel if influenced component hidden.
                if ((component == domainSelector || component == serverField || component == autoupdateField)
                    && !isExtended())
                {
                    setExtended(true);
                }
                showError(component, e.getMessage());
                setEnabled(true);
                oAuthLoginPanelHolder.login(this);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onStartRequest() {
        // These two callbacks bracket an OAuth request; in OAuth mode the disable does not take
        // effect because of setEnabled.
        setEnabled(false);
    }

    @Override
    public void onFinishRequest() {
        setEnabled(true);
    }

    @Override
    public void onSuccess(@NotNull OAuthTokens tokens, @NotNull CodeChallenge codeChallenge) {
        // The tokens are stored before the action runs, so a copyTo triggered by the action
        // already sees them.
        this.tokens = tokens;
        this.codeChallenge = codeChallenge;
        if (startOauthLoginAction != null) {
            startOauthLoginAction.run();
        }
    }

    @Override
    public void onFailure(ClientEventType clientEventType) {
        // Clearing both values makes the next copyTo fall back to login and password.
        tokens = null;
        codeChallenge = null;
        setEnabled(true);

        oAuthLoginPanelHolder.ifNotNull(panel -> {
            // The toggle's visibility and the expanded state are captured before everything is
            // hidden, so the close callback of the error panel can restore them exactly.
            boolean tumblerVisible = tumbler.isVisible();
            tumbler.setVisible(false);
            panel.setVisible(false);
            buttonsPanel.setVisible(false);
            boolean extended = isExtended();
            setExtended(false);
            // The error panel is added to the login area panel; its callback undoes the hiding,
            // restarts the OAuth login, removes the error panel and resizes the dialog again.
            oAuthLoginPanelHolder.showErrorPanel(loginAreaPanel::add, errorPanel -> {
                tumbler.setVisible(tumblerVisible);
                panel.setVisible(true);
                buttonsPanel.setVisible(true);
                oAuthLoginPanelHolder.login(this);
                panel.requestFocus();
                loginAreaPanel.remove(errorPanel);
                setExtended(extended);
                Threads.invokeLater(loginDialog::updateSize);
            });
            // Resizing is queued rather than called directly, so it runs after the visibility
            // changes made above.
            Threads.invokeLater(loginDialog::updateSize);
        });

        // The error report is sent on every failure, whether or not an OAuth panel exists.
        LoginDialogUtils.sendLoginErrorReport(cfg, clientEventType);
    }

    @Override
    public void onContentResize(@NotNull Dimension newSize) {
        // Only the OAuth panel follows content resizes; without one this does nothing.
        oAuthLoginPanelHolder.ifNotNull(
            panel -> {
                panel.updateSize(newSize.width, newSize.height);
                Threads.invokeLater(loginDialog::updateSize);
            }
        );
    }

    /**
     * @return Height of extended panel, or 0 if panel is collapsed.
     */
    public int getExtendedPanelHeight() {
        // Returns 0 when collapsed so callers can add the result to a dialog height without
        // checking visibility first.
        return extendedPanel.isVisible() ? extendedPanel.getPreferredSize().height : 0;
    }

    public void clearErrorState() {
        // The login area's error state is cleared here because hideError resets only the three
        // settings controls.
        loginArea.clearErrorState();
        hideError();
        hideInfo();
    }

    public void dispose() {
        // Only the OAuth panel is disposed; the popups are not touched.
        oAuthLoginPanelHolder.ifNotNull(OAuthLoginPanel::dispose);
    }

    @NotNull
    private static JLabel createLabel() {
        CustomLabel label = new CustomLabel();
        label.setColorSchemeGetter(LoginColorScheme.LABEL_COLOR_GETTER);
        label.setLayoutSizeSchemeGetter(EXTENDED_PANEL_LABEL_SIZE_GETTER);
        return label;
    }

    @NotNull
    private static JPanel createBorderedPanel(@NotNull JPanel content) {
        // Wraps content with a top-only matte border, giving the settings and button sections a
        // separator line above them.
        CustomPanel panel = new CustomPanel(new BorderLayout());
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        panel.add(content, BorderLayout.CENTER);
        panel.setBorder(new SeahorseMatteBorder(
            BORDER_FS, 0.0f, 0.0f, 0.0f, LoginColorScheme.BORDER_COLOR_GETTER));
        return panel;
    }

    @NotNull
    private static Tumbler createTumbler() {
        Tumbler tumbler = new Tumbler();
        // Centers the toggle's switcher.
        tumbler.setCenteredSwitcher(true);
        return tumbler;
    }

    @NotNull
    private static CustomComboBox<DomainType> createDomainSelector() {
        // Normal and error color getters are both installed so setErrorState can switch the combo
        // box appearance.
        CustomComboBox<DomainType> comboBox = new CustomComboBox<>();
        comboBox.setColorSchemeGetter(LoginColorScheme.COMBO_BOX_COLOR_GETTER);
        comboBox.setErrorColorSchemeGetter(LoginColorScheme.COMBO_BOX_ERROR_COLOR_GETTER);
        comboBox.setLayoutSizeSchemeGetter(
            new SimpleLayoutSizeSchemeGetter(SETTINGS_COLUMN_WIDTH_FS, DEFAULT_HEIGHT_FS));
        LoginColorScheme.installRenderer(comboBox);
        return comboBox;
    }

    /**
     * Both fields are built the same way; their width is set later in lookAndFeelUpdated.
     */
    @NotNull
    private static SizeUpdatableTextField createServerField() {
        return new SizeUpdatableTextField();
    }

    @NotNull
    private static SizeUpdatableTextField createAutoupdateField() {
        return new SizeUpdatableTextField();
    }

    @NotNull
    private static JButton createSettingsButton() {
        IconButton button = new IconButton(IconFontCharacter.SETTINGS);
        button.setColorSchemeGetter(LoginColorScheme.ICON_BUTTON_COLOR_GETTER);
        return button;
    }

    @NotNull
    private static LoginButton createLoginButton() {
        LoginButton button = new LoginButton();
        button.setLayoutSizeSchemeGetter(
            new SimpleLayoutSizeSchemeGetter(LOGIN_BUTTON_WIDTH_FS, LOGIN_BUTTON_HEIGHT_FS));
        return button;
    }

    @NotNull
    private static JPanel createInfoBalloonPanel(@NotNull AbstractStartOptionsManager cfg) {
        // Rebuilt on every showInfo, so the support phone number is read from cfg each time the
        // balloon opens.
        CustomLabel techSupportPhoneLabel = UIName.set(new CustomLabel(cfg.getTechSupportPhone()),
            "LoginView.16");
        techSupportPhoneLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        techSupportPhoneLabel.setColorSchemeGetter(LoginColorScheme.HELP_BALLOON_LABEL_COLOR_GETTER);

        JPanel panel = new JPanel(new VerticalLineLayout());
        BalloonMultilineLabel balloonLabel = UIName.set(new BalloonMultilineLabel(INFO_POPUP_LABEL_TEXT.getLocalized()),
            "LoginView.17");
        balloonLabel.setComponentColorSchemeGetter(LoginColorScheme.HELP_BALLOON_LABEL_COLOR_GETTER);
        panel.add(balloonLabel);
        panel.add(techSupportPhoneLabel);
        return panel;
    }

    @NotNull
    private JPanel createLoginAreaPanel() {
        LoginAreaPanelBuilder panelBuilder = new LoginAreaPanelBuilder();
        // There are three layouts. LMS auth shows the toggle and the OAuth panel, hides the login
        // button and starts the OAuth login at once. Workforce auth shows only the toggle and
        // keeps the login button. Without an OAuth panel, the password area and toggle are shown
        // with wider spacing.
        oAuthLoginPanelHolder.ifNotNull(
            oAuthLoginPanel -> {
                OAuthParameters oAuthParameters = cfg.getLmsParameters();
                if (LoginDialogUtils.isLmsAuth(oAuthParameters)) {
                    panelBuilder
                        .setLayout(new SeahorseVerticalLineLayout(0.0f))
                        .setBorder(new SeahorseEmptyBorder(1.0f, 0.0f, 0.5f, 0.0f))
                        .setComponents(tumbler, oAuthLoginPanel);
                    loginButton.setVisible(false);
                    oAuthLoginPanelHolder.login(this);
                } else if (LoginDialogUtils.isWorkforceAuth(oAuthParameters)) {
                    panelBuilder
                        .setLayout(new SeahorseVerticalLineLayout(0.0f))
                        .setBorder(new SeahorseEmptyBorder(1.0f, 0.0f, 0.5f, 0.0f))
                        .setComponents(tumbler);
                    loginButton.setVisible(true);
                    loginButton.requestFocus();
                }
            },
            () -> {
                panelBuilder
                    .setLayout(new SeahorseVerticalLineLayout(1.5f))
                    .setBorder(new SeahorseEmptyBorder(2.0f, 2.0f, 1.5f, 2.0f))
                    .setComponents(loginArea, tumbler);
                loginButton.setVisible(true);
                loginButton.requestFocus();
            }
        );
        return panelBuilder.build();
    }

    public CloseCallbackDetachedFrame openDetachedOAuthLoginPanel(JFrame loginDialog, Runnable closeAction) {
        // A lambda cannot assign a local variable, so the frame is passed out through the wrapper;
        // the result is null when the holder has no OAuth panel.
        LambdaWrapper<CloseCallbackDetachedFrame> wrapper = new LambdaWrapper<>();
        oAuthLoginPanelHolder.ifNotNull(loginPanel -> {
            ContextDescriptor cd = new ContextDescriptor();
            CloseCallbackDetachedFrame detachedFrame =
                LoginDialogUtils.openDetachedBrowserFrame(cd, loginPanel, closeAction);
            wrapper.setObject(detachedFrame);
            oAuthLoginPanelHolder.login(this);
        });
        return wrapper.getObject();
    }

    @NotNull
    private LoginAreaControl createLoginArea() {
        LoginAreaControl control = new LoginAreaControl();

        // The remember choice is saved to cfg and stored at once, not deferred to copyTo.
        control.setOnRememberLogin(ignore -> {
            cfg.setRememberUser(control.isRememberLogin());
            cfg.store();
        });

        // Enter presses the login button, so whatever listener setOnLoginButton installed runs.
        // The field is read when the key is released, after the constructor has assigned it.
        control.setOnKeyReleased(e -> {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                loginButton.doClick();
            }
        });

        return control;
    }

    @NotNull
    private JButton createInfoButton() {
        IconButton button = new IconButton(IconFontCharacter.HELP_TAG);
        button.setColorSchemeGetter(LoginColorScheme.ICON_BUTTON_COLOR_GETTER);
        // Each click rebuilds the help balloon, because showInfo disposes any previous one first.
        button.addActionListener(ignore -> showInfo());
        return button;
    }

    @NotNull
    private JPanel createExtendedPanel() {
        // Three centered rows of label and control; the labels and controls must already exist, as
        // the constructor's order ensures.
        CustomPanel accountWithPanel = new CustomPanel(new SeahorseFlowLayout(FlowLayout.CENTER, 1.0f, 0.0f));
        accountWithPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        accountWithPanel.add(accountWithLabel);
        accountWithPanel.add(domainSelector);

        CustomPanel serverPanel = new CustomPanel(new SeahorseFlowLayout(FlowLayout.CENTER, 1.0f, 0.0f));
        serverPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        serverPanel.add(serverLabel);
        serverPanel.add(serverField);

        CustomPanel autoupdatePanel = new CustomPanel(new SeahorseFlowLayout(FlowLayout.CENTER, 1.0f, 0.0f));
        autoupdatePanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        autoupdatePanel.add(autoupdateLabel);
        autoupdatePanel.add(autoupdateField);

        CustomPanel panel = new CustomPanel(new SeahorseVerticalLineLayout(1.0f));
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        panel.add(accountWithPanel);
        panel.add(serverPanel);
        panel.add(autoupdatePanel);

        panel.setBorder(new SeahorseEmptyBorder(1.0f, 0.0f, 1.0f, 0.0f));

        return createBorderedPanel(panel);
    }

    @NotNull
    private JPanel createButtonsPanel() {
        // Settings button on the left, login button centered and info button on the right; the
        // side buttons sit at the bottom of their cells.
        CustomPanel loginButtonPanel = new CustomPanel(new HorizontalLineLayout(HorizontalAlign.CENTER));
        loginButtonPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        loginButtonPanel.add(loginButton);

        CustomPanel settingsButtonPanel = new CustomPanel(new BorderLayout());
        settingsButtonPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        settingsButtonPanel.add(settingsButton, BorderLayout.SOUTH);

        CustomPanel infoButtonPanel = new CustomPanel(new BorderLayout());
        infoButtonPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        infoButtonPanel.add(infoButton, BorderLayout.SOUTH);

        CustomPanel panel = new CustomPanel(new BorderLayout());
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        panel.add(settingsButtonPanel, BorderLayout.WEST);
        panel.add(loginButtonPanel, BorderLayout.CENTER);
        panel.add(infoButtonPanel, BorderLayout.EAST);

        panel.setBorder(new SeahorseEmptyBorder(0.8f, 0.8f, 1.0f, 0.8f));

        return createBorderedPanel(panel);
    }

    private String getConcreteServerUrlForLogin() {
        // An example: a domain with two addresses and the toggle on the right gives index 1, so
        // the second address is returned. With one address, index 1 is out of range, so the server
        // field text is used, as it is when no domain is selected.
        int index = domainSelector.getSelectedIndex();
        if (index >= 0) {
            AddressFamily domainAddresses = domainSelector.getItemAt(index).getAddressFamily();
            int addressIndex = tumbler.isOff() ? 1 : 0;
            if (addressIndex < domainAddresses.size()) {
               return domainAddresses.getAddress(addressIndex).getFullAddress();
            }
        }
        return serverField.getText();
    }

    private void initializeTumblerAndView(String serverUrl, DomainType domainType) {
        updateTumblerVisibility(domainType);

        // A blank URL leaves the toggle where it was. Otherwise the toggle goes right only when
        // the URL matches the domain's address at index 1, and left on a match at index 0 or on no
        // match.
        if (StringUtils.isNotBlank(serverUrl)) {
            AddressFamily server = new AddressParser().parse(serverUrl);
            if (DomainTypeUtil.belongsToDomain(server, domainType, 0)) {
                tumbler.setOff(false);
            } else if (DomainTypeUtil.belongsToDomain(server, domainType, 1)) {
                tumbler.setOff(true);
            } else {
                tumbler.setOff(false);
            }
        }

        String extendedProp = System.getProperty(PROPERTY_LOGIN_EXTENDED);
        // Admin module: expanded unless the property is set to something other than true. User
        // module: expanded only when the property is true. Any other module: collapsed. The ==
        // check works because Boolean.valueOf returns the shared Boolean.TRUE constant.
        boolean showExtended =
            (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)
                && (extendedProp == null || Boolean.valueOf(extendedProp) == Boolean.TRUE))
            || (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI) && extendedProp != null
                && Boolean.valueOf(extendedProp) == Boolean.TRUE);
        extendedPanel.setVisible(showExtended);
    }

    private void showError(@NotNull JComponent component, @NotNull String message) {
        // Any previous balloon is removed even when the new one cannot be shown because the
        // component is hidden.
        hideError();

        if (!component.isShowing()) {
            return;
        }

        BalloonTip balloonTip = UIName.set(new ErrorBalloonTip(LoginColorScheme.BALLOON_SIZE_GETTER,
            LoginColorScheme.ERROR_BALLOON_COLOR_GETTER), "LoginView.18");
        BalloonMultilineLabel balloonLabel = UIName.set(new BalloonMultilineLabel(message), "LoginView.19");
        balloonLabel.setComponentColorSchemeGetter(LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER);
        balloonTip.add(balloonLabel);

        showError(component, balloonTip);
    }

    /**
     * The balloon opens to the right of the component. The component takes focus and is put into
     * error state when it implements ErrorProne, and hideError clears that state for the settings
     * controls.
     */
    private void showError(@NotNull JComponent component, @NotNull BalloonTip balloonTip) {
        hideError();

        if (!component.isShowing()) {
            return;
        }

        errorPopup = new BalloonTipController(balloonTip, component, true);
        component.requestFocus();
        errorPopup.show(SwingConstants.RIGHT);
        if (component instanceof ErrorProne) {
            ((ErrorProne)component).setErrorState(true);
        }
    }

    private void hideError() {
        // The three error states are reset on every call, even when no popup exists.
        if (errorPopup != null) {
            errorPopup.dispose();
            errorPopup = null;
        }
        domainSelector.setErrorState(false);
        serverField.setErrorState(false);
        autoupdateField.setErrorState(false);
    }

    private void showInfo() {
        hideInfo();

        // Nothing is shown while the info button is hidden, which happens while the OAuth error
        // panel is displayed.
        if (!infoButton.isShowing()) {
            return;
        }

        BalloonTip balloonTip = UIName.set(new HelpBalloonTip(LoginColorScheme.HELP_BALLOON_COLOR_GETTER),
            "LoginView.20");
        balloonTip.add(createInfoBalloonPanel(cfg));

        infoPopup = new BalloonTipController(balloonTip, infoButton, true);
        infoButton.requestFocus();
        infoPopup.show(SwingConstants.RIGHT);
    }

    private void hideInfo() {
        if (infoPopup != null) {
            infoPopup.dispose();
            infoPopup = null;
        }
    }

    /**
     * Text field for the settings panel whose preferred size can be updated when the look and feel
     * changes.
     */
    private static class SizeUpdatableTextField extends CustomTextField implements LoginDialogUtils.PreferredSizeUpdatable {
        SizeUpdatableTextField() {
            setColorSchemeGetter(LoginColorScheme.TEXT_INPUT_COLOR_GETTER);
            setErrorColorSchemeGetter(LoginColorScheme.TEXT_INPUT_ERROR_COLOR_GETTER);
        }

        /**
         * Moving the caret to 0 after each update keeps the start of long server addresses in view
         * instead of the end.
         */
        @Override
        public void setText(String t) {
            super.setText(t);
            this.setCaretPosition(0);
        }
    }

    /**
     * Two-position toggle whose right position is treated as off; off selects the domain's address
     * at index 1.
     */
    private static class Tumbler extends ColoredToggle {
        Tumbler() {
            super(TOGGLE_LIVE_TRADING.getLocalized(), TOGGLE_PAPER_MONEY.getLocalized(),
                LoginColorScheme.TOGGLE_COLOR_GETTER);
        }

        boolean isOff() {
            return (getPosition() == TogglePosition.RIGHT);
        }

        void setOff(boolean off) {
            setPosition(off ? TogglePosition.RIGHT : TogglePosition.LEFT);
        }
    }

    /**
     * Mutable holder used to return a value assigned inside a lambda.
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
}
