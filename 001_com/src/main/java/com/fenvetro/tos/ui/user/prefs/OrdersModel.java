/*
 * Holds the data behind an orders preferences page: copies of the preference items and the account
 * summaries, minus every account whose code contains "TOTAL". A check box selector is built over
 * the kept accounts when at least one remains. The selector answers the selection and change
 * queries. With no accounts, those queries return an empty set or false.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.AccountCheckBoxGroupSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OrdersModel {
    private static final String ACCOUNT_CHECKBOXES_LABEL = LocalizerHook.getString_u("userbase.prefs.OrdersModel.AccountCheckboxesLabel", "Accounts");

    private final List<PreferenceItem> generalManagers;
    private final List<AccountSummary> accountSummaries;
    private final AccountCheckBoxGroupSelector checkBoxGroupSelector;

    public OrdersModel(@NotNull List<PreferenceItem> generalManagers, List<AccountSummary> accountSummaries) {
        this.generalManagers = new ArrayList<>(generalManagers);
        this.accountSummaries = new ArrayList<>();
        for (AccountSummary summary : accountSummaries) {
            // The match is case-sensitive and can fall anywhere in the code, so of the codes "A1"
            // and "TOTAL" only "A1" is kept.
            if (!summary.getAccountCode().contains("TOTAL"))
                this.accountSummaries.add(summary);
        }
        // Null stands for no remaining accounts; every method here checks for it, and callers of
        // getCheckBoxGroupSelector must check too.
        this.checkBoxGroupSelector = !this.accountSummaries.isEmpty() ? new AccountCheckBoxGroupSelector(ACCOUNT_CHECKBOXES_LABEL, this.accountSummaries) : null;
    }

    public List<PreferenceItem> getGeneralManagers() {
        return Collections.unmodifiableList(generalManagers);
    }

    public List<AccountSummary> getAccountSummaries() {
        return Collections.unmodifiableList(accountSummaries);
    }

    public Set<AccountSummary> getChangedItems() {
        if (checkBoxGroupSelector == null)
            return Collections.emptySet();
        return checkBoxGroupSelector.getChangedItems();
    }

    public boolean isSelected(AccountSummary summary) {
        if (checkBoxGroupSelector == null)
            return false;
        return checkBoxGroupSelector.getSelectedItems().contains(summary);
    }

    public AccountCheckBoxGroupSelector getCheckBoxGroupSelector() {
        return checkBoxGroupSelector;
    }
}
