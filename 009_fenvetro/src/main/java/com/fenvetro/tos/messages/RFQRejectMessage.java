/*
 * Tells one user, whose id goes to UserMessageBase, that an RFQ for a symbol was rejected, and
 * gives the reason.
 */
package com.fenvetro.tos.messages;

public class RFQRejectMessage extends UserMessageBase {
    private static final long serialVersionUID = 5007578083645429531L;

    private String symbol;
    private String rejectReason;

    public RFQRejectMessage(int userId, String symbol, String rejectReason) {
        super(userId);
        this.symbol = symbol;
        this.rejectReason = rejectReason;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    @Override
    public String toString() {
        // Prints the user id, symbol and reason; null values print as 'null'.
        return "RFQRejectMSG(" + getUserId() + "," + symbol + "," + rejectReason + ")";
    }
}
