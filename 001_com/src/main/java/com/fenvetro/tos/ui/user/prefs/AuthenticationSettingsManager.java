/*
 * Builds the new-password, verify and current-password fields for a preferences panel and turns
 * their contents into a ChangeAuthenticationMethodRequest. Two listeners share these fields: one
 * clears the mismatch highlight on every edit and runs the mismatch check when the
 * current-password field gains focus, and the other enables the current-password row only while
 * both new and verify hold text. addContent places the rows, and
 * getChangeAuthenticationMethodRequest validates them, showing an error dialog and returning null
 * on the first failure. In the admin module, propertyFired enables or disables the new and verify
 * fields from the viewer's permissions and the preferences owner.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>AuthenticationSettingsManager manages changing of the user's password:
 * new password, its verification and the current password.
 */

public class AuthenticationSettingsManager implements PropertyListener, AuthParametersProvider {

	private static final String ERROR_TITLE = LocalizerHook.getString_u("userbase.prefs.AuthenticationSettingsManager.ErrorTitle", "Authentication error");
	private static final String VERIFY_ERROR_PASSWORD = LocalizerHook.getString_u("userbase.prefs.AuthenticationSettingsManager.VerifyErrorPassword", "Verify password does not match new password");
    private static final String PASSWORD_MISMATCH_TEXT = LocalizerHook.getString_u("userbase.prefs.AuthenticationSettingsManager.PasswordMismatchText", "Passwords do not match");
	private static final String PLEASE_ENTER_CURRENT_PASSWORD = LocalizerHook.getString_u("userbase.prefs.AuthenticationSettingsManager.PleaseEnterCurrentPassword", "Please, enter current password");

    private static final String VERIFY = LocalizerHook.getString_u("userbase.prefs.AuthenticationSettingsManager.Verify", "Verify");
    private static final String CURRENT_PASSWORD = LocalizerHook.getString_u("userbase.prefs.AuthenticationSettingsManager.CurrentPassword", "Current password");
    private static final String NEW_PASSWORD = LocalizerHook.getString_u("userbase.prefs.AuthenticationSettingsManager.NewPassword", "New password");
    private static final int MAX_PASSWORD_LENGTH = 20;

    private final boolean isAdmin;
    private final UserPassport preferencesOwner;

    protected final ContextDescriptor cd;
    /**
     * Taken from the context's current user at construction, not from preferencesOwner, and it
     * becomes the user key of every request built here.
     */
    protected UserKey userKey;

    private final JLabel errorPasswordLabel;
    private final JLabel newPasswordLabel;
	private final JPasswordField newPassword;
	private final JLabel verifyPasswordLabel;
	private final SpecialBorderPasswordField verifyPassword;
    private final JLabel currentPasswordLabel;
    protected final JPasswordField currentPassword;
    /**
     * Holds only the new and verify fields, so enableEditing never touches the current-password
     * field, whose state CurrentPasswordEnablingListener controls.
     */
    private final List<Component> passwordControls;
    private final Consumer<Boolean> enableEditingConsumer;

    public AuthenticationSettingsManager(ContextDescriptor cd, UserPassport preferencesOwner,
            Runnable updateAuthModeListener, Consumer<Boolean> enableEditingConsumer) {
        this.cd = cd;
        this.preferencesOwner = preferencesOwner;
        this.enableEditingConsumer = enableEditingConsumer;
        errorPasswordLabel = PreferencesPanelLayoutFillHelper.createLabel("");
        newPasswordLabel = PreferencesPanelLayoutFillHelper.createPropertyNameLabel(NEW_PASSWORD);
        newPassword = (JPasswordField) UIName.set(new SpecialBorderPasswordField(MAX_PASSWORD_LENGTH), "AuthenticationSettingsManager.3");
        verifyPasswordLabel = PreferencesPanelLayoutFillHelper.createPropertyNameLabel(VERIFY);
        verifyPassword = UIName.set(new SpecialBorderPasswordField(MAX_PASSWORD_LENGTH), "AuthenticationSettingsManager.4");
        currentPasswordLabel = PreferencesPanelLayoutFillHelper.createPropertyNameLabel(CURRENT_PASSWORD);
        currentPassword = (JPasswordField) UIName.set(new SpecialBorderPasswordField(MAX_PASSWORD_LENGTH), "AuthenticationSettingsManager.2");
        passwordControls = Arrays.asList(newPassword, verifyPassword);

        userKey = CurrentUserProperty.KEY.getUserKey(cd);
        isAdmin = UserPassportProperty.lookup(cd).isAllowed(StaffPermission.CONTROL_CREDENTIALS);
        errorPasswordLabel.setForeground(Color.RED);
        // Starts disabled; it is enabled only once both the new and verify fields contain text.
        currentPassword.setEnabled(false);
        // Must run after currentPassword and currentPasswordLabel are assigned, because
        // installListeners reads those fields directly.
        installListeners(errorPasswordLabel, newPassword, verifyPassword);
    }

