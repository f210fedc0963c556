package com.fenvetro.tos.ui.user.watchlist;

/**
 * Implemented by elements that can report which watch list they belong to.
 */
public interface WatchListIdProvider {
	/**
	 * Returns the watch list id associated with this element.
	 */
	public int getWatchListId();
}
