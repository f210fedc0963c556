/*
 * Registers the built-in script functions and named constants with an interpreter. Each record
 * ties a script-visible name to a Java class, a Java method name and a parameter type list, then
 * gets flags such as group, range independence, dynamic, hidden or offset handlers. baseFunctions
 * and baseConstants are the main entry points and call the private helpers in a fixed order. The
 * other public add methods are separate pieces that callers add on their own. Shared state is
 * small: the two If records are built once in a static initializer, and a debug flag picks the
 * ExpAverage class when that record is built.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.TSLanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.constants.AlertType;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.constants.ColorConstant;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.constants.CrossoverDirection;
import com.fenvetro.tos.thinkscript.constants.CurveConstants;
import com.fenvetro.tos.thinkscript.constants.EarningTime;
import com.fenvetro.tos.thinkscript.constants.FiscalPeriod;
import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.constants.ThinkscriptAggregationPeriod;
import com.fenvetro.tos.thinkscript.data.ChartProfile;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.tos.thinkscript.data.OptionsFunctions;
import com.fenvetro.tos.thinkscript.data.PlotImpl;
import com.fenvetro.tos.thinkscript.data.ShifterOwner;
import com.fenvetro.tos.thinkscript.data.SymbolFunctions;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGuiImpl;
import com.fenvetro.tos.thinkscript.data.ThinkScriptInternalScriptAPI;
import com.fenvetro.tos.thinkscript.functions.impl.TrueRangeFunction;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Holds only static members, so the function catalog is rebuilt by calling the registration
 * methods again on a new collection or holder. Nothing in this class reads back from a collection
 * except declareColors, which looks up one entry in the holder's map.
 */
public class BaseFunctions {

    public static final boolean SERIESVOL = true;
    /**
     * Set only by enableDebugModeForUnitTest. Nothing in this class clears it, so once set it
     * stays true for as long as the class stays loaded. It is read in just one place: where
     * addAverageFunctions builds the ExpAverage record.
     */
    private static boolean debugMode;

    /**
     * The flag is set before the provider is reinitialised. Any rebuild of the function records
     * that reaches addAverageFunctions after this call registers ExpAverage with
     * DebugXAverageFunction instead of XAverageFunction. Records built before the call keep the
     * class they already had.
     */
    public static void enableDebugModeForUnitTest() {
        debugMode = true;
        ServerFunctionProvider.reinitServerFunctionsProvider();
    }

    /**
     * Private so the class cannot be instantiated; every member is used through the class name.
     */
    private BaseFunctions() {
    }

    /**
     * Orders enum constants by their script name with String.compareTo, which is case-sensitive
     * and compares UTF-16 code units. For example, "Z" sorts before "a" because 'Z' is 90 and 'a'
     * is 97. declareColors uses a case-insensitive order instead. A constant with a null name
     * would throw here.
     */
    private static final Comparator<ThinkScriptEnum<?>> ALPHABETIC_ENUM_COMPARATOR = new Comparator<ThinkScriptEnum<?>>() {
        @Override
        public int compare(ThinkScriptEnum<?> o1, ThinkScriptEnum<?> o2) {
            return o1.getConstantName().compareTo(o2.getConstantName());
        }
    };

    /**
     * Convenience form that always passes needsDataAccess as false. Overload choice matters. A
     * call whose seventh argument is a boolean cannot bind here, because that slot is the Class
     * varargs, so it binds to the overload below. For example, getFunctionRecord(false, false, C,
     * "IsPut", "getPut", true, false) means needsCoreApi true, needsDataAccess true? No: it means
     * needsCoreApi true and needsDataAccess false, with an empty parameter list.
     */
    public static FunctionRecord getFunctionRecord(boolean isOnObject, boolean needsCurrentBarFirstParameter, Class<?> clazz,
        @NonNls String scriptName, @NonNls String javaName, boolean needsCoreApi, Class<?>... params)
    {
        return new FunctionRecord(isOnObject, needsCurrentBarFirstParameter, clazz, scriptName, javaName, needsCoreApi,
            false, params);
    }

    /**
     * Same as the shorter overload, but the caller sets needsDataAccess. Any call that lists a
     * boolean right after needsCoreApi ends up here, even with no parameter classes after it.
     */
    public static FunctionRecord getFunctionRecord(boolean isOnObject, boolean needsCurrentBarFirstParameter,
        Class<?> clazz, @NonNls String scriptName, @NonNls String javaName, boolean needsCoreApi,
        boolean needsDataAccess, Class<?>... params)
    {
        return new FunctionRecord(isOnObject, needsCurrentBarFirstParameter, clazz, scriptName, javaName, needsCoreApi,
                needsDataAccess, params);
    }

    /**
     * Built once in the static initializer and handed to every collection that baseFunctions
     * fills. Any flag changed on these objects is therefore seen wherever the same instance was
     * added.
     */
    public static final FunctionRecord IF_DOUBLE_FUNCTION;
    public static final FunctionRecord IF_OBJECT_FUNCTION;

    public static final String IF_FUNCTION_NAME = "If";

    /**
     * These token fields must stay above the static block. Java runs static initializers in text
     * order, so moving them below would make the block read .image from a null token and throw
     * during class initialisation.
     */
    public static final Token IF_DOUBLE_SCRIPT_NAME = new VirtualToken(IF_FUNCTION_NAME);
    public static final Token IF_OBJECT_SCRIPT_NAME = new VirtualToken("ifObject");

    static {
        // The script form of If takes three doubles (condition, true value, false value) and maps
        // to the Java method _if. It is the visible variant, filed under Others.
        IF_DOUBLE_FUNCTION =
            getFunctionRecord(false, false, InternalFunctions.class, IF_DOUBLE_SCRIPT_NAME.image, "_if", false, false,
                double.class, double.class, double.class);
        IF_DOUBLE_FUNCTION.setRangeIndependent();
        IF_DOUBLE_FUNCTION.setGroup("Others");
        // The object variant keeps a double condition but takes Object for both branches, so it
        // can carry non-numeric values. It is marked hidden-system and has no group, so it is
        // registered but kept out of the grouped list.
        IF_OBJECT_FUNCTION =
            getFunctionRecord(false, false, InternalFunctions.class, IF_OBJECT_SCRIPT_NAME.image, "ifObject", false,
                false, double.class, Object.class, Object.class);
        IF_OBJECT_FUNCTION.setRangeIndependent();
        IF_OBJECT_FUNCTION.setHiddenSystem(true);
        IF_DOUBLE_FUNCTION.setRangeIndependent();
    }

    /**
     * Registers the option-related lookups included by baseFunctions. Most bind to
     * OptionsFunctions methods that take no script arguments and set needsCoreApi with a trailing
     * false for needsDataAccess. Only SeriesVolatility and OptionPrice declare parameters.
     */
    private static void createOptionRelatedFunctions(IFunctionCollection functions) {
        // Uses the short overload, so needsCoreApi and needsDataAccess are both false. It takes a
        // String, a double and an int. The record is hidden-system and dynamic while still
        // carrying the Option Related group.
        FunctionRecord f =
            getFunctionRecord(false, false, OptionsFunctions.class, "SeriesVolatility", "getSeriesVolatility", false,
                String.class, double.class, int.class);
        f.setGroup("Option Related");
        f.setHiddenSystem(true);
        f.setRangeIndependent();
        f.setDynamic(true);
        functions.addFunction(f);

        // The trailing false selects the needsDataAccess overload with an empty parameter list.
        // The script function is called with no arguments and needsCoreApi is true.
        FunctionRecord fIsOptionable = getFunctionRecord(false, false, OptionsFunctions.class, "IsOptionable", "isOptionable", true, false);
        fIsOptionable.setGroup("Option Related");
        fIsOptionable.setRangeIndependent();
        functions.addFunction(fIsOptionable);

        FunctionRecord fIsPut = getFunctionRecord(false, false, OptionsFunctions.class, "IsPut", "getPut", true, false);
        fIsPut.setGroup("Option Related");
        fIsPut.setRangeIndependent();
        functions.addFunction(fIsPut);

        FunctionRecord fIsEuropean =
            getFunctionRecord(false, false, OptionsFunctions.class, "IsEuropean", "getEuropean", true, false);
        fIsEuropean.setRangeIndependent();
        fIsEuropean.setGroup("Option Related");
        functions.addFunction(fIsEuropean);

        FunctionRecord fGetInterestRate =
            getFunctionRecord(false, false, OptionsFunctions.class, "GetInterestRate", "getInterestRate", true, false);
        fGetInterestRate.setRangeIndependent();
        // Interest rate and yield are filed under Others, not Option Related, even though they
        // bind to OptionsFunctions.
        fGetInterestRate.setGroup("Others");
        functions.addFunction(fGetInterestRate);

        FunctionRecord fGetYield = getFunctionRecord(false, false, OptionsFunctions.class, "GetYield", "getYield", true, false);
        fGetYield.setRangeIndependent();
        fGetYield.setGroup("Others");
        functions.addFunction(fGetYield);

        FunctionRecord fGetStrike = getFunctionRecord(false, false, OptionsFunctions.class, "GetStrike", "getStrike", true, false);
        fGetStrike.setGroup("Option Related");
        fGetStrike.setRangeIndependent();
        functions.addFunction(fGetStrike);

        // This record and OptionPrice below are the only ones in this method with
        // needsCurrentBarFirstParameter and needsDataAccess both true. This one is also dynamic.
        FunctionRecord fGetDaysToExpiration =
            getFunctionRecord(false, true, OptionsFunctions.class, "GetDaysToExpiration", "getDaysToExpiration", true, true);
        fGetDaysToExpiration.setRangeIndependent();
        fGetDaysToExpiration.setDynamic(true);
        fGetDaysToExpiration.setGroup("Option Related");
        functions.addFunction(fGetDaysToExpiration);

        // Eight script parameters: five IDataHolder series followed by three doubles. Unlike the
        // other series functions in this class, no offset is registered for it.
        FunctionRecord fOptionPrice = getFunctionRecord(false, true, OptionsFunctions.class, "OptionPrice", "optionPrice", true, true,
                IDataHolder.class, IDataHolder.class, IDataHolder.class, IDataHolder.class, IDataHolder.class, double.class,
                double.class, double.class);
        fOptionPrice.setGroup("Option Related");
        fOptionPrice.setRangeIndependent();
        functions.addFunction(fOptionPrice);

        FunctionRecord getUnderlyingSymbol = getFunctionRecord(false, false, OptionsFunctions.class, "GetUnderlyingSymbol", "getUnderlyingSymbol", true, false);
        getUnderlyingSymbol.setRangeIndependent();
        getUnderlyingSymbol.setGroup("Option Related");
        functions.addFunction(getUnderlyingSymbol);
    }

