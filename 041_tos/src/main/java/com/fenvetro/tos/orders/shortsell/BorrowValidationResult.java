/*
 * Borrow validation outcomes: send to market, route to review, or prohibit.
 */
package com.fenvetro.tos.orders.shortsell;

public enum BorrowValidationResult {
    MARKET, REVIEW, PROHIBIT
}
