/*
 * Answers position queries by locking the account through ILockedAccounts, then reading the
 * account's total position for the underlying symbol.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;

public class LockedAccountsPositionProvider implements PositionProvider {
    private final ILockedAccounts lockedAccounts;

    public LockedAccountsPositionProvider(ILockedAccounts lockedAccounts) {
        if (lockedAccounts == null)
            throw new NullPointerException("lockedAccounts");

        this.lockedAccounts = lockedAccounts;
    }

    @Override
    public Position getPosition(int accountId, String underlyingSymbol) {
        // The lock is taken before getLockedAccount is called and is not released in this method.
        lockedAccounts.lockAccount(accountId);
        Account account = lockedAccounts.getLockedAccount(accountId);
        return account.getTotalPosition(underlyingSymbol);
    }
}
