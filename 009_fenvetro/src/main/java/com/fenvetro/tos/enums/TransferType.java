package com.fenvetro.tos.enums;

/**
 * Kind of a balance transfer (cash or position movement) of an account.
 */
public enum TransferType {
    FUNDING,
    WITHDRAWAL,
    LIQUIDATION,
    /** Commission of a trade. */
    FEE,
    /** Regulatory or exchange fee charged by the system. */
    SYSTEM_FEE;

    /**
     * True for commission and regulatory fee transfers.
     */
    public boolean isCommissionFee() {
        return this == FEE || this == SYSTEM_FEE;
    }
}