    /**
     * Order of registration: date/time, statistics, math, options, tech analysis and strings, then
     * basic and corporate-action functions from other classes. After that come the records built
     * inline here, including the shared If records and the GetValue pair. Theoretical greeks,
     * option chain lookups, market-maker move, the crosses pair and the plot methods are not added
     * here; callers must add them separately.
     */
    public static void baseFunctions(IFunctionCollection functions) {
        DateFunctions.createDateTimeFunctions(functions);
        createStatisticalFunctions(functions);
        createMathFunctions(functions);
        createOptionRelatedFunctions(functions);
        addTechAnalysisFunctions(functions);
        StringFunctions.addFunctions(functions);

        BasicFunctions.getCommonBasicFunctions(functions);
        CorporateActionFunctions.createCorpActionsFunctions(functions);

        // Parameter types for Fundamental, in the order the script arguments are declared. The
        // direct constructor below receives this array as its last argument.
        Class<?>[] params =
            new Class<?>[] {ShifterOwner.class, String.class, int.class, SymbolType.class, Any.class, String.class};
        // Built with the full constructor rather than getFunctionRecord, because it needs the
        // extra leading int, the null slot and an explicit dependency list, and the helpers do not
        // expose these. The dependency list here is the empty immutable list from Collections.
        FunctionRecord f = new FunctionRecord(2, false, true, ThinkScriptInternalScriptAPI.class,
            "Fundamental", "getFundamental", false, false, true, null, Collections.<FundamentalType>emptyList(), params);
        f.setRangeIndependent();
        f.setDynamic(true);
        f.setGroup("Others");
        functions.addFunction(f);

        // Takes no script arguments. It is dynamic and forced into the primary context, and the
        // current bar is passed first.
        f = getFunctionRecord(false, true, BasicFunctions.class, "BarNumber", "barNumber", false);
        f.setDynamic(true);
        f.setGroup("Others");
        f.setForcePrimaryContext(true);
        functions.addFunction(f);

        f = getFunctionRecord(false, false, BasicFunctions.class, "GetAggregationPeriod", "getAggregationPeriod", true,
            false);
        f.setRangeIndependent();
        f.setGroup("Others");
        functions.addFunction(f);

        // Backed by SymbolPartFunction rather than BasicFunctions. It takes one int argument and
        // needs the core API.
        f = getFunctionRecord(false, false, SymbolPartFunction.class, "GetSymbolPart", "getSymbolPart", true, false,
            int.class);
        f.setRangeIndependent();
        f.setGroup("Others");
        functions.addFunction(f);

        f = getFunctionRecord(false, false, BasicFunctions.class, "GetSymbol", "getCurrentSymbol", true, false);
        f.setRangeIndependent();
        f.setGroup("Others");
        functions.addFunction(f);

        f = getFunctionRecord(false, false, BasicFunctions.class, "Between", "between", false, false,
            double.class, double.class, double.class);
        f.setRangeIndependent();
        f.setGroup("Others");
        functions.addFunction(f);

        // Takes one double and is grouped under Others. It is also flagged hidden-system, so it is
        // registered but not shown as a normal function.
        f = getFunctionRecord(false, false, BasicFunctions.class, "Console_log", "console_log", false, false,
            double.class);
        f.setGroup("Others");
        functions.addFunction(f);
        f.setHiddenSystem(true);

        // Hidden helper over one series and an int. addDecOffset(1) points at position 1 of the
        // parameter list, which is the int. Every addDecOffset call in this class follows that
        // same pairing with the int parameter.
        f = getFunctionRecord(false, true, BasicFunctions.class, "SystemSquaredInverse", "squaredInverse",
            false, false, IDataHolder.class, int.class);
        f.setHiddenSystem(true);
        f.addDecOffset(1);
        functions.addFunction(f);

        // Takes a boolean and an Any value. Marked as an init function whose reference value is
        // useless, so it is intended as a statement, not a value.
        f = getFunctionRecord(false, false, BasicFunctions.class, "Assert", "assertValue", false, false,
            boolean.class, Any.class);
        f.setGroup("Others");
        f.setReferenceUseless(true);
        f.setRangeIndependent();
        f.setInitFunction(true);
        functions.addFunction(f);

        // The int at position 0 is fed through PastOffsetMethods.neg as the past offset. The
        // trailing int.class is the handler's parameter type, matching the picked script
        // parameter. The two IDataHolder arguments carry no offset of their own.
        f = getFunctionRecord(false, true, CompoundValueFunction.class, "CompoundValue", "compute", false,
            int.class, IDataHolder.class, IDataHolder.class);
        f.past.setOffsetHandler(PastOffsetMethods.class, "neg", 0, 1,
            new OffsetMethodParameter[] { OffsetMethodParameter.getParam(0) }, int.class);
        functions.addFunction(f);
        f.setGroup("Others");

        // A single series with no offset and no range-independence flag. That sets it apart from
        // most single-series functions here.
        f = getFunctionRecord(false, false, FirstFunction.class, "First", "compute", false, IDataHolder.class);
        functions.addFunction(f);
        f.setGroup("Others");

        // The static instances are passed, not fresh ones, so every collection filled by
        // baseFunctions receives the same two If record objects.
        functions.addFunction(IF_DOUBLE_FUNCTION);

        functions.addFunction(IF_OBJECT_FUNCTION);

        functions.addFunction(createGetValueWithOffset());

        functions.addFunction(createGetValueForFoldingFunction());

        // Hidden helper on a series plus an int window. It uses the same position-1 decrement
        // offset as the visible window functions.
        FunctionRecord withinFunction = getFunctionRecord(false, true, WithinFunction.class, "within",
            "compute", false, IDataHolder.class, int.class);
        withinFunction.addDecOffset(1);
        withinFunction.setRangeIndependent();
        withinFunction.setHiddenSystem(true);

        functions.addFunction(withinFunction);
        // TickSize needs the core API and no current bar. TickValue, below, is the reverse: it
        // takes the current bar, is dynamic and forced into the primary context, and does not
        // request the core API.
        FunctionRecord tickSizeFunction =
            getFunctionRecord(false, false, SymbolFunctions.class, "TickSize", "getTickSize", true, false, SymbolType.class);
        tickSizeFunction.setGroup("Others");
        tickSizeFunction.setRangeIndependent();
        functions.addFunction(tickSizeFunction);

        FunctionRecord tickValueFunction =
            getFunctionRecord(false, true, SymbolFunctions.class, "TickValue", "getTickValue", false, false, SymbolType.class);
        tickValueFunction.setDynamic(true);
        tickValueFunction.setGroup("Others");
        tickValueFunction.setRangeIndependent();
        tickValueFunction.setForcePrimaryContext(true);
        functions.addFunction(tickValueFunction);
    }

    /**
     * GetValue takes two series and an int offset. The past and future handlers both read script
     * parameter 2, the int, through separate PastOffsetMethods methods. So a call such as
     * GetValue(close, x, 5) feeds 5 to setPastOffsetForGetValue and to setFutureOffsetForGetValue.
     */
    private static FunctionRecord createGetValueWithOffset() {
        FunctionRecord getValue =
            getFunctionRecord(false, true, BasicFunctions.class, "GetValue", "getValueWithOffset", false,
                IDataHolder.class, IDataHolder.class, int.class);
        getValue.setRangeIndependent();
        getValue.future.setOffsetHandler(PastOffsetMethods.class, "setFutureOffsetForGetValue", 0, 0,
            new OffsetMethodParameter[] { OffsetMethodParameter.getParam(2) }, int.class);
        getValue.past.setOffsetHandler(PastOffsetMethods.class, "setPastOffsetForGetValue", 0, 0,
            new OffsetMethodParameter[] { OffsetMethodParameter.getParam(2) }, int.class);
        getValue.setGroup("Others");
        return getValue;
    }

    /**
     * Hidden folding counterpart of GetValue with the same three parameters. Both the past and
     * future slots use dec on parameter 2, instead of the two dedicated GetValue handlers. The
     * past handler uses the shorter setOffsetHandler form, without the two leading ints.
     */
    private static FunctionRecord createGetValueForFoldingFunction() {
        FunctionRecord getValueForFolding =
            getFunctionRecord(false, true, BasicFunctions.class, "GetValueForFolding", "getValueForFolding", false,
                IDataHolder.class, IDataHolder.class, int.class);
        getValueForFolding.setRangeIndependent();
        getValueForFolding.past.setOffsetHandler(PastOffsetMethods.class, "dec",
            new OffsetMethodParameter[] { OffsetMethodParameter.getParam(2) }, int.class);
        getValueForFolding.future.setOffsetHandler(PastOffsetMethods.class, "dec", 0, 0,
            new OffsetMethodParameter[] { OffsetMethodParameter.getParam(2) }, int.class);
        getValueForFolding.setHiddenSystem(true);
        return getValueForFolding;
    }

