package com.fenvetro.tos.enums;

/**
 * Represents the current state of an account. 
 */
public enum AccountReviewStatus implements KeyId<String> {
    /**
     * The account is under review and ready for review actions.
     */
    CLAIMED("CLAIMED"),
    /**
     * The account is available for claiming.
     */
    UNCLAIMED("UNCLAIMED"),
    /**
     * The account has been dropped from the Monitored Accounts and must be re-claimed to start the review progress.
     */
    DROPPED("DROPPED"),
    UNDEFINED("UNDEFINED");

    public final String name;

    AccountReviewStatus(String name) {
        this.name = name;
    }

    @Override
    public String getId() {
        return name;
    }

    /**
     * DROPPED counts as under review along with CLAIMED. Only UNCLAIMED and UNDEFINED return
     * false.
     */
    public boolean isUnderReview() {
        return this == CLAIMED || this == DROPPED;
    }

    public static AccountReviewStatus findByName(String name) {
        return KeyId.findByName(AccountReviewStatus.class, values(), name);
    }
}
