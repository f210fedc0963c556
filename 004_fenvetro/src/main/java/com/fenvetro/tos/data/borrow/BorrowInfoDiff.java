package com.fenvetro.tos.data.borrow;

import com.fenvetro.tos.enums.ClearingFirm;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Diff is represented with nullable fields so if field is null then corresponding data has not been changed
 * otherwise data is changed to non-null value
 */
public class BorrowInfoDiff implements Serializable {
    private final String symbol;
    private final Integer maxBorrowAmount;
    private final Boolean htbIndicator;

    public BorrowInfoDiff(String symbol, Integer maxBorrowAmount, Boolean htbIndicator) {
        this.symbol = symbol;
        this.maxBorrowAmount = maxBorrowAmount;
        this.htbIndicator = htbIndicator;
    }

    public String getSymbol() {
        return symbol;
    }

    @Nullable
    public Integer getMaxBorrowAmount() {
        return maxBorrowAmount;
    }

    @Nullable
    public Boolean getHtbIndicator() {
        return htbIndicator;
    }

    /**
     * Null diff fields keep the current values. Without a current info they fall back to
     * BORROW_UNDEFINED and false. The diff carries no rate, so the result keeps currentInfo's
     * rate, or none without a current info.
     */
    public BorrowInfo merge(ClearingFirm firm, BorrowInfo currentInfo) {
        if (currentInfo == null) {
            // E.g. a diff with amount null and HTB true gives amount -1 with HTB on, which
            // canBeRemoved rejects.
            return new BorrowInfo(firm, getSymbol(),
                    maxBorrowAmount != null ? maxBorrowAmount : BorrowInfo.BORROW_UNDEFINED,
                    htbIndicator != null ? htbIndicator : false);
        }
        return new BorrowInfo(firm, getSymbol(),
                maxBorrowAmount != null ? maxBorrowAmount : currentInfo.getMaxBorrowAmount(),
                htbIndicator != null ? htbIndicator : currentInfo.isHtbIndicator(),
                currentInfo.getBorrowRate());
    }
}
