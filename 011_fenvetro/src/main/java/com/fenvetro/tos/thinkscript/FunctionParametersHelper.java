/*
 * Placeholder strings for the current symbol, period and price type, each also given wrapped in
 * double quotes, plus the text "getSymbol()".
 */
package com.fenvetro.tos.thinkscript;

public class FunctionParametersHelper {

    public static final String CURRENT_SYMBOL = "<currently selected symbol>";
    public static final String QUOTED_CURRENT_SYMBOL = "\"" + CURRENT_SYMBOL + "\"";
    public static final String CURRENT_PERIOD = "<current period>";
    public static final String QUOTED_CURRENT_PERIOD = "\"" + CURRENT_PERIOD + "\"";
    public static final String CURRENT_PRICE_TYPE = "<current type>";
    public static final String QUOTED_PRICE_TYPE = "\"" + CURRENT_PRICE_TYPE + "\"";

    public static final String CURRENT_SYMBOL_COMMENT = "getSymbol()";

    private FunctionParametersHelper() {
    }
}
