/*
 * Sends auto position effect updates for accounts whose checkbox selection changed and handles the
 * reply. sendAccountUpdateRequests maps each changed account key to its selected state, sends one
 * request with itself as listener, and reports progress as started. requestCompleted reports
 * success, or reports an error and reverts the failed accounts' selections, then clears the
 * selector's changed items in both cases.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.AccountCheckBoxGroupSelector;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ChangeAccountRequestPerformer implements RequestListener<Request> {

    private static final String ERROR_TITLE = LocalizerHook.getString_u("userbase.prefs.ChangeAccountRequestPerformer.ErrorTitle", "Account update error");
    private static final String ERROR_MESSAGE = LocalizerHook.getString_u("userbase.prefs.ChangeAccountRequestPerformer.ErrorMessage",
            "Failed to update Auto Position Effect for %1$s. Please try again. If this continues to fail, please contact support.");
    private final ContextDescriptor cd;
    private final Component errorOwner;
    private final OrdersModel model;
    private final ProgressStatusListener listener;

    public ChangeAccountRequestPerformer(ContextDescriptor cd, Component errorOwner, OrdersModel model, ProgressStatusListener listener) {
        this.cd = cd;
        this.errorOwner = errorOwner;
        this.model = model;
        this.listener = listener;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void requestCompleted(Request request) {
        // Replies for any other method are ignored.
        if (request.getMethod() == AccountManagementDescriptor.UPDATE_AUTO_POSITION_EFFECT) {
            List<AccountKey> failedAccounts = (List<AccountKey>) request.getResult();
            AccountCheckBoxGroupSelector selector = model.getCheckBoxGroupSelector();
            // A failure is a request error or a non-empty failed list; a null result without an
            // error counts as success.
            if (request.checkError() || (failedAccounts != null && !failedAccounts.isEmpty())) {
                listener.onProgressStatusChanged(false);
                List<String> accountCodes;
                // With an error and no result list, every changed item is treated as failed.
                if (failedAccounts == null) {
                    accountCodes = selector.getChangedItems().stream().map(AccountSummary::getAccountCode).collect(Collectors.toList());
                } else {
                    accountCodes = failedAccounts.stream().map(AccountKey::getAccountCode).collect(Collectors.toList());
                }
                Dialogs.showError(errorOwner, buildErrorMessage(accountCodes), ERROR_TITLE);
                // Only the listed account codes are reverted; other changes keep their new
                // selection.
                selector.revertSelection(accountCodes);
            } else {
                listener.onSuccessChange();
            }
            // Runs after both outcomes, so the next send starts from an empty change set.
            selector.clearChangedItems();
        }
    }

    private static String buildErrorMessage(List<String> failedAccounts) {
        return String.format(ERROR_MESSAGE, String.join(", ", failedAccounts));
    }

    public boolean sendAccountUpdateRequests() {
        // Without a selector there is nothing to send, and false tells the caller that no request
        // went out.
        if (model.getCheckBoxGroupSelector() == null) {
            return false;
        }
        Map<AccountKey, Boolean> accountsToUpdate = model.getChangedItems().stream()
                .collect(Collectors.toMap(AccountSummary::getAccountKey, model::isSelected));
        if (accountsToUpdate.isEmpty()) {
            return false;
        }
        new Request(this, cd, AccountManagementDescriptor.UPDATE_AUTO_POSITION_EFFECT,
                new Object[]{accountsToUpdate}).setListener(this).send();
        listener.onProgressStatusChanged(true);
        return true;
    }

}
