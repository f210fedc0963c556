/*
 * Requests a crypto account for the account currently selected in a context and reports the
 * outcome in dialogs. openAccount checks the account first: a missing one shows an error, a
 * TotalAccount is only logged, and any other account sends a CREATE_CRYPTO_ACCOUNT request
 * carrying its account key. The request's listener then shows either an error dialog or an
 * informational confirmation.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.TotalAccount;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;

public class CryptoAccountController {

    private static final Logging log = Logging.getLogging(CryptoAccountController.class);

    private static final String CRYPTO_INFO_TEXT =
            LocalizerHook.getString_u(
                    "userbase.util.CryptoAccountController.CryptoInfoText",
                    "Thank you for your interest in trading cryptocurrency with ErisX. " +
                            "Your application is currently under review.  If your application is approved, " +
                            "you will receive a confirmation email in the next 1-2 business days.\n\n"
                            + "If you have any questions, please call us at 555-555-0100.");

    private static final String CRYPTO_ERROR_TEXT =
            LocalizerHook.getString_u(
                    "userbase.util.CryptoAccountController.CryptoErrorText",
                    "Failed to request a crypto account");

    private final ContextDescriptor cd;
    private final Component view;

    public CryptoAccountController(ContextDescriptor cd, Component view) {
        this.cd = cd;
        this.view = view;
    }

    public void openAccount() {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            Dialogs.showError(view, CRYPTO_ERROR_TEXT);
            return;
        }

        // The top-level TotalAccount is refused: only a warning is logged and the user sees no
        // dialog.
        if ((Object) account instanceof TotalAccount) {
            log.warn("Tried to create a crypto account at the top level");
            return;
        }

        Request request = new Request(this, cd,
                AccountManagementDescriptor.CREATE_CRYPTO_ACCOUNT, new Object[] { account.getAccountKey() });
        // The listener receives the finished request; an error is logged with its cause and shown
        // with the same generic text as the missing-account case.
        request.setListener(r -> {
            if (r.checkError()) {
                log.error("Failed to request a crypto account", r.getError());
                Dialogs.showError(view, CRYPTO_ERROR_TEXT);
            } else {
                // On success the information text appears with a single OK button, positioned
                // under the window header of cd.
                DialogBuilder.createDialog(DialogBuilder.DialogType.CONFIRM, CRYPTO_INFO_TEXT)
                        .animated(true)
                        .options(0, new String[]{Buttons.OKAY}, Buttons.OKAY)
                        .placeUnder(DialogBuilder.windowHeader(cd))
                        .show(null);
            }
        });
        request.send();
    }
}
