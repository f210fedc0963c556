/*
 * Pairs each breakpoint discount reason with fixed question text, returned unchanged by
 * getQuestion.
 */
package com.fenvetro.tos.enums;

public enum BreakpointDiscountReason {
    HOLDING_IN_TDA("Do you or any related party hold shares of this fund or any other fund in the same family in any accounts at Example Brokerage?"),
    HOLDING_DIRECTLY_OR_WITH_ANOTHER_BROKER("Do you or any related party hold shares of this fund or another fund within the same family either at the fund directly or with another broker?"),
    /**
     * This question text keeps a trailing space, unlike the other constants, so exact string
     * comparisons must include it.
     */
    REPURCHASE("Does this purchase represent a repurchase of shares in this fund or another fund within the same family that were recently sold? "),
    LETTER_OF_INTENT_PROVISIONS("Is this purchase being made under the provisions of a letter of intent?");

    /**
     * Set once by the constructor and never changed.
     */
    private final String question;

    BreakpointDiscountReason(String question) {
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }
}
