/*
 * Supplies volatility for balance rows and position headers, either as icon-plus-text objects or
 * as plain doubles. Implied and index volatility are read from the full quote on each call.
 * Historical volatility is a 20-period standard-deviation script on daily bars, worked out by a
 * script calculator. For historical values, the instance registered under KEY keeps one display
 * object per symbol, subscribes the calculator to the formulas of all cached symbols and rewrites
 * the text as updates arrive. Options get implied volatility; other instruments get index
 * volatility when the quote has one, and historical otherwise.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorCentral;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class VolatilityUtil {
    /**
     * The static methods use this key to find the context's instance, and the constructor
     * registers itself under it.
     */
    public static final PropertyKey<VolatilityUtil> KEY = new PropertyKey<>();
    public static final String TOOLTIP = LocalizerHook.getString_u("userbase.pstate.VolatilityUtil.Tooltip", "IV - Implied Volatility\nVI - Volatility Index\nHV - Historical Volatility");
    @NonNls
    private static final String VOLATILITY_STD_DEV_20 = "volatilityStdDev(20)";
    private static final String EXPRESSION = VOLATILITY_STD_DEV_20;

    private final ScriptCalculatorAgent calculatorAgent;
    /**
     * Holds historical display objects keyed by instrument symbol; an entry is added on the first
     * request and returned again on later ones.
     */
    private final Map<String, IconWithTextValue> cache = new HashMap<>();
    /**
     * Maps each subscribed formula string back to an instrument symbol and is filled while the
     * subscription is built.
     */
    private final Map<String, String> expressionToSymbol = new HashMap<>();

    public VolatilityUtil(ContextDescriptor cd) {
        // Binding and setting KEY first lets later static calls with this context reach this
        // instance.
        cd.bind(KEY);
        KEY.setValue(cd, this);

        calculatorAgent = new ScriptCalculatorAgent(cd);
        calculatorAgent.setListener(new ScriptCalculatorListener() {
            @Override
            public void valueUpdated(String symbol, double value) {
                // updates arrive keyed by formula; map back to the instrument symbol
                String realSymbol = expressionToSymbol.get(symbol);
                // Nothing is updated unless the mapped symbol is cached. If it is, every cached
                // entry whose symbol gives the same formula gets the new formatted value, so two
                // symbols with the same base symbol both change.
                IconWithTextValue iconWithTextValue = cache.get(realSymbol);
                if (iconWithTextValue != null) {
                    for (Map.Entry<String, IconWithTextValue> entry : cache.entrySet()) {
                        if (symbol.equals(getFormula(entry.getKey()))) {
                            entry.getValue().setText(CommonFormatters.formatVolatility(value));
                        }
                    }
                }
            }
        });
    }

    public static IconWithTextValue getVolatilityValue(ContextDescriptor cd, BalanceEntity entity,
                                                       VolatilityMode volatilityMode) {
        String symbol = entity.getInstrument().getSymbol();
        return getVolatilityValue(cd, volatilityMode, symbol);
    }

    private static IconWithTextValue getVolatilityValue(ContextDescriptor cd, VolatilityMode volatilityMode,
                                                        String symbol)
    {
        // Historical values are shared cache objects from the registered instance that update
        // live. Implied and index values are new objects holding a snapshot of the current quote
        // and never update afterwards.
        if (volatilityMode == VolatilityMode.HISTORICAL) {
            return KEY.getValue(cd).subscribeAndGetValue(symbol);
        } else {
            return new VolatilityIconWithTextValue(volatilityMode,
                    getFormattedVolatilityValue(cd, symbol, volatilityMode));
        }
    }

    public static IconWithTextValue getVolatilityValue(ContextDescriptor cd, PositionHeaderEntity entity,
                                                       VolatilityMode volatilityMode) {
        String symbol = entity.getSymbol();
        return getVolatilityValue(cd, volatilityMode, symbol);
    }

    public static double getDoubleVolatilityValue(ContextDescriptor cd, PositionHeaderEntity entity,
                                                       VolatilityMode volatilityMode) {
        return getDoubleVolatilityValue(cd, entity.getSymbol(), volatilityMode);
    }


    public static double getDoubleVolatilityValue(ContextDescriptor cd, BalanceEntity entity,
                                                       VolatilityMode volatilityMode) {
        return getDoubleVolatilityValue(cd, entity.getSymbol(), volatilityMode);
    }

    /**
     * A composite symbol is reduced to its base symbol, so all symbols with the same base get the
     * same volatilityStdDev(20) formula string on daily bars.
     */
    private static String getFormula(String symbol) {
        String baseSymbol = CompositeCandleSymbol.parseComposite(symbol).getBaseSymbol();
        return ThinkScriptRequest.toString(baseSymbol, EXPRESSION, ChartAggregationPeriod.DAY);
    }

    private static String getFormattedVolatilityValue(ContextDescriptor cd, String symbol,
                                                      VolatilityMode volatilityMode) {
        double value = getDoubleVolatilityValue(cd, symbol, volatilityMode);
        return CommonFormatters.formatVolatility(value);
    }

    private static double getDoubleVolatilityValue(ContextDescriptor cd, String symbol, VolatilityMode volatilityMode) {
        double value;
        // Switching on a null mode throws NullPointerException.
        switch (volatilityMode) {
            case IMPLIED: value = FullQuoteAgent.getFullQuote(cd, symbol).getImpliedVolatility(Utils.getOms(cd)); break;
            case INDEX: value = FullQuoteAgent.getFullQuote(cd, symbol).getVolatilityIndex(); break;
            // The historical value is read from the script calculator central using this symbol's
            // formula, not from the instance cache.
            case HISTORICAL: value = (ScriptCalculatorCentral.lookup(cd).getValue(getFormula(symbol))); break;
            default: value = Double.NaN; break;
        }
        return value;
    }

    private IconWithTextValue subscribeAndGetValue(String symbol) {
        // A symbol already in the cache gets the same object back, and the subscription is left
        // unchanged.
        if (cache.containsKey(symbol))
            return cache.get(symbol);

        // A new entry shows formatted NaN until the calculator's first update for its formula
        // replaces the text.
        IconWithTextValue iconWithTextValue = new VolatilityIconWithTextValue(VolatilityMode.HISTORICAL,
                CommonFormatters.formatVolatility(Double.NaN));
        cache.put(symbol, iconWithTextValue);
        // The subscription is rebuilt from the whole cache each time, so it covers every symbol
        // requested so far, not just the new one.
        calculatorAgent.setSubscription(formatSubscription());
        return iconWithTextValue;
    }

    private Set<String> formatSubscription() {
        Set<String> subs = new HashSet<>(cache.size());
        for (String s : cache.keySet()) {
            String formula = getFormula(s);
            // Symbols that share a base symbol share one formula. The map keeps only the last
            // symbol written; the listener updates every cache entry with that formula.
            expressionToSymbol.put(formula, s);
            subs.add(formula);
        }
        return subs;
    }

    public static VolatilityMode getVolatilityMode(ContextDescriptor cd, PositionHeaderEntity entity) {
        return getUndelyingVolatilityMode(cd, entity.getSymbol());
    }

    public static VolatilityMode getVolatilityMode(ContextDescriptor cd, BalanceEntity entity) {
        if (entity.getInstrument().isOption())
            return VolatilityMode.IMPLIED;
        return getUndelyingVolatilityMode(cd, entity.getInstrument().getSymbol());
    }

    private static VolatilityMode getUndelyingVolatilityMode(ContextDescriptor cd, String symbol) {
        FullQuote fullQuote = FullQuoteAgent.getFullQuote(cd, symbol);
        // A quote whose volatility index is not NaN selects INDEX; a NaN index falls back to
        // HISTORICAL.
        if (!Double.isNaN(fullQuote.getVolatilityIndex()))
            return VolatilityMode.INDEX;
        return VolatilityMode.HISTORICAL;
    }
}
