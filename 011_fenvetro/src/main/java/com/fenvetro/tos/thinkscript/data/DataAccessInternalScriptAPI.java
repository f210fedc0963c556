/*
 * Declares the internal data-access calls that compiled ThinkScript code uses to read bid, ask,
 * another symbol's series and fundamentals, along with string constants holding some of their
 * method names. getSymbolValue and getFundamental each come in three overloads that differ only in
 * how the period is passed: as Any, as a String or as a double. The Any overloads are the only
 * ones whose parameters carry script-facing names, comments and default texts. They are also the
 * only ones that do not declare ThinkScriptArgumentException.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.MultiPeriodParameterMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.PriceTypeMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;

/**
 * Internal API wrappers.
 * This API is used only for internal purposes. User should not use it in his ThinkScript code.
 */
public interface DataAccessInternalScriptAPI {

    /**
     * Constants holding method names as plain strings; MN_GET_SYMBOL_PLOT holds "getSymbolValue",
     * not "getSymbolPlot", so it is the name of getSymbolValue.
     */
    String MN_DEPENDS_ON = "dependsOn";
    String MN_GET_SYMBOL_PLOT = "getSymbolValue";
    String MN_GET_FUNDAMENTAL = "getFundamental";

    /**
     * Holds the exact name of getSimpleSymbolPlot below.
     */
    String MN_GET_SIMPLE_SYMBOL_PLOT = "getSimpleSymbolPlot";

    /**
     * Both quote readers take the bar being computed and the variable id, the same pair every data
     * call here receives.
     */
    double bid(int cur_bar, int variable_id) throws ThinkScriptArgumentException;

    double ask(int cur_bar, int variable_id) throws ThinkScriptArgumentException;

    /**
     * Script-facing form: the annotations supply parameter names and the default texts shown for
     * an omitted symbol, period or price type, and the period is typed as Any so one signature can
     * accept different period values.
     */
    double getSymbolValue(ShifterOwner owner,
        String function_name,
        FundamentalType fundamental_name,
        int cur_bar,
        int variable_id,
        @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"")
        @FunctionParameterComment("getSymbol()") SymbolType symbol,
        @MultiPeriodParameterMarker @FunctionParameterName("period") @DefaultStringValue("\"<current period>\"")
            Any period,
        @PriceTypeMarker @FunctionParameterName("priceType") @DefaultStringValue("\"<current type>\"")
            String priceType
            );

    /**
     * Same lookup with the period already given as a String, for example an aggregation name;
     * unlike the Any form it may throw ThinkScriptArgumentException.
     */
    double getSymbolValue(ShifterOwner owner,
        String script_name,
        FundamentalType fundamental_name,
        int cur_bar,
        int variable_id,
        SymbolType symbol,
        String period,
        String priceType) throws ThinkScriptArgumentException;

    /**
     * Same lookup with the period given as a number instead of a String.
     */
    double getSymbolValue(
        ShifterOwner owner,
        String function_name,
        FundamentalType fundamental_name,
        int cur_bar,
        int variable_id,
        SymbolType symbol,
        double period,
        String priceType) throws ThinkScriptArgumentException;

    double getFundamental(
        ShifterOwner owner,
        String function_name,
        int cur_bar,
        int variable_id,
        @FunctionParameterName("fundamentalType") @ThinkScriptConstantRenderer("FundamentalType")
            int fundamental_name,
        @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"")
        @FunctionParameterComment("getSymbol()") SymbolType symbol,
        @MultiPeriodParameterMarker @FunctionParameterName("period") @DefaultStringValue("\"<current period>\"")
            Any period,
        @PriceTypeMarker @FunctionParameterName("priceType") @DefaultStringValue("\"<current type>\"")
            String priceType
        );

    /**
     * Fundamental reader with a numeric period and the fundamental kind as an int.
     */
    double getFundamental(
        ShifterOwner owner,
        String function_name,
        int cur_bar,
        int variable_id,
        int fundamental_name,
        SymbolType symbol,
        double period,
        String priceType) throws ThinkScriptArgumentException;

    /**
     * Fundamental reader with a String period and the fundamental kind as an int.
     */
    double getFundamental(
        ShifterOwner owner,
        String function_name,
        int cur_bar,
        int variable_id,
        int fundamental_name,
        SymbolType symbol,
        String period,
        String priceType) throws ThinkScriptArgumentException;

    /**
     * Takes no owner, symbol, period or price type, only the fundamental kind and the bar
     * position.
     */
    double getSimpleSymbolPlot(
        FundamentalType fundamental_name,
        int cur_bar,
        int variable_id) throws ThinkScriptArgumentException;

    /**
     * Unlike getSymbolValue, takes the symbol as a String rather than a SymbolType.
     */
    double getSymbolPlot(
        ShifterOwner owner,
        String function_name,
        FundamentalType fundamental_name,
        int cur_bar,
        int variable_id,
        String symbol,
        String period,
        String priceType) throws ThinkScriptArgumentException;
}
