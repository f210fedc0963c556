/*
 * Callback that receives the latest fundamental info for one symbol.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

public interface FundamentalsCurrentInfoListener {
    void processFundamentalsCurrentInfoData(String symbol, FundamentalInfoData updatedValue);
}
