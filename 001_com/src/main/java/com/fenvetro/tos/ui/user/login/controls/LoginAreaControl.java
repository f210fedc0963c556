/*
 * Builds the username and password fields of the login form, stacked vertically, and shows an
 * error balloon when a login fails. loginFailed marks both fields as errored and opens a
 * BalloonTipController anchored to this panel; clearErrorState turns the error marks off and
 * disposes the popup. errorPopup is the one shared handle, and each path disposes the old balloon
 * before it drops or replaces it, so only one balloon is kept. The login field carries a
 * lock/unlock icon; a click on it toggles the remember-login flag and forwards the event to the
 * caller's listener. Placeholders and preferred sizes are applied in lookAndFeelUpdated, not in
 * the constructor.
 */
package com.fenvetro.tos.ui.user.login.controls;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPasswordField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.controls.Hyperlink;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.util.sselector.BalloonMultilineLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.TextAttribute;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Area control where user must enter his login and password
 * <br/>
 * This control contains two redefinition of CustomTextField -
 * LoginField and PasswordField. These fields have additional placeholder
 * functionality, so you can set it by setPlaceholderText(String) method
 */
public class LoginAreaControl extends CustomPanel implements LAFAware, LoginDialogUtils.PreferredSizeUpdatable {

    /**
     * Height of each input field, passed to updatePreferredSize. The panel's own height is derived
     * from it together with SPACING_FS.
     */
    private static final float DEFAULT_HEIGHT_FS = 2.6f;
    private static final float SPACING_FS = 1;

    private static final LocalizableString USERNAME =
        new LocalizableString("userbase.controls.LoginAreaControl.Username", "Username");

    public static final LocalizableString PASSWORD =
        new LocalizableString("userbase.controls.LoginAreaControl.Password", "Password");
    /**
     * The text ends with a blank line that belongs to the multiline label. It sits above the
     * reset-password row when that row is added.
     */
    public static final LocalizableString ALERT_FIRST_TEXT =
        new LocalizableString("userbase.controls.LoginAreaControl.Alert.FirstText",
                              "Invalid username or password.\n" +
                              "Please re-enter your credentials\n" +
                              "(they are case-sensitive).\n\n");
    public static final LocalizableString ALERT_SECOND_TEXT =
        new LocalizableString("userbase.controls.LoginAreaControl.Alert.SecondText", "Trouble logging in?");
    public static final LocalizableString ALERT_RESET =
        new LocalizableString("userbase.controls.LoginAreaControl.Alert.Reset", "Reset password");

    private final LoginField loginField;
    private final PasswordField passwordField;

    /**
     * Non-null only between loginFailed and the next clearErrorState or loginFailed. Both of those
     * methods dispose the current balloon before they clear or replace this reference.
     */
    private BalloonTipController errorPopup;

    public LoginAreaControl() {
        super(new SeahorseVerticalLineLayout(SPACING_FS));

        loginField = UIName.set(new LoginField(), "LoginAreaControl.1");
        passwordField = UIName.set(new PasswordField(), "LoginAreaControl.2");

        add(loginField);
        add(passwordField);

        setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
    }

    /**
     * In Swing, disabling a container does not disable its children, so both fields are switched
     * explicitly.
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        loginField.setEnabled(b);
        passwordField.setEnabled(b);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The localized strings are read again on each look-and-feel update, so the placeholders
        // follow the current localization.
        loginField.setPlaceholderText(USERNAME.getLocalized());
        passwordField.setPlaceholderText(PASSWORD.getLocalized());

        loginField.updatePreferredSize(laf, null, DEFAULT_HEIGHT_FS);
        passwordField.updatePreferredSize(laf, null, DEFAULT_HEIGHT_FS);
        // The panel's height covers two fields plus the gap between them: 2.6 * 2 + 1 = 6.2.
        updatePreferredSize(laf, null, DEFAULT_HEIGHT_FS * 2 + SPACING_FS);
    }

    /**
     * Safe to call when no balloon is shown; the null check skips the dispose.
     */
    public void clearErrorState() {
        loginField.setErrorState(false);
        passwordField.setErrorState(false);
        if (errorPopup != null) {
            errorPopup.dispose();
            errorPopup = null;
        }
    }

    public void loginFailed() {
        // The old balloon is disposed before the visibility check, so a failure that arrives while
        // the panel is hidden still removes any earlier popup.
        if (errorPopup != null) {
            errorPopup.dispose();
            errorPopup = null;
        }

        // When the panel is not showing, no balloon is created and both fields keep their current
        // error state.
        if (!isShowing()) {
            return;
        }

        // The balloon is built with the reset-password link included. The panel requests focus and
        // both fields are marked before the popup is shown.
        errorPopup = new BalloonTipController(createErrorBalloon(true), this, true);
        requestFocus();
        loginField.setErrorState(true);
        passwordField.setErrorState(true);
        errorPopup.show(4);
    }

    /**
     * Public and static, so it needs no LoginAreaControl instance. With withLink false the balloon
     * holds only the error message and has no reset-password row.
     */
    @NotNull
    public static BalloonTip createErrorBalloon(boolean withLink) {
        BalloonTip balloonTip = UIName.set(new ErrorBalloonTip(LoginColorScheme.BALLOON_SIZE_GETTER, LoginColorScheme.ERROR_BALLOON_COLOR_GETTER), "LoginAreaControl.3");
        balloonTip.add(createErrorBalloonPanel(withLink));
        return balloonTip;
    }

    public String getLogin() {
        return loginField.getText();
    }

    /**
     * Null and empty strings are both ignored, so they never clear text already in the field. Any
     * other value replaces that text.
     */
    public void setLogin(@Nullable String login) {
        if (login == null) {
            return;
        }

        if (!login.isEmpty()) {
            loginField.setText(login);
        }
    }