    private void installListeners(JLabel errorLabel, JPasswordField newField, SpecialBorderPasswordField verifyField) {
        VerifyPasswordListener verifyPasswordListener = new VerifyPasswordListener(errorLabel, newField, verifyField);
        // The mismatch check runs when focus enters the current-password field, which is when the
        // user has finished typing the verify password.
        currentPassword.addFocusListener(verifyPasswordListener);
        newField.getDocument().addDocumentListener(verifyPasswordListener);
        verifyField.getDocument().addDocumentListener(verifyPasswordListener);
        CurrentPasswordEnablingListener currentEnablingListener = new CurrentPasswordEnablingListener(newField, verifyField, currentPasswordLabel, currentPassword);
        newField.getDocument().addDocumentListener(currentEnablingListener);
        verifyField.getDocument().addDocumentListener(currentEnablingListener);
    }

    public void addContent(PreferencesPanelLayoutFillHelper fillHelper) {
        fillHelper.addProperty(newPasswordLabel, newPassword);
        // The red error label shares the verify row, so the mismatch text appears beside the field
        // it concerns.
        fillHelper.addProperty(verifyPasswordLabel, verifyPassword, errorPasswordLabel);
        fillHelper.addProperty(currentPasswordLabel, currentPassword);
    }

    @Override
    public boolean isNewParamsDefined() {
        // Checks only the new field; the verify and current fields are checked later, in
        // getChangeAuthenticationMethodRequest.
        return newPassword.getPassword().length > 0;
    }

    @Override
    public ChangeAuthenticationMethodRequest getChangeAuthenticationMethodRequest(String oldPin) {
		ChangeAuthenticationMethodRequest request = new ChangeAuthenticationMethodRequest();
		request.setUserKey(userKey);
		// Checks run in a fixed order: empty verify, empty current password, new and verify
		// mismatch, then the request's own checkChanges. An empty verify field reports the same
		// message as a mismatch.
		if (verifyPassword.getPassword().length == 0) {
			showErrorDialog(VERIFY_ERROR_PASSWORD);
			return null;
		}
        if (currentPassword.getPassword().length == 0) {
            showErrorDialog(PLEASE_ENTER_CURRENT_PASSWORD);
            return null;
        }
        // The old password is set before the mismatch check, but the request is discarded whenever
        // null is returned. Example: new "abc" and verify "abd" pass the emptiness checks, then
        // fail here with the verify error.
        request.setOldPassword(new String(currentPassword.getPassword()));
        if (!isPasswordEquals(newPassword.getPassword(), verifyPassword.getPassword())) {
			showErrorDialog(VERIFY_ERROR_PASSWORD);
			return null;
		}
		if (newPassword.getPassword().length > 0)
				request.setNewPassword(new String(newPassword.getPassword()));
		// A non-null result from checkChanges is used as the dialog text and rejects the request.
		if (request.checkChanges() != null) {
			showErrorDialog(request.checkChanges());
			return null;
		}
		return request;
	}

	/**
	 * Compares the arrays as Strings, so two empty arrays count as equal.
	 */
	private static boolean isPasswordEquals(char[] newPassword, char[] verifyPassword) {
		String newText = new String(newPassword);
		String verifyText = new String(verifyPassword);
		return newText.equals(verifyText);
	}

