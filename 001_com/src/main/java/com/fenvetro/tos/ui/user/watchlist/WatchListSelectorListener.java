package com.fenvetro.tos.ui.user.watchlist;

/**
 * Listener service for WatchListSelector.
 */
public interface WatchListSelectorListener {

    /**
     * Notifies listener when the current watch list id has changed.
     */
    void watchListIdChanged(int watchListId);

    /**
     * Notifies listener when selection was performed with watch list menu.
     */
    default void onWatchListSelection(int watchListId) {
    }

}
