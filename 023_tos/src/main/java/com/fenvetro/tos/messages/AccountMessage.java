/*
 * Wraps an AccountVersion in a message keyed by that version's account id, so it gets its account
 * topic and broadcast rule from AccountMessageBase and reports the RISK_MANAGEMENT category.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.AccountVersion;

import org.jetbrains.annotations.NotNull;

/**
 * The account message.
 * By default sends as {@link AccountMessageBase account-related}
 */
public class AccountMessage extends AccountMessageBase {
    private static final long serialVersionUID = -1237535333969934942L;
    @NotNull
    private final AccountVersion accountVersion;

    public AccountMessage(@NotNull AccountVersion accountVersion) {
        // The id is read from the version once, before the field is set, so a null version fails
        // here with a NullPointerException.
        super(accountVersion.getAccountId());
        this.accountVersion = accountVersion;
    }

    @NotNull
    public AccountVersion getAccountVersion() {
        return accountVersion;
    }

    @Override
    public String toString() {
        return "AccountMSG(" + accountVersion + ")";
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.RISK_MANAGEMENT;
    }
}
