/*
 * Supplies the futures spreads for a symbol, in the list form that
 * FuturesSpreadData.getRollingSpreadFor searches.
 */
package com.fenvetro.tos.data;

import java.util.List;

public interface FuturesSpreadProvider {

    List<FuturesSpreadData> getFuturesSpreads(String symbol);

}
