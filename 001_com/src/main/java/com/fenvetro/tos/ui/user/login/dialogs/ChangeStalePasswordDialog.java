/*
 * A modeless, always-on-top dialog that makes the user replace a stale password before continuing.
 * show stores a completion consumer and displays the dialog. The change button checks that the new
 * and confirmed passwords match and pass UserKey's rules, then disables the dialog and sends a
 * change-authentication-method request with this object as listener. requestCompleted either shows
 * the error and re-enables the dialog, or disposes it and reports true. A confirmed exit or
 * closing the window reports false, so show must set the consumer before any of these events.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPasswordField;
import com.fenvetro.tos.ui.user.MainDetachedFrame;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosRootPaneUI;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeStalePasswordDialog implements RequestListener<Request> {

    /**
     * Its single %s is filled with the message returned by validatePassword.
     */
    private static final LocalizableString PASSWORD_VALIDATION_ERROR_FORMAT =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.PasswordValidationErrorFormat",
                    "Failed to change password: %s. Password change failed.");
    private static final LocalizableString TITLE =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.Title", "Change stale password");
    private static final LocalizableString QUIT =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.Quit",
                    "You are about to close thinkorswim.\nAre you sure you want to logoff?");
    private static final LocalizableString CONFIRM_EXIT =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.ConfirmExit", "Confirm exit");
    private static final LocalizableString PASSWORD_IS_STALE =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.PasswordIsStale",
                    "Your old password is stale. Please, specify and\nconfirm new password to continue");
    private static final LocalizableString OLD_PASSWORD =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.OldPassword", "Old password");
    private static final LocalizableString NEW_PASSWORD =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.NewPassword", "New password");
    private static final LocalizableString CONFIRM_PASSWORD =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.ConfirmPassword", "Confirm password");
    private static final LocalizableString CHANGE_PASSWORD =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.ChangePassword", "Change password");
    private static final LocalizableString EXIT =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.Exit", "Exit");
    /**
     * Its single %s is filled with the message of the request's error.
     */
    private static final LocalizableString FAILED_TO_CHANGE_PASSWORD_FORMAT =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.FailedToChangePasswordFormat",
                    "Failed to change password: %s.");
    private static final LocalizableString PASSWORD_MATCHING_ERROR =
            new LocalizableString("userbase.dialogs.ChangeStalePasswordDialog.PasswordMatchingError",
                    "new password value must agree with confirmed value");

    /**
     * Base spacing unit in pixels; layouts use multiples of it (8 and 12) and half of it (2).
     */
    private static final int PADDING = 4;
    /**
     * Yes sits at index 0, so a showOption result of 0 means the user confirmed the exit.
     */
    private static final Object[] YES_NO_OPTIONS = {Buttons.YES, Buttons.NO};
    /**
     * Matches each newline so multi-line localized text can be turned into HTML line breaks.
     */
    private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("\n");

    /**
     * A JLabel shows text wrapped in html tags as HTML, where br breaks lines; plain label text
     * does not break on newline characters.
     */
    @NonNls
    private static final String HTML = "<html><body>%s</body></html>";
    @NonNls
    private static final String BR_TAG = "<br>";

    /**
     * Used to send the request, to load the window icons and to look up the current user.
     */
    private final ContextDescriptor cd;
    /**
     * Used only to position the dialog; a null parent centers it on the screen.
     */
    private final Component parent;
    /**
     * Created once in the constructor and reused by every later show call.
     */
    private final JDialog dialog;

    /**
     * Replaced on each show call; it gets true only after a successful change and false on exit or
     * window close.
     */
    private Consumer<Boolean> onComplete;

    /**
     * These three fields are assigned inside createMainPanel, which the constructor reaches
     * through createDialog, so they are set once the constructor returns.
     */
    private CustomPasswordField oldPasswordField;
    private CustomPasswordField newPasswordField;
    private CustomPasswordField confirmPasswordField;


    public ChangeStalePasswordDialog(@NotNull ContextDescriptor cd, @Nullable Component parent) {
        this.cd = Objects.requireNonNull(cd, "cd");
        this.parent = parent;
        this.dialog = createDialog();
    }

    /**
     * If the dialog is already showing, the new consumer still replaces the old one, but the
     * dialog is not moved.
     */
    public void show(@NotNull Consumer<Boolean> onComplete) {
        this.onComplete = Objects.requireNonNull(onComplete, "onComplete");
        showDialog();
    }

    @Override
    public void requestCompleted(Request request) {
        // Completions for any other method are ignored.
        if (request.getMethod() == UserManagementDescriptor.CHANGE_AUTHENTICATION_METHOD) {
            // On error the message is shown and the dialog is enabled again, undoing the disable
            // from onChangeButtonClick so the user can retry.
            if (request.checkError()) {
                String format = FAILED_TO_CHANGE_PASSWORD_FORMAT.getLocalized();
                Dialogs.showError(dialog, String.format(format, request.getError().getMessage()));
                dialog.setEnabled(true);
            } else {
                // The dialog is disposed before the consumer runs, so it is already closed when
                // the caller continues.
                dialog.dispose();
                onComplete.accept(Boolean.TRUE);
            }
        }
    }

    private void showDialog() {
        if (dialog.isShowing()) {
            return;
        }
        // A successful change disposes the dialog while it is still disabled, so it is enabled
        // again here before it is reused.
        dialog.setEnabled(true);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    @NotNull
    private JDialog createDialog() {
        // With no owner window and modeless type, the dialog blocks no other window; always-on-top
        // keeps it visible anyway.
        JDialog dialog = new JDialog(null, TITLE.getLocalized(), Dialog.ModalityType.MODELESS);
        UIName.set(dialog, "ChangeStalePasswordDialog.1");

        dialog.getContentPane().add(createMainPanel());
        dialog.setResizable(false);
        dialog.setVisible(false);
        dialog.setAlwaysOnTop(true);
        dialog.setIconImages(MainDetachedFrame.getTitleImages(cd));
        // The listener does not dispose the dialog; JDialog's default close operation hides it,
        // and the caller is told false.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                onComplete.accept(false);
            }
        });

        // Escape is bound to a no-op so it does not close the dialog
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        TosRootPaneUI.tripleRegisterKeyboardAction(dialog.getRootPane(), e -> {
        }, keyStroke);

        // Packed after all content is added, so its size fits the preferred size of the panels.
        dialog.pack();
        return dialog;
    }

    /**
     * Besides returning the layout, this assigns the three password fields. Top to bottom the
     * layout is: icon and message, three label-over-field rows, then the centered buttons.
     */
    @NotNull
    private JPanel createMainPanel() {
        CustomLabel stalePasswordLabel = UIName.set(new CustomLabel(textToHtml(PASSWORD_IS_STALE.getLocalized())),
                "ChangeStalePasswordDialog.2");
        stalePasswordLabel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

        CustomLabel oldPasswordLabel = UIName.set(new CustomLabel(OLD_PASSWORD.getLocalized()),
                "ChangeStalePasswordDialog.3");
        oldPasswordLabel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

        CustomLabel newPasswordLabel = UIName.set(new CustomLabel(NEW_PASSWORD.getLocalized()),
                "ChangeStalePasswordDialog.4");
        newPasswordLabel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

        CustomLabel confirmPasswordLabel = UIName.set(new CustomLabel(CONFIRM_PASSWORD.getLocalized()),
                "ChangeStalePasswordDialog.5");
        confirmPasswordLabel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

        this.oldPasswordField = UIName.set(new CustomPasswordField(), "ChangeStalePasswordDialog.6");
        oldPasswordField.setColorSchemeGetter(LoginColorScheme.TEXT_INPUT_COLOR_GETTER);
        oldPasswordField.setErrorColorSchemeGetter(LoginColorScheme.TEXT_INPUT_ERROR_COLOR_GETTER);

        this.newPasswordField = UIName.set(new CustomPasswordField(), "ChangeStalePasswordDialog.7");
        newPasswordField.setColorSchemeGetter(LoginColorScheme.TEXT_INPUT_COLOR_GETTER);
        newPasswordField.setErrorColorSchemeGetter(LoginColorScheme.TEXT_INPUT_ERROR_COLOR_GETTER);

        this.confirmPasswordField = UIName.set(new CustomPasswordField(), "ChangeStalePasswordDialog.8");
        confirmPasswordField.setColorSchemeGetter(LoginColorScheme.TEXT_INPUT_COLOR_GETTER);
        confirmPasswordField.setErrorColorSchemeGetter(LoginColorScheme.TEXT_INPUT_ERROR_COLOR_GETTER);

        CustomButton changeButton = UIName.set(new CustomButton(CHANGE_PASSWORD.getLocalized()),
                "ChangeStalePasswordDialog.9");
        changeButton.setColorSchemeGetter(LoginColorScheme.BUTTON_COLOR_GETTER);

        CustomButton exitButton = UIName.set(new CustomButton(EXIT.getLocalized()),
                "ChangeStalePasswordDialog.10");
        exitButton.setColorSchemeGetter(LoginColorScheme.BUTTON_COLOR_GETTER);

        changeButton.addActionListener(e -> onChangeButtonClick());
        exitButton.addActionListener(e -> onExitButtonClick());

        // 12 px between the icon and the message; the border adds 8 px on top and 4 px on each
        // side.
        CustomPanel topPanel = UIName.set(new CustomPanel(new HorizontalLineLayout(PADDING * 3, HorizontalAlign.LEFT)),
                "ChangeStalePasswordDialog.11");
        topPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        topPanel.setBorder(new EmptyBorder(PADDING * 2, PADDING, 0, PADDING));
        topPanel.add(createIconLabel());
        topPanel.add(stalePasswordLabel);

        // The two buttons are centered with 8 px between them.
        CustomPanel buttonsPanel = UIName.set(new CustomPanel(new HorizontalLineLayout(PADDING * 2, HorizontalAlign.CENTER)),
                "ChangeStalePasswordDialog.12");
        buttonsPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        buttonsPanel.add(changeButton);
        buttonsPanel.add(exitButton);

        // 12 px between rows, plus a 4 px bottom inset.
        CustomPanel mainPanel = UIName.set(new CustomPanel(new VerticalFlowLayout(PADDING * 3)),
                "ChangeStalePasswordDialog.13");
        mainPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        mainPanel.setBorder(new EmptyBorder(0, 0, PADDING,0));
        mainPanel.add(topPanel);
        mainPanel.add(createFieldPanel(oldPasswordLabel, oldPasswordField, "ChangeStalePasswordDialog.14"));
        mainPanel.add(createFieldPanel(newPasswordLabel, newPasswordField, "ChangeStalePasswordDialog.15"));
        mainPanel.add(createFieldPanel(confirmPasswordLabel, confirmPasswordField, "ChangeStalePasswordDialog.16"));
        mainPanel.add(buttonsPanel);

        return mainPanel;
    }

    /**
     * On a validation failure an error is shown and the method returns, with no request sent and
     * the dialog still enabled.
     */
    private void onChangeButtonClick() {
        String errorMessage = validatePassword();
        if (errorMessage != null) {
            String format = PASSWORD_VALIDATION_ERROR_FORMAT.getLocalized();
            Dialogs.showError(dialog, String.format(format, errorMessage));
            return;
        }

        // The user id is taken from the passport property of the context, and the request's key is
        // built from that id alone.
        int userId = UserPassportProperty.lookup(cd).getUserKey().getUserId();
        ChangeAuthenticationMethodRequest request = new ChangeAuthenticationMethodRequest();
        request.setUserKey(UserKey.createById(userId));
        // The old password is not checked locally; only the new and confirmed values go through
        // validatePassword.
        request.setOldPassword(String.valueOf(oldPasswordField.getPassword()));
        request.setNewPassword(String.valueOf(newPasswordField.getPassword()));
        request.setTag("INTERNAL");
        request.setStalePassword(false);

        // Disabled before sending, so no second request can be started; only requestCompleted
        // re-enables it, and only on error.
        dialog.setEnabled(false);
        new Request(this, cd, UserManagementDescriptor.CHANGE_AUTHENTICATION_METHOD, new Object[]{request}, true)
                .setListener(this).send();
    }

    /**
     * Asks for confirmation before quitting; any result other than 0 (yes) leaves the dialog open
     * and calls no consumer.
     */
    private void onExitButtonClick() {
        int result = Dialogs.showOption(dialog, QUIT.getLocalized(), CONFIRM_EXIT.getLocalized(),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, YES_NO_OPTIONS, null);

        if (result == 0) {
            dialog.dispose();
            onComplete.accept(false);
        }
    }

    /**
     * Returns an error message, or null when both checks pass. The match check comes first: for
     * "abc" and "abd" the matching error is returned and isValidPassword is never called.
     */
    private String validatePassword() {
        String newPasswordValue = String.valueOf(newPasswordField.getPassword());
        String confirmedPasswordValue = String.valueOf(confirmPasswordField.getPassword());
        if (!newPasswordValue.equals(confirmedPasswordValue)) {
            return PASSWORD_MATCHING_ERROR.getLocalized();
        }

        String errorMessage = UserKey.isValidPassword(newPasswordValue);
        if (errorMessage != null) {
            return errorMessage;
        }
        return null;
    }

    @NonNls
    @NotNull
    private JLabel createIconLabel() {
        CustomLabel label = new CustomLabel();
        label.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        // The path is resolved relative to this class's package; if the resource is missing, the
        // label has neither an icon nor a border.
        URL iconUrl = getClass().getResource("icons/warn.gif");
        if (iconUrl != null) {
            label.setIcon(new ImageIcon(iconUrl));
            label.setBorder(new EmptyBorder(PADDING, PADDING, PADDING, PADDING));
        }

        return label;
    }

    @NotNull
    private static JPanel createFieldPanel(@NotNull JLabel label, @NotNull JPasswordField field, @NotNull @NonNls String name) {
        // PADDING >> 1 gives 2 px between label and field, with 4 px insets on the left and right.
        CustomPanel panel = UIName.set(new CustomPanel(new VerticalFlowLayout(PADDING >> 1)), name);
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        panel.setBorder(new EmptyBorder(0, PADDING, 0, PADDING));
        panel.add(label);
        panel.add(field);
        return panel;
    }

    /**
     * Example: "a\nb" becomes "<html><body>a<br>b</body></html>".
     */
    @NotNull
    private static String textToHtml(@NotNull String value) {
        return String.format(HTML, LINE_BREAK_PATTERN.matcher(value).replaceAll(BR_TAG));
    }

}
