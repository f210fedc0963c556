/*
 * Callback given each scan formula and its WatchListResult by WatchListUtil.watchListAvailable.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.qdext.scanner.WatchListResult;

public interface WatchListProcessor {
	void processWatchList(String formula, WatchListResult wlr);
}
