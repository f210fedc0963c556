/*
 * Implements the script-level option functions: the Greeks and the theoretical price computed
 * through OptionsModel, getters for the chart's option attributes, an at-the-money option lookup,
 * series volatility, and Greeks read from the primary time machine. An omitted optional series
 * argument arrives as the MAGIC_OPTIONAL_IDATAHOLDER value. It is then replaced by the
 * underlying's close or implied volatility, fetched through the parent's secondary-symbol plot, or
 * by a field of the chart's stored PricingParameters. The numeric functions return NaN instead of
 * throwing when option parameters are absent, an input is NaN, or pricing validation fails.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.DateFunctions;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultDoubleValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterOptionalIDataHolder;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistryUtils;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

public class OptionsFunctions {

    private static final String WRONG_EXPIRATION_TYPE = LocalizerHook.getString_u("toschart.thinkscript.data.OptionsFunctions.WrongExpirationType",
        "Wrong expiration type: %s");


    /**
     * Sentinel for optionPrice's isEuropean argument. A value of exactly -1.0 means none was
     * given, and the chart's own European flag is used instead.
     */
    static final double DEFAULT_STRIKE_PARAM = -1.0;

    /**
     * Supplies the script and data-access APIs and the secondary-symbol plots from which the
     * underlying's prices are read.
     */
    private final ArrayCreator parent;

    public OptionsFunctions(ArrayCreator parent, ExpressionState state) {
        this.parent = parent;
    }

    /**
     * The five instance Greek functions differ only in which GreekSet field they return. Each one
     * prices at bar cur_bar + offset, and a null GreekSet (no option parameters, NaN inputs, or
     * invalid parameters) becomes NaN.
     */
    public double gamma(
                        int cur_bar, int offset,
                        ScriptDataAccessApi sdaa,
                        ScriptCoreApi coreApi,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("close(getUnderlyingSymbol())") @FunctionParameterName("Underlying Price") IDataHolder underlyingPrice,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("imp_volatility(getUnderlyingSymbol())") @FunctionParameterName("Volatility") IDataHolder impVolatility) throws ThinkScriptArgumentException
    {
        GreekSet gs = getGreekSet(parent, cur_bar + offset, sdaa, coreApi, underlyingPrice, impVolatility);
        return gs == null ? Double.NaN : gs.getGamma();
    }

    public double delta(
                        int cur_bar, int offset,
                        ScriptDataAccessApi sdaa,
                        ScriptCoreApi coreApi,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("close(getUnderlyingSymbol())") @FunctionParameterName("Underlying Price") IDataHolder underlyingPrice,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("imp_volatility(getUnderlyingSymbol())") @FunctionParameterName("Volatility") IDataHolder impVolatility) throws ThinkScriptArgumentException
    {
        GreekSet gs = getGreekSet(parent, cur_bar + offset, sdaa, coreApi, underlyingPrice, impVolatility);
        return gs == null ? Double.NaN : gs.getDelta();
    }

    public double rho(
                        int cur_bar, int offset,
                        ScriptDataAccessApi sdaa,
                        ScriptCoreApi coreApi,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("close(getUnderlyingSymbol())") @FunctionParameterName("Underlying Price") IDataHolder underlyingPrice,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("imp_volatility(getUnderlyingSymbol())") @FunctionParameterName("Volatility") IDataHolder impVolatility) throws ThinkScriptArgumentException
    {
        GreekSet gs = getGreekSet(parent, cur_bar + offset, sdaa, coreApi, underlyingPrice, impVolatility);
        return gs == null ? Double.NaN : gs.getRho();
    }

    public double theta(
                        int cur_bar, int offset,
                        ScriptDataAccessApi sdaa,
                        ScriptCoreApi coreApi,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("close(getUnderlyingSymbol())") @FunctionParameterName("Underlying Price") IDataHolder underlyingPrice,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("imp_volatility(getUnderlyingSymbol())") @FunctionParameterName("Volatility") IDataHolder impVolatility) throws ThinkScriptArgumentException
    {
        GreekSet gs = getGreekSet(parent, cur_bar + offset, sdaa, coreApi, underlyingPrice, impVolatility);
        return gs == null ? Double.NaN : gs.getTheta();
    }

    public double vega(
                        int cur_bar, int offset,
                        ScriptDataAccessApi sdaa,
                        ScriptCoreApi coreApi,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("close(getUnderlyingSymbol())") @FunctionParameterName("Underlying Price") IDataHolder underlyingPrice,
                        @FunctionParameterOptionalIDataHolder @FunctionParameterComment("imp_volatility(getUnderlyingSymbol())") @FunctionParameterName("Volatility") IDataHolder impVolatility) throws ThinkScriptArgumentException
    {
        GreekSet gs = getGreekSet(parent, cur_bar + offset, sdaa, coreApi, underlyingPrice, impVolatility);
        return gs == null ? Double.NaN : gs.getVega();
    }

    private static GreekSet getGreekSet(ArrayCreator script, int cur_bar, ScriptDataAccessApi sdaa, ScriptCoreApi coreApi, IDataHolder underlyingPriceHolder, IDataHolder impVolatility) throws ThinkScriptArgumentException
    {
        // The bar index is already shifted by offset. A value equal to the optional marker means
        // the argument was omitted, so the underlying's close at that bar is used. The volatility
        // below follows the same rule with the underlying's implied volatility.
        double underlyingPrice = underlyingPriceHolder.takeValue(cur_bar);
        if (underlyingPrice == AbstractThinkScriptFunctions.MAGIC_OPTIONAL_IDATAHOLDER.doubleValue())
            underlyingPrice = getUnderlyingPrice(script, cur_bar, coreApi, FundamentalType.CLOSE);

        double volatility = impVolatility.takeValue(cur_bar);
        if (volatility == AbstractThinkScriptFunctions.MAGIC_OPTIONAL_IDATAHOLDER.doubleValue())
            volatility = getUnderlyingPrice(script, cur_bar, coreApi, FundamentalType.IMP_VOLATILITY);

        PricingParameters pp = getPricingParameters(cur_bar, sdaa, coreApi, underlyingPrice, volatility);
        // Null covers every reason pricing cannot proceed, and each Greek function turns it into
        // NaN.
        if (pp == null)
            return null;

        GreekSet gs = new GreekSet();
        // priceOption fills gs with the Greeks, and the price it returns is not needed here.
        OptionsModel.DEFAULT.priceOption(pp, gs);

        return gs;
    }

    private static double getUnderlyingPrice(ArrayCreator script, int cur_bar, ScriptCoreApi coreApi, FundamentalType type) throws ThinkScriptArgumentException
    {
        String underlyingSymbol = getUnderlyingSymbol(coreApi);
        // A chart without option parameters has no underlying, so the fallback is NaN.
        if(underlyingSymbol == null)
            return Double.NaN;
        // Reads the requested fundamental of the underlying at cur_bar with no extra offset, using
        // the chart's current period and aggregation type.
        return script.getSecondarySymbolPlot(type, cur_bar, 0, underlyingSymbol, "<current period>", "<current type>");
    }

    private static PricingParameters getPricingParameters(int cur_bar, ScriptDataAccessApi sdaa, ScriptCoreApi coreApi, double underlyingPrice, double volatility)
    {
        OptionParameters optionParams = coreApi.getOptionParameters();
        if (optionParams == null)
            return null;

        double volIndex;
        // On intraday aggregations the volatility argument is ignored and the volatility stored in
        // the option parameters is used. On longer periods the supplied or fetched volatility is
        // used.
        if (coreApi.getAggregationPeriod().isIntraday()) {
            volIndex = optionParams.getPricingParameters().getVolatility();
        } else {
            volIndex = volatility;
        }

        // A NaN price or volatility yields null before any object is built.
        if(Double.isNaN(underlyingPrice) || Double.isNaN(volIndex))
            return null;

        // Starts from the stored parameters and overrides only the root price, the volatility and
        // the days to expiration, so strike, put/call, style, yield and rate come from the chart's
        // option.
        PricingParameters pp = new PricingParameters(optionParams.getPricingParameters());
        pp.setRootPrice(underlyingPrice);
        pp.setVolatility(volIndex);
        // set actual days to expiration
        double opt_days_to_exp = pp.getDaysToExpiration();
        // The stored days are shifted by the number of local calendar days between the bar and
        // now. For example, 30 stored days with a bar 5 days before today prices the option with
        // 35 days left.
        double days_to_exp = Timing.LOCAL.getByTime(System.currentTimeMillis()).day_id - Timing.LOCAL.getByTime(sdaa.getTime(cur_bar)).day_id;
        pp.setDaysToExpiration(opt_days_to_exp + days_to_exp);

        // isValidForPricing returns null for usable parameters. Any message it returns makes this
        // method return null.
        return OptionsModel.isValidForPricing(pp) == null ? pp : null;
    }

    public static String getUnderlyingSymbol(ScriptCoreApi coreApi)
    {
        OptionParameters op = coreApi.getOptionParameters();
        // Null when the chart is not an option chart. getUnderlyingPrice relies on this to return
        // NaN.
        return op == null ? null : op.getUnderlyingSymbol();
    }

    /*
     * Calculates option price.
     *
     * In cases when any of the parameters is not provided a default value used as described in the function parameters below.
     *
     * @param strike Option strike price.
     * @param isPut Type of option: put = 1, call = 0.
     * @param daysToExpiration Days to expiration.
     * @param underlyingPrice Underlying security current price.
     * @param volatility Volatility.
     * @param isEuropean European option.
     * @param yield Yield.
     * @param interestRate Interest rate.
     * @return Option price, calculated by option pricing model.
     */
    public double optionPrice(
                int cur_bar, int offset,
                ScriptDataAccessApi sdaa,
                ScriptCoreApi coreApi,
                @FunctionParameterOptionalIDataHolder @FunctionParameterComment("getStrike()") @FunctionParameterName("strike") IDataHolder strikeHolder,
                @TypeForRenderer(boolean.class) @FunctionParameterOptionalIDataHolder @FunctionParameterComment("isPut()") @FunctionParameterName("isPut") IDataHolder isPutHolder,
                @TypeForRenderer(int.class) @FunctionParameterName("daysToExpiration") @FunctionParameterComment("getDaysToExpiration()") @FunctionParameterOptionalIDataHolder IDataHolder daysToExpirationHolder,
                @FunctionParameterOptionalIDataHolder @FunctionParameterComment("close(getUnderlyingSymbol())") @FunctionParameterName("underlyingPrice") IDataHolder underlyingPriceHolder,
                @FunctionParameterOptionalIDataHolder @FunctionParameterName("Volatility") @FunctionParameterComment("imp_volatility(getUnderlyingSymbol())") IDataHolder volatilityHolder,
                @TypeForRenderer(boolean.class) @FunctionParameterName("isEuropean") @FunctionParameterComment("isEuropean()") @DefaultDoubleValue(DEFAULT_STRIKE_PARAM) double isEuropean,
                @FunctionParameterName("yield") @FunctionParameterComment("getYield()") @DefaultDoubleValue(Double.NaN) double yield,
                @DefaultDoubleValue(Double.NaN) @FunctionParameterComment("getInterestRate()") @FunctionParameterName("interestRate") double interestRate) throws ThinkScriptArgumentException
    {
        // Every series argument is read with takeValue2 at cur_bar and offset. Each omitted
        // argument falls back to the chart's option parameters, and that fallback is NaN when the
        // chart has none.
        double strike = strikeHolder.takeValue2(cur_bar, offset);
        if (strike == AbstractThinkScriptFunctions.MAGIC_OPTIONAL_IDATAHOLDER.doubleValue())
            strike = getStrike(coreApi);

        double isPut = isPutHolder.takeValue2(cur_bar, offset);
        if (isPut == AbstractThinkScriptFunctions.MAGIC_OPTIONAL_IDATAHOLDER.doubleValue())
            isPut = getPut(coreApi);

        double daysToExpiration = daysToExpirationHolder.takeValue2(cur_bar, offset);
        // The fallback adds the calendar days between the shifted bar and today, so earlier bars
        // see more days left.
        if (daysToExpiration == AbstractThinkScriptFunctions.MAGIC_OPTIONAL_IDATAHOLDER.doubleValue())
            daysToExpiration = getDaysToExpiration(cur_bar, offset, sdaa, coreApi);

        // getUnderlyingPrice takes a single index, so the offset is folded into the bar here for
        // the two underlying fallbacks.
        int shiftedBar = cur_bar + offset;
        double underlyingPrice = underlyingPriceHolder.takeValue2(cur_bar, offset);
        if (underlyingPrice == AbstractThinkScriptFunctions.MAGIC_OPTIONAL_IDATAHOLDER.doubleValue())
            underlyingPrice = getUnderlyingPrice(parent, shiftedBar, coreApi, FundamentalType.CLOSE);

        double volatility = volatilityHolder.takeValue2(cur_bar, offset);
        if (volatility == AbstractThinkScriptFunctions.MAGIC_OPTIONAL_IDATAHOLDER.doubleValue())
            volatility = getUnderlyingPrice(parent, shiftedBar, coreApi, FundamentalType.IMP_VOLATILITY);

        // isEuropean uses the -1.0 sentinel because NaN is not its default. Yield and interest
        // rate treat NaN as "not given".
        if (isEuropean == DEFAULT_STRIKE_PARAM)
            isEuropean = getEuropean(coreApi);
        if (Double.isNaN(yield))
            yield = getYield(coreApi);
        if (Double.isNaN(interestRate))
            interestRate = getInterestRate(coreApi);


        // A new parameter set is built entirely from the arguments and their fallbacks, not copied
        // from the stored one. The booleans are passed through double2boolean.
        PricingParameters pp = new PricingParameters(
              interestRate,
              yield,
              volatility,
              underlyingPrice,
              1.0,
              InternalFunctions.double2boolean(isEuropean),
              InternalFunctions.double2boolean(isPut),
              daysToExpiration,
              strike);

        String error_msg = OptionsModel.isValidForPricing(pp);
        // Invalid parameters give NaN, and the message itself is discarded.
        if (error_msg != null)
            return Double.NaN;

        // A null GreekSet is passed because only the price is wanted.
        return OptionsModel.DEFAULT.priceOption(pp, null);
    }


    /**
     * Each attribute getter below returns NaN when the chart has no option parameters. Boolean
     * attributes are converted with boolean2double.
     */
    public static double getPut(ScriptCoreApi coreApi)
    {
        OptionParameters optionParams = coreApi.getOptionParameters();
        if(optionParams == null)
            return Double.NaN;
        return InternalFunctions.boolean2double(optionParams.getPricingParameters().isPut());
    }

    public static double getStrike(ScriptCoreApi coreApi)
    {
        OptionParameters optionParams = coreApi.getOptionParameters();
        if(optionParams == null)
            return Double.NaN;
        return optionParams.getPricingParameters().getStrike();
    }

    public static double getInterestRate(ScriptCoreApi coreApi)
    {
        OptionParameters optionParams = coreApi.getOptionParameters();
        if(optionParams == null)
            return Double.NaN;
        return optionParams.getPricingParameters().getInterestRate();
    }

    public static double getDaysToExpiration(int cur_bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi coreApi)
    {
        OptionParameters optionParams = coreApi.getOptionParameters();
        if(optionParams == null)
            return Double.NaN;
        // Stored days plus the chart-data days between now and the bar at cur_bar + offset. For
        // example, 10 stored days with a bar 3 days back gives 13.
        return optionParams.getPricingParameters().getDaysToExpiration()
            + TimeDef.CHART_DATA.getByTime(System.currentTimeMillis()).day_id
            - TimeDef.CHART_DATA.getByTime(sdaa.getTime(cur_bar + offset)).day_id;
    }

    public static double getYield(ScriptCoreApi coreApi)
    {
        OptionParameters optionParams = coreApi.getOptionParameters();
        if(optionParams == null)
            return Double.NaN;
        return optionParams.getPricingParameters().getYield();
    }

    public static double getEuropean(ScriptCoreApi coreApi)
    {
        OptionParameters optionParams = coreApi.getOptionParameters();
        if(optionParams == null)
            return Double.NaN;
        return InternalFunctions.boolean2double(optionParams.getPricingParameters().isEuropean());
    }

    public static boolean isOptionable(ScriptCoreApi core) {
        return core.isOptionable();
    }

    public String getAtmOption(
        @FunctionParameterComment("Underlying symbol") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterName("underlyingSymbol") SymbolType underlyingSymbol,
        @FunctionParameterName("yyyyMmDd") int yyyyMmDd,
        @FunctionParameterName("optionType") @DefaultThinkScriptConstantValue(family = "OptionClass", name = "CALL") String optionType) throws ThinkScriptArgumentException {

        ScriptCoreApi coreApi = parent.getScriptCoreApi();

        String emptyOption = "";
        // An invalid date is rejected here before any lookup takes place.
        DateFunctions.assertYyyyMmDd(yyyyMmDd);
        OptionClass optionClass = OptionClass.getValue(optionType);
        // An unrecognised option type gives an empty string rather than an error, the same result
        // as when no option is found.
        if(optionClass == null)
            return emptyOption;

        // The underlying's close at the latest real bar is passed to the core API together with
        // the option class and the date.
        double lastPrice = getLastClose(underlyingSymbol.getSymbol());
        String result = coreApi.getAtmOption(underlyingSymbol.getSymbol(), optionClass, yyyyMmDd, lastPrice);
        return result != null ? result : emptyOption;
    }

    /**
     * Returns implied volatility of given series
     * @param underlyingSymbol underlying symbol [optional]
     * @param expirationType starts from 0 (Any) defined in {@link com.fenvetro.tos.data.ExpirationStyle}
     * @param series series index starts from 1 [optional]
     * @return implied volatility
     */
    public double getSeriesVolatility(
        @FunctionParameterComment("getSymbol()") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterName("underlyingSymbol") String underlyingSymbol,
        @DefaultThinkScriptConstantValue(family = "ExpirationType", name = "ANY") @FunctionParameterName("expirationType") @DefaultDoubleValue(0) double expirationType ,
        @FunctionParameterName("series") @DefaultIntValue(1) int series) {
        ScriptCoreApi coreApi = parent.getScriptCoreApi();
        //check default symbol
        if ("<currently selected symbol>".equals(underlyingSymbol)) {
            underlyingSymbol = coreApi.getCompositeSymbol().toString();
        }
        underlyingSymbol = ExternalRegistryUtils.checkSymbol(underlyingSymbol);
        ExpirationStyle expirationStyle = null;
        // expirationType is compared with enum ordinals, so 0 selects the first ExpirationStyle. A
        // fractional or out-of-range value such as 1.5 or -1 matches none and raises the
        // wrong-expiration error.
        for (ExpirationStyle s : ExpirationStyle.values()) {
            if(s.ordinal() == expirationType) {
                expirationStyle = s;
                break;
            }
        }
        if (expirationStyle == null) {
            throw new ThinkScriptArgumentException(String.format(WRONG_EXPIRATION_TYPE, expirationType));
        }
        return coreApi.getSeriesVolatility(underlyingSymbol, expirationStyle, series);
    }

    // Returns close of last aggregated bar
    private double getLastClose(String symbol) throws ThinkScriptArgumentException {
        ScriptCoreApi coreApi = parent.getScriptCoreApi();
        ScriptDataAccessApi dataAccessApi = parent.getScriptDataAccessApi();

        // A default-symbol marker becomes the chart symbol, and the literal placeholder becomes
        // the composite symbol, before the symbol is checked.
        if (ExternalRegistryUtils.isDefaultSymbol(symbol))
            symbol = coreApi.getSymbol();
        //check default symbol
        if ("<currently selected symbol>".equals(symbol)) {
            symbol = coreApi.getCompositeSymbol().toString();
        }
        symbol = ExternalRegistryUtils.checkSymbol(symbol);
        // Reads at getLastRealIndex, so the close comes from the latest real bar whatever bar the
        // script is evaluating.
        return parent.getSecondarySymbolPlot(FundamentalType.CLOSE, dataAccessApi.getLastRealIndex(),
            0, symbol, "<current period>", "<current type>");
    }

    /**
     * Unlike the instance Greek functions, these static versions read the Greek series supplied by
     * the primary subscription's time machine instead of pricing through OptionsModel.
     */
    public static double delta(ScriptDataAccessApi sdaa, ScriptCoreApi coreApi) throws ThinkScriptArgumentException {
        return greeksData(sdaa, coreApi, FundamentalType.DELTA);
    }

    public static double vega(ScriptDataAccessApi sdaa, ScriptCoreApi coreApi) throws ThinkScriptArgumentException {
        return greeksData(sdaa, coreApi, FundamentalType.VEGA);
    }

    public static double rho(ScriptDataAccessApi sdaa, ScriptCoreApi coreApi) throws ThinkScriptArgumentException {
        return greeksData(sdaa, coreApi, FundamentalType.RHO);
    }

    public static double gamma(ScriptDataAccessApi sdaa, ScriptCoreApi coreApi) throws ThinkScriptArgumentException {
        return greeksData(sdaa, coreApi, FundamentalType.GAMMA);
    }

    public static double theta(ScriptDataAccessApi sdaa, ScriptCoreApi coreApi) throws ThinkScriptArgumentException {
        return greeksData(sdaa, coreApi, FundamentalType.THETA);
    }

    private static double greeksData(ScriptDataAccessApi sdaa, ScriptCoreApi coreApi, FundamentalType type) throws ThinkScriptArgumentException {
        TimeMachineSubscription primaryKey = TimeMachineSubscription.createPrimaryKey(coreApi);
        ITimeMachine primaryTimeMachine = coreApi.getDataRepository().getTimeMachine(primaryKey);
        // No time machine for the chart's primary subscription gives NaN.
        if (primaryTimeMachine == null)
            return Double.NaN;
        // Always reads the last real bar, so the result does not depend on which bar is being
        // evaluated.
        return primaryTimeMachine.provide(type).takeValue(sdaa.getLastRealIndex());
    }
}
