/*
 * Callback that receives one fundamental history entry for one symbol at a time.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamentals.IFundamentalHistoryData;

public interface FundamentalsHistoryListener {
    void processFundamentalsHistoryData(String symbol, IFundamentalHistoryData entity);
}
