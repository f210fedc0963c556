/*
 * Names the user action an order came from and the label it adds to an order origin path;
 * OrderOriginPathManager appends that label after the context path.
 */
package com.fenvetro.tos.analytics.order;

public enum OrderOriginAction {
    /**
     * Its null name is never added to a path, because collectOriginPath returns
     * OrderOriginPath.EMPTY for this action first.
     */
    EMPTY(null), // if we don't know origin order reason
    OPPOSITE_ORDER("create_opposite_order"),
    DUPLICATE_ORDER("create_duplicate_order"),
    CANCEL_REPLACE_ORDER("cancel/replace_order"),
    CANCEL_ORDER("cancel_order"),
    POSITION_CREATE_CLOSING_ORDER("create_closing_order"),
    POSITION_CREATE_ROLLING_ORDER("create_rolling_order"),
    ASK_PRICE("ask_price"),
    BID_PRICE("bid_price"),
    BUY_ORDER("buy"),
    SELL_ORDER("sell"),
    BUY_CUSTOM_ORDER("buy_custom"),
    SELL_CUSTOM_ORDER("sell_custom"),
    REVERSE("reverse"),
    FLATTEN("flatten");

    private final String reportName;

    OrderOriginAction(String reportName) {
        this.reportName = reportName;
    }

    public String getReportName() {
        return reportName;
    }
}
