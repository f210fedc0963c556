/*
 * Carries a change request for the account named by accountKey: an optional new account kind, an
 * optional new balance and a flag asking for the account to be reset. It is Serializable, so the
 * whole request can be passed as one value.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.AccountKind;

import java.io.Serializable;

public class AdjustDemoAccountInfo implements Serializable {
    /**
     * Fixed stream version: changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2012121201;

    private AccountKey accountKey;
    private AccountKind newAccountKind;
    /**
     * Boxed Double rather than double, so "no new balance" can be sent as null.
     */
    private Double newAccountBalance;
    private boolean resetAccount;

    /**
     * Sets only the key, so the kind and the balance stay null and resetAccount stays false.
     */
    public AdjustDemoAccountInfo(AccountKey accountKey) {
        this.accountKey = accountKey;
    }

    public AdjustDemoAccountInfo(AccountKey accountKey, AccountKind newAccountKind,
        Double newAccountBalance, boolean resetAccount)
    {
        this.accountKey = accountKey;
        this.newAccountKind = newAccountKind;
        this.newAccountBalance = newAccountBalance;
        this.resetAccount = resetAccount;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(AccountKey accountKey) {
        this.accountKey = accountKey;
    }

    public AccountKind getNewAccountKind() {
        return newAccountKind;
    }

    public void setNewAccountKind(AccountKind newAccountKind) {
        this.newAccountKind = newAccountKind;
    }

    public Double getNewAccountBalance() {
        return newAccountBalance;
    }

    public void setNewAccountBalance(Double newAccountBalance) {
        this.newAccountBalance = newAccountBalance;
    }

    public boolean isResetAccount() {
        return resetAccount;
    }

    public void setResetAccount(boolean resetAccount) {
        this.resetAccount = resetAccount;
    }

    @Override
    public String toString() {
        return "AdjustDemoAccountInfo{" +
            "accountKey=" + accountKey +
            ", newAccountKind=" + newAccountKind +
            ", newAccountBalance=" + newAccountBalance +
            ", resetAccount=" + resetAccount +
            '}';
    }
}
