/*
 * Flattens liquidation audit data into a string map and reads the market-data parts back.
 * serialize writes account metrics, triggered rules, liquidation and cancelled order ids,
 * liquidated positions and four market-data sets under fixed keys or prefixed keys. Market data is
 * encoded as symbol=value pairs each ending in a semicolon, and decodeMarketData parses that form
 * back into a symbol-to-double map for one key.
 */
package com.fenvetro.tos.audit.serialization.impl;

import com.fenvetro.tos.autoliq.LiquidationAuditData;
import com.fenvetro.tos.autoliq.LiquidationInitialData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.autoliq.AutoLiquidationRule;
import com.fenvetro.tos.data.forex.util.ForexUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LiquidationAuditSerializer implements Serializer<LiquidationAuditData> {

    public static final String LIQ_ORDERS_KEY = "liqOrders";
    public static final String CANCELLED_ORDERS_KEY = "cancelledOrders";
    public static final String CASH_KEY = "cash";
    public static final String EQUITY_KEY = "equity";
    public static final String MARGIN_KEY = "margin";
    public static final String RISK_LEVEL_KEY = "riskLevel";

    public static final String ASKS_KEY = "asks";
    public static final String BIDS_KEY = "bis";
    public static final String MARKS_KEY = "marks";
    public static final String TRADES_KEY = "trades";

    /**
     * Prefixed keys carry an id or symbol after the prefix, so one entry is written per rule or
     * position.
     */
    public static final String TRIGGERED_LIQ_RULE_PREFIX = "liqRule_";
    public static final String LIQUIDATED_POSITION_PREFIX = "position_";


    private static final String MARKET_DATA_SYMBOLS_DELIMITER = ";";
    private static final String MARKET_DATA_KEY_VALUE_DELIMITER = "=";

    @Override
    public Map<String, String> serialize(String context, LiquidationAuditData auditData) {
        // Null data yields an empty immutable map, so callers must not add to the result.
        if (auditData == null)
            return Collections.emptyMap();

        LiquidationInitialData liquidationInitialData = auditData.getLiquidationInitialData();
        Map<String, String> liqValues = new HashMap<>();
        // Each step writes its own keys into the shared map, so their order does not change the
        // result.
        setMetrics(liqValues, liquidationInitialData);
        setTriggeredRules(liqValues, liquidationInitialData);
        setLiqOrders(liqValues, auditData);
        setOpenedPosition(liqValues, auditData);
        setMarketData(liqValues, auditData);

        return liqValues;
    }


    private static void setMetrics(Map<String, String> liqValues, LiquidationInitialData liquidationInitialData) {
        liqValues.put(CASH_KEY, String.valueOf(liquidationInitialData.getCash()));
        liqValues.put(EQUITY_KEY, String.valueOf(liquidationInitialData.getEquity()));
        liqValues.put(MARGIN_KEY, String.valueOf(liquidationInitialData.getMargin()));
        liqValues.put(RISK_LEVEL_KEY, String.valueOf(liquidationInitialData.getRiskLevel()));
    }

    private static void setTriggeredRules(Map<String, String> liqValues, LiquidationInitialData liquidationInitialData) {
        for (AutoLiquidationRule triggeredRule : liquidationInitialData.getLiquidationRulesTriggered()) {
            // The value joins name, a fixed phrase and threshold, e.g. name "Equity" and threshold
            // 0.25 give "Equity,less than,0.25" under key "liqRule_" plus the rule id.
            liqValues.put(TRIGGERED_LIQ_RULE_PREFIX + triggeredRule.getId(), triggeredRule.getName() + ",less than," + triggeredRule.getThreshold());
        }
    }

    private static void setLiqOrders(Map<String, String> liqValues, LiquidationAuditData auditData) {
        liqValues.put(LIQ_ORDERS_KEY, ForexUtil.listToString(auditData.getLiqOrderIds(), ","));
        liqValues.put(CANCELLED_ORDERS_KEY,  ForexUtil.listToString(auditData.getCanceledOrderIds(), ","));
    }

    private static void setOpenedPosition(Map<String, String> liqValues, LiquidationAuditData auditData) {
        for (Position position : auditData.getPositions()) {
            // Only the balance at index 0 is recorded; positions sharing an underlying symbol
            // overwrite one another.
            liqValues.put(LIQUIDATED_POSITION_PREFIX + position.getUnderlyingSymbol(), String.valueOf(position.getBalance(0).getBalance()));
        }
    }

    private static void setMarketData(Map<String, String> liqValues, LiquidationAuditData auditData) {
        setMarketData(liqValues, ASKS_KEY, auditData.getInstrumentsAsk());
        setMarketData(liqValues, BIDS_KEY, auditData.getInstrumentsBid());
        setMarketData(liqValues, MARKS_KEY, auditData.getInstrumentsMark());
        setMarketData(liqValues, TRADES_KEY, auditData.getInstrumentsLast());
    }

    private static void setMarketData(Map<String, String> liqValues, String key, Map<String, Double> data) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, Double> entry : data.entrySet()) {
            // Every pair ends with the delimiter, e.g. {EURUSD=1.1} becomes "EURUSD=1.1;", and an
            // empty map becomes "".
            stringBuilder.append(entry.getKey()).append(MARKET_DATA_KEY_VALUE_DELIMITER).append(entry.getValue()).append(MARKET_DATA_SYMBOLS_DELIMITER);
        }

        liqValues.put(key, stringBuilder.toString());
    }

    public static Map<String, Double> decodeMarketData(String key, Map<String, String> liqValues) {
        Map<String, Double> symbolToValueMap = new HashMap<>();
        String decodedData = liqValues.get(key);
        // A missing key or text without any semicolon, such as the "" written for empty data,
        // yields an empty map.
        if (decodedData != null && decodedData.contains(MARKET_DATA_SYMBOLS_DELIMITER)) {
            String[] differentSymbolsData = decodedData.split(MARKET_DATA_SYMBOLS_DELIMITER);

            for (String singleSymbolData : differentSymbolsData) {
                if (singleSymbolData.contains(MARKET_DATA_KEY_VALUE_DELIMITER)) {
                    String[] symbolRate = singleSymbolData.split(MARKET_DATA_KEY_VALUE_DELIMITER);
                    // Pieces that do not split into exactly two parts around "=" are skipped; the
                    // rate text is converted by ForexUtil.doubleOrNan.
                    if (symbolRate.length == 2) {
                        String symbol = symbolRate[0];
                        String rate = symbolRate[1];

                        symbolToValueMap.put(symbol, ForexUtil.doubleOrNan(rate));
                    }
                }
            }

        }

        return symbolToValueMap;
    }

}
