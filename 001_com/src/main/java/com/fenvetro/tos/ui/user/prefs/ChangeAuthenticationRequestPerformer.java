/*
 * Sends the password or token change request built by an AuthParametersProvider and handles the
 * server's reply. sendChangeAuthenticationRequest asks the provider for the request, tags it,
 * sends it with itself as listener and reports progress as started. requestCompleted shows an
 * error dialog on failure, or prompts for the old token PIN and resends on result 1, or reports
 * success on result 0. Before a resend, progress is set to false, and the resend sets it back to
 * true.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.api.SecurityTokenNotFoundException;
import com.fenvetro.tos.api.SecurityTokenUpdateException;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.naming.AuthenticationException;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class ChangeAuthenticationRequestPerformer implements RequestListener<Request> {

	private final static String ERROR_TITLE = LocalizerHook.getString_u("userbase.prefs.ChangeAuthenticationRequestPerformer.ErrorTitle", "Authentication error");
	private final static String TOKEN_S_N_IS_NOT_FOUND = LocalizerHook.getString_u("userbase.prefs.ChangeAuthenticationRequestPerformer.TokenSNIsNotFound", "Token S/N is not found");
	private final static String SECURITY_TOKEN = LocalizerHook.getString_u("userbase.prefs.ChangeAuthenticationRequestPerformer.SecurityToken", "security token");
    private final static String PASSWORD = LocalizerHook.getString_u("userbase.prefs.ChangeAuthenticationRequestPerformer.Password", "password");
    private final static String CHANGE_FAILED = LocalizerHook.getString_u("userbase.prefs.ChangeAuthenticationRequestPerformer.ChangeFailed", "Change of %1$s failed: %2$s");
	private final static String ENTER_OLD_PIN_CODE_FOR_TOKEN = LocalizerHook.getString_u("userbase.prefs.ChangeAuthenticationRequestPerformer.EnterOldPinCodeForToken", "Enter old PIN code for token \"%s\"");
	private final static String ENTER_PIN_CODE = LocalizerHook.getString_u("userbase.prefs.ChangeAuthenticationRequestPerformer.EnterPinCode", "Enter PIN code");
	private final ContextDescriptor cd;
	private final Component errorOwner;
	private final AuthParametersProvider provider;
	private final ProgressStatusListener listener;

	public ChangeAuthenticationRequestPerformer(ContextDescriptor cd, Component errorOwner, AuthParametersProvider provider, ProgressStatusListener listener) {
		this.cd = cd;
		this.errorOwner = errorOwner;
		this.provider = provider;
		this.listener = listener;
	}

	@Override
	public void requestCompleted(Request request) {
		// The first parameter is the request object that sendChangeAuthenticationRequest placed in
		// the Request.
		ChangeAuthenticationMethodRequest authRequest = (ChangeAuthenticationMethodRequest) request.getParams()[0];
        // A request with no token serial number is a password change; the resulting word is
        // inserted into the failure message.
        String tokenType = authRequest.getTokenSN() == null ? PASSWORD : SECURITY_TOKEN;
        if (request.checkError()) {
            // Authentication and token-update errors show their own message, a missing token shows
            // a fixed text, and any other error shows its toString.
            String msg = request.getError() instanceof AuthenticationException ? request.getError().getMessage() :
                request.getError() instanceof SecurityTokenNotFoundException ? TOKEN_S_N_IS_NOT_FOUND :
                request.getError() instanceof SecurityTokenUpdateException ? request.getError().getMessage() :
				request.getError().toString();
			Dialogs.showError(errorOwner, String.format(CHANGE_FAILED, tokenType, msg), ERROR_TITLE);
			listener.onProgressStatusChanged(false);
			return;
		}
		// The result is unboxed from an Integer, so a non-integer result would fail the cast.
		int resultCode = (int) request.getResult();
		// 1: the old PIN code is required, 0: success
		if (resultCode == 1) {
			String message = String.format(ENTER_OLD_PIN_CODE_FOR_TOKEN, authRequest.getTokenSN());
			// A cancelled prompt yields null, which becomes an empty PIN, so the request is still
			// resent instead of stopping.
			String oldPin = showProtectedInput(errorOwner, message, ENTER_PIN_CODE);
			if (oldPin == null)
				oldPin = "";
			listener.onProgressStatusChanged(false);
            sendChangeAuthenticationRequest(oldPin);
		} else if (resultCode == 0) {
			listener.onSuccessChange();
		}
	}

    public boolean sendChangeAuthenticationRequest(String oldPin) {
		// Returns false when the provider has no new parameters or returns null; in that case the
		// provider has already shown its own error.
		if (provider.isNewParamsDefined()) {
			ChangeAuthenticationMethodRequest authenticationParams = provider.getChangeAuthenticationMethodRequest(oldPin);
            if (authenticationParams != null) {
                authenticationParams.setTag("INTERNAL");
				Request request = new Request(this, cd, UserManagementDescriptor.CHANGE_AUTHENTICATION_METHOD, new Object[]{ authenticationParams }, true);
				request.setListener(this).send();
				listener.onProgressStatusChanged(true);
                return true;
			}
		}
        return false;
	}

	/**
	 * Shows a modal password prompt and returns the entered text on OK or Enter; any other outcome
	 * returns null.
	 */
	private static String showProtectedInput(Component component, String message, String title) {
		JPasswordField protectedText = UIName.set(new JPasswordField(10), "ChangeAuthenticationRequestPerformer.2");
		Object[] options = {message, protectedText};
		JOptionPane pane = UIName.set(new JOptionPane(options, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null, null), "ChangeAuthenticationRequestPerformer.1");
		// A null component falls back to the frame that Dialogs supplies.
		final JDialog dialog = pane.createDialog(component != null ? component : Dialogs.frameForComponent(null), title);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Dialogs.addTopmostWindow(dialog);
        Dialogs.setLocationRelativeTo(dialog, component);
		// Pressing Enter in the field acts like OK by setting the pane value before hiding the
		// dialog.
		protectedText.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pane.setValue(JOptionPane.OK_OPTION);
				dialog.setVisible(false);
			}
		});
		// Focus is requested once the window opens, so the user can type the PIN at once.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				protectedText.requestFocusInWindow();
			}
		});
        Dialogs.showDialog(dialog);

		// OK_OPTION is a boxed Integer here, so equals compares values; cancel or any other value
		// returns null.
		Object result = pane.getValue();
		if (result != null && result.equals(JOptionPane.OK_OPTION))
			return new String(protectedText.getPassword());
		return null;
	}

}
