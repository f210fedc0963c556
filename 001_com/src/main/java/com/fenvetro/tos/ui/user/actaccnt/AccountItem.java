/*
 * Wraps an account summary as a list item whose display text is computed once, at construction.
 * The privacy mode of the given context chooses between the secure and the plain name. Equality,
 * hash code and ordering rest on the account id alone, so two items built for the same account
 * under different privacy settings are equal.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;

import org.jetbrains.annotations.NotNull;

public class AccountItem implements Comparable<AccountItem> {

    @NotNull protected final AccountSummary account;
    protected final String text;


    public AccountItem(ContextDescriptor cd, @NotNull AccountSummary account) {
        this.account = account;

        // Privacy is read only once, so the text does not follow later changes of the privacy
        // mode.
        boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
        text = createText(privacy);
    }


    /**
     * Virtual accounts show their plain name even in privacy mode.
     */
    private String createText(boolean privacy) {
        if (account.isVirtual()) return account.getName();

        return privacy ? account.getSecureGUIName() : account.getGUIName();
    }


    public String toString() {
        return text;
    }

    @NotNull
    public AccountSummary getAccount() {
        return account;
    }


    public int getAccountId() {
        return account.getAccountId();
    }


    public boolean equals(Object o) {
        if (!(o instanceof AccountItem)) return false;

        return ((AccountItem) o).account.getAccountId() == account.getAccountId();
    }


    public int hashCode() {
        return ((Integer) account.getAccountId()).hashCode();
    }


    /**
     * Orders by ascending account id, so ids 5 and 9 give -1. A null argument returns 1, sorting
     * it before this item.
     */
    public int compareTo(AccountItem item) {
        if (item == null) return 1;

        if (account.getAccountId() > item.account.getAccountId()) {
            return 1;
        } else if (account.getAccountId() < item.account.getAccountId()) {
            return -1;
        } else {
            return 0;
        }
    }

}
