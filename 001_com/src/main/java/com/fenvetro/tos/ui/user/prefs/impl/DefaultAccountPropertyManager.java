/*
 * Fills the default-account combo box from the given account summaries, picks the entry to
 * preselect, and turns the selection back into an integer account id for the DEFAULT_ACCOUNT
 * property. setValue must run first. It loads the stored id into defaultAccountId and clears
 * defaultValue, and then one of two list builders creates the wrappers and records in defaultValue
 * the wrapper to preselect. The list is sorted by account code before it replaces the combo items.
 * isChanged and saveValue then read the selection through getPropertyValue, which maps it back to
 * an id.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

/**
 * This property manager provide work with DEFAULT_ACCOUNT property
 * and shows the accounts in a combo box.
 */
public class DefaultAccountPropertyManager extends CustomComboBoxPropertyManager<DefaultAccountPropertyManager.AccountWrapper> {

    /**
     * Passed to SchwabAccountUtil each time an account is classified; set once at construction.
     */
    private final ContextDescriptor cd;
    /**
     * Wrapper to preselect; written by whichever builder setValue calls, so it only holds a
     * meaningful value right after setValue.
     */
    private AccountWrapper defaultValue;
    /**
     * Stored DEFAULT_ACCOUNT id read in setValue; both builders compare account ids against it.
     */
    private int defaultAccountId;

    public DefaultAccountPropertyManager(ContextDescriptor cd) {
        super(AccountUserProperty.DEFAULT_ACCOUNT);
        this.cd = cd;
    }

    /**
     * Used when every account with a real id is non-tradable or SOMS according to
     * SchwabAccountUtil. Every summary is listed, and defaultValue is set only on an exact id
     * match, so if the stored id is absent nothing is preselected.
     */
    private List<AccountWrapper> allViewPermissionAccounts(Collection<? extends AccountSummary> accounts) {
        List<AccountWrapper> accountWrappers = new ArrayList<>();
        for (AccountSummary accountSummary: accounts) {
            AccountWrapper wrapper = new AccountWrapper(accountSummary.getIdentity());
            if (accountSummary.getAccountId() == defaultAccountId) {
                defaultValue = wrapper;
            }
            accountWrappers.add(wrapper);
            if (accountWrappers.size() == accounts.size()) {
                break;
            }
        }
        return accountWrappers;
    }

    /**
     * Used when at least one account is tradable; accounts that SchwabAccountUtil reports as
     * non-tradable or SOMS are left out. Among listed accounts with an id other than -1, the first
     * becomes the default unless a later one matches the stored id. For example, ids 5 then 7 give
     * 7 when the stored id is 7 and give 5 when it is 9. An account with id -1 is preselected only
     * when the stored id is also -1.
     */
    private List<AccountWrapper> accountsPermissionsAllTypes(Collection<? extends AccountSummary> accounts) {
        List<AccountWrapper> accountWrappers = new ArrayList<>();
        for (AccountSummary accountSummary: accounts) {
            boolean hasViewPermission = SchwabAccountUtil.isAccountNonTradableOrSOMS(accountSummary, cd);
            AccountWrapper wrapper = new AccountWrapper(accountSummary.getIdentity());
            if (hasViewPermission) {
                // A skipped account disables the combo only while nothing has been listed yet, and
                // every listed account re-enables it, so after the loop the combo is enabled
                // exactly when the list is non-empty.
                selector.getControl().setEnabled(!accountWrappers.isEmpty());
                continue;
            }
            if (accountSummary.getAccountId() != -1) {
                if (defaultAccountId == accountSummary.getAccountId() || defaultValue == null) {
                    defaultValue = wrapper;
                }
            } else if (defaultAccountId == accountSummary.getAccountId()) {
                defaultValue = wrapper;
            }
            selector.getControl().setEnabled(true);
            accountWrappers.add(wrapper);
        }
        return accountWrappers;
    }

    @Override
    public void setValue(final Map<String, String> properties, final Collection<? extends AccountSummary> accounts) {
        defaultAccountId = AccountUserProperty.DEFAULT_ACCOUNT.getValue(properties);
        defaultValue = null;
        // allMatch is true for an empty stream, so an empty collection, or one holding only null
        // or id -1 entries, takes the all-view path; those entries are filtered out so they never
        // decide which path is taken.
        boolean allViewPermission = accounts.stream()
            .filter(accountSummary -> accountSummary != null && accountSummary.getAccountId() != -1)
            .allMatch(accountSummary -> SchwabAccountUtil.isAccountNonTradableOrSOMS(accountSummary, cd));
        List<AccountWrapper> accountWrappers;
        if (allViewPermission) {
            accountWrappers = allViewPermissionAccounts(accounts);
        } else {
            accountWrappers = accountsPermissionsAllTypes(accounts);
        }
        // Sorting happens after the default is chosen, so which account is preselected depends on
        // input order, not on display order.
        Collections.sort(accountWrappers);
        // Clearing first stops repeated setValue calls from piling up duplicate items.
        selector.getControl().removeAllItems();
        accountWrappers.forEach(selector.getControl()::addItem);
        selector.setSelectedItem(defaultValue);
    }

    @Override
    public boolean isChanged(final Map<String, String> properties) {
        // Compares ids as ints, and an empty selection counts as id 0.
        return getPropertyValue() != AccountUserProperty.DEFAULT_ACCOUNT.getValue(properties);
    }

    @Override
    public void saveValue(final Map<String, String> properties) throws ParsePropertyException {
        AccountUserProperty.DEFAULT_ACCOUNT.setValue(properties, getPropertyValue());
    }

    private int getPropertyValue() {
        AccountWrapper wrapper = selector.getSelectedItem();
        // 0 stands for no selection, so saveValue stores 0 when nothing is selected.
        return wrapper == null ? 0 : wrapper.getAccountId();
    }

    /**
     * Class used to display accounts with in {@link DefaultAccountPropertyManager} GUI part.
     * Comparable is used to sort the accounts by account code.
     */
    protected static class AccountWrapper implements Comparable<AccountWrapper> {
        private final AccountIdentity accountIdentity;

        private AccountWrapper(AccountIdentity accountIdentity) {
            this.accountIdentity = accountIdentity;
        }

        public int getAccountId() {
            return accountIdentity.getAccountId();
        }

        /**
         * Orders by account code, which gives the combo its sort order in setValue.
         */
        @Override
        public int compareTo(AccountWrapper o) {
            return accountIdentity.getAccountCode().compareTo(o.accountIdentity.getAccountCode());
        }

        @Override
        public int hashCode() {
            return accountIdentity.getAccountCode().hashCode();
        }

        /**
         * Like hashCode and compareTo, equality uses only the account code, so two wrappers with
         * the same code are equal even if their ids differ.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final AccountWrapper that = (AccountWrapper) obj;
            return accountIdentity.getAccountCode().equals(that.accountIdentity.getAccountCode());
        }

        /**
         * The combo shows this GUI name, because JComboBox's default renderer displays toString.
         */
        @Override
        public String toString() {
            return accountIdentity.getGUIName();
        }
    }

}
