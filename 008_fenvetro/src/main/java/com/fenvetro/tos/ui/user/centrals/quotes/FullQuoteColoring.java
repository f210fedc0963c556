/*
 * Enumerates fifteen coloring choices, one per quote field such as last, bid, ask, mark and their
 * net or percent changes, plus COLORING_NONE.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

public enum FullQuoteColoring {
    COLORING_LAST,
    COLORING_NET_CHANGE,
    COLORING_PERCENT_CHANGE,
    COLORING_BID,
    COLORING_ASK,
    COLORING_BID_SIZE,
    COLORING_ASK_SIZE,
    COLORING_MARK,
    COLORING_BID_NET_CHANGE,
    COLORING_ASK_NET_CHANGE,
    COLORING_MARK_NET_CHANGE,
    COLORING_BID_PERCENT_CHANGE,
    COLORING_ASK_PERCENT_CHANGE,
    COLORING_MARK_PERCENT_CHANGE,
    COLORING_NONE
}