    public String getPassword() {
        // Builds a new String from the field's char array on each call.
        return new String(passwordField.getPassword());
    }

    public void setRememberLogin(boolean isRememberLogin) {
        loginField.setRememberLogin(isRememberLogin);
    }

    public boolean isRememberLogin() {
        return loginField.isRememberLogin();
    }

    /**
     * The listener runs after the flag has flipped and the icon has changed, so isRememberLogin()
     * already returns the new value inside it.
     */
    public void setOnRememberLogin(@Nullable ActionListener listener) {
        loginField.setOnRememberLogin(listener);
    }

    /**
     * Wraps the Consumer in a KeyListener that reacts only to key releases, and attaches it to the
     * password field only. A null Consumer is passed on as a null listener to
     * LoginDialogUtils.setOnKeyAction.
     */
    public void setOnKeyReleased(@Nullable Consumer<KeyEvent> listener) {
        KeyListener keyListener = listener == null ? null : new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                listener.accept(e);
            }
        };
        LoginDialogUtils.setOnKeyAction(passwordField, keyListener);
    }

    @NotNull
    private static JPanel createHyperlinkPanel() {
        // Places the "Trouble logging in?" label and the reset link side by side with a 0.5 gap.
        // Both use the balloon label colors so they match the message above them.
        CustomPanel panel = new CustomPanel(new SeahorseHorizontalLineLayout(0.5f));
        panel.setColorSchemeGetter(LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER);
        CustomLabel label = new CustomLabel(ALERT_SECOND_TEXT.getLocalized());
        label.setColorSchemeGetter(LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER);
        panel.add(label);
        panel.add(UIName.set(new ResetPasswordHyperlink(), "LoginAreaControl.4"));
        return panel;
    }

    @NotNull
    private static JPanel createErrorBalloonPanel(boolean withLink) {
        CustomPanel panel = new CustomPanel(new SeahorseVerticalLineLayout(SPACING_FS));
        panel.setColorSchemeGetter(LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER);
        BalloonMultilineLabel balloonLabel = UIName.set(new BalloonMultilineLabel(ALERT_FIRST_TEXT.getLocalized()), "LoginAreaControl.5");
        balloonLabel.setComponentColorSchemeGetter(LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER);
        panel.add(balloonLabel);
        // Only with withLink is the hyperlink row stacked under the message, SPACING_FS below it.
        if (withLink) {
            panel.add(UIName.set(createHyperlinkPanel(), "LoginAreaControl.6"));
        }
        return panel;
    }

    /**
     * Text field whose right-hand icon works as a toggle: the field registers itself as that
     * icon's action listener. rememberLogin starts as false, so the constructor shows the UNLOCK
     * icon.
     */
    private static class LoginField extends CustomTextField implements LoginDialogUtils.PreferredSizeUpdatable, ActionListener {

        private boolean rememberLogin;
        private ActionListener listener;

        LoginField() {
            setColorSchemeGetter(LoginColorScheme.TEXT_INPUT_COLOR_GETTER);
            setErrorColorSchemeGetter(LoginColorScheme.TEXT_INPUT_ERROR_COLOR_GETTER);
            addRightIconActionListener(this);
            updateIcon();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The order is flip the flag, then redraw the icon, then notify the listener, so the
            // listener sees the updated state.
            rememberLogin = !rememberLogin;
            updateIcon();
            if (listener != null) {
                listener.actionPerformed(e);
            }
        }

        /**
         * A programmatic set updates the icon but, unlike a click, does not call the listener.
         */
        void setRememberLogin(boolean isRemember) {
            rememberLogin = isRemember;
            updateIcon();
        }

        boolean isRememberLogin() {
            return rememberLogin;
        }

        void setOnRememberLogin(@Nullable ActionListener listener) {
            this.listener = listener;
        }

        void updateIcon() {
            // The LOCK icon shows while the login is to be remembered, UNLOCK otherwise.
            IconFontCharacter icon = rememberLogin ? IconFontCharacter.LOCK : IconFontCharacter.UNLOCK;
            setRightIcon(SeahorseIconsCache.getIcon(icon));
        }

    }

    /**
     * Uses the same normal and error color schemes as LoginField, but has no right-hand icon.
     */
    private static class PasswordField extends CustomPasswordField implements LoginDialogUtils.PreferredSizeUpdatable {

        PasswordField() {
            setColorSchemeGetter(LoginColorScheme.TEXT_INPUT_COLOR_GETTER);
            setErrorColorSchemeGetter(LoginColorScheme.TEXT_INPUT_ERROR_COLOR_GETTER);
        }

    }

    private static class ResetPasswordHyperlink extends Hyperlink {

        ResetPasswordHyperlink() {
            super(ALERT_RESET.getLocalized());
            // ForgotPasswordURL is read from the IniFile properties on every click, not cached.
            // When the key is absent, a built-in default address is opened instead.
            addActionListener(e -> {
                String forgotPasswordURL =
                    IniFile.getProperties().getProperty("ForgotPasswordURL", "http://www.trading.example");
                Browser.openURL(forgotPasswordURL);
            });
        }

        @Override
        protected void customizeTextAttributes(@NotNull Map<TextAttribute, Object> attributes) {
            // Adds bold weight on top of the attributes the base Hyperlink supplies.
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        }

        @Override
        protected ResourceGetter<? extends ComponentColorScheme> resolveColorScheme() {
            return LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER;
        }

        @Override
        protected ResourceGetter<? extends ComponentColorScheme> getDefaultColorScheme() {
            return LoginColorScheme.ERROR_BALLOON_LABEL_COLOR_GETTER;
        }

    }

}