    /**
     * Not called from baseFunctions. Three records bind to ThinkScriptOptionFunctions and need the
     * core API. GetATMOption binds to OptionsFunctions through the short overload, so its
     * needsCoreApi is false, and it takes a symbol, an int and a String.
     */
    public static void addOptionFunctions(IFunctionCollection functions){
        FunctionRecord fun =
            getFunctionRecord(false, false, ThinkScriptOptionFunctions.class, "GetNextITMOption", "getNextItmOption", true,
                false, SymbolType.class);
        fun.setRangeIndependent();
        fun.setGroup("Option Related");
        functions.addFunction(fun);

        FunctionRecord fun1 =
            getFunctionRecord(false, false, OptionsFunctions.class, "GetATMOption", "getAtmOption", false,
                SymbolType.class, int.class, String.class);
        fun1.setRangeIndependent();
        fun1.setGroup("Option Related");
        functions.addFunction(fun1);

        FunctionRecord fun2 =
            getFunctionRecord(false, false, ThinkScriptOptionFunctions.class, "GetNextOTMOption", "getNextOtmOption",
                true, false, SymbolType.class);
        fun2.setRangeIndependent();
        fun2.setGroup("Option Related");
        functions.addFunction(fun2);

        FunctionRecord fun3 =
            getFunctionRecord(false, false, ThinkScriptOptionFunctions.class, "GetNextExpirationOption",
                "getNextExpirationOption", true, false, SymbolType.class);
        fun3.setRangeIndependent();
        fun3.setGroup("Option Related");
        functions.addFunction(fun3);
    }

    /**
     * Built with the full constructor so it can pass Declare.FULLRANGE. It is dynamic and also
     * range independent, and filed under Tech Analysis.
     */
    public static void addMarketMakerMove(IFunctionCollection functions) {
        FunctionRecord f = new FunctionRecord(0, false, true, MarketMakerMoveFunction.class, "GetMarketMakerMove",
            "getMarketMakerMove", false, true, false, Declare.FULLRANGE, Collections.<FundamentalType>emptyList(), SymbolType.class);
        f.setDynamic(true);
        f.setRangeIndependent();
        f.setGroup("Tech Analysis");
        functions.addFunction(f);
    }

    /**
     * Pattern-recognition records are registered first and the average family last, through
     * addAverageFunctions. The window functions in between mostly pair an IDataHolder series with
     * an int length and add a decrement offset on that int.
     */
    private static void addTechAnalysisFunctions(IFunctionCollection functions) {
        createPatternRecognitionFunctions(functions);
        String techGroup = "Tech Analysis";
        FunctionRecord f = getFunctionRecord(false, true, MedianFunction.class, "Median", "getMedian",
            false, IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.addDecOffset(1);
        f.setGroup(techGroup);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, MinMaxFunction.class, "GetMaxValueOffset", "getMaxValueOffset",
            false, IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.addDecOffset(1);
        f.setGroup(techGroup);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, MinMaxFunction.class, "GetMinValueOffset", "getMinValueOffset",
            false, IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.addDecOffset(1);
        f.setGroup(techGroup);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, FastKCustomFunction.class, "FastKCustom", "compute",
            false, IDataHolder.class, int.class);
        f.addDecOffset(1);
        f.setRangeIndependent();
        f.setGroup(techGroup);
        functions.addFunction(f);

        // TrueRange has three series and no int parameter, so the 1 passed to addConstOffset is
        // not a parameter position, unlike the addDecOffset calls around it.
        f = getFunctionRecord(false, true, TrueRangeFunction.class, "TrueRange", "compute", false,
            IDataHolder.class, IDataHolder.class, IDataHolder.class);
        f.setRangeIndependent();
        f.addConstOffset(1);
        f.setGroup(techGroup);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, AccumDistFunction.class, "AccumDist", "compute", false,
            IDataHolder.class, IDataHolder.class, IDataHolder.class, IDataHolder.class, IDataHolder.class);
        f.setGroup(techGroup);
        functions.addFunction(f);


        f = getFunctionRecord(false, true, HighestFunction.class, "Highest", "computeHighest",
            false, IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.addDecOffset(1);
        f.setGroup(techGroup);
        functions.addFunction(f);

        // The All variants use the full constructor with Declare.FULLRANGE and are flagged slow.
        // They are not marked range independent, unlike Highest and Lowest.
        f = new FunctionRecord(0, false, true, ExtremeValueFunction.class, "HighestAll", "computeHighestAll",
            false, false, false, Declare.FULLRANGE, Collections.<FundamentalType>emptyList(), IDataHolder.class);
        f.setGroup(techGroup);
        f.setSlowFunction(true);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, LowestFunction.class, "Lowest", "computeLowest",
                false, IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.addDecOffset(1);
        f.setGroup(techGroup);
        functions.addFunction(f);

        f = new FunctionRecord(0, false, true, ExtremeValueFunction.class, "LowestAll", "computeLowestAll",
                false, false, false, Declare.FULLRANGE, Collections.<FundamentalType>emptyList(), IDataHolder.class);
        f.setGroup(techGroup);
        f.setSlowFunction(true);
        functions.addFunction(f);

        // The weighted extremes take a series, an int and a second series, but register no offset
        // at all.
        f = getFunctionRecord(false, true, MathFunctions.class, "LowestWeighted", "lowestWeighted",
                false, IDataHolder.class, int.class, IDataHolder.class);
        f.setRangeIndependent();
        f.setGroup(techGroup);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, MathFunctions.class, "HighestWeighted", "highestWeighted",
                false, IDataHolder.class, int.class, IDataHolder.class);
        f.setRangeIndependent();
        f.setGroup(techGroup);
        functions.addFunction(f);

        // MoneyFlow is the only record in this class with a non-empty dependency list: high,
        // close, low and volume, in that order.
        List<FundamentalType> dep = Arrays.asList(FundamentalType.HIGH, FundamentalType.CLOSE, FundamentalType.LOW, FundamentalType.VOLUME);
        // Passes null where the full-range records pass Declare.FULLRANGE. addSimpleOffset(4)
        // points at the int, the fifth parameter.
        f = new FunctionRecord(0, false, true, MoneyFlowFunction.class, "MoneyFlow", "compute",
            false, false, true, null, dep, IDataHolder.class, IDataHolder.class, IDataHolder.class, IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.addSimpleOffset(4);
        f.setDynamic(true);
        f.setGroup(techGroup);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, UlcerIndexFunction.class, "Ulcer", "compute",
            false, IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.setGroup(techGroup);
        f.addDecOffset(1);
        functions.addFunction(f);

        // Black and white share IsLongBlackWhiteFunction through two Java methods. Each takes a
        // single int, so addDecOffset(0) targets that int. Both are dynamic and forced into the
        // primary context.
        f = getFunctionRecord(false, true, IsLongBlackWhiteFunction.class, "IsLongBlack", "computeBlack",
                false, int.class);
        f.setRangeIndependent();
        f.setGroup(techGroup);
        f.addDecOffset(0);
        f.setDynamic(true);
        f.setForcePrimaryContext(true);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, IsLongBlackWhiteFunction.class, "IsLongWhite", "computeWhite",
                false, int.class);
        f.setRangeIndependent();
        f.setGroup(techGroup);
        f.addDecOffset(0);
        f.setDynamic(true);
        f.setForcePrimaryContext(true);
        functions.addFunction(f);

        // Parameters are an int and a double. The decrement offset again targets position 0, the
        // int.
        f = getFunctionRecord(false, true, IsDojiFunction.class, "IsDoji", "compute",
                false, int.class, double.class);
        f.setRangeIndependent();
        f.setGroup(techGroup);
        f.addDecOffset(0);
        f.setDynamic(true);
        f.setForcePrimaryContext(true);
        functions.addFunction(f);


