/*
 * Signals that position balances changed for a set of instruments. It is filed under the position
 * balance category.
 */
package com.fenvetro.tos.messages;

public class PositionBalanceMessage extends MessageBase {
    private static final long serialVersionUID = -65704424039337696L;

    private final int[] instrumentIds;

    public PositionBalanceMessage(int[] instrumentIds) {
        // The array is stored and returned as given.
        this.instrumentIds = instrumentIds;
    }

    public int[] getInstrumentIds() {
        return instrumentIds;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.POSITION_BALANCE;
    }

    @Override
    public String toString() {
        // A null array is logged as a count of 0 instead of throwing.
        int count = (instrumentIds == null) ? 0 : instrumentIds.length;
        return "PositionBalanceMessage([" + count + "])";
    }
}
