/*
 * Computes a symbol's monetary tick value and its tick size from the script core API, which it
 * reaches through the ArrayCreator parent. Both methods first replace the default-symbol
 * placeholder with the core API's current symbol. The tick value also passes the symbol through
 * checkSymbol before its lookups. A forex tick value whose quote currency is not USD is converted
 * into dollars with a close price of a USD cross pair, read for the same bar and offset.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.exceptions.InvalidSymbolException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistryUtils;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Histogram;

public class SymbolFunctions {
    private final ArrayCreator parent;

    public SymbolFunctions(ArrayCreator parent, @SuppressWarnings("unused") ExpressionState state) {
        this.parent = parent;
    }

    @SuppressWarnings("MethodMayBeStatic")
    public double getTickValue(
            int curBar, int offset,
            @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterComment("getSymbol()")
            SymbolType symbol) throws ThinkScriptArgumentException {
        if (ExternalRegistryUtils.isDefaultSymbol(symbol.getSymbol()))
            symbol = new SymbolType(parent.getScriptCoreApi().getSymbol());
        symbol = new SymbolType(ExternalRegistryUtils.checkSymbol(symbol.getSymbol()));
        double lotSize = parent.getScriptCoreApi().getMinLotSize(symbol.getSymbol());
        double dv = parent.getScriptCoreApi().getDV(symbol.getSymbol());
        double tickSize = getTickSize(parent.getScriptCoreApi(), symbol);
        // Non-forex symbols get dv times tick size times minimum lot size, with no currency
        // conversion.
        if (!SymbolUtil.isForexSymbol(symbol.getSymbol())) {
            return dv * tickSize * lotSize;
        }
        // A trailing '#' is carried over to the conversion pair's symbol.
        boolean nbbo = symbol.getSymbol().endsWith(String.valueOf('#'));
        // Characters 4 to 6 hold the quote currency of an XXX/YYY pair, so "EUR/JPY" gives "JPY";
        // the symbol needs at least seven characters here.
        String currency = symbol.getSymbol().substring(4, 7);
        if (currency.equalsIgnoreCase("USD")) {
            return dv * tickSize * lotSize;
        } else {
            String priceType = parent.getScriptCoreApi().getPriceTypeForTickValue();
            double multiplier =  parent.getSecondarySymbolPlot(FundamentalType.CLOSE, curBar, offset, "USD/" + currency + (nbbo ? Character.valueOf('#') : ""),
                     "<current period>", priceType);
            // A USD/JPY close of 150 becomes a multiplier of 1/150. If that pair gives NaN, the
            // JPY/USD close is used directly, and if both are NaN the tick value is NaN.
            if (!Double.isNaN(multiplier)) {
                multiplier = 1.0 / multiplier;
            } else {
                multiplier = parent.getSecondarySymbolPlot(FundamentalType.CLOSE, curBar, offset, currency + "/USD" + (nbbo ? Character.valueOf('#') : ""),
                        "<current period>", priceType);
            }
            return multiplier * dv * tickSize * lotSize;
        }
    }

    public static double getTickSize(
            ScriptCoreApi coreApi,
            @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterComment("getSymbol()")
            SymbolType symbol) throws InvalidSymbolException {
        // Elapsed milliseconds go to the getTickSize histogram even when the lookup throws,
        // because the recording sits in finally.
        long now = System.currentTimeMillis();
        try {
            if (ExternalRegistryUtils.isDefaultSymbol(symbol.getSymbol()))
                symbol = new SymbolType(coreApi.getSymbol());
            return coreApi.getTickSize(ExternalRegistryUtils.checkSymbol(symbol.getSymbol()));
        } finally {
            Histogram.addValue("getTickSize", System.currentTimeMillis() -now);
        }
    }
}
