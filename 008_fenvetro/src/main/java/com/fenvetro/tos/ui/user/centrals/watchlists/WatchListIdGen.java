/*
 * Hands out decreasing negative ids, -1 first, from one static counter.
 */
package com.fenvetro.tos.ui.user.centrals.watchlists;

class WatchListIdGen {

    private static int nextId = 0;

    public static int nextId() {
        return --nextId;
    }
}
