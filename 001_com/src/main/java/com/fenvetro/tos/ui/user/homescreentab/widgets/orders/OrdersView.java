/*
 * The two display modes of the orders widget: donut chart or details table.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.orders;

public enum OrdersView {
    CHART, DETAILS
}
