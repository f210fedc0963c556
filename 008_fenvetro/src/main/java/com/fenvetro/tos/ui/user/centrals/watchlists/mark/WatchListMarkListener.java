/*
 * Callback that receives the full current set of marked symbols after each update.
 */
package com.fenvetro.tos.ui.user.centrals.watchlists.mark;

import java.util.Collection;

public interface WatchListMarkListener {
    void watchListMarkUpdated(Collection<String> markedSymbols);
}
