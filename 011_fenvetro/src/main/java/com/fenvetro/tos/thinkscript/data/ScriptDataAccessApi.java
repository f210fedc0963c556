package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.runtime.TimeSource;

/**
 * getDataAmount counts right expansion bars, so it can exceed getLastRealIndex plus one. Indexes
 * above the last real index are expansion bars.
 */
public interface ScriptDataAccessApi extends FundamentalDataProvider, TimeSource {
    /**
     * The latest bar that is retrieved from data {@link IDataHolder} visible and actually started (with opening time).
     *
     * @return last real index
     */
    int getLastRealIndex();

    /**
     * @return last (with possible right expansion) bar.
     */
    int getDataAmount();

    /**
     * @return number of bars for data holders, that are based on HistoryLength
     */
    int getHistoricalBarsCount();
}
