/*
 * Assembles the function collection behind the server-side provider. It combines option functions,
 * market maker move, base functions, stock fundamentals, strategy functions, crosses-zero offset,
 * the price function and mock plot methods, plus the five option greeks bound to
 * MockMethods.mockNaN. One static instance is built at class load. Reinitialization builds a fresh
 * collection and provider and hands it to the existing instance, so code holding studyFunctions
 * keeps the same reference.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ThinkScriptInternalScriptAPI;
import com.fenvetro.tos.thinkscript.strategies.BaseStrategy;
import com.fenvetro.tos.thinkscript.strategies.OrderConfigurationController;

public class ServerFunctionProvider extends FunctionProviderImpl {

    /**
     * Created during class initialization, so the whole collection is built the first time the
     * class is used.
     */
    public static final ServerFunctionProvider studyFunctions = new ServerFunctionProvider(createFunctionsMap());

    public static void reinitServerFunctionsProvider() {
        // The new provider is only passed to reinitFunctionProvider; the static field itself is
        // never reassigned.
        studyFunctions.reinitFunctionProvider(new ServerFunctionProvider(createFunctionsMap()));
    }

    private static IFunctionCollection createFunctionsMap() {
        IFunctionCollection functions = FunctionCollectionFactory.create();
        serverCommonFunctions(functions);
        BaseFunctions.addFplMockMethod(functions);
        BaseFunctions.addCommonMockPlotMethods(functions);
        return functions;
    }

    private static void serverCommonFunctions(IFunctionCollection functions) {
        BaseFunctions.addOptionFunctions(functions);
        BaseFunctions.addMarketMakerMove(functions);
        BaseFunctions.baseFunctions(functions);
        StockFundamentalsFunctions.createStockFundamentalsFunctions(functions);
        addStrategyFunctions(functions);
        BaseFunctions.addCrossesZeroOffset(functions);
        addPriceFunction(functions);
        // Mock functions for the option greeks
        addMockDoubleFunction(functions, "Delta");
        addMockDoubleFunction(functions, "Vega");
        addMockDoubleFunction(functions, "Rho");
        addMockDoubleFunction(functions, "Gamma");
        addMockDoubleFunction(functions, "Theta");
    }

    private static void addMockDoubleFunction(IFunctionCollection functions, String studyName) {
        // Each greek name maps to the parameterless mockNaN method in MockMethods. After being
        // added, the record is placed in the "Option Related" group and marked range independent.
        FunctionRecord fr = BaseFunctions.getFunctionRecord(false, false, MockMethods.class, studyName, "mockNaN", false, false, new Class[0]);
        fr.setGroup("Option Related");
        functions.addFunction(fr);
        fr.setRangeIndependent();
    }

    public ServerFunctionProvider(IFunctionCollection map) {
        super(map);
    }

    public static void addStrategyFunctions(IFunctionCollection functions) {
        // AddOrder maps to addOrderConditional on OrderConfigurationController, with seven
        // parameter types: an int, three data holders, two colors and a string.
        FunctionRecord addOrder = BaseFunctions.getFunctionRecord(false, true, OrderConfigurationController.class, "AddOrder", "addOrderConditional", false, false,
            new Class[]{int.class, IDataHolder.class, IDataHolder.class, IDataHolder.class, CustomColor.class, CustomColor.class, String.class});
        addOrder.disableIndexer();
        // Before registration the record gets its indexer disabled, four constructor-argument
        // mappings, the "Others" group, needHasCall and the changes-global-parameters flag.
        addOrder.setConstructorArgs(new ArgToConstructor(8, "__NAME_CONDITIONAL"), new ArgToConstructor(2, -1), new ArgToConstructor(6), new ArgToConstructor(7));
        addOrder.setGroup("Others");
        addOrder.needHasCall();
        addOrder.setChangesGlobalParameters(true);
        functions.addFunction(addOrder);
        // EntryPrice maps to BaseStrategy.getEntryPrice with no parameters and is forced into the
        // primary context.
        FunctionRecord entryPrice = BaseFunctions.getFunctionRecord(false, false, BaseStrategy.class, "EntryPrice", "getEntryPrice", true, false,
                new Class[0]);
        entryPrice.setGroup("Others");
        entryPrice.setForcePrimaryContext(true);
        functions.addFunction(entryPrice);
        // Debug maps to ThinkScriptInternalScriptAPI.debug taking one double and is flagged as
        // hidden system.
        FunctionRecord debug = BaseFunctions.getFunctionRecord(false, true, ThinkScriptInternalScriptAPI.class, "Debug", "debug", false, false,
                new Class[]{double.class});
        debug.setHiddenSystem(true);
        functions.addFunction(debug);
    }
}
