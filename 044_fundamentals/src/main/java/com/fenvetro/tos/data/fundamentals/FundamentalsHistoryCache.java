package com.fenvetro.tos.data.fundamentals;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps symbol to (time period key to row). Rows for the same symbol and key replace each other.
 */
public class FundamentalsHistoryCache extends HashMap<String, Map<String, IFundamentalHistoryData>> {

  /**
   * Puts data from updatedMap overriding existing values.
   * Updated map values should not be null.
   * @param updatedMap updated map to merge (with overriding)
   */
  public void putAllSymbolsData(FundamentalsHistoryCache updatedMap) {
    // Merges symbol by symbol: keys present in updatedMap overwrite existing ones, and other keys
    // already cached for that symbol stay.
    updatedMap.entrySet().forEach(entry -> putSymbolData(entry.getKey(), entry.getValue().values()));
  }

  /**
   * Puts symbol data overriding existing.
   * @param symbol to put
   * @param dataList data to put, should not be null
   */
  public void putSymbolData(String symbol, Collection<IFundamentalHistoryData> dataList) {
    Map<String, IFundamentalHistoryData> historyBySymbol = get(symbol);
    if (historyBySymbol == null) {
      historyBySymbol = new HashMap<>();
      put(symbol, historyBySymbol);
    }
    // Effectively final copy so the lambda can capture it.
    Map<String, IFundamentalHistoryData> finalHistoryBySymbol = historyBySymbol;
    dataList.forEach(value -> finalHistoryBySymbol.put(value.getTimePeriodKey(), value));
  }
}
