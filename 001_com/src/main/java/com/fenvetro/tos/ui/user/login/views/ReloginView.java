/*
 * Lets a user whose connection dropped log in again from a panel, either with a password or
 * through an embedded OAuth panel when the holder supplies one, or continue offline. The
 * constructor builds every label, field and button first, then the center panel, whose layout
 * depends on whether oAuthLoginPanelHolder has a panel. A login click disables the view, puts the
 * login button into its logging-in state and passes credentials to the consumer given to
 * setOnLoginButton. Those credentials are the OAuth tokens captured by onSuccess if present,
 * otherwise the typed password. Errors appear as one balloon tip at a time, tracked in errorPopup
 * and cleared by clicks or reset.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPasswordField;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.controls.LoginAreaControl;
import com.fenvetro.tos.ui.user.login.controls.LoginButton;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.dialogs.ReloginDialog;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginListener;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginPanel;
import com.fenvetro.tos.ui.user.login.oauth.OAuthLoginPanelHolder;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.oauth.CodeChallenge;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.util.sselector.BalloonMultilineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Swing panel for the relogin dialog; LAFAware lets it reassign all visible text on look-and-feel
 * changes, and the OAuthLoginListener callbacks enable or disable it around OAuth requests and
 * route their results into the same login path as a button click.
 */
