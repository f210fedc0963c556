/*
 * Display stages, from no data to a chosen symbol.
 */
package com.fenvetro.tos.ui.user.industrycategories;

public enum ViewState {
    EMPTY, SECTORS_LOADING, SECTORS, INDUSTRY_LOADING, INDUSTRY, SYMBOL
}
