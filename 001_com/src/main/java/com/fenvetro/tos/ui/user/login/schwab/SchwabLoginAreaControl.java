/*
 * Builds the login form: login ID and password labels and fields, a remember-login checkbox, then
 * a primary login button below them. The labels, fields and checkbox sit in one inner panel so
 * setLoginAndPasswordVisible can hide them together while the button stays. Callers read
 * credentials through getLogin and getPassword, and mark errors or enable and disable the whole
 * form. Listeners for the checkbox and for key releases in the password field go through
 * LoginDialogUtils. Label texts are applied only in lookAndFeelUpdated.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabUIUtil;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabButton;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabCheckBox;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabPasswordField;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabTextField;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.user.login.controls.LoginAreaControl;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.function.Consumer;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class SchwabLoginAreaControl extends CustomPanel implements LAFAware {
    /**
     * Each string pairs a localization key with its default English text.
     */
    private static final LocalizableString LOGIN_ID = new LocalizableString(
        "userbase.controls.SchwabLoginAreaControl.LoginId",
        "Login ID"
    );

    private static final LocalizableString REMEMBER_LOGIN_ID = new LocalizableString(
        "userbase.controls.SchwabLoginAreaControl.RememberLoginId",
        "Remember Login ID"
    );

    private final SchwabLabel loginLabel;
    private final SchwabTextField loginField;
    private final SchwabCheckBox rememberLoginCheck;

    private final SchwabLabel passwordLabel;
    private final SchwabPasswordField passwordField;

    private final SchwabLoginButton loginButton;
    private final JPanel fieldsPanel;

    public SchwabLoginAreaControl() {
        super(new SeahorseVerticalLineLayout(0));

        loginLabel = UIName.set(new SchwabLabel(), "SchwabLoginAreaControl.7");
        loginField = UIName.set(new SchwabTextField(), "SchwabLoginAreaControl.1");
        rememberLoginCheck = UIName.set(new SchwabCheckBox(), "SchwabLoginAreaControl.9");

        passwordLabel = UIName.set(new SchwabLabel(), "SchwabLoginAreaControl.8");
        passwordField = UIName.set(new SchwabPasswordField(), "SchwabLoginAreaControl.2");

        loginButton = UIName.set(createLoginButton(), "SchwabLoginAreaControl.10");
        // Must come after the labels, fields and checkbox are assigned, because createFieldsPanel
        // adds those fields; built earlier, it would add nulls.
        fieldsPanel = UIName.set(createFieldsPanel(), "SchwabLoginAreaControl.12");

        initLayout();
    }

    private void initLayout() {
        setBorder(new SeahorseEmptyBorder(
            0,
            Spacing.MEDIUM.fs(),
            Spacing.SMALL.fs(),
            Spacing.MEDIUM.fs()
        ));

        add(fieldsPanel);
        add(SeahorseBox.createVerticalStrut(Spacing.MEDIUM.fs()));

        add(loginButton);
    }

    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0));

        // The login field sits directly under its label, with the remember checkbox between the
        // login and password groups.
        SchwabUIUtil.addLabelAndControl(panel, loginLabel, loginField);
        panel.add(SeahorseBox.createVerticalStrut(Spacing.XS.fs()));

        panel.add(rememberLoginCheck);
        panel.add(SeahorseBox.createVerticalStrut(Spacing.XS.fs()));

        SchwabUIUtil.addLabelAndControl(panel, passwordLabel, passwordField);

        return panel;
    }

    private static SchwabLoginButton createLoginButton() {
        return new SchwabLoginButton(SchwabButton.Type.PRIMARY);
    }

    private void updateLocalizableText() {
        loginLabel.setText(LOGIN_ID.getLocalized());
        passwordLabel.setText(LoginAreaControl.PASSWORD.getLocalized());
        rememberLoginCheck.setText(REMEMBER_LOGIN_ID.getLocalized());
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateLocalizableText();
    }

    public void setErrorState(boolean isError) {
        // Only the two labels and the two fields are flagged; the checkbox and the login button
        // keep their normal look.
        ErrorProne[] errorControls = {loginLabel, loginField, passwordLabel, passwordField};

        for (ErrorProne c : errorControls) {
            c.setErrorState(isError);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled affects only this panel, so the recursive call is what disables the
        // fields, checkbox and button inside it.
        super.setEnabled(enabled);
        Util.setChildrenEnabledRecursively(this, enabled);
    }

    public void setLoginAndPasswordVisible(boolean visible) {
        // Hides the whole field group, including the remember checkbox, but leaves the login
        // button visible.
        fieldsPanel.setVisible(visible);
    }

    public String getLogin() {
        return loginField.getText();
    }

    public void setLogin(@Nullable String login) {
        // Null or empty input is ignored and leaves the current text, so this cannot clear the
        // field.
        if (login != null && !login.isEmpty()) {
            loginField.setText(login);
        }
    }

    public String getPassword() {
        // Builds a new String from the char array the password field returns.
        return new String(passwordField.getPassword());
    }

    public void setRememberLogin(boolean rememberLogin) {
        rememberLoginCheck.setSelected(rememberLogin);
    }

    public boolean isRememberLogin() {
        return rememberLoginCheck.isSelected();
    }

    public void setOnRememberLogin(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(rememberLoginCheck, listener);
    }

    public SchwabLoginButton getLoginButton() {
        return loginButton;
    }

    public void setOnKeyReleased(@Nullable Consumer<KeyEvent> listener) {
        // A null consumer becomes a null key listener handed to setOnKeyAction. Otherwise the
        // adapter forwards only key-release events, and only from the password field.
        KeyListener keyListener = (listener == null) ? null : new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                listener.accept(e);
            }
        };

        LoginDialogUtils.setOnKeyAction(passwordField, keyListener);
    }
}
