/*
 * Lists the reasons an order can carry.
 */
package com.fenvetro.tos.enums;

public enum OrderReason {

    ACCOUNT_CLEANUP,
    INTRA_ACCOUNT_TRANSF,
    SHORT_MARGIN_TRANSF,
    MONEY_MARKET_INVEST,
    BEB_EXER_ASSIGN,
    TOS_EXER_ASSIGN;

    /**
     * Compares against the exact constant name and returns null, rather than throwing, for a null
     * or unknown name.
     */
    public static OrderReason findByName(String name) {
        if (name == null) {
            return null;
        }
        for (OrderReason reason : values()) {
            if (name.equals(reason.name())) {
                return reason;
            }
        }
        return null;
    }

}