@Deprecated
public class ReloginView extends CustomPanel implements LAFAware,
    OAuthLoginListener {
  /**
   * Spacing multipliers passed to SeahorseEmptyBorder and the line layouts; borders often use 2 *
   * SMALL_SPACING_FS for the side and top padding.
   */
  private static final float NO_SPACING_FS = 0;
  private static final float SMALL_SPACING_FS = 1;
  private static final float MEDIUM_SPACING_FS = 1.2f;
  private static final float LARGE_SPACING_FS = 2;

  /**
   * Shared height for the password field, login button and continue button, so the controls line
   * up in one row height.
   */
  private static final float CONTROL_HEIGHT_FS = 2.5f;
  private static final float LOGIN_BUTTON_WIDTH_FS = 7;

  /**
   * Action command carried by the synthetic events that onSuccess fires at the login button's
   * listeners.
   */
  private static final String LOGIN_COMMAND = "login";

  /**
   * One fixed size scheme for the continue button, overriding only the left and right gaps to 2.
   */
  private static final ResourceGetter<ButtonSizeScheme> BUTTON_SIZE_SCHEME_GETTER = new FixedResourceGetter<>(
      new ButtonSizeSchemeImpl() {
        @Override
        public float getButtonLeftGap() {
          return 2;
        }

        @Override
        public float getButtonRightGap() {
          return 2;
        }
      });

  /**
   * YOU_LOGGED_IN, the user name label and DOT are three separate labels laid out in a row, so
   * together they read as one sentence.
   */
  private static final LocalizableString YOU_LOGGED_IN = new LocalizableString(
      "userbase.login.views.ReloginView.YouLoggedIn",
      "You have logged in as ");
  private static final LocalizableString PLEASE_ENTER_PASSWORD = new LocalizableString(
      "userbase.login.views.ReloginView.PleaseEnterPassword",
      "Please enter your password below to reconnect and continue working " +
          "from this computer.");
  private static final LocalizableString TECHNICAL_SUPPORT = new LocalizableString(
      "userbase.login.views.ReloginView.TechnicalSupport",
      "Technical support:");
  private static final LocalizableString CONTINUE_OFFLINE = new LocalizableString(
      "userbase.login.views.ReloginView.ContinueOffline",
      "Continue offline");
  private static final LocalizableString DOT = new LocalizableString(
      "userbase.login.views.ReloginView.Dot", ".");
  /**
   * Shown by loginFailed, which onInvalidToken also calls when there is no OAuth panel.
   */
  private static final LocalizableString INVALID_PASSWORD = new LocalizableString(
      "userbase.login.views.ReloginView.InvalidPassword",
      "Invalid password");
  /**
   * Used by both twoFactorFailed and twoFactorMandatoryFailed, so the user sees the same text for
   * either case.
   */
  private static final LocalizableString AUTHENTICATION_DENIED = new LocalizableString(
      "userbase.login.views.ReloginView.AuthenticationDenied",
      "Authentication request denied");
  private static final LocalizableString TWO_FACTOR_DOWN = new LocalizableString(
      "userbase.login.views.ReloginView.TwoFactorDown",
      "Login is temporarily unavailable. Try again or contact support for assistance."
  );

  private final ContextDescriptor cd;
  private final AbstractStartOptionsManager cfg;
  private final ReloginDialog reloginDialog;
  /**
   * Caller-supplied text for messageLabel; it is reapplied on every lookAndFeelUpdated rather than
   * set once.
   */
  private final String message;

  private final JTextArea messageLabel;

  private final JLabel userNameDescriptionLabel;
  private final JLabel userNameLabel;
  private final JLabel userNameDescriptionDotLabel;

  private final JTextArea passwordLabel;

  /**
   * Created in both modes, but placed in the layout only in password mode; showError still anchors
   * its balloon here.
   */
  private final PasswordField passwordField;

  private final LoginButton loginButton;
  /**
   * Placed in createButtonsPanel in password mode or in createOAuthButtonsPanel in OAuth mode,
   * never both.
   */
  private final JButton continueButton;

  private final JLabel techSupportLabel;
  private final JLabel techSupportPhoneLabel;

  private final OAuthLoginPanelHolder oAuthLoginPanelHolder;

  /**
   * Kept as a field so onFailure can hide it while an OAuth error panel is shown and show it again
   * afterwards.
   */
  private final JPanel centerPanel;

  /**
   * At most one balloon is open; every new error and clearErrorState dispose the previous one
   * first.
   */
  private BalloonTipController errorPopup;

  /**
   * Set by onSuccess and cleared by onFailure; getCredentials returns it in preference to the
   * password field while it is non-null.
   */
  @Nullable
  private OAuthTokens tokens;

  public ReloginView(@NotNull final ContextDescriptor cd, @NotNull AbstractStartOptionsManager cfg, @NotNull ReloginDialog reloginDialog,
      @NotNull String message) {
    super(new BorderLayout());
    this.cd = cd;
    this.cfg = cfg;
    this.reloginDialog = reloginDialog;

    this.message = message;

    this.messageLabel = UIName.set(createMessageLabel(), "ReloginView.1");

    this.userNameDescriptionLabel = UIName.set(createUserNameDescriptionLabel(), "ReloginView.2");
    this.userNameLabel = UIName.set(createUserNameLabel(), "ReloginView.3");
    this.userNameDescriptionDotLabel = UIName.set(createUserNameDescriptionDotLabel(), "ReloginView.4");

    this.passwordLabel = UIName.set(createPasswordLabel(), "ReloginView.5");

    this.passwordField = UIName.set(createPasswordField(), "ReloginView.6");

    this.loginButton = UIName.set(createLoginButton(), "ReloginView.7");
    this.continueButton = UIName.set(createContinueButton(), "ReloginView.8");

    this.techSupportLabel = UIName.set(createTechSupportLabel(), "ReloginView.9");
    this.techSupportPhoneLabel = UIName.set(createTechSupportPhoneLabel(), "ReloginView.10");

    // The holder must exist before createCenterPanel runs, because initializeCenterPanel asks it
    // whether an OAuth panel is present; every component the center panel adds must also be
    // created above this line.
    this.oAuthLoginPanelHolder = new OAuthLoginPanelHolder(cfg);

    this.centerPanel = UIName.set(createCenterPanel(), "ReloginView.12");
    add(centerPanel, BorderLayout.CENTER);

    setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

    // One shared listener: a click on the message, the password label or the panel background
    // clears the error balloon and the field's error state.
    MouseListener mouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent ignore) {
        clearErrorState();
      }
    };

    messageLabel.addMouseListener(mouseListener);
    passwordLabel.addMouseListener(mouseListener);
    addMouseListener(mouseListener);
  }

  /**
   * Swing does not pass setEnabled on to child components, so the interactive controls and the
   * OAuth panel, if present, are toggled explicitly.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    passwordField.setEnabled(enabled);
    loginButton.setEnabled(enabled);
    continueButton.setEnabled(enabled);

    oAuthLoginPanelHolder.ifNotNull(panel -> panel.setEnabled(enabled));
  }

  // -------------------------
  // +++++++++ LAFAware ++++++
  // -------------------------
  @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    // All visible text is assigned here rather than in the constructor, so localized strings, the
    // current user name and the support phone are refreshed on each look-and-feel update.
    messageLabel.setText(message);

    userNameDescriptionLabel.setText(YOU_LOGGED_IN.getLocalized());
    userNameLabel.setText(getCurrentUserName());
    userNameDescriptionDotLabel.setText(DOT.getLocalized());

    passwordLabel.setText(PLEASE_ENTER_PASSWORD.getLocalized());

    passwordField.setPlaceholderText(LoginAreaControl.PASSWORD.getLocalized());
    // Recomputes the field's preferred size for the new look and feel with CONTROL_HEIGHT_FS as
    // the height.
    passwordField.updatePreferredSize(laf, null, CONTROL_HEIGHT_FS);

    continueButton.setText(CONTINUE_OFFLINE.getLocalized());

    techSupportLabel.setText(TECHNICAL_SUPPORT.getLocalized());
    techSupportPhoneLabel.setText(cfg.getTechSupportPhone());
  }

  // -----------------------------
  // +++++++++ OAuth ++++++
  // -----------------------

  @Override
  public void onStartRequest() {
    // Disables the whole view while an OAuth request is running, so no second login can start.
    setEnabled(false);
  }

  @Override
  public void onFinishRequest() {
    setEnabled(true);
  }

  /**
   * Stores the tokens first, then sends each login-button listener an ACTION_PERFORMED event. The
   * listener set in setOnLoginButton therefore runs as if the button were clicked, and
   * getCredentials now returns these tokens instead of the password.
   */
  @Override
  public void onSuccess(@NotNull OAuthTokens tokens, @NotNull CodeChallenge codeChallenge) {
    this.tokens = tokens;

    for (ActionListener listener : loginButton.getActionListeners()) {
      listener.actionPerformed(new ActionEvent(loginButton, ActionEvent.ACTION_PERFORMED, LOGIN_COMMAND));
    }
  }

  /**
   * Clears tokens so a later login falls back to the password, re-enables the view and always
   * sends an error report.
   */
  @Override
  public void onFailure(ClientEventType clientEventType) {
    this.tokens = null;
    setEnabled(true);

    // With an OAuth panel, the center panel is hidden and an error panel goes to NORTH. When the
    // error panel's second callback runs, it restores the center panel, restarts OAuth login,
    // focuses the panel and removes the error panel. Dialog resizing is queued with invokeLater so
    // it sees the finished layout change.
    oAuthLoginPanelHolder.ifNotNull(panel -> {
      centerPanel.setVisible(false);

      oAuthLoginPanelHolder.showErrorPanel(
          errorPanel -> ReloginView.this.add(errorPanel, BorderLayout.NORTH),
          errorPanel -> {
            centerPanel.setVisible(true);
            oAuthLoginPanelHolder.login(this);
            panel.requestFocus();
            ReloginView.this.remove(errorPanel);

            Threads.invokeLater(reloginDialog::updateSize);
          });

      Threads.invokeLater(reloginDialog::updateSize);
    });

    LoginDialogUtils.sendLoginErrorReport(cfg, clientEventType);
  }

  /**
   * Only an existing OAuth panel is resized; the dialog size update is deferred until after that
   * change.
   */
  @Override
  public void onContentResize(@NotNull Dimension newSize) {
    oAuthLoginPanelHolder.ifNotNull(panel -> {
      panel.updateSize(newSize.width, newSize.height);

      Threads.invokeLater(reloginDialog::updateSize);
    });
  }

  /**
   * Re-enables the view and resets the login button. With an OAuth panel it restarts OAuth login
   * and shows the LoginAreaControl balloon anchored on that panel. Without one it falls back to
   * loginFailed, which anchors an invalid-password balloon on the password field.
   */
  public void onInvalidToken() {
    setEnabled(true);
    loginButton.reset();
    oAuthLoginPanelHolder.ifNotNull(panel -> {
      oAuthLoginPanelHolder.login(this);
      showError(panel, LoginAreaControl.createErrorBalloon(false));
    }, this::loginFailed);
  }

  /**
   * Only the OAuth panel, if any, is disposed; the error balloon is not touched here.
   */
  public void dispose() {
    oAuthLoginPanelHolder.ifNotNull(OAuthLoginPanel::dispose);
  }

  // -------------------------
  // ++++++ Public API +++++++
  // -------------------------

  public void reset() {
    loginButton.reset();
    clearErrorState();
  }

  /**
   * The click handler disables the view and switches the button to logging-in before passing
   * credentials, a password String or OAuthTokens. Both ifNotNull branches pass the same
   * getCredentials value. The view stays disabled until something calls setEnabled(true), such as
   * onFinishRequest, onFailure or onInvalidToken.
   */
  public void setOnLoginButton(@NotNull Consumer<Object> credentialsConsumer) {
    LoginDialogUtils.setOnButtonClick(loginButton, (e) -> {
      setEnabled(false);
      changeToLoggingIn();

      oAuthLoginPanelHolder.ifNotNull(
          ignore -> credentialsConsumer.accept(getCredentials()),
          () -> credentialsConsumer.accept(getCredentials()));
    });
  }

  public void setOnContinueButton(@Nullable ActionListener listener) {
    LoginDialogUtils.setOnButtonClick(continueButton, listener);
  }

  /**
   * Resets the login button before showing the balloon, so the user can retry; unlike
   * onInvalidToken it does not re-enable the view.
   */
  public void loginFailed() {
    loginButton.reset();
    showError(INVALID_PASSWORD.getLocalized());
  }

  public void twoFactorFailed() {
    showError(AUTHENTICATION_DENIED.getLocalized());
  }

  public void twoFactorMandatoryFailed() {
    showError(AUTHENTICATION_DENIED.getLocalized());
  }

  public void twoFactorDown() {
    showError(TWO_FACTOR_DOWN.getLocalized());
  }

  @Deprecated
  public void changeToLoggingIn() {
    loginButton.changeToLoggingIn();
  }

  @Deprecated
  public void changeToApproval() {
    loginButton.changeToApproval();
  }

  // -------------------------
  // ++++++++ Creation +++++++
  // -------------------------
  @NotNull
  private String getCurrentUserName() {
    // A qualified login code is reduced to its login part by AuthUtils; any other code is shown
    // unchanged.
    String userCode = CurrentUserProperty.KEY.getUserCode(cd);

    return AuthUtils.isQualifiedLogin(userCode) ? AuthUtils.getLogin(userCode) : userCode;
  }

  @NotNull
  private Object getCredentials() {
    // Tokens win whenever present. Otherwise the password char array is copied into a new String.
    return tokens == null ? new String(passwordField.getPassword()) : tokens;
  }

  /**
   * Starts OAuth login before building the stack: message, user name row, OAuth panel, a
   * continue-only button row and centered tech support. Each child gets its own border because the
   * center panel gets none in this mode.
   */
  private void initializeOAuthPanel(@NotNull final JPanel centerPanel, @NotNull final OAuthLoginPanel oAuthPanel) {
    oAuthLoginPanelHolder.login(this);

    messageLabel.setBorder(new SeahorseEmptyBorder(2 * SMALL_SPACING_FS, 2 * SMALL_SPACING_FS, NO_SPACING_FS, 2 * SMALL_SPACING_FS));
    centerPanel.add(messageLabel);

    JPanel userNamePanel = createUserNamePanel();
    userNamePanel.setBorder(new SeahorseEmptyBorder(NO_SPACING_FS, 2 * SMALL_SPACING_FS, NO_SPACING_FS, 2 * SMALL_SPACING_FS));
    centerPanel.add(userNamePanel);

    centerPanel.add(oAuthPanel);

    centerPanel.add(createOAuthButtonsPanel());

    JPanel techSupportPanel = createTechSupportPanel(VerticalLineLayout.HAlign.CENTER);
    techSupportPanel.setBorder(new SeahorseEmptyBorder(NO_SPACING_FS, 2 * SMALL_SPACING_FS, MEDIUM_SPACING_FS, 2 * SMALL_SPACING_FS));
    centerPanel.add(techSupportPanel);
  }
  /**
   * Picks the layout: OAuth when the holder has a panel, otherwise the password layout.
   */
  private void initializeCenterPanel(@NotNull final JPanel centerPanel) {
    oAuthLoginPanelHolder.ifNotNull(
        oAuthLoginPanel -> initializeOAuthPanel(centerPanel, oAuthLoginPanel),
        () -> initializeCenterPanel(centerPanel, true));
  }

  /**
   * The shown caller always passes true. False would leave out the password label and field but
   * keep both buttons.
   */
  private void initializeCenterPanel(@NotNull final JPanel centerPanel, final boolean isPasswordLogin) {
    centerPanel.setBorder(new SeahorseEmptyBorder(
        2 * SMALL_SPACING_FS, 2 * SMALL_SPACING_FS, MEDIUM_SPACING_FS, 2 * SMALL_SPACING_FS));

    centerPanel.add(messageLabel);

    centerPanel.add(createUserNamePanel());

    if (isPasswordLogin) {
      centerPanel.add(passwordLabel);
      centerPanel.add(createPasswordFieldPanel());
    }

    centerPanel.add(createButtonsPanel());

    centerPanel.add(createTechSupportPanel(VerticalLineLayout.HAlign.ALL));
  }

  @NotNull
  private static JLabel createLabel(
      @NotNull FontSettings fontSettings, @NotNull ResourceGetter<ComponentColorScheme> colorSchemeResourceGetter) {
    CustomLabel result = new CustomLabel();
    result.setFontSettings(fontSettings);
    result.setColorSchemeGetter(colorSchemeResourceGetter);

    return result;
  }

  /**
   * Like createLabel but returns a MultilineLabel, whose colour is set through
   * setComponentColorSchemeGetter.
   */
  @NotNull
  private static JTextArea createMultilineLabel(
      @NotNull FontSettings fontSettings, @NotNull ResourceGetter<ComponentColorScheme> colorSchemeResourceGetter) {
    MultilineLabel result = new MultilineLabel();
    result.setFontSettings(fontSettings);
    result.setComponentColorSchemeGetter(colorSchemeResourceGetter);

    return result;
  }

  @NotNull
  private static JTextArea createMessageLabel() {
    return createMultilineLabel(FontSettings.BOLD_FONT_SETTINGS, LoginColorScheme.WARNING_LABEL_COLOR_GETTER);
  }

  @NotNull
  private static JLabel createUserNameDescriptionLabel() {
    return createLabel(FontSettings.DEFAULT_FONT_SETTINGS, LoginColorScheme.LABEL_COLOR_GETTER);
  }

  @NotNull
  private static JLabel createUserNameLabel() {
    return createLabel(FontSettings.BOLD_FONT_SETTINGS, LoginColorScheme.USER_NAME_LABEL_COLOR_GETTER);
  }

  @NotNull
  private static JLabel createUserNameDescriptionDotLabel() {
    return createLabel(FontSettings.DEFAULT_FONT_SETTINGS, LoginColorScheme.LABEL_COLOR_GETTER);
  }

  @NotNull
  private static JTextArea createPasswordLabel() {
    return createMultilineLabel(FontSettings.DEFAULT_FONT_SETTINGS, LoginColorScheme.LABEL_COLOR_GETTER);
  }

  @NotNull
  private static LoginButton createLoginButton() {
    LoginButton result = new LoginButton();
    // The login button gets a fixed width LOGIN_BUTTON_WIDTH_FS and the shared control height.
    result.setLayoutSizeSchemeGetter((ResourceGetter) new SimpleLayoutSizeSchemeGetter(LOGIN_BUTTON_WIDTH_FS, CONTROL_HEIGHT_FS));

    return result;
  }

  @NotNull
  private static JButton createContinueButton() {
    CustomButton result = new CustomButton();
    result.setColorSchemeGetter(LoginColorScheme.BUTTON_COLOR_GETTER);
    // Null width leaves the width free; only the height is fixed, and the side gaps come from
    // BUTTON_SIZE_SCHEME_GETTER.
    result.setLayoutSizeSchemeGetter((ResourceGetter) new SimpleLayoutSizeSchemeGetter(null, CONTROL_HEIGHT_FS));
    result.setSizeSchemeGetter(BUTTON_SIZE_SCHEME_GETTER);

    return result;
  }

  @NotNull
  private static JLabel createTechSupportLabel() {
    return createLabel(FontSettings.SMALL_FONT_SETTINGS, LoginColorScheme.LABEL_COLOR_GETTER);
  }

  @NotNull
  private static JLabel createTechSupportPhoneLabel() {
    return createLabel(FontSettings.BOLD_FONT_SETTINGS, LoginColorScheme.LABEL_COLOR_GETTER);
  }

  /**
   * Releasing Enter in the field calls doClick on the login button, so it goes through the same
   * handler as a mouse click. loginButton is read when the key event fires, after the constructor
   * has assigned it.
   */
  @NotNull
  private PasswordField createPasswordField() {
    PasswordField result = new PasswordField();

    result.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          loginButton.doClick();
        }
      }
    });

    return result;
  }

  @NotNull
  private JPanel createCenterPanel() {
    // Vertical stack with SMALL_SPACING_FS between rows; it is filled right away by
    // initializeCenterPanel.
    CustomPanel result = new CustomPanel(new SeahorseVerticalLineLayout(SMALL_SPACING_FS));
    result.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

    initializeCenterPanel(result);

    return result;
  }

  @NotNull
  private JPanel createUserNamePanel() {
    // Places the three labels side by side so the prefix, bold user name and dot read as one line.
    CustomPanel userNamePanel = new CustomPanel(new HorizontalLineLayout());
    userNamePanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

    userNamePanel.add(userNameDescriptionLabel);
    userNamePanel.add(userNameLabel);
    userNamePanel.add(userNameDescriptionDotLabel);

    return userNamePanel;
  }

  @NotNull
  private JPanel createPasswordFieldPanel() {
    CustomPanel passwordFieldPanel = new CustomPanel(new BorderLayout());
    passwordFieldPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

    passwordFieldPanel.add(passwordField, BorderLayout.CENTER);
    // Adds SMALL_SPACING_FS above and below the field, with no side padding, so it fills the row
    // width.
    passwordFieldPanel.setBorder(new SeahorseEmptyBorder(SMALL_SPACING_FS, NO_SPACING_FS, SMALL_SPACING_FS, NO_SPACING_FS));

    return passwordFieldPanel;
  }

  @NotNull
  private JPanel createButtonsPanel() {
    CustomPanel buttonsPanel = new CustomPanel();
    buttonsPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

    buttonsPanel.setLayout(new BorderLayout());

    // Login at the west edge and continue at the east edge of the same row.
    buttonsPanel.add(loginButton, BorderLayout.WEST);
    buttonsPanel.add(continueButton, BorderLayout.EAST);

    return buttonsPanel;
  }

  @NotNull
  private JPanel createOAuthButtonsPanel() {
    CustomPanel buttonsPanel = new CustomPanel();
    buttonsPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

    // In OAuth mode only the continue button is shown, centered; login is triggered by onSuccess
    // firing the login-button listeners.
    buttonsPanel.setLayout(new SeahorseHorizontalLineLayout(NO_SPACING_FS, HorizontalAlign.CENTER));

    buttonsPanel.add(continueButton);

    return buttonsPanel;
  }

  /**
   * CENTER in OAuth mode, ALL in password mode.
   */
  @NotNull
  private JPanel createTechSupportPanel(@NotNull VerticalLineLayout.HAlign hAlign) {
    CustomPanel techSupportPanel = new CustomPanel(new VerticalLineLayout(
        0,
        VerticalLineLayout.VAlign.TOP,
        hAlign));
    techSupportPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

    techSupportPanel.add(techSupportLabel);
    techSupportPanel.add(techSupportPhoneLabel);

    techSupportPanel.setBorder(new SeahorseEmptyBorder(SMALL_SPACING_FS, NO_SPACING_FS, NO_SPACING_FS, NO_SPACING_FS));

    return techSupportPanel;
  }

  /**
   * Builds an error balloon that holds the message in a BalloonMultilineLabel and anchors it on
   * the password field.
   */
  private void showError(@NotNull String message) {
    BalloonTip balloonTip = UIName.set(new ErrorBalloonTip(LoginColorScheme.BALLOON_SIZE_GETTER,
        LoginColorScheme.ERROR_BALLOON_COLOR_GETTER), "ReloginView.11");

    BalloonMultilineLabel balloonLabel =
        UIName.set(new BalloonMultilineLabel(message), "ReloginView.12");
    balloonLabel.setComponentColorSchemeGetter(LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER);

    balloonTip.add(balloonLabel);

    // Balloon tip is shown near the password field
    showError(passwordField, balloonTip);
  }

  /**
   * The previous balloon is disposed before the showing check. If the anchor is not on screen, the
   * old balloon is gone and no new one appears. Otherwise the anchor gets focus, and it is
   * switched to error state when it implements ErrorProne.
   */
  private void showError(@NotNull JComponent componentToShowTip, @NotNull BalloonTip balloonTip) {
    if (errorPopup != null) {
      errorPopup.dispose();
      errorPopup = null;
    }

    if (!componentToShowTip.isShowing()) {
      return;
    }

    errorPopup = new BalloonTipController(balloonTip, componentToShowTip, true);
    componentToShowTip.requestFocus();

    if (componentToShowTip instanceof ErrorProne) {
      ((ErrorProne) componentToShowTip).setErrorState(true);
    }

    errorPopup.show(4);
  }

  /**
   * Always resets the field's error state; the popup is disposed only when one is open, so
   * repeated calls are harmless.
   */
  private void clearErrorState() {
    passwordField.setErrorState(false);

    if (errorPopup != null) {
      errorPopup.dispose();
      errorPopup = null;
    }
  }

  /**
   * @implNote assumes that ui name is set externally
   */
  private static class PasswordField extends CustomPasswordField implements LoginDialogUtils.PreferredSizeUpdatable {
    /**
     * Sets the colour scheme getters for the field's normal and error states.
     */
    PasswordField() {
      setColorSchemeGetter(LoginColorScheme.TEXT_INPUT_COLOR_GETTER);
      setErrorColorSchemeGetter(LoginColorScheme.TEXT_INPUT_ERROR_COLOR_GETTER);
    }
  }
}
