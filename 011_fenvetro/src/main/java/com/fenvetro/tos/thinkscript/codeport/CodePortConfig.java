/*
 * Holds the rewrite rules used to port older thinkScript code: functions to drop, per-function
 * fixers, renamed studies, functions, constants, parameters and plots, parameters to delete,
 * declare statements to remove, and parameters to add. Every rule is filled in once by the private
 * constructor of the single, eagerly created instance that getInstance returns. Every table is
 * keyed with String.CASE_INSENSITIVE_ORDER, so callers can look up names without normalising case.
 * Most getters hand out the backing maps themselves, while getRenamedStudies and
 * getAdditionalParams expose read-only views; renamePlot stays public, so plot rules can still be
 * added after construction.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.constants.CurveConstants;
import com.fenvetro.tos.thinkscript.functions.AverageType;
import com.fenvetro.util.Pair;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;

@NonNls
public class CodePortConfig {
    public static final String TD_REI = "TD_REI";
    public static final String OLD_FW_MOBO = "FW_MOBO";
    public static final String OLD_FW_CCI = "FW_CCI";
    public static final String ELDER_IMPULSE = "ElderImpulse";
    public static final String ELDER_RAY = "ElderRay";
    public static final String ELDER_RAY_BEAR_POWER = "ElderRayBearPower";
    public static final String ELDER_RAY_BULL_POWER = "ElderRayBullPower";

    /**
     * Private names that are reused as keys in more than one table, e.g. RANGE_EXPANSION_INDEX is
     * both a renamed study and a plot-rename key.
     */
    private static final String RANGE_EXPANSION_INDEX = "RangeExpansionIndex";

    private static final String OLD_TTM_SQUEEZE = "TTMSqueeze";
    private static final String OLD_RSI_WILDER_LEGACY = "RSIWilderLegacy";
    /**
     * Each of these three studies receives the same parameter and plot renames in the constructor
     * loop.
     */
    private static final String[] SEQUENCE_STUDIES = new String[] {"SequenceCounter", "Sequential", "DESequential"};

    /**
     * With CASE_INSENSITIVE_ORDER, a lookup of "SETCOLOR" finds the "setColor" entry, and a second
     * put whose key differs only in case replaces the first entry.
     */
    private final Map<String, DeletedFunctionFixer> deletedFunctions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> renamedStudies = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> renamedConstants = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * The value type is TreeMap because renamePlot creates each per-study map itself, again
     * case-insensitive.
     */
    private final Map<String, TreeMap<String, String>> renamedPlots = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, FunctionParameter[]> deletedParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> renamedFunctions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Map<String, String>> renamedParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> declareStatementsToRemove = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, FunctionFixer> functionChanges = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Built in the constructor from a local map of the same name, then stored only as an
     * unmodifiable view.
     */
    private final Map<String, List<AdditionalParamInfo>> additionalParams;

    /**
     * Created when the class initialises, so the constructor and all its registrations run exactly
     * once.
     */
    private static final CodePortConfig INSTANCE = new CodePortConfig();

    private CodePortConfig() {
        // Calls to setColor are dropped, and no further action is taken when they are removed.
        deletedFunctions.put("setColor", new EmptyFunctionRemover());

        functionChanges.put("HistoricalVolatility", new HistoricalVolatilityFixer());
        functionChanges.put("LinearRegrIndicator", new LinearRegrIndicatorFixer());
        functionChanges.put("crossover", new CrossoverFixer());
        functionChanges.put("StochasticFull", new StochasticFixer("StochasticFull", 9, 8));
        functionChanges.put("StochasticSlow", new StochasticFixer("StochasticSlow", 8, 7));
        functionChanges.put("StochasticFast", new StochasticFixer("StochasticFast", 8, 7));
        functionChanges.put("StochRSI", new StochRSIFixer());
        functionChanges.put("addProfile", new ProfileFixer());
        functionChanges.put("AddCloud", new AddCloudFixer());
        functionChanges.put("SymbolRelation", new SymbolRelationFixer());
        functionChanges.put("Doji", new DojiFixer());
        functionChanges.put("Hammer_HangingMan", new HammerHangingManFixer());
        functionChanges.put("addOrder", new StrategyOrderTypeDeclarationFixer());
        functionChanges.put("EMAEnvelope", new EMAEnvelopeFixer());
        functionChanges.put("AvgTrueRange", new AvgTrueRangeFixer());

        // renameParams stores a fresh map per study and replaces any earlier entry, so all pairs
        // for one study must go in a single call.
        renameParams("ATRWilder", new Pair<String, String>("ATRLength", "length"));
        renameParams("AverageTrueRange", new Pair<String, String>("ATRLength", "length"));
        renameParams("BeltHold", new Pair<String, String>("days", "trendSetup"));
        renameParams("ShootingStar", new Pair<String, String>("factor", "shadowFactor"));
        renameParams("RangeIndicator", new Pair<String, String>("smootingLength", "smoothingLength"));
        renameParams("LongHaul", new Pair<String, String>("rsiChoice", "rsiAverageType"));
        renameParams("LongHaulFilter", new Pair<String, String>("rsiChoice", "rsiAverageType"));
        renameParams(OLD_RSI_WILDER_LEGACY, new Pair<String, String>("overbought", "over_Bought"),
                new Pair<String, String>("oversold", "over_Sold"));
        renameParams("RelativeVolatilityIndex", new Pair<String, String>("length", "averageLength"));

        // Underscore, camelCase and spaced spellings all map to one new name; case-insensitive
        // keys cannot merge "countdown_period" with "countdownPeriod", so each spelling is listed.
        for (String study: SEQUENCE_STUDIES) {
            renameParams(study, new Pair<String, String>("countdown_period", "arrayPeriod"),
                    new Pair<String, String>("countdownPeriod", "arrayPeriod"),
                    new Pair<String, String>("setupPeriod", "formationPeriod"),
                    new Pair<String, String>("setup_period", "formationPeriod"),
                    new Pair<String, String>("countdown period", "arrayPeriod"),
                    new Pair<String, String>("setup period", "formationPeriod"));

            // The replacement text includes the double-quote characters while the old key does
            // not, e.g. Buy Setup becomes "Buy Formation" with its quotes.
            renamePlot(study, "Buy Setup", '\"' + "Buy Formation" + '\"');
            renamePlot(study, "Sell Setup", '\"' + "Sell Formation" + '\"');
            renamePlot(study, "Buy Countdown", '\"' + "Buy Array" + '\"');
            renamePlot(study, "Sell Countdown", '\"' + "Sell Array" + '\"');
            renamePlot(study, "Perfect Countdown Buy", '\"' + "Perfect Array Buy" + '\"');
            renamePlot(study, "Perfect Countdown Sell", '\"' + "Perfect Array Sell" + '\"');
        }
        renameParams("RateOfChangeWithBandsStrat", new Pair<String, String>("numRMSs", "numRmss"));

        // The old constant name maps to whatever CurveConstants.FIRM reports as its constant name.
        renamedConstants.put("Curve.INEDITABLE", CurveConstants.FIRM.getConstantName());

        // Many old study names collapse onto one new name, so this map cannot be inverted to
        // recover the old name.
        renamedStudies.put("BollingerBandsSMA", "BollingerBands");
        renamedStudies.put("BollingerBandsEMA", "BollingerBands");
        renamedStudies.put("MAEnvelope", "MovAvgEnvelope");
        renamedStudies.put("SMAEnvelope", "MovAvgEnvelope");
        renamedStudies.put("MovAvgEnvelopes", "MovAvgEnvelope");
        renamedStudies.put("StandartErrorBands", "StandardErrorBands");
        // AverageTrueRange is keyed by its old name here, in renameParams and in additionalParams,
        // so all three rules apply to the same old call.
        renamedStudies.put("AverageTrueRange", "ATR");
        renamedStudies.put("Volatility", "ATR");
        renamedStudies.put("WildersVolatilityIndicator", "ATR");
        renamedStudies.put("ATRWilder", "ATR");
        renamedStudies.put("DeMarkerIndicator", "MarkerIndicator");
        renamedStudies.put("TDRangeProjections", "RangeBands");
        renamedStudies.put("RangeProjections", "RangeBands");
        renamedStudies.put(RANGE_EXPANSION_INDEX, "RelativeRangeIndex");
        // The param and plot renames for Sequential and DESequential stay keyed by their old
        // names, even though both studies become SequenceCounter.
        renamedStudies.put("Sequential", "SequenceCounter");
        renamedStudies.put("TD_REI", "RelativeRangeIndex");
        renamedStudies.put("DESequential", "SequenceCounter");
        renamedStudies.put("CumulativeVWAP", "VWAP");
        renamedStudies.put("FW_MOBO", "FW_MOBO_Advanced");
        renamedStudies.put("FW_CCI", "FW_CCI_Advanced");
        renamedStudies.put(OLD_TTM_SQUEEZE, "TTM_Squeeze");
        renamedStudies.put(ELDER_IMPULSE, "Impulse");
        renamedStudies.put(ELDER_RAY, "Ray");
        renamedStudies.put(ELDER_RAY_BEAR_POWER, "RayBearPower");
        renamedStudies.put(ELDER_RAY_BULL_POWER, "RayBullPower");
        renamedStudies.put("RSI_EMA", "RSI");
        renamedStudies.put("RSIWilder", "RSI");
        renamedStudies.put(OLD_RSI_WILDER_LEGACY, "RSI");
        renamedStudies.put("RSIWilderCrossover", "RSICrossover");
        renamedStudies.put("DoubleSmoothedStochastics", "DoubleSmoothedStochastic");

        renamedStudies.put("TrendPersistanceRate", "TrendPersistenceRate");

        // Function renames live apart from study renames; a name present only in renamedStudies is
        // not renamed as a function.
        renamedFunctions.put("round100", "Round");
        renamedFunctions.put("AddChartLabel", "AddLabel");

        // Unlike renameParams, repeated renamePlot calls for one study accumulate, so
        // RandomWalkIndex ends with both its low and high entries.
        renamePlot("TrendNoiseBalance", "Balance", "HalfLine");
        renamePlot("Next3rdFriday", "N3thF", "N3rdF");
        renamePlot("StochRSI", "RSIS", "FullK");
        renamePlot("RandomWalkIndex", "low", "LowLine");
        renamePlot("RandomWalkIndex", "high", "HighLine");
        renamePlot("Hammer_HangingMan", "Hammer", "Bullish");
        renamePlot("Hammer_HangingMan", "HangingMan", "Bearish");
        renamePlot("ProbabilityOfExpiringCone", "ProbExp", "UpProbExp");
        renamePlot("MarketForecast", "ShortTerm", "NearTerm");
        renamePlot("LinearRegrIndicator", "LRS", "LinReg");
        // REI to RRI is registered under the new study name and both old ones, so the plot is
        // found whether or not the study was already renamed.
        renamePlot("RelativeRangeIndex", "REI", "RRI");
        renamePlot(RANGE_EXPANSION_INDEX, "REI", "RRI");
        renamePlot(TD_REI, "REI", "RRI");
        renamePlot("RSI_EMA", "RSI_EMA", "RSI");
        renamePlot("SwingIndex", "AccDist", "SwingIndex");
        renamePlot("CumulativeOvernightVolume", "AverageOvernigthVolume", "AverageOvernightVolume");

        // Each FunctionParameter pairs a number with a name; a study can list several spellings of
        // one parameter, as FW_MOBO does with its camelCase and spaced forms.
        deleteParams("WoodiesCCI", new FunctionParameter(4, "tickSize"));
        deleteParams("FW_FisherTransformer", new FunctionParameter(3, "arrowLocation"));
        deleteParams("FW_CCI", new FunctionParameter(7, "alertSoundType"), new FunctionParameter(4, "superSnapOffset"));
        deleteParams(OLD_FW_MOBO, new FunctionParameter(10, "patternBreakArrowSize"),
                new FunctionParameter(12, "fisherBreakArrowSize"),
                new FunctionParameter(10, "pattern break arrow size"),
                new FunctionParameter(12, "fisher break arrow size"),
                new FunctionParameter(15, "patternSoundType"),
                new FunctionParameter(16, "fisherSoundType"));
        deleteParams("SetPaintingStrategy", new FunctionParameter(1, "ignoreUserSettings"));
        deleteParams("FW_MOBO_Advanced", new FunctionParameter(10, "patternBreakArrowSize"),
                new FunctionParameter(12, "fisherBreakArrowSize"),
                new FunctionParameter(10, "pattern break arrow size"),
                new FunctionParameter(12, "fisher break arrow size"));
        // The set is case-insensitive, so "ALL_FOR_ONE" also matches the added entry.
        declareStatementsToRemove.addAll(StrategyOrderTypeDeclarationFixer.getAllDeclarationToRemove());
        declareStatementsToRemove.add("all_for_one");

        // This local map shadows the field; the field is assigned only once, at the end of the
        // constructor.
        Map<String, List<AdditionalParamInfo>> additionalParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // One immutable singleton list is shared by all four studies, so no study can alter
        // another's entry.
        List<AdditionalParamInfo> averageTypeSingleton = Collections.singletonList(
                new AdditionalParamInfo("averageType", AverageType.EXPONENTIAL.getConstantName(),
                        AverageType.EXPONENTIAL.name()));
        additionalParams.put("BollingerBandsEMA", averageTypeSingleton);
        additionalParams.put("RSI_EMA", averageTypeSingleton);
        additionalParams.put("EMAEnvelope", averageTypeSingleton);
        additionalParams.put("MAEnvelope", averageTypeSingleton);

        List<AdditionalParamInfo> simpleAverageTypeParams = Collections.singletonList(
                new AdditionalParamInfo("averageType", AverageType.SIMPLE.getConstantName(),
                        AverageType.SIMPLE.name()));
        additionalParams.put("AverageTrueRange", simpleAverageTypeParams);
        // Both levels are read-only: the outer view and the inner singletonLists.
        this.additionalParams = Collections.unmodifiableMap(additionalParams);
    }

    /**
     * A later call for the same study replaces the stored array rather than extending it.
     */
    private void deleteParams(String study, FunctionParameter... params) {
        deletedParams.put(study, params);
    }

    /**
     * @return case insensitive map function_name -> function_fixer
     */
    public Map<String, DeletedFunctionFixer> getDeletedFunctions() {
        // Returns the live map, so changes a caller makes are seen by every user of the singleton.
        return deletedFunctions;
    }

    /**
     * @return case insensitive map function_name -> function_parameters
     */
    public Map<String, FunctionParameter[]> getDeletedParams() {
        return deletedParams;
    }

    /**
     * @return case insensitive map old_function_name -> new_function_name
     */
    public Map<String, String> getRenamedFunctions() {
        return renamedFunctions;
    }

    /**
     * @return case insensitive map function_name -> case insensitive map old_param -> new_param
     */
    public Map<String, Map<String, String>> getRenamedParams() {
        return renamedParams;
    }

    /**
     * @return case insensitive set of declare statement names to remove
     */
    public Set<String> getDeclareStatementsToRemove() {
        return declareStatementsToRemove;
    }

    /**
     * @return case insensitive map functionName -> fixer
     */
    public Map<String, FunctionFixer> getFunctionChanges() {
        return functionChanges;
    }

    public Map<String, String> getRenamedConstants() {
        return renamedConstants;
    }

    public Map<String, TreeMap<String, String>> getRenamedPlots() {
        return renamedPlots;
    }

    /**
     * Unlike the other getters, this wraps the map in a new unmodifiable view on each call.
     */
    public Map<String, String> getRenamedStudies() {
        return Collections.unmodifiableMap(renamedStudies);
    }

    private void renameParams(String study, Pair<String, String>... params) {
        // A later pair with the same old key, in any case, overwrites an earlier one.
        Map<String, String> paramNames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Pair<String, String> pair : params) {
            paramNames.put(pair.first, pair.second);
        }
        renamedParams.put(study, paramNames);
    }

    /**
     * Creates the per-study map on first use, then adds the entry; renaming the same old plot
     * again replaces its target.
     */
    public void renamePlot(String study, String oldPlot, String newPlot) {
        TreeMap<String, String> plots = renamedPlots.get(study);
        if (plots == null) {
            renamedPlots.put(study, plots = new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
        }
        plots.put(oldPlot, newPlot);
    }

    public static CodePortConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @return case insensitive map study_name -> List of additional parameters
     */
    public Map<String, List<AdditionalParamInfo>> getAdditionalParams() {
        return additionalParams;
    }

}
