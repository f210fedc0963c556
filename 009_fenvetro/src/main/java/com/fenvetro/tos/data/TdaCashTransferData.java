/*
 * Carries a transfer's request id and bank status as a TransferCustomData, and hands itself to a
 * Visitor in accept. Status strings are mapped to the BankStatus enum through a name lookup table,
 * and any null or unknown string falls back to BANK_STATUS_NULL. Equality and the hash both depend
 * on the request id and the status.
 */
package com.fenvetro.tos.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TdaCashTransferData implements TransferCustomData {
    private static final long serialVersionUID = 3746598565960446044L;

    public enum BankStatus {
        BANK_STATUS_NULL(""),
        BANK_STATUS_STORE("1"),
        BANK_STATUS_CANCEL("3");

        private static final Map<String, BankStatus> BANK_STATUS_TYPES;
        static {
            // Keys are the status codes, so lookups take "", "1" or "3". Collectors.toMap would
            // fail at class initialization if two constants ever shared a code.
            BANK_STATUS_TYPES = Collections.unmodifiableMap(Arrays.stream(values()).collect(Collectors.toMap(BankStatus::getName, Function.identity())));
        }

        private final String name;

        public String getName() {
            return name;
        }

        /**
         * Returns null for any code that is not in the table, including null.
         */
        public static BankStatus byName(String name) {
            return BANK_STATUS_TYPES.get(name);
        }

        BankStatus(String name) {
            this.name = name;
        }
    }

    /** ACDACH request ID */
    private final long acdachRequestId;
    /** ACDACH bank status, {@link BankStatus#BANK_STATUS_NULL} by default */
    private final BankStatus acdachBankStatus;

    // Creates data with zero request ID and default bank status
    public TdaCashTransferData(){	
    	this.acdachRequestId = 0;
    	this.acdachBankStatus = BankStatus.BANK_STATUS_NULL;
    }

    public TdaCashTransferData(long acdachRequestId, String acdachBankStatus) {
        this.acdachRequestId = acdachRequestId;
        // Unknown or null codes never produce a null field. For example, "3" gives
        // BANK_STATUS_CANCEL, while "2" or null give BANK_STATUS_NULL.
        this.acdachBankStatus = (acdachBankStatus != null) && (BankStatus.byName(acdachBankStatus) != null) ? 
        		BankStatus.byName(acdachBankStatus) : BankStatus.BANK_STATUS_NULL;
    }

    public long getAcdachRequestId() {
        return acdachRequestId;
    }

    public BankStatus getAcdachBankStatus() {
        return acdachBankStatus;
    }

    @Override
    public void accept(Visitor transferOperationDetailsVisitor) {
        transferOperationDetailsVisitor.visit(this);
    }

    @Override
    public String toString() {
        return "TdaCashTransferData{" +
            "ACDACHRequestID:" + acdachRequestId + "," +
            "ACDACHBankStatus:" + statusString(acdachBankStatus) + "}";
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + Long.hashCode(acdachRequestId);
        // The status code's hash is used in place of the enum's identity hash, which keeps the
        // value the same across JVM runs and in line with equals, since equal constants have equal
        // codes.
        result = 31 * result + statusString(acdachBankStatus).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TdaCashTransferData)) return false;

        TdaCashTransferData that = (TdaCashTransferData) o;
        if (that.getAcdachRequestId() != acdachRequestId) return false;
        // Enum constants are singletons, so comparing references is enough. Because the check uses
        // instanceof, a subclass instance with the same id and status also counts as equal.
        return acdachBankStatus == that.getAcdachBankStatus();
    }

    private static String statusString(BankStatus status) {
        if (status == null) {
            return "";
        } else {
            return status.getName();
        }
    }
}
