/*
 * Three static script functions that ask ScriptCoreApi for a related option of an option code.
 * Each first replaces the placeholder "<currently selected symbol>" with the current composite
 * symbol, then queries the core. getNextItmOption and getNextOtmOption step +1 and -1 through
 * getOptionInSeriesByOffset, and getNextExpirationOption uses the core's expiration lookup. A null
 * answer becomes an empty string.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

/**
 * The <code>ThinkScriptOptionFunctions</code> class implements thinkscript functions.
 */
public class ThinkScriptOptionFunctions {
    /**
     * Only static methods are used, so no instances are made.
     */
    private ThinkScriptOptionFunctions() {}

    /**
     * Returned when the core finds nothing, so scripts receive an empty string instead of null.
     */
    private static final String NO_OPTION = "";

    public static String getNextItmOption(ScriptCoreApi coreApi,
        @FunctionParameterComment("Option code") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterName("optionCode")
        @DefaultThinkScriptConstantValue(family = "OptionClass", name = "CALL") SymbolType optionCode)
    {
        String optionCodeSymbol = optionCode.getSymbol();
        // The placeholder is the text of the parameter's default. When it matches, the string form
        // of the current composite symbol is used instead.
        if ("<currently selected symbol>".equals(optionCodeSymbol)) {
            optionCodeSymbol = coreApi.getCompositeSymbol().toString();
        }
        // Offset +1 moves one step along the series; getNextOtmOption uses -1 for the opposite
        // direction.
        String result = coreApi.getOptionInSeriesByOffset(optionCodeSymbol, 1);
        return result != null ? result : NO_OPTION;
    }

    public static String getNextOtmOption(ScriptCoreApi coreApi,
        @FunctionParameterComment("Option code") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterName("optionCode")
        @DefaultThinkScriptConstantValue(family = "OptionClass", name = "CALL") SymbolType optionCode)
    {
        String optionCodeSymbol = optionCode.getSymbol();
        if ("<currently selected symbol>".equals(optionCodeSymbol)) {
            optionCodeSymbol = coreApi.getCompositeSymbol().toString();
        }
        String result = coreApi.getOptionInSeriesByOffset(optionCodeSymbol, -1);
        return result != null ? result : NO_OPTION;
    }

    public static String getNextExpirationOption(ScriptCoreApi coreApi,
        @FunctionParameterComment("Option code") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterName("optionCode")
        @DefaultThinkScriptConstantValue(family = "OptionClass", name = "CALL") SymbolType optionCode)
    {
        String optionCodeSymbol = optionCode.getSymbol();
        if ("<currently selected symbol>".equals(optionCodeSymbol)) {
            optionCodeSymbol = coreApi.getCompositeSymbol().toString();
        }
        // Same placeholder handling as above, but the lookup goes by expiration rather than by
        // series offset.
        String result = coreApi.getNextExpirationOption(optionCodeSymbol);
        return result != null ? result : NO_OPTION;
    }
}