	private static void showErrorDialog(String errorText) {
		Dialogs.showError(Dialogs.getSharedOwnerFrame(), errorText, ERROR_TITLE);
	}

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only the user-passport property matters here; other keys are ignored.
        if (key == UserPassportProperty.KEY) {
            UIModule module = CurrentModuleUtils.getCurrentModule();
            // Outside the admin module, the method returns and leaves the fields' enabled state
            // unchanged.
            if (module != UIModule.ADMINGUI) {
                return;
            }
            UserPassport currentUser = UserPassportProperty.KEY.getValue(cd);
            boolean isSelf = currentUser.getUserKey().equals(preferencesOwner.getUserKey());
            boolean canControlAdminCredentials = currentUser.isAllowed(StaffPermission.CONTROL_ADMIN_CREDENTIALS);
            boolean isPreferencesOwnerAdmin = preferencesOwner.isAllowed(StaffPermission.BASIC_ADMIN_ACCESS);
            // Any one of three conditions allows editing. Example: a viewer edits another admin's
            // preferences without CONTROL_ADMIN_CREDENTIALS, so isSelf is false, the owner is an
            // admin and the permission is false, which gives false and disables the new and verify
            // fields.
            boolean canEditCredentials = isSelf || !isPreferencesOwnerAdmin || canControlAdminCredentials;
            enableEditing(canEditCredentials);
            // The consumer is optional and receives the same flag that was applied to the fields.
            if (enableEditingConsumer != null) {
                enableEditingConsumer.accept(canEditCredentials);
            }
        }
    }

    public void enableEditing(boolean canEditCredentials) {
        passwordControls.forEach(control -> control.setEnabled(canEditCredentials));
    }

    /**
     * Any edit to the new or verify field clears the highlight; the mismatch is shown again only
     * when the current-password field next gains focus.
     */
    private static class VerifyPasswordListener extends FocusAdapter implements DocumentListener {

		private final JLabel label;
        private final JPasswordField passwordFieldOne;
        private final SpecialBorderPasswordField passwordFieldTwo;

        public VerifyPasswordListener(JLabel label, JPasswordField passwordFieldOne, SpecialBorderPasswordField passwordFieldTwo) {
			this.label = label;
			this.passwordFieldOne = passwordFieldOne;
			this.passwordFieldTwo = passwordFieldTwo;
		}

		@Override
		public void focusGained(FocusEvent e) {
			verifyPassword();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			highlightControls(false);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			highlightControls(false);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			highlightControls(false);
		}

		private void verifyPassword() {
			// An empty verify field is never highlighted. Example: new "abc" with verify "" gives
			// false, so no border and no text are shown.
			highlightControls(passwordFieldTwo.getPassword().length > 0 && !isPasswordEquals(passwordFieldOne.getPassword(), passwordFieldTwo.getPassword()));
		}

		private void highlightControls(boolean isHighlighted) {
			passwordFieldTwo.setSpecialBorderActive(isHighlighted);
			// Clearing the label text whenever the highlight is off keeps the label and the border
			// in step.
			label.setText(isHighlighted ? PASSWORD_MISMATCH_TEXT : "");
		}

    }

    private static class CurrentPasswordEnablingListener implements DocumentListener {

        private final JPasswordField passwordFieldOne;
        private final JPasswordField passwordFieldTwo;
        private final JLabel label;
        private final JPasswordField currentPassword;

        public CurrentPasswordEnablingListener(JPasswordField passwordFieldOne, JPasswordField passwordFieldTwo, JLabel label, JPasswordField currentPassword) {
            this.passwordFieldOne = passwordFieldOne;
            this.passwordFieldTwo = passwordFieldTwo;
            this.label = label;
            this.currentPassword = currentPassword;
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            enableCurrentPassword();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            enableCurrentPassword();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            enableCurrentPassword();
        }

        private void enableCurrentPassword() {
            // Example: new "a" with verify "" leaves the row disabled. Clearing either field
            // disables it again but does not clear the current-password text.
            boolean enabled = passwordFieldOne.getPassword().length > 0 && passwordFieldTwo.getPassword().length > 0;
            label.setEnabled(enabled);
            currentPassword.setEnabled(enabled);
        }
    }
}
