/*
 * Immutable pair of an account's RiskValues and its ClaimableAccount, with value equality over
 * both parts. A null RiskValues is replaced by RiskValues.EMPTY, so getRiskValues never returns
 * null. createUndefinedAccountRisksResult builds a placeholder whose two parts carry only the
 * given key. The account key comes from the risk values when it is defined there, otherwise from
 * the claimable part.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.data.AccountKey;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Risk result of one account. Contains account field.
 * Result can be undefined. In this case it contains only account key to get it outside of it.
 */
public final class AccountRiskResult implements Serializable, ClaimableProvider, AccountKeyProvider {
    private static final long serialVersionUID = -7483256152780571140L;

    @NotNull
    private final RiskValues riskValues;
    @NotNull
    private final ClaimableAccount claimableAccount;

    public AccountRiskResult(RiskValues riskValues, @NotNull ClaimableAccount claimableAccount) {
        this.riskValues = riskValues != null ? riskValues : RiskValues.EMPTY;
        this.claimableAccount = claimableAccount;
    }

    @NotNull
    public RiskValues getRiskValues() {
        return riskValues;
    }

    @Override
    @NotNull
    public ClaimableAccount getClaimableAccount() {
        return claimableAccount;
    }

    /**
     * An EMPTY or undefined risk part has no defined key, so the claimable account still lets
     * callers tell which account this result belongs to.
     */
    public AccountKey getAccountKey() {
        if (riskValues.getAccountKey().isDefined())
            return riskValues.getAccountKey();
        return claimableAccount.getAccountKey();
    }

    @Override
    public String toString() {
        return "AccountRiskResult{" + riskValues + "; " + claimableAccount + '}';
    }

    @NotNull
    public static AccountRiskResult createUndefinedAccountRisksResult(AccountKey key) {
        ClaimableAccount claimableAccount = ClaimableAccount.createUndefined(key);
        return new AccountRiskResult(new RiskValues(key), claimableAccount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountRiskResult that = (AccountRiskResult) o;

        if (!getRiskValues().equals(that.getRiskValues())) return false;
        return getClaimableAccount().equals(that.getClaimableAccount());
    }

    @Override
    public int hashCode() {
        // Combines the same two parts that equals compares, so equal results hash alike.
        int result = getRiskValues().hashCode();
        result = 31 * result + getClaimableAccount().hashCode();
        return result;
    }
}
