package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

/**
 * Kind of a balance transfer (cash or position movement) of an account. Each kind has the code
 * that statements show for it ({@link #getId()}).
 */
public enum TransferType implements KeyId<String> {
    FUNDING("FND"),
    WITHDRAWAL("WDR"),
    LIQUIDATION("LIQ"),
    /** Commission of a trade. */
    FEE("FEE"),
    /** Regulatory or exchange fee charged by the system. */
    SYSTEM_FEE("SFE"),
    TRADE("TRD"),
    EXPIRATION("EXP"),
    INVALIDATION("INV"),
    /** Forex rollover: the closing part. */
    ROLL_CLOSE("RCL"),
    /** Forex rollover: the opening part. */
    ROLL_OPEN("ROP"),
    CONVERSION("CNV"),
    /** Realization of forex profit and loss. */
    PL_REALIZATION("PLR"),
    /** Changes the cost of a balance, not its amount. */
    COST_CONVERSION("CCV"),
    DIVIDEND_OR_INTEREST("DOI"),
    ACH_DISBURSEMENTS("ACHD"),
    ACH_RECEIPT("ACHR"),
    CASH_DISBURSEMENT("CDB"),
    CASH_RECEIPT("CRC"),
    ELECTRONIC_FUNDS("EFN"),
    JOURNAL("JRN"),
    RECEIVE_AND_DELIVER("RAD"),
    WIRE_IN("WIN"),
    WIRE_OUT("WOU"),
    /** A record of a margin call; moves nothing. */
    MARGIN_CALL("MCL", false),
    /** A memo entry; moves nothing. */
    MEMORANDUM("MEM", false),
    /** An order's entry; moves nothing until it trades. */
    ORDER("ORD", false),
    /** Adjusts the special memorandum account, not the balance. */
    SMA_ADJUSTMENT("SMA", false),
    /** Adjusts the running values of statements, not the balance; never part of a balance. */
    BALANCE_RUNNING_VALUES_ADJUST("BRVA", false);

    private final String id;
    private final boolean affectsBalance;

    TransferType(String id) {
        this(id, true);
    }

    TransferType(String id, boolean affectsBalance) {
        this.id = id;
        this.affectsBalance = affectsBalance;
    }

    /**
     * The code that statements show for transfers of this kind.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the kind with the code.
     *
     * @throws EnumerableNotFoundException when no kind has it
     */
    public static TransferType find(String id) {
        TransferType value = KeyId.find(values(), id, null);
        if (value != null)
            return value;
        throw new EnumerableNotFoundException(TransferType.class + "(" + id + ")");
    }

    /**
     * Whether transfers of this kind change the amount or cost of a balance, so that they belong to
     * its history.
     */
    public boolean affectsBalance() {
        return affectsBalance;
    }

    /**
     * True for commission and regulatory fee transfers.
     */
    public boolean isCommissionFee() {
        return this == FEE || this == SYSTEM_FEE;
    }

    /**
     * True for both parts of a forex rollover.
     */
    public boolean isRollover() {
        return this == ROLL_OPEN || this == ROLL_CLOSE;
    }
}
