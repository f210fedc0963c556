/*
 * Four constants naming kinds of calendar category, one of them custom.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

public enum CalendarCategoryType {

    CORPORATE,
    ECONODAY,
    FUTURES_LIQUIDATION,
    CUSTOM
}
