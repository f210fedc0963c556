/*
 * The kinds of industry entry, one for each data provider that creates them.
 */
package com.fenvetro.tos.ui.user.industrycategories.item;

public enum IndustryItemType {
    GICS,
    FUTURES_WATCHLIST,
    ETF
}
