/*
 * Carries a ClaimableAccount whose account key supplies the account id, so topic routing and
 * broadcasting come from AccountMessageBase; the category is ACCOUNT_REVIEW_MANAGEMENT.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.risks.ClaimableAccount;

import org.jetbrains.annotations.NotNull;

public class AccountRisksReviewerMessage extends AccountMessageBase {
    private static final long serialVersionUID = 4374934314727887779L;

    /**
     * Protected, so subclasses can read it directly as well as through getClaimableAccount.
     */
    protected final ClaimableAccount claimableAccount;

    public AccountRisksReviewerMessage(@NotNull ClaimableAccount claimableAccount) {
        super(claimableAccount.getAccountKey().getAccountId());
        this.claimableAccount = claimableAccount;
    }

    @NotNull
    public ClaimableAccount getClaimableAccount() {
        return claimableAccount;
    }

    @Override
    public String toString() {
        return "AccountRisksReviewerMSG(" + claimableAccount + ")";
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.ACCOUNT_REVIEW_MANAGEMENT;
    }
}
