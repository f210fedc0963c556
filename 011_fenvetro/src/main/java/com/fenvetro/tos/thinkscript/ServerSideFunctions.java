/*
 * Builds the server-side function providers: one for the scanner and one for the script
 * calculator. Both start from a common collection filled by a fixed sequence of registrations from
 * BaseFunctions, StockFundamentalsFunctions, ServerFunctionProvider and FunctionProviderImpl, plus
 * five option Greek functions. The script-calculator provider differs only by also registering bid
 * and ask, and each result wraps its collection in a FunctionProviderImpl.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.OptionsFunctions;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.FunctionCollectionFactory;
import com.fenvetro.tos.thinkscript.functions.FunctionProviderImpl;
import com.fenvetro.tos.thinkscript.functions.FunctionRecord;
import com.fenvetro.tos.thinkscript.functions.IFunctionCollection;
import com.fenvetro.tos.thinkscript.functions.ServerFunctionProvider;
import com.fenvetro.tos.thinkscript.functions.StockFundamentalsFunctions;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;

class ServerSideFunctions {
    private ServerSideFunctions() {
    }

    /**
     * Uses exactly the common server-side collection, without bid or ask.
     */
    static IFunctionProvider createScannerFunctionProvider() {
        IFunctionCollection functions = createCommonServerSide();
        return new FunctionProviderImpl(functions);
    }


    /**
     * Unlike the scanner provider, this one adds bid and ask to the common collection before
     * wrapping it.
     */
    static IFunctionProvider createScriptCalcFunctionProvider() {
        IFunctionCollection functions = createCommonServerSide();
        addBidAskFundamentals(functions);
        return new FunctionProviderImpl(functions);
    }

    /**
     * bid-ask are used in the code, but are only available in script calculator.
     * So in the real server code, they should be processed separately.
     * This is just an artificial problem introduced by the need to have a single functions interface
     */
    private static void addBidAskFundamentals(IFunctionCollection functions) {
        // Both functions get the same setup: a limited symbol plot function, marked as an input
        // option, with the indexer disabled.
        functions.addFunction(
            FunctionProviderImpl.addSymbolPlotFunctionLimited("bid")
                .setInputOption(true)
                .disableIndexer()
        );
        functions.addFunction(
            FunctionProviderImpl.addSymbolPlotFunctionLimited("ask")
                .setInputOption(true)
                .disableIndexer()
        );
    }


    private static IFunctionCollection createCommonServerSide() {
        // The registrations that follow all go into this one collection in the order written.
        IFunctionCollection functions = FunctionCollectionFactory.create();

        BaseFunctions.addMarketMakerMove(functions);
        BaseFunctions.baseFunctions(functions);
        StockFundamentalsFunctions.createStockFundamentalsFunctions(functions);

        ServerFunctionProvider.addStrategyFunctions(functions);
        BaseFunctions.addCrossesNonZeroOffset(functions);
        addGreekFunction(functions, "Delta");
        addGreekFunction(functions, "Rho");
        addGreekFunction(functions, "Vega");
        addGreekFunction(functions, "Theta");
        addGreekFunction(functions, "Gamma");
        FunctionProviderImpl.addPriceFunction(functions);
        BaseFunctions.addFplMockMethod(functions);
        BaseFunctions.addCommonMockPlotMethods(functions);
        return functions;
    }

    private static void addGreekFunction(IFunctionCollection functions, String scriptName) {
        // Example: "Delta" gives "delta", the name passed to getFunctionRecord together with
        // OptionsFunctions.
        String javaName = Character.toLowerCase(scriptName.charAt(0)) + scriptName.substring(1);
        FunctionRecord r = BaseFunctions.getFunctionRecord(
            false,
            false,
            OptionsFunctions.class,
            scriptName,
            javaName,
            true,
            true
        );
        // Before being added, each Greek is marked dynamic, grouped under "Option Related" and
        // made range independent.
        r.setDynamic(true);
        r.setGroup("Option Related");
        r.setRangeIndependent();
        functions.addFunction(r);
    }

}