        addAverageFunctions(functions);
    }

    /**
     * Each average sets its own mix of past, future and prefetch handlers, instead of one shared
     * decrement offset. The handler class, method name, picked script parameters and handler
     * parameter types must stay in step.
     */
    private static void addAverageFunctions(IFunctionCollection functions) {
        String techGroup = "Tech Analysis";
        // EMA2 takes a series, int, double and int. The past and future slots add a simple offset
        // on parameter 1. The prefetch handler reads parameter 2, then parameter 1, matching its
        // declared types double then int. Swapping those two picks would pass the double where the
        // handler expects an int.
        FunctionRecord f = getFunctionRecord(false, true, XAverageFunction.class, "EMA2", "Ema2", false,
                IDataHolder.class, int.class, double.class, int.class);
        f.setRangeIndependent();
        f.past.addSimpleOffset(1);
        f.prefetch.setOffsetHandler(PastOffsetMethods.class, "ema2Prefetch",
                new OffsetMethodParameter[]{OffsetMethodParameter.getParam(2), OffsetMethodParameter.getParam(1)},
                double.class, int.class);
        f.future.addSimpleOffset(1);
        f.setGroup(techGroup);
        functions.addFunction(f);

        // Past offsets use dec on the int length at position 1. Prefetch goes through
        // wildersAveragePrefetch on that same parameter.
        f = getFunctionRecord(false, true, WildersAverageFunction.class, "WildersAverage", "compute", false,
                IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.past.setOffsetHandler(PastOffsetMethods.class, "dec",
                new OffsetMethodParameter[] { OffsetMethodParameter.getParam(1) }, int.class);
        f.prefetch.setOffsetHandler(PastOffsetMethods.class, "wildersAveragePrefetch", new OffsetMethodParameter[]{OffsetMethodParameter.getParam(1)}, int.class);
        f.setGroup(techGroup);
        functions.addFunction(f);

        // Chosen when the record is built, so a debugMode change after registration does not
        // affect a collection that is already filled.
        Class<? extends XAverageFunction> averageClass = debugMode ? DebugXAverageFunction.class : XAverageFunction.class;
        // ExpAverage only registers a prefetch handler on the int length. It has no past or future
        // offset, unlike WildersAverage above.
        f = getFunctionRecord(false, true, averageClass, "ExpAverage", "ExpAverage", false,
                IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.prefetch.setOffsetHandler(PastOffsetMethods.class, "expAveragePrefetch", new OffsetMethodParameter[]{OffsetMethodParameter.getParam(1)}, int.class);
        f.setGroup(techGroup);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, WAverageFunction.class, "WMA", "compute", false,
            IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.addDecOffset(1);
        f.setGroup(techGroup);
        functions.addFunction(f);

        f = getFunctionRecord(false, true, AverageFCFunctionExt.class, "Average", "compute", false,
            IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.setGroup(techGroup);
        f.addDecOffset(1);
        functions.addFunction(f);

        // The int at position 0 comes before the series, and the length is at position 2. All
        // three handler slots call static methods on MovingAverageFunction itself with parameters
        // 0 and 2, both typed int.
        f = getFunctionRecord(false, true, MovingAverageFunction.class, "MovingAverage", "compute", false,
                int.class, IDataHolder.class, int.class);
        f.setRangeIndependent();
        f.setGroup(techGroup);
        f.past.setOffsetHandler(MovingAverageFunction.class, "movingAveragePastOffset", 0, 1, new OffsetMethodParameter[]{OffsetMethodParameter.getParam(0), OffsetMethodParameter.getParam(2)}, int.class, int.class);
        f.future.setOffsetHandler(MovingAverageFunction.class, "movingAverageFutureOffset", 0, 1, new OffsetMethodParameter[]{OffsetMethodParameter.getParam(0), OffsetMethodParameter.getParam(2)}, int.class, int.class);
        f.prefetch.setOffsetHandler(MovingAverageFunction.class, "movingAveragePrefetch", 0, 1, new OffsetMethodParameter[]{OffsetMethodParameter.getParam(0), OffsetMethodParameter.getParam(2)}, int.class, int.class);
        functions.addFunction(f);

    }

    /**
     * BodyHeight and MidBodyVal take no script arguments but pass true for needsDataAccess. Both
     * are dynamic and forced into the primary context.
     */
    private static void createPatternRecognitionFunctions(IFunctionCollection functions) {
        FunctionRecord bodyHeight = getFunctionRecord(false, true, BasicFunctions.class, "BodyHeight",
            "bodyHeight", false, true);
        bodyHeight.setDynamic(true);
        bodyHeight.setRangeIndependent();
        bodyHeight.setGroup("Tech Analysis");
        bodyHeight.setForcePrimaryContext(true);
        functions.addFunction(bodyHeight);

        FunctionRecord midBodyVal =
            getFunctionRecord(false, true, BasicFunctions.class, "MidBodyVal", "midBodyVal", false, true);
        midBodyVal.setDynamic(true);
        midBodyVal.setRangeIndependent();
        midBodyVal.setGroup("Tech Analysis");
        midBodyVal.setForcePrimaryContext(true);
        functions.addFunction(midBodyVal);

        // IsAscending and IsDescending take a series and an int. They use addSimpleOffset on
        // position 1, not addDecOffset, and they also need data access.
        FunctionRecord isAscending =
            getFunctionRecord(false, true, BasicFunctions.class, "IsAscending", "isAscending", false, true,
                IDataHolder.class, int.class);
        isAscending.setDynamic(true);
        isAscending.setRangeIndependent();
        isAscending.addSimpleOffset(1);
        isAscending.setGroup("Tech Analysis");
        functions.addFunction(isAscending);

        FunctionRecord isDescending = getFunctionRecord(false, true, BasicFunctions.class, "IsDescending", "isDescending", false, true, IDataHolder.class, int.class);
        isDescending.setDynamic(true);
        isDescending.setRangeIndependent();
        isDescending.addSimpleOffset(1);
        isDescending.setGroup("Tech Analysis");
        functions.addFunction(isDescending);
    }

    /**
     * Most math records bind a MathFunctions method with double parameters and are range
     * independent with no offsets. Sum and TotalSum take series arguments, and Random binds
     * straight to java.lang.Math.
     */
    private static void createMathFunctions(IFunctionCollection functions) {
        FunctionRecord sumFunc = getFunctionRecord(false, true, SummationFCFunction.class, "Sum", "compute", false,
            IDataHolder.class, int.class);
        sumFunc.addDecOffset(1);
        sumFunc.setRangeIndependent();
        sumFunc.setGroup("Math & Trig");
        functions.addFunction(sumFunc);

        // Math.random takes no arguments and returns a new value on each call. The record is
        // flagged dynamic and forced into the primary context, unlike the other math functions
        // here.
        FunctionRecord rnd = getFunctionRecord(false, false, Math.class, "Random", "random", false);
        rnd.setDynamic(true);
        rnd.setRangeIndependent();
        rnd.setGroup("Math & Trig");
        rnd.setForcePrimaryContext(true);
        functions.addFunction(rnd);

        FunctionRecord min =
            getFunctionRecord(false, false, MathFunctions.class, "Min", "min", false, double.class, double.class);
        min.setRangeIndependent();
        min.setGroup("Math & Trig");
        functions.addFunction(min);

        // TotalSum takes only a series and is not marked range independent, unlike Sum above.
        FunctionRecord totalSum = getFunctionRecord(false, true, TotalSum.class, "TotalSum", "compute", false,
            IDataHolder.class);
        totalSum.setGroup("Math & Trig");
        functions.addFunction(totalSum);

        FunctionRecord maxFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Max", "max", false, double.class, double.class);
        maxFunction.setRangeIndependent();
        maxFunction.setGroup("Math & Trig");
        functions.addFunction(maxFunction);

        FunctionRecord powerFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Power", "pow", false, double.class, double.class);
        powerFunction.setRangeIndependent();
        powerFunction.setGroup("Math & Trig");
        functions.addFunction(powerFunction);

        FunctionRecord sinFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Sin", "sin", false, double.class);
        sinFunction.setRangeIndependent();
        sinFunction.setGroup("Math & Trig");
        functions.addFunction(sinFunction);

        FunctionRecord signFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Sign", "sign", false, double.class);
        signFunction.setRangeIndependent();
        signFunction.setGroup("Math & Trig");
        functions.addFunction(signFunction);

        FunctionRecord cosFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Cos", "cos", false, double.class);
        cosFunction.setRangeIndependent();
        cosFunction.setGroup("Math & Trig");
        functions.addFunction(cosFunction);

        FunctionRecord acos =
            getFunctionRecord(false, false, MathFunctions.class, "ACos", "acos", false, double.class);
        acos.setRangeIndependent();
        acos.setGroup("Math & Trig");
        functions.addFunction(acos);


        FunctionRecord asin =
            getFunctionRecord(false, false, MathFunctions.class, "ASin", "asin", false, double.class);
        asin.setRangeIndependent();
        asin.setGroup("Math & Trig");
        functions.addFunction(asin);

        FunctionRecord tan =
            getFunctionRecord(false, false, MathFunctions.class, "Tan", "tan", false, double.class);
        tan.setRangeIndependent();
        tan.setGroup("Math & Trig");
        functions.addFunction(tan);

        FunctionRecord atan =
            getFunctionRecord(false, false, MathFunctions.class, "ATan", "atan", false, double.class);
        atan.setRangeIndependent();
        atan.setGroup("Math & Trig");
        functions.addFunction(atan);


        FunctionRecord isNanFunction =
            getFunctionRecord(false, false, InternalFunctions.class, "IsNaN", "isNaN", false, double.class);
        isNanFunction.setRangeIndependent();
        isNanFunction.setGroup("Math & Trig");
        functions.addFunction(isNanFunction);

        FunctionRecord isInfiniteFunction =
            getFunctionRecord(false, false, InternalFunctions.class, "IsInfinite", "isInfinite", false, double.class);
        isInfiniteFunction.setRangeIndependent();
        isInfiniteFunction.setGroup("Math & Trig");
        functions.addFunction(isInfiniteFunction);

        FunctionRecord logFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Log", "log", false, double.class);
        logFunction.setRangeIndependent();
        logFunction.setGroup("Math & Trig");
        functions.addFunction(logFunction);

        FunctionRecord expFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Exp", "exp", false, double.class);
        expFunction.setRangeIndependent();
        expFunction.setGroup("Math & Trig");
        functions.addFunction(expFunction);

        // The script name Lg maps to the Java method log10, while Log maps to log.
        FunctionRecord lgFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Lg", "log10", false, double.class);
        lgFunction.setRangeIndependent();
        lgFunction.setGroup("Math & Trig");
        functions.addFunction(lgFunction);

        FunctionRecord ceilFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Ceil", "ceil", false, double.class);
        ceilFunction.setRangeIndependent();
        ceilFunction.setGroup("Math & Trig");
        functions.addFunction(ceilFunction);

        FunctionRecord floorFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Floor", "floor", false, double.class);
        floorFunction.setRangeIndependent();
        floorFunction.setGroup("Math & Trig");
        functions.addFunction(floorFunction);

        FunctionRecord sqrtFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Sqrt", "sqrt", false, double.class);
        sqrtFunction.setRangeIndependent();
        sqrtFunction.setGroup("Math & Trig");
        functions.addFunction(sqrtFunction);

        FunctionRecord sqrFunction =
            getFunctionRecord(false, false, MathFunctions.class, "Sqr", "sqr", false, double.class);
        sqrFunction.setRangeIndependent();
        sqrFunction.setGroup("Math & Trig");
        functions.addFunction(sqrFunction);

        // The rounding variants take the value plus an int for the number of digits. They differ
        // only in the bound Java method.
        FunctionRecord round =
            getFunctionRecord(false, false, MathFunctions.class, "Round", "round", false, double.class, int.class);
        round.setGroup("Math & Trig");
        round.setRangeIndependent();
        functions.addFunction(round);

        FunctionRecord roundDown = getFunctionRecord(false, false, MathFunctions.class, "RoundDown", "roundDown", false, double.class, int.class);
        roundDown.setGroup("Math & Trig");
        roundDown.setRangeIndependent();
        functions.addFunction(roundDown);

        FunctionRecord roundUp =
            getFunctionRecord(false, false, MathFunctions.class, "RoundUp", "roundUp", false, double.class, int.class);
        roundUp.setGroup("Math & Trig");
        roundUp.setRangeIndependent();
        functions.addFunction(roundUp);

        FunctionRecord abs = getFunctionRecord(false, false, MathFunctions.class, "AbsValue", "abs", false, double.class);
        abs.setGroup("Math & Trig");
        abs.setRangeIndependent();
        functions.addFunction(abs);
    }

    /**
     * Windowed statistics use incremental classes with a decrement offset on the int length. The
     * All variants use separate classes through the full constructor, with FULLRANGE and the slow
     * flag.
     */
    private static void createStatisticalFunctions(IFunctionCollection functions) {
        FunctionRecord stDevFunction =
            getFunctionRecord(false, true, IncrementalStDevFunction.class, "StDev", "compute", false, IDataHolder.class,
                int.class);
        stDevFunction.addDecOffset(1);
        stDevFunction.setRangeIndependent();
        stDevFunction.setGroup("Statistical");
        functions.addFunction(stDevFunction);

        // The All form needs the current bar, needsCoreApi and needsDataAccess. It takes a series,
        // three ints and two booleans, and registers no offset.
        FunctionRecord stDevFunctionAll = new FunctionRecord(0, false, true, StandardDevFunction.class, "StDevAll",
            "computeAll", true, true, false, Declare.FULLRANGE, Collections.<FundamentalType>emptyList(),
            IDataHolder.class, int.class, int.class, int.class, boolean.class, boolean.class);
        stDevFunctionAll.setGroup("Statistical");
        stDevFunctionAll.setSlowFunction(true);
        functions.addFunction(stDevFunctionAll);


        FunctionRecord linDevFunction =
            getFunctionRecord(false, true, LinearDevFunction.class, "LinDev", "compute", false, IDataHolder.class,
                int.class);
        linDevFunction.addDecOffset(1);
        linDevFunction.setRangeIndependent();
        linDevFunction.setGroup("Statistical");
        functions.addFunction(linDevFunction);

        FunctionRecord inertiaFunction =
            getFunctionRecord(false, true, InertiaFunction.class, "Inertia", "inertia", false, IDataHolder.class,
                int.class);
        inertiaFunction.setGroup("Statistical");
        inertiaFunction.setRangeIndependent();
        inertiaFunction.addDecOffset(1);
        functions.addFunction(inertiaFunction);

        FunctionRecord inertiaFunctionAll = new FunctionRecord(0, false, true, LinearRegressionFunction.class,
            "InertiaAll", "compute", true, true, false, Declare.FULLRANGE, Collections.<FundamentalType>emptyList(), IDataHolder.class,
            int.class, int.class, int.class, boolean.class, boolean.class);
        inertiaFunctionAll.setGroup("Statistical");
        inertiaFunctionAll.setSlowFunction(true);
        functions.addFunction(inertiaFunctionAll);

        FunctionRecord stErrFunction =
            getFunctionRecord(false, true, IncrementalStErrFunction.class, "StErr", "compute", false,
                IDataHolder.class, int.class);
        stErrFunction.setGroup("Statistical");
        stErrFunction.setRangeIndependent();
        stErrFunction.addDecOffset(1);
        functions.addFunction(stErrFunction);

        FunctionRecord stErrFunctionAll =
            new FunctionRecord(0, false, true, StandardErrorFunction.class, "StErrAll", "computeAll", true, true, false,
                Declare.FULLRANGE, Collections.<FundamentalType>emptyList(), IDataHolder.class, int.class, int.class, int.class,
                boolean.class, boolean.class);
        stErrFunctionAll.setGroup("Statistical");
        stErrFunctionAll.setSlowFunction(true);
        functions.addFunction(stErrFunctionAll);

        // With two series first, the int length sits at position 2, so addDecOffset(2) is used
        // here and for Covariance.
        FunctionRecord correlationFunction =
            getFunctionRecord(false, true, CorrelationFunction.class, "Correlation", "compute", false,
                IDataHolder.class, IDataHolder.class, int.class);
        correlationFunction.setGroup("Statistical");
        correlationFunction.setRangeIndependent();
        correlationFunction.addDecOffset(2);
        functions.addFunction(correlationFunction);

        FunctionRecord covFunction =
            getFunctionRecord(false, true, CovarianceFunction.class, "Covariance", "compute",
                false, IDataHolder.class, IDataHolder.class, int.class);
        covFunction.setGroup("Statistical");
        covFunction.setRangeIndependent();
        covFunction.addDecOffset(2);
        functions.addFunction(covFunction);
    }

    /**
     * Not part of baseFunctions. The five greek records share one shape: current bar, core API and
     * data access, with two series parameters each, grouped under Option Related and range
     * independent.
     */
    public static void theoreticalGreeks(IFunctionCollection functions) {
        FunctionRecord deltaFunction =
            getFunctionRecord(false, true, OptionsFunctions.class, "Delta", "delta", true, true, IDataHolder.class,
                IDataHolder.class);
        deltaFunction.setGroup("Option Related");
        deltaFunction.setRangeIndependent();
        functions.addFunction(deltaFunction);

        FunctionRecord gammaFunction =
            getFunctionRecord(false, true, OptionsFunctions.class, "Gamma", "gamma", true, true, IDataHolder.class,
                IDataHolder.class);
        gammaFunction.setGroup("Option Related");
        gammaFunction.setRangeIndependent();
        functions.addFunction(gammaFunction);

        FunctionRecord rhoFunction =
            getFunctionRecord(false, true, OptionsFunctions.class, "Rho", "rho", true, true, IDataHolder.class,
                IDataHolder.class);
        rhoFunction.setGroup("Option Related");
        rhoFunction.setRangeIndependent();
        functions.addFunction(rhoFunction);

        FunctionRecord thetaFunction =
            getFunctionRecord(false, true, OptionsFunctions.class, "Theta", "theta", true, true, IDataHolder.class,
                IDataHolder.class);
        thetaFunction.setGroup("Option Related");
        thetaFunction.setRangeIndependent();
        functions.addFunction(thetaFunction);

        FunctionRecord vegaFunction =
            getFunctionRecord(false, true, OptionsFunctions.class, "Vega", "vega", true, true, IDataHolder.class,
                IDataHolder.class);
        vegaFunction.setGroup("Option Related");
        vegaFunction.setRangeIndependent();
        functions.addFunction(vegaFunction);
    }

    /**
     * Registers constants in array order using createByEnum, so the order of the array passed in
     * decides the order of registration.
     */
    public static <T extends Enum<T> & ThinkScriptEnum<?>> void registerEnumConstants(T[] e, ConstantRecordHolder map) {
        for (T cf : e) {
            map.registerConstant(ConstantRecord.createByEnum(cf));
        }
    }

    /**
     * Unlike registerEnumConstants, this builds each record from the constant's id and its full
     * list of names. It works for any constant type, not only Java enums.
     */
    public static void registerConstants(ThinkScriptEnum<?>[] constants,
        ConstantRecordHolder holder) {
        for (ThinkScriptEnum<?> cf : constants) {
            holder.registerConstant(ConstantRecord.create(cf.getId(), cf.getConstantNames()));
        }
    }

    /**
     * Curve styles come first, then colors, then the common constants and the chart-type
     * constants. declareColors looks up its own color entry right after registering, so it depends
     * only on its own registrations, not on the order here.
     */
    public static void baseConstants(ConstantRecordHolder holder) {
        declareCurveStyles(holder);
        declareColors(holder);
        commonConstants(holder);
        addChartTypeConstant(holder);
    }

    public static void addChartTypeConstant(ConstantRecordHolder constantsMap) {
        registerConstants(ChartPaintingType.TS_CONSTANTS, constantsMap);
    }

    /**
     * Replaces spaces only, character by character. "Look & Feel" becomes "Look_&_Feel", tabs stay
     * as they are, and a null argument throws.
     */
    public static String replaceSpaces(String toReplace) {
        return toReplace.replace(' ', '_');
    }

    /**
     * Not part of baseFunctions. FPL takes no script arguments, is dynamic, takes the current bar
     * and is forced into the primary context.
     */
    public static void addFplMockMethod(IFunctionCollection functions) {
        FunctionRecord fplFunction =
            getFunctionRecord(false, true, MockMethods.class, "FPL", "getFpl", false);
        fplFunction.setDynamic(true);
        fplFunction.setGroup("Others");
        fplFunction.setForcePrimaryContext(true);
        functions.addFunction(fplFunction);
    }

    /**
     * Registers the drawing, color and label functions backed by MockMethods, PlotImpl and
     * ThinkScriptInternalScriptAPI. Next it adds the chart-label function through
     * ThinkScriptGuiImpl, and at the end the profile, palette and plot methods. Most records here
     * are marked reference-useless, so they act as statements.
     */
    public static void addCommonMockPlotMethods(IFunctionCollection functions) {
        FunctionRecord addCloudFunction =
            getFunctionRecord(false, false, MockMethods.class, "AddCloud", "addCloud", false, IDataHolder.class,
                IDataHolder.class, CustomColor.class, CustomColor.class, boolean.class);
        addCloudFunction.setReferenceUseless(true);
        addCloudFunction.setRangeIndependent();
        addCloudFunction.setInitFunction(true);
        addCloudFunction.setGroup("Look & Feel");
        functions.addFunction(addCloudFunction);

        // Alert takes the current bar, a series, an Any message, an int and a String. It also
        // marks that it changes global parameters.
        FunctionRecord debugFunction = getFunctionRecord(false, true, MockMethods.class, "Alert", "alert",
            false, IDataHolder.class, Any.class, int.class, String.class);
        debugFunction.setReferenceUseless(true);
        debugFunction.setChangesGlobalParameters(true);
        debugFunction.setRangeIndependent();
        debugFunction.setGroup("Others");
        functions.addFunction(debugFunction);

        FunctionRecord miracleColor =
            getFunctionRecord(false, false, CustomColor.class, "GetColor", "getColor", false, int.class);
        miracleColor.setGroup("Look & Feel");
        miracleColor.setRangeIndependent();
        functions.addFunction(miracleColor);

        FunctionRecord createColor =
            getFunctionRecord(false, false, ThinkScriptInternalScriptAPI.class, "CreateColor", "createColor", false,
                double.class, double.class, double.class);
        createColor.setRangeIndependent();
        createColor.setGroup("Look & Feel");
        functions.addFunction(createColor);

        FunctionRecord setTitleColor =
            getFunctionRecord(false, false, ThinkScriptInternalScriptAPI.class, "SetTitleColor", "assignTitleColor",
                false, CustomColor.class);
        setTitleColor.setHiddenSystem(true);
        setTitleColor.setRangeIndependent();
        setTitleColor.setGroup("Look & Feel");
        functions.addFunction(setTitleColor);

        FunctionRecord hideColor =
            getFunctionRecord(false, false, ThinkScriptInternalScriptAPI.class, "AssignBackgroundColor",
                "assignBackgroundColor",
                false, CustomColor.class);
        hideColor.setReferenceUseless(true);
        hideColor.setRangeIndependent();
        hideColor.setGroup("Look & Feel");
        functions.addFunction(hideColor);

        // isOnObject is true, so it is called on a plot object. The leading
        // FunctionParameterWrapper slot precedes the int strategy value.
        FunctionRecord setStrategy =
            getFunctionRecord(true, false, PlotImpl.class, "SetPaintingStrategy", "setDefaultPaintingStrategy", false,
                FunctionParameterWrapper.class, int.class);
        setStrategy.setReferenceUseless(true);
        setStrategy.setRangeIndependent();
        setStrategy.setInitFunction(true);
        setStrategy.setGroup("Look & Feel");
        functions.addFunction(setStrategy);

        FunctionRecord setPixelOffset =
            getFunctionRecord(true, false, PlotImpl.class, "SetPixelOffset", "setPixelOffset", false, int.class);
        setPixelOffset.setReferenceUseless(true);
        setPixelOffset.setRangeIndependent();
        setPixelOffset.setInitFunction(true);
        setPixelOffset.setHiddenSystem(true);
        setPixelOffset.setGroup("Look & Feel");
        functions.addFunction(setPixelOffset);

        // The chart-label registration is delegated to ThinkScriptGuiImpl so it lands among these
        // look-and-feel records.
        ThinkScriptGuiImpl.addScriptCalcChartLabel(functions);

        FunctionRecord addChartBubble =
            getFunctionRecord(false, true, MockMethods.class, "AddChartBubble", "addChartBubble", false, boolean.class,
                double.class, Any.class, CustomColor.class, boolean.class);
        addChartBubble.setReferenceUseless(true);
        addChartBubble.setRangeIndependent();
        addChartBubble.setGroup("Look & Feel");
        functions.addFunction(addChartBubble);
        addChartBubble.setChangesGlobalParameters(true);

        FunctionRecord addVerticalLine =
            getFunctionRecord(false, false, MockMethods.class, "AddVerticalLine", "addVerticalLine", false, boolean.class,
                Any.class, CustomColor.class, int.class);
        addVerticalLine.setReferenceUseless(true);
        addVerticalLine.setRangeIndependent();
        addVerticalLine.setGroup("Look & Feel");
        functions.addFunction(addVerticalLine);

        FunctionRecord systemAddValueLabel =
            getFunctionRecord(false, true, ThinkScriptInternalScriptAPI.class, "SystemAddValueLabel", "addValueLabel",
                false, double.class, double.class, boolean.class, CustomColor.class);
        systemAddValueLabel.setHiddenSystem(true);
        systemAddValueLabel.setReferenceUseless(true);
        systemAddValueLabel.setRangeIndependent();
        functions.addFunction(systemAddValueLabel);

        FunctionRecord addChart =
                getFunctionRecord(false, false, MockMethods.class, "AddChart", "addChart", false, IDataHolder.class,
                        IDataHolder.class, IDataHolder.class, IDataHolder.class, int.class, CustomColor.class,
                        CustomColor.class, CustomColor.class);
        addChart.setReferenceUseless(true);
        addChart.setChangesGlobalParameters(true);
        addChart.setRangeIndependent();
        addChart.setInitFunction(true);
        addChart.setHiddenSystem(true);
        addChart.setGroup("Look & Feel");
        functions.addFunction(addChart);

        FunctionRecord addLastPriceBubble =
            getFunctionRecord(false, false, MockMethods.class, "addLastPriceBubble", "addLastPriceBubble", false,
                IDataHolder.class, CustomColor.class);
        addLastPriceBubble.setReferenceUseless(true);
        addLastPriceBubble.setRangeIndependent();
        addLastPriceBubble.setInitFunction(true);
        addLastPriceBubble.setHiddenSystem(true);
        functions.addFunction(addLastPriceBubble);

        FunctionRecord addChartLabelDescription =
            getFunctionRecord(false, false, MockMethods.class, "AddChartLabelDescription", "addChartLabelDescription",
                false, IDataHolder.class, CustomColor.class);
        addChartLabelDescription.setReferenceUseless(true);
        addChartLabelDescription.setRangeIndependent();
        addChartLabelDescription.setInitFunction(true);
        addChartLabelDescription.setHiddenSystem(true);
        addChartLabelDescription.setGroup("Look & Feel");
        functions.addFunction(addChartLabelDescription);

        FunctionRecord fillBackgroundFunction =
            getFunctionRecord(false, false, MockMethods.class, "SystemAddBarBackgroundRectangle",
                "addBarBackgroundRectangle",
                false, boolean.class, double.class, double.class, CustomColor.class, double.class);
        fillBackgroundFunction.setReferenceUseless(true);
        fillBackgroundFunction.setRangeIndependent();
        fillBackgroundFunction.setHiddenSystem(true);
        functions.addFunction(fillBackgroundFunction);

        FunctionRecord systemGetPLCurrentValueFunction =
            getFunctionRecord(false, false, MockMethods.class, "SystemGetPLCurrentValue", "getThinkBackPLTodayValue", false);
        systemGetPLCurrentValueFunction.setHiddenSystem(true);
        systemGetPLCurrentValueFunction.setDynamic(true);
        functions.addFunction(systemGetPLCurrentValueFunction);

        // needHasCall and setCalculateOnlyVisible are set here, together with the global-parameter
        // flag. The same pattern is used for the value-color plot methods below.
        FunctionRecord assignPriceColor = getFunctionRecord(false, true, MockMethods.class, "AssignPriceColor", "assignPriceColor", false, CustomColor.class);
        assignPriceColor.needHasCall();
        assignPriceColor.setReferenceUseless(true);
        assignPriceColor.setRangeIndependent();
        assignPriceColor.setCalculateOnlyVisible(true);
        assignPriceColor.setGroup("Look & Feel");
        assignPriceColor.setChangesGlobalParameters(true);
        functions.addFunction(assignPriceColor);

        // Uses the needsDataAccess overload with needsCoreApi true. The single double argument is
        // the chart type value.
        FunctionRecord setChartType = getFunctionRecord(false, true, MockMethods.class, "SetChartType", "setChartType", true, false, double.class);
        setChartType.setReferenceUseless(true);
        setChartType.setRangeIndependent();
        setChartType.setCalculateOnlyVisible(true);
        setChartType.setGroup("Look & Feel");
        setChartType.setChangesGlobalParameters(true);
        functions.addFunction(setChartType);

        FunctionRecord hideLastPrice = getFunctionRecord(false, false, MockMethods.class, "HidePricePlot", "hidePricePlot", false, boolean.class);
        hideLastPrice.setReferenceUseless(true);
        hideLastPrice.setRangeIndependent();
        hideLastPrice.setCalculateOnlyVisible(true);
        hideLastPrice.setGroup("Look & Feel");
        hideLastPrice.setChangesGlobalParameters(true);
        functions.addFunction(hideLastPrice);


        // Both probability records bind the same Java method, getProbability, with one int, and
        // differ only in script name. Both are hidden, dynamic and need the core API.
        FunctionRecord getProbFunction =
            getFunctionRecord(false, true, MockMethods.class, "SystemGetUpProbability", "getProbability", true, int.class);
        getProbFunction.setDynamic(true);
        getProbFunction.setHiddenSystem(true);
        functions.addFunction(getProbFunction);

        getProbFunction =
            getFunctionRecord(false, true, MockMethods.class, "SystemGetDownProbability", "getProbability", true,
                int.class);
        getProbFunction.setDynamic(true);
        getProbFunction.setHiddenSystem(true);
        functions.addFunction(getProbFunction);


        // These calls come last, so the profile, palette and plot records follow the mock plot
        // functions in the collection.
        createProfileFunctions(functions);
        createMockLafMethods(functions);
        commonPlotMethods(functions);
    }

    /**
     * Five factory records build profiles through ProfileFactory and mark global parameters as
     * changed. The accessor records that follow are called on the resulting ChartProfile object
     * (isOnObject true), are dynamic and are forced into the primary context.
     */
    public static void createProfileFunctions(IFunctionCollection functions) {
        FunctionRecord monkeyProfile =
            getFunctionRecord(false, false, ProfileFactory.class, "MonkeyBars", "monkeyProfile", false, true,
                IDataHolder.class, SymbolType.class, double.class, IDataHolder.class, int.class, int.class, double.class,
                boolean.class, String.class, double.class, boolean.class, int.class);

        monkeyProfile.setGroup("Profiles");
        functions.addFunction(monkeyProfile);
        monkeyProfile.setChangesGlobalParameters(true);

        FunctionRecord monkeyProfileExpanded =
            getFunctionRecord(false, false, ProfileFactory.class, "MonkeyBarsExpanded", "monkeyProfileExpanded", false, true,
                IDataHolder.class, SymbolType.class, double.class, IDataHolder.class, int.class, double.class,
                boolean.class);
        monkeyProfileExpanded.setGroup("Profiles");
        monkeyProfileExpanded.setHiddenSystem(true);
        functions.addFunction(monkeyProfileExpanded);
        monkeyProfileExpanded.setChangesGlobalParameters(true);

        FunctionRecord timeProfile =
            getFunctionRecord(false, false, ProfileFactory.class, "TimeProfile", "timeProfile", false, true,
                SymbolType.class, double.class, IDataHolder.class, int.class, int.class, double.class);
        timeProfile.setGroup("Profiles");
        functions.addFunction(timeProfile);
        timeProfile.setChangesGlobalParameters(true);

        FunctionRecord volumeProfile =
            getFunctionRecord(false, false, ProfileFactory.class, "VolumeProfile", "volumeProfile", false, true,
                SymbolType.class, double.class, IDataHolder.class, int.class, int.class, double.class);
        volumeProfile.setGroup("Profiles");
        functions.addFunction(volumeProfile);
        volumeProfile.setChangesGlobalParameters(true);

        FunctionRecord dataProfile =
            getFunctionRecord(false, false, ProfileFactory.class, "DataProfile", "dataProfile", false, true,
                IDataHolder.class, double.class, IDataHolder.class, int.class, int.class, double.class);
        dataProfile.setGroup("Profiles");
        functions.addFunction(dataProfile);
        dataProfile.setChangesGlobalParameters(true);

        // Show takes ten arguments, with one double at position 3 among the color slots. It is an
        // init function on the profile object.
        FunctionRecord showFunction =
            getFunctionRecord(true, false, ChartProfile.class, "Show", "show", false, CustomColor.class,
                CustomColor.class, CustomColor.class, double.class, CustomColor.class, CustomColor.class,
                CustomColor.class, CustomColor.class, CustomColor.class, CustomColor.class);
        showFunction.setReferenceUseless(true);
        showFunction.setInitFunction(true);
        showFunction.setGroup("Profiles");
        functions.addFunction(showFunction);
        showFunction.setChangesGlobalParameters(true);

        // The accessors take no script arguments but receive the current bar because
        // needsCurrentBarFirstParameter is true.
        FunctionRecord getPointOffFunction =
            getFunctionRecord(true, true, ChartProfile.class, "GetPointOfControl", "getPointOfControl", false);
        getPointOffFunction.setDynamic(true);
        getPointOffFunction.setGroup("Profiles");
        getPointOffFunction.setForcePrimaryContext(true);
        functions.addFunction(getPointOffFunction);

        FunctionRecord getHighestFunction =
            getFunctionRecord(true, true, ChartProfile.class, "GetHighest", "getHighest", false);
        getHighestFunction.setDynamic(true);
        getHighestFunction.setGroup("Profiles");
        getHighestFunction.setForcePrimaryContext(true);
        functions.addFunction(getHighestFunction);

        FunctionRecord getLowestFunction =
            getFunctionRecord(true, true, ChartProfile.class, "GetLowest", "getLowest", false);
        getLowestFunction.setDynamic(true);
        getLowestFunction.setGroup("Profiles");
        getLowestFunction.setForcePrimaryContext(true);
        functions.addFunction(getLowestFunction);

        FunctionRecord getHighestValueAreaFunction =
            getFunctionRecord(true, true, ChartProfile.class, "GetHighestValueArea", "getHighestValueArea", false);
        getHighestValueAreaFunction.setDynamic(true);
        getHighestValueAreaFunction.setForcePrimaryContext(true);
        getHighestValueAreaFunction.setGroup("Profiles");
        functions.addFunction(getHighestValueAreaFunction);

        FunctionRecord getLowestValueAreaFunction =
            getFunctionRecord(true, true, ChartProfile.class, "GetLowestValueArea", "getLowestValueArea", false);
        getLowestValueAreaFunction.setDynamic(true);
        getLowestValueAreaFunction.setGroup("Profiles");
        getLowestValueAreaFunction.setForcePrimaryContext(true);
        functions.addFunction(getLowestValueAreaFunction);
    }

    /**
     * GlobalColor reads and DefineGlobalColor writes the palette by String name. SetStyle is
     * called on a plot object. DefineGlobalColor gets its init flag and group after it has been
     * passed to addFunction.
     */
    private static void createMockLafMethods(IFunctionCollection functions) {
        FunctionRecord globalColor =
            getFunctionRecord(false, false, MockMethods.class, "GlobalColor", "getPaletteColor", false, String.class);
        globalColor.setReferenceUseless(true);
        globalColor.setRangeIndependent();
        globalColor.setGroup("Look & Feel");

        functions.addFunction(globalColor);

        FunctionRecord defineGlobalColor =
            getFunctionRecord(false, false, MockMethods.class, "DefineGlobalColor", "createPaletteColor", false,
                String.class, CustomColor.class);
        defineGlobalColor.setReferenceUseless(true);
        defineGlobalColor.setRangeIndependent();
        functions.addFunction(defineGlobalColor);

        defineGlobalColor.setInitFunction(true);
        defineGlobalColor.setGroup("Look & Feel");

        FunctionRecord setStyle =
            getFunctionRecord(true, false, PlotImpl.class, "SetStyle", "setDefaultLineStyle", false, int.class);
        setStyle.setReferenceUseless(true);
        setStyle.setRangeIndependent();
        setStyle.setInitFunction(true);
        setStyle.setGroup("Look & Feel");
        functions.addFunction(setStyle);
    }

    /**
     * Every record here is called on an IBasePlot (isOnObject true). The first three take the
     * current bar, and the rest are init-style setters or state queries.
     */
    public static void commonPlotMethods(IFunctionCollection functions) {
        FunctionRecord setVisible = getFunctionRecord(true, true, IBasePlot.class, "AssignValueColor", "assignValueColor", false, true, CustomColor.class);
        setVisible.needHasCall();
        setVisible.setReferenceUseless(true);
        setVisible.setRangeIndependent();
        setVisible.setCalculateOnlyVisible(true);
        setVisible.setGroup("Look & Feel");
        functions.addFunction(setVisible);

        FunctionRecord getLevelColor = getFunctionRecord(true, true, IBasePlot.class, "TakeValueColor", "takeValueColor", false, false);
        getLevelColor.setReferenceUseless(true);
        getLevelColor.setRangeIndependent();
        getLevelColor.setGroup("Look & Feel");
        functions.addFunction(getLevelColor);

        // The script name AssignNormGradientColor binds to assignGradientColor and needs the core
        // API and data access. It takes an int and two colors.
        FunctionRecord colorize = getFunctionRecord(true, true, IBasePlot.class, "AssignNormGradientColor", "assignGradientColor", true, true, int.class, CustomColor.class, CustomColor.class);
        colorize.needHasCall();
        colorize.setReferenceUseless(true);
        colorize.setRangeIndependent();
        colorize.setCalculateOnlyVisible(true);
        colorize.setGroup("Look & Feel");
        functions.addFunction(colorize);

        FunctionRecord setWeight =
            getFunctionRecord(true, false, IBasePlot.class, "SetLineWeight", "setDefaultLineWeight", false, int.class);
        setWeight.setReferenceUseless(true);
        setWeight.setRangeIndependent();
        setWeight.setGroup("Look & Feel");
        setWeight.setInitFunction(true);
        functions.addFunction(setWeight);

        FunctionRecord setDefaultColor =
            getFunctionRecord(true, false, IBasePlot.class, "SetDefaultColor", "setDefaultColor", false,
                CustomColor.class);
        setDefaultColor.setReferenceUseless(true);
        setDefaultColor.setRangeIndependent();
        setDefaultColor.setGroup("Look & Feel");
        setDefaultColor.setInitFunction(true);
        functions.addFunction(setDefaultColor);

        // The plot-level Color and DefineColor reuse the Java method names of GlobalColor and
        // DefineGlobalColor, but bind them on IBasePlot instead of MockMethods.
        FunctionRecord miracleColor =
            getFunctionRecord(true, false, IBasePlot.class, "Color", "getPaletteColor", false, String.class);
        miracleColor.setReferenceUseless(true);
        miracleColor.setRangeIndependent();
        miracleColor.setGroup("Look & Feel");
        functions.addFunction(miracleColor);

        FunctionRecord defineColor =
            getFunctionRecord(true, false, IBasePlot.class, "DefineColor", "createPaletteColor", false, String.class,
                CustomColor.class);
        defineColor.setReferenceUseless(true);
        defineColor.setRangeIndependent();
        defineColor.setInitFunction(true);
        defineColor.setGroup("Look & Feel");
        functions.addFunction(defineColor);

        FunctionRecord hideBubble =
            getFunctionRecord(true, false, IBasePlot.class, "HideBubble", "hideLastValueBubble",
                false);
        hideBubble.setReferenceUseless(true);
        hideBubble.setRangeIndependent();
        hideBubble.setGroup("Look & Feel");
        hideBubble.setInitFunction(true);
        functions.addFunction(hideBubble);

        FunctionRecord hideTitle =
            getFunctionRecord(true, false, IBasePlot.class, "HideTitle", "hideTitle", false);
        hideTitle.setReferenceUseless(true);
        hideTitle.setRangeIndependent();
        hideTitle.setGroup("Look & Feel");
        hideTitle.setInitFunction(true);
        functions.addFunction(hideTitle);

        FunctionRecord enableApproximation =
            getFunctionRecord(true, false, IBasePlot.class, "EnableApproximation", "enableApproximation", false);
        enableApproximation.setReferenceUseless(true);
        enableApproximation.setRangeIndependent();
        enableApproximation.setGroup("Look & Feel");
        enableApproximation.setInitFunction(true);
        functions.addFunction(enableApproximation);

        FunctionRecord hide =
            getFunctionRecord(true, false, IBasePlot.class, "Hide", "hide", false);
        hide.setReferenceUseless(true);
        hide.setRangeIndependent();
        hide.setGroup("Look & Feel");
        hide.setInitFunction(true);
        functions.addFunction(hide);

        FunctionRecord isHidden =
            getFunctionRecord(true, false, IBasePlot.class, "IsHidden", "isHidden", false);
        isHidden.setReferenceUseless(true);
        isHidden.setRangeIndependent();
        functions.addFunction(isHidden);
        isHidden.setHiddenSystem(true);

        FunctionRecord setHiding =
            getFunctionRecord(true, false, IBasePlot.class, "SetHiding", "setHiding", false, boolean.class);
        setHiding.setReferenceUseless(true);
        setHiding.setRangeIndependent();
        setHiding.setGroup("Look & Feel");
        functions.addFunction(setHiding);

        // The three system painting-strategy setters use the short overload with needsCoreApi
        // true. Only the option variant takes an argument, a boolean.
        FunctionRecord setVideoPaintingStrategy =
            getFunctionRecord(true, false, IBasePlot.class, "SystemSetVideoPaintingStrategy",
                "setVideoPaintingStrategy",
                true);
        setVideoPaintingStrategy.setReferenceUseless(true);
        setVideoPaintingStrategy.setRangeIndependent();
        setVideoPaintingStrategy.setHiddenSystem(true);
        functions.addFunction(setVideoPaintingStrategy);

        FunctionRecord setOptionPaintingStrategy =
            getFunctionRecord(true, false, IBasePlot.class, "SystemSetOptionPaintingStrategy",
                "setOptionPaintingStrategy",
                true, boolean.class);
        setOptionPaintingStrategy.setReferenceUseless(true);
        setOptionPaintingStrategy.setRangeIndependent();
        setOptionPaintingStrategy.setHiddenSystem(true);
        functions.addFunction(setOptionPaintingStrategy);

        FunctionRecord setCorpPaintingStrategy =
            getFunctionRecord(true, false, IBasePlot.class, "SystemSetCorpPaintingStrategy",
                "setCorpPaintingStrategy",
                true);
        setCorpPaintingStrategy.setReferenceUseless(true);
        setCorpPaintingStrategy.setRangeIndependent();
        setCorpPaintingStrategy.setHiddenSystem(true);
        functions.addFunction(setCorpPaintingStrategy);
    }

    /**
     * Sorts a clone, so shared arrays such as LineType.TS_CONSTANTS keep their original order for
     * other readers. The clone is shallow: the elements are the same objects.
     */
    private static <T> T[] cloneAndSort(T[] data, Comparator<? super T> comparator) {
        //noinspection unchecked
        T[] sorted = data.clone();
        Arrays.sort(sorted, comparator);
        return sorted;
    }

    /**
     * Registers crossover directions first, then the numeric constants, then the line types in
     * sorted order, and after that the remaining constant sets in a fixed order. Anything that
     * depends on registration order sees this sequence.
     */
    public static void commonConstants(ConstantRecordHolder constantsMap) {
        registerConstants(CrossoverDirection.values(), constantsMap);

        // The Java field is given by class and name, and the last argument is the script spelling.
        // Here Math.E is exposed as Double.E and Math.PI as Double.Pi.
        constantsMap.registerConstant(ConstantRecord.create(Math.class, "E", "Double.E"));
        constantsMap.registerConstant(ConstantRecord.create(Double.class, "NaN", "Double.NaN"));
        constantsMap.registerConstant(
            ConstantRecord.create(Double.class, "NEGATIVE_INFINITY", "Double.NEGATIVE_INFINITY"));
        constantsMap.registerConstant(ConstantRecord.create(Math.class, "PI", "Double.Pi"));
        constantsMap.registerConstant(ConstantRecord.create(Double.class, "POSITIVE_INFINITY", "Double.POSITIVE_INFINITY"));
        registerConstants(cloneAndSort(LineType.TS_CONSTANTS, ALPHABETIC_ENUM_COMPARATOR) , constantsMap);
        registerConstants(AlertType.values(), constantsMap);
        registerConstants(TSLanguageStrategy.createNoSoundConstant(), constantsMap);
        registerConstants(DefaultSoundStub.values(), constantsMap);
        registerConstants(PricePerRow.values(), constantsMap);
        registerConstants(MonkeyVolumeShowStyle.values(), constantsMap);
        registerConstants(FundamentalType.TS_CONSTANTS, constantsMap);
        registerConstants(ThinkscriptAggregationPeriod.values(), constantsMap);
        registerConstants(EarningTime.values(), constantsMap);
        registerConstants(StrategyType.CONSTANTS, constantsMap);
        addChartAggregationPeriod(constantsMap);
        addOptionConstants(constantsMap);
        addAverageTypeConstants(constantsMap);
        registerConstants(StringFormat.values(), constantsMap);
        registerConstants(EventType.values(), constantsMap);
        registerConstants(FiscalPeriod.values(), constantsMap);
        registerConstants(PriceTypeEnum.values(), constantsMap);
        registerConstants(ProfitLossMode.values(), constantsMap);
        registerConstants(ExpirationStyle.values(), constantsMap);

    }

    /**
     * Exposes ThinkScriptUtils._CHART as AggregationPeriod.CHART but marks it hidden, so it
     * resolves without being listed.
     */
    private static void addChartAggregationPeriod(ConstantRecordHolder constantsMap) {
        ConstantRecord chart = ConstantRecord.create(ThinkScriptUtils.class, "_CHART", "AggregationPeriod.CHART");
        chart.setHidden(true);
        constantsMap.registerConstant(chart);
    }

    private static void addOptionConstants(ConstantRecordHolder constantsMap) {
        registerConstants(OptionClass.values(), constantsMap);
    }

    private static void addAverageTypeConstants(ConstantRecordHolder holder) {
        registerConstants(AverageType.values(), holder);
    }

    /**
     * Enum values() returns a fresh array, so sorting it in place leaves the enum unchanged. The
     * comparison ignores case, so "blue" and "Blue" compare equal.
     */
    public static void declareColors(ConstantRecordHolder holder) {
        ColorConstant[] values = ColorConstant.values();
        Arrays.sort(values, new Comparator<ColorConstant>() {
            @Override
            public int compare(ColorConstant o1, ColorConstant o2) {
                return String.CASE_INSENSITIVE_ORDER.compare(o1.getConstantName(), o2.getConstantName());
            }
        });
        registerEnumConstants(values, holder);
        // The entry is looked up by the lower-cased constant name right after registration. If no
        // entry is stored under that key, get returns null and setHidden throws.
        holder.map.get(ColorConstant.ENDOFYEAR.getConstantName().toLowerCase()).setHidden(true);
    }

    /**
     * This method and the one below both register Crosses with the same parameters. This one binds
     * crossesZeroOffset with no offset, while the next binds crosses with addConstOffset(1). Which
     * one a collection gets depends on which the caller invokes.
     */
    public static void addCrossesZeroOffset(IFunctionCollection functions) {
        FunctionRecord f = getFunctionRecord(false, true, MathFunctions.class, "Crosses", "crossesZeroOffset", false, IDataHolder.class, IDataHolder.class, double.class);
        f.setRangeIndependent();
        f.setGroup("Math & Trig");
        functions.addFunction(f);
    }

    public static void addCrossesNonZeroOffset(IFunctionCollection functions) {
        FunctionRecord f = getFunctionRecord(false, true, MathFunctions.class, "Crosses", "crosses", false, IDataHolder.class, IDataHolder.class, double.class);
        f.addConstOffset(1);
        f.setRangeIndependent();
        f.setGroup("Math & Trig");
        functions.addFunction(f);
    }

    /**
     * Registers every CurveConstants value in declaration order. baseConstants calls it first.
     */
    public static void declareCurveStyles(ConstantRecordHolder map) {
        BaseFunctions.registerConstants(CurveConstants.values(), map);
    }

}
