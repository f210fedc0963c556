/*
 * Serves script function lookups by token and registers the built-in price functions. The
 * constructor converts every FunctionRecord in a collection into a FunctionImpl keyed by a
 * PlainToken of its name, and all later lookups read that TokenMap. The static adders build
 * FunctionRecord objects bound to ThinkScriptInternalScriptAPI and put them into an
 * IFunctionCollection. Registration must finish before a provider is built from that collection,
 * because the entries are copied only once, in the constructor.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.ShifterOwner;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.data.ThinkScriptInternalScriptAPI;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchFunctionException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.TokenMap;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.javacc.PlainToken;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FunctionProviderImpl implements IFunctionProvider {
    private final TokenMap<FunctionImpl> functions;

    public FunctionProviderImpl(IFunctionCollection functions) {
        this.functions = repack(functions.getMap());
    }

    /**
     * Each record is converted once here, and each key keeps the collection's spelling of the
     * name.
     */
    private static TokenMap<FunctionImpl> repack(Map<String, FunctionRecord> functions) {
        TokenMap<FunctionImpl> result = new TokenMap<>();
        for (Map.Entry<String, FunctionRecord> e : functions.entrySet()) {
            FunctionRecord f = e.getValue();
            FunctionImpl impl = FunctionClass.createFunctionImpl(f);
            result.put(new PlainToken(e.getKey()), impl);
        }
        return result;
    }

    @Override
    public boolean contains(String functionName) {
        // Wraps the plain name in a VirtualToken so it goes through the same token lookup as
        // parser tokens, without recording an error.
        return getFunctionRecordIfExists(new VirtualToken(functionName)) != null;
    }

    public void reinitFunctionProvider(FunctionProviderImpl anotherProvider) {
        // Replaces this provider's whole table with the other provider's entries; this call does
        // not rebuild any FunctionImpl.
        functions.clear();
        functions.putAll(anotherProvider.functions);
    }

    @Override
    public FunctionImpl getFunctionRecord(ErrorHolder context, Token token) {
        FunctionImpl function = functions.get(token);
        // An unknown name is reported to the ErrorHolder against the token, and null is still
        // returned, so callers must check the result.
        if (function == null) {
            ScriptingException exception = new NoSuchFunctionException(token.image);
            context.putError(exception, token);
        }

        return function;
    }

    @Override
    public FunctionImpl getFunctionRecordIfExists(Token token) {
        return functions.get(token);
    }

    @Override
    public Collection<FunctionImpl> getAllFunctionRecords() {
        // Read-only view: callers cannot change the table through it.
        return Collections.unmodifiableCollection(functions.values());
    }

    @Override
    @Deprecated
    public Set<String> getAllFunctionNames() {
        // Because the set is case-insensitive, names that differ only in letter case appear once.
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (FunctionImpl f : functions.values()) {
            result.add(f.getScriptMethodName());
        }
        return result;
    }

    @Override
    public IFunctionRecord getFunctionMeta(PlainToken name) {
        return functions.get(name);
    }

    // --- Specialized function adders

    protected static void addFundamentalType(FunctionRecord r, FundamentalType type) {
        r.addConstantParameter(type);
    }

    /**
     * Builds a record without registering it. The record routes the script name to getSymbolValue,
     * and the FundamentalType is attached as a constant parameter, so one Java method serves every
     * price name. The record is also marked as an input option and given the shared Fundamentals
     * settings.
     */
    public static FunctionRecord addSymbolPlotFunction(String name, FundamentalType type) {
        Class<?>[] params = new Class<?>[]{ShifterOwner.class, String.class,
            FundamentalType.class, SymbolType.class, Any.class, String.class};
        FunctionRecord r = new FunctionRecord(3, false, true,
            ThinkScriptInternalScriptAPI.class, name, "getSymbolValue", false, false, true,
            null, Collections.emptyList(), params);
        r.setInputOption(true);
        addFundamentalType(r, type);
        priceCommon(r);
        return r;
    }

    /**
     * Lighter variant with the same script and Java name, no fundamental type and no input-option
     * flag; the caller must register it.
     */
    public static FunctionRecord addSymbolPlotFunctionLimited(String name) {
        FunctionRecord r = new FunctionRecord(false, true,
            ThinkScriptInternalScriptAPI.class, name, name,
            false, false);
        priceCommon(r);
        return r;
    }

    private static void priceCommon(FunctionRecord r) {
        r.setRangeIndependent();
        r.setDynamic(true);
        r.setGroup("Fundamentals");
    }


    /**
     * Registers a hidden system companion named "_simple_" + name, backed by getSimpleSymbolPlot
     * with the type as its constant parameter, so "close" adds "_simple_close". Returns the record
     * so the caller can still set flags after it is stored.
     */
    private static FunctionRecord addSimplePriceFunction(IFunctionCollection functions, String name, FundamentalType type) {
        Class<?>[] params = new Class<?>[]{FundamentalType.class};
        FunctionRecord r = new FunctionRecord(1, false, true,
            ThinkScriptInternalScriptAPI.class, "_simple_" + name, "getSimpleSymbolPlot",
            false, false, params);
        r.setRangeIndependent();
        r.setHiddenSystem(true);
        addFundamentalType(r, type);
        r.setDynamic(true);
        r.setGroup("Fundamentals");
        functions.addFunction(r.setInputOption(true));
        return r;
    }

    /**
     * Adds fundamental properties
     *
     * @param functions collection the functions are added to
     */
    public static void addPriceFunction(IFunctionCollection functions) {
        // Each name registers two entries, so running this twice on one FunctionCollection throws
        // IllegalStateException at the first repeated name.
        addFundamentalInputPriceFunction(functions, "open", FundamentalType.OPEN);
        addFundamentalInputPriceFunction(functions, "hl2", FundamentalType.HL2);
        addFundamentalInputPriceFunction(functions, "hlc3", FundamentalType.HLC3);
        addFundamentalInputPriceFunction(functions, "ohlc4", FundamentalType.OHLC4);

        addFundamentalInputPriceFunction(functions, "close", FundamentalType.CLOSE);
        addFundamentalInputPriceFunction(functions, "low", FundamentalType.LOW);
        addFundamentalInputPriceFunction(functions, "volume", FundamentalType.VOLUME);
        addFundamentalInputPriceFunction(functions, "high", FundamentalType.HIGH);

        // These four are also flagged as price values, unlike the input price names above.
        addFundamentalPriceFunction(functions, "imp_volatility", FundamentalType.IMP_VOLATILITY);
        addFundamentalPriceFunction(functions, "open_interest", FundamentalType.OPEN_INTEREST);

        addFundamentalPriceFunction(functions, "vwap", FundamentalType.VWAP);
        addFundamentalPriceFunction(functions, "tick_count", FundamentalType.TICK_COUNT);
    }

    private static void addFundamentalPriceFunction(IFunctionCollection functions, String name, FundamentalType type) {
        functions.addFunction(addSymbolPlotFunction(name, type).setPriceValue(true));
        // setPriceValue runs after addFunction; with FunctionCollection, which stores the record
        // object itself, the flag still reaches the stored entry.
        addSimplePriceFunction(functions, name, type).setPriceValue(true);
    }

    private static void addFundamentalInputPriceFunction(IFunctionCollection functions, String name, FundamentalType type) {
        functions.addFunction(addSymbolPlotFunction(name, type));
        addSimplePriceFunction(functions, name, type);
    }

}
