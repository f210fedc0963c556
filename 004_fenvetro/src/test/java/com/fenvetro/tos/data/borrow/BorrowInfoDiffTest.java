/*
 * Checks that merging a diff carrying 300 and null into a BorrowInfo with amount 500 and rate -2.5
 * gives amount 300 and keeps the rate of -2.5.
 */
package com.fenvetro.tos.data.borrow;

import com.fenvetro.tos.enums.ClearingFirm;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BorrowInfoDiffTest {
    @Test
    void mergeKeepsTheCurrentBorrowRate() {
        ClearingFirm firm = ClearingFirm.values()[0];
        BorrowInfo current = new BorrowInfo(firm, "IBM", 500, true, -2.5);

        BorrowInfo merged = new BorrowInfoDiff("IBM", 300, null).merge(firm, current);

        assertEquals(300, merged.getMaxBorrowAmount());
        assertEquals(Double.valueOf(-2.5), merged.getBorrowRate());
    }
}
