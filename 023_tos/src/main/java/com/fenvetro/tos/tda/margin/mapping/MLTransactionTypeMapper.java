/*
 * Translates a TransferType into the margin library's Transaction.TransactionType using a lookup
 * table that is filled once, when the class loads. Callers can ask for a mapping with a fallback
 * value, ask for one that yields null when no entry exists, or first check with
 * hasMatchingTransactionType whether an entry exists. The table is written only inside the static
 * block, and every later access is a read.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Transaction;
import com.fenvetro.tos.enums.TransferType;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps TOS's TransferType to ML's Transaction.TransactionType.
 */
public final class MLTransactionTypeMapper {
    private MLTransactionTypeMapper() { }

    private static final Map<TransferType, Transaction.TransactionType> TT_MAP = new HashMap<>();

    static {
        // Seven transfer kinds, TRADE through EXPIRATION, all collapse onto the single Trade type,
        // so the mapping cannot be reversed for them.
        TT_MAP.put(TransferType.TRADE, Transaction.TransactionType.Trade);
        TT_MAP.put(TransferType.FEE, Transaction.TransactionType.Trade);
        TT_MAP.put(TransferType.SYSTEM_FEE , Transaction.TransactionType.Trade);
        TT_MAP.put(TransferType.INVALIDATION , Transaction.TransactionType.Trade);
        TT_MAP.put(TransferType.FUNDING, Transaction.TransactionType.Trade);
        TT_MAP.put(TransferType.WITHDRAWAL, Transaction.TransactionType.Trade);
        TT_MAP.put(TransferType.EXPIRATION, Transaction.TransactionType.Trade);

        // The remaining entries each map one to one onto a correspondingly named transaction type.
        TT_MAP.put(TransferType.ACH_DISBURSEMENTS, Transaction.TransactionType.ACHDisbursements);
        TT_MAP.put(TransferType.ACH_RECEIPT, Transaction.TransactionType.ACHReceipt);
        TT_MAP.put(TransferType.CASH_DISBURSEMENT, Transaction.TransactionType.CashDisbursement);
        TT_MAP.put(TransferType.CASH_RECEIPT, Transaction.TransactionType.CashReceipt);
        TT_MAP.put(TransferType.DIVIDEND_OR_INTEREST, Transaction.TransactionType.DividendorInterest);
        TT_MAP.put(TransferType.ELECTRONIC_FUNDS, Transaction.TransactionType.ElectronicFunds);
        TT_MAP.put(TransferType.JOURNAL, Transaction.TransactionType.Journal);
        TT_MAP.put(TransferType.MARGIN_CALL, Transaction.TransactionType.MarginCall);
        TT_MAP.put(TransferType.MEMORANDUM, Transaction.TransactionType.Memorandum);
        TT_MAP.put(TransferType.RECEIVE_AND_DELIVER, Transaction.TransactionType.ReceiveandDeliver);
        TT_MAP.put(TransferType.WIRE_IN, Transaction.TransactionType.WireIn);
        TT_MAP.put(TransferType.WIRE_OUT, Transaction.TransactionType.WireOut);
        TT_MAP.put(TransferType.ORDER, Transaction.TransactionType.Order);
        TT_MAP.put(TransferType.SMA_ADJUSTMENT, Transaction.TransactionType.SMAAdjustment);
    }

    /**
     * A transfer type with no entry yields defaultValue. HashMap accepts null as a lookup key, so
     * getTransactionType(null, Journal) returns Journal.
     */
    public static Transaction.TransactionType getTransactionType(TransferType transferType, Transaction.TransactionType defaultValue) {
        return TT_MAP.getOrDefault(transferType, defaultValue);
    }

    /**
     * Returns null for an unmapped type, so callers must check for null or call
     * hasMatchingTransactionType first.
     */
    public static Transaction.TransactionType getTransactionType(TransferType transferType) {
        return getTransactionType(transferType, null);
    }

    /**
     * True for exactly the 21 transfer types entered in the static block, and false for null or
     * any other value.
     */
    public static boolean hasMatchingTransactionType(TransferType transferType) {
        return TT_MAP.containsKey(transferType);
    }
}
