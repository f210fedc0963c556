/*
 * Borrow availability categories; EMPTY covers not-applicable and unknown cases.
 */
package com.fenvetro.tos.ui.user.borrow;

public enum BorrowLabel {
    EMPTY,
    NOT_BORROW,
    HARD,
    EASY
}
