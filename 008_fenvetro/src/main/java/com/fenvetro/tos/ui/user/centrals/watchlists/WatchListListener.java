/*
 * Callback that WatchListAgent invokes each time it processes watch list results.
 */
package com.fenvetro.tos.ui.user.centrals.watchlists;

public interface WatchListListener {
    void watchListResultUpdated(boolean createdWatchListIdIsUpdated);
}
