/*
 * Sorts the names of predefined studies and strategies into named categories, and builds filtered
 * snapshots of those categories. Each category is a static StudiesGroup that lists exact study
 * names. The GROUPS array fixes which categories go into an instance and in what order.
 * internalCreateStudyGroup runs a StudyFilter over every group and copies the accepted names into
 * a new StudiesGroups as case-insensitive sorted sets. It then appends an "All Studies" category
 * holding every accepted name that SHOULD_BE_HIDDEN rejects. Static fields initialize in textual
 * order, so any group, array or filter that a static initializer reads must stay above that
 * initializer.
 */
package com.fenvetro.tos.thinkscript.studies;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.script.PredefinedSourcesCache;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;

/**
 * Data structure to store studies list is categorized groups.
 * <p>This class professes the same groups as desktop thinkscript inspector and could be used as unmodifiable
 * map categoryName->list of studies or as modifiable by user structure.
 * <p>It is recommended to use the same thread to modify object and call getters to avoid unnecessary
 * synchronous locks.
 */
public class StudiesGroups {

    /**
     * Returns a read-only view of CANDLESTICK_PATTERNS_NAMES, which the static block further down
     * fills from the four groups in CANDLESTICK_PATTERNS. The view cannot add or remove entries,
     * and this class hands out the backing set nowhere else. Iteration follows natural String
     * order, which is case-sensitive. For example, "AbandonedBaby" comes before "AdvanceBlock"
     * because after the shared 'A' the letter 'b' sorts before 'd'. The field is read only when
     * the method runs, so its later textual position does not matter.
     */
    public static SortedSet<String> getSortedCandlestickPatterns() {
        return Collections.unmodifiableSortedSet(CANDLESTICK_PATTERNS_NAMES);
    }

    // ==================== private implementation details ====================

    private static @NonNls final String REMOVED_GROUP_NAME = "Removed";
    /**
     * A plain literal rather than a localized lookup, so HIDDEN_GROUP is stored under the same key
     * in every locale. A caller passing this text to getGroup or updateGroup finds the group
     * regardless of language, as long as the group survived the filter.
     */
    private static @NonNls final String HIDDEN_GROUP_NAME = "Hidden";

    /**
     * Each display name below is fetched from LocalizerHook once, when the class initializes,
     * using a resource key and a default text. The result is frozen into a static final field, so
     * a later change of locale does not rename categories in instances that already exist. These
     * strings become the keys of groupByName and the entries of groupNames. If two groups ever
     * resolved to identical text they would share one key, and addStudies would let the later
     * group's contents replace the earlier one's.
     */
    private static final String CROSSOVERS_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.CrossoversGroupName", "Crossovers");
    private static final String PROFILES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.ProfilesGroupName", "Profiles");
    private static final String JOHN_PERSON_INDICATORS_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.JohnPersonIndicatorsGroupName", "John Person's Indicators");
    private static final String JOHN_EHLERS_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.JohnEhlersStudiesGroupName", "John F. Ehlers Studies");
    private static final String MOVING_AVERAGES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.MovingAveragesGroupName", "Moving Averages");
    private static final String UPPER_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.UpperStudiesGroupName", "Upper Studies");
    private static final String LOWER_STUDIES_POPULAR_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.LowerStudiesPopularGroupName", "Lower Studies (Popular)");
    private static final String LOWER_STUDIES_OTHER_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.LowerStudiesOtherGroupName", "Lower Studies (Other)");
    private static final String TREND_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.TrendStudiesGroupName", "Trend Studies");
    private static final String CANDLESTICK_PATTERNS_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.CandlestickPatternsGroupName", "Candlestick Patterns");
    private static final String BEARISH_CANDLESTICK_PATTERNS_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.BearishCandlestickPatternsGroupName", "Bearish Only Candlestick Patterns");
    private static final String BULLISH_CANDLESTICK_PATTERNS_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.BullishCandlestickPatternsGroupName", "Bullish Only Candlestick Patterns");
    private static final String BEAR_BULL_CANDLESTICK_PATTERNS_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.BearishBullishCandlestickPatternsGroupName", "Bearish and Bullish Candlestick Patterns");
    private static final String VOLATILITY_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.VolatilityStudiesGroupName", "Volatility Studies");
    private static final String MOMENTUM_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.MomentumStudiesGroupName", "Momentum Studies");
    private static final String CYCLE_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.CycleStudiesGroupName", "Cycle Studies");
    private static final String MARKET_STRENGTH_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.MarketStrengthStudiesGroupName", "Market Strength Studies");
    private static final String SUPPORT_RESISTANCE_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.SupportResistanceStudiesGroupName", "Support&Resistance Studies");
    private static final String ALPHA_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.AlphaStudiesGroupName", "Alpha Studies");
    private static final String COMPARISON_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.ComparisonStudiesGroupName", "Comparison Studies");
    private static final String DAVID_ELLIOTT_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.DavidElliottStudiesGroupName", "David Elliott's Studies");
    private static final String LICENSED_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.LicensedStudiesGroupName", "Licensed Studies");
    private static final String SIMPLER_TRADING_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.SimplerTradingStudiesGroupName", "Simpler Trading's Studies");
    private static final String LBR_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.LbrStudiesGroupName", "LBR Studies");
    private static final String DAILY_STUDIES_GROUP = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.DailyStudiesGroupName", "Daily Studies");

    /**
     * This is the 'only' group that is present in all implementations.
     */
    public static final String ALL_STUDIES_GROUP_NAME = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.AllStudiesGroupName", "All Studies");
    public static final String ALL_STRATEGIES_GROUP_NAME = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.AllStrategiesGroupName", "All Strategies");

    /**
     * Used as the name of three groups: STOCKS_N_COMMODITIES_FOR_SCANNER,
     * STOCKS_N_COMMODITIES_STUDIES and STOCKS_N_COMMODITIES_STRATEGIES. Only the studies group is
     * in GROUPS. Putting a second one of them into that array would make addStudies overwrite the
     * set stored under this shared name with whichever group comes later in the array.
     */
    public  static final String STOCKS_N_COMMODITIES_GROUP_NAME = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.StocksCommoditiesGroupName", "Stocks&Commodities Magazine");
    /**
     * PORTFOLIO_STUDIES uses this name and is the last entry of GROUPS. Whenever the filter
     * accepts at least one of its three names, this category is the last one registered before
     * "All Studies" in an instance's group order.
     */
    public  static final String PORTFOLIO_GROUP_NAME = LocalizerHook.getString_u("toschart.thinkscript.studies.StudiesGroups.PortfolioGroupName", "Portfolio Studies");

    public static @NonNls final String SYMBOL_INTERNAL_STUDY_NAME = "SymbolInternal";
    /**
     * SYMBOL_STUDY_NAME and VOLUME_STUDY_NAME both sit in HIDDEN_GROUP, so SHOULD_BE_HIDDEN
     * accepts them. They therefore appear under the hidden category of a built instance but are
     * never copied into "All Studies".
     */
    public static @NonNls final String SYMBOL_STUDY_NAME = "Symbol";
    public static @NonNls final String VOLUME_STUDY_NAME = "Volume";

    /**
     * DEMA is listed in MOVING_AVG, UPPER_STUDIES and TREND_STUDIES. When the backend filter
     * accepts it, getCategories("DEMA") returns those three category names in GROUPS order,
     * followed by the "All Studies" name.
     */
    public static @NonNls final String DEMA = "DEMA";
    private static final @NonNls String TEMA = "TEMA";

    private static final @NonNls String THINK_AI = "thinkAI";
    /**
     * This name differs from THINK_AI only in the case of its first letter. Both are in
     * REMOVED_GROUP. If both were copied by addStudies, the case-insensitive TreeSet would keep
     * only the first one and report the second as already present.
     */
    private static final @NonNls String OLD_THINK_AI = "ThinkAI";

    /**
     * The values from here on are the exact names that the filters pass to PredefinedSourcesCache
     * and PermissionHolder. Changing a value changes which predefined source and which permission
     * entry is looked up. Renaming only the Java constant leaves behaviour unchanged.
     */
    private static final @NonNls String ACCELERATION_BANDS = "AccelerationBands";
    private static final @NonNls String MOV_AVG_ADAPTIVE = "MovAvgAdaptive";
    private static final @NonNls String MOV_AVG_TRIANGULAR = "MovAvgTriangular";
    public static final @NonNls String SIMPLE_MOVING_AVG = "SimpleMovingAvg";
    private static final @NonNls String HULL_MOVING_AVG = "HullMovingAvg";
    private static final @NonNls String HHLLS = "HHLLS";
    private static final @NonNls String SLOW_VSI = "SlowVSI";
    private static final @NonNls String SLOW_RSI = "SlowRSI";
    private static final @NonNls String MOV_AVG_EXPONENTIAL = "MovAvgExponential";
    private static final @NonNls String LEGACY_EMA = "LegacyEMA";
    private static final @NonNls String MOV_AVG_WEIGHTED = "MovAvgWeighted";
    private static final @NonNls String DISPLACED_EMA = "DisplacedEMA";
    private static final @NonNls String VARIABLE_MA = "VariableMA";
    private static final @NonNls String ADAPTIVE_EMA = "AdaptiveEMA";
    private static final @NonNls String BOLLINGER_BANDWIDTH = "BollingerBandwidth";
    private static final @NonNls String BOLLINGER_PERCENT_B = "BollingerPercentB";
    public static final @NonNls String LINEAR_REG_CURVE = "LinearRegCurve";
    private static final @NonNls String LINEAR_REG_CH_100 = "LinearRegCh100";
    private static final @NonNls String LINEAR_REG_CH_50 = "LinearRegCh50";
    private static final @NonNls String LINEAR_REG_CH_VAR = "LinearRegChVar";
    public static final @NonNls String LINEAR_REGR_INDICATOR = "LinearRegrIndicator";
    private static final @NonNls String LOOK_UP_HIGHEST = "LookUpHighest";
    private static final @NonNls String LOOK_UP_LOWEST = "LookUpLowest";
    private static final @NonNls String EHLERS_DISTANT_COEFFICIENT_FILTER = "EhlersDistantCoefficientFilter";
    private static final @NonNls String EHLERS_SUPER_SMOOTHER_FILTER = "EhlersSuperSmootherFilter";
    private static final @NonNls String EHLERS_ROOFING_FILTER = "EhlersRoofingFilter";
    private static final @NonNls String EHLERS_STOCHASTIC = "EhlersStochastic";
    private static final @NonNls String EHLERS_STOCH = "EhlersStoch";
    private static final @NonNls String EHLERS_HIGHPASS_FILTER = "EhlersHighpassFilter";
    private static final @NonNls String EHLERS_SIMPLE_DECYCLER = "EhlersSimpleDecycler";
    private static final @NonNls String EHLERS_DECYCLER_OSCILLATOR = "EhlersDecyclerOscillator";
    private static final @NonNls String STARC_BANDS = "STARCBands";
    public static final @NonNls String MOV_AVG_TWO_LINES = "MovAvgTwoLines";
    private static final @NonNls String MOMENTUM_SMA = "MomentumSMA";
    public static final @NonNls String ALPHA2 = "Alpha2";
    public static final @NonNls String ALPHA_JENSEN = "AlphaJensen";
    private static final @NonNls String ERGODIC_OSC = "ErgodicOsc";
    private static final @NonNls String PRICE_AVERAGE_CROSSOVER = "PriceAverageCrossover";
    public static final @NonNls String BOLLINGER_BANDS_CROSSOVER = "BollingerBandsCrossover";
    private static final @NonNls String PARABOLIC_SAR_CROSSOVER = "ParabolicSARCrossover";
    public static final @NonNls String RSI_CROSSOVER = "RSICrossover";
    public static final @NonNls String STOCHASTIC_CROSSOVER = "StochasticCrossover";
    private static final @NonNls String MOMENTUM_CROSSOVER = "MomentumCrossover";
    public static final @NonNls String MONEY_FLOW_INDEX_CROSSOVER = "MoneyFlowIndexCrossover";
    private static final @NonNls String MACD_HISTOGRAM_CROSSOVER = "MACDHistogramCrossover";
    public static final @NonNls String RATE_OF_CHANGE_CROSSOVER = "RateOfChangeCrossover";
    public static final @NonNls String ADX_CROSSOVER = "ADXCrossover";
    public static final @NonNls String MOVING_AVG_CROSSOVER = "MovingAvgCrossover";
    public static final @NonNls String HAMMER_HANGING_MAN = "Hammer_HangingMan";
    public static final @NonNls String DOJI = "Doji";
    private static final @NonNls String ABANDONED_BABY = "AbandonedBaby";
    private static final @NonNls String ADVANCE_BLOCK = "AdvanceBlock";
    public static final @NonNls String BELT_HOLD = "BeltHold";
    public static final @NonNls String HAMMER = "Hammer";
    private static final @NonNls String BREAKAWAY = "Breakaway";
    private static final @NonNls String CONCEALING_BABY_SWALLOW = "ConcealingBabySwallow";
    private static final @NonNls String DARK_CLOUD_COVER = "DarkCloudCover";
    private static final @NonNls String DELIBERATION = "Deliberation";
    private static final @NonNls String DOWNSIDE_GAP_THREE_METHODS = "DownsideGapThreeMethods";
    private static final @NonNls String DOWNSIDE_TASUKI_GAP = "DownsideTasukiGap";
    private static final @NonNls String ENGULFING = "Engulfing";
    private static final @NonNls String EVENING_DOJI_STAR = "EveningDojiStar";
    private static final @NonNls String EVENING_STAR = "EveningStar";
    private static final @NonNls String FALLING_THREE_METHODS = "FallingThreeMethods";
    public static final @NonNls String HANGING_MAN = "HangingMan";
    private static final @NonNls String HARAMI = "Harami";
    private static final @NonNls String HARAMI_CROSS = "HaramiCross";
    private static final @NonNls String HIGH_PRICE_GAPPING_PLAY = "HighPriceGappingPlay";
    private static final @NonNls String HOMING_PIGEON = "HomingPigeon";
    private static final @NonNls String IDENTICAL_THREE_CROWS = "IdenticalThreeCrows";
    private static final @NonNls String IN_NECK = "InNeck";
    private static final @NonNls String INVERTED_HAMMER = "InvertedHammer";
    private static final @NonNls String KICKING = "Kicking";
    private static final @NonNls String LONG_LEGGED_DOJI = "LongLeggedDoji";
    private static final @NonNls String LOW_PRICE_GAPPING_PLAY = "LowPriceGappingPlay";
    private static final @NonNls String MARUBOZU = "Marubozu";
    private static final @NonNls String MAT_HOLD = "MatHold";
    private static final @NonNls String MATCHING_LOW = "MatchingLow";
    private static final @NonNls String MEETING_LINES = "MeetingLines";
    private static final @NonNls String MORNING_DOJI_STAR = "MorningDojiStar";
    private static final @NonNls String MORNING_STAR = "MorningStar";
    private static final @NonNls String ON_NECK = "OnNeck";
    private static final @NonNls String PIERCING_LINE = "PiercingLine";
    private static final @NonNls String RISING_THREE_METHODS = "RisingThreeMethods";
    private static final @NonNls String SEPARATING_LINES = "SeparatingLines";
    private static final @NonNls String SIDE_BY_SIDE_WHITE_LINES = "SideBySideWhiteLines";
    private static final @NonNls String STICK_SANDWICH = "StickSandwich";
    private static final @NonNls String STRESS_INDICATOR = "StressIndicator";
    /**
     * The bare "Stress" goes into the strategy lists PREDEFINED_STRATEGIES_NAMES and
     * STOCKS_N_COMMODITIES_STRATEGIES, while STRESS_INDICATOR goes into study groups such as
     * LOWER_STUDIES and MOMENTUM_STUDIES. Swapping them would put a strategy name into the study
     * categories and into "All Studies".
     */
    private static final @NonNls String STRESS = "Stress";
    private static final @NonNls String THREE_BLACK_CROWS = "ThreeBlackCrows";
    private static final @NonNls String THREE_INSIDE_DOWN = "ThreeInsideDown";
    private static final @NonNls String THREE_INSIDE_UP = "ThreeInsideUp";
    private static final @NonNls String THREE_LINE_STRIKE = "ThreeLineStrike";
    private static final @NonNls String THREE_OUTSIDE_DOWN = "ThreeOutsideDown";
    private static final @NonNls String THREE_OUTSIDE_UP = "ThreeOutsideUp";
    private static final @NonNls String THREE_STARS_IN_THE_SOUTH = "ThreeStarsInTheSouth";
    private static final @NonNls String THREE_WHITE_SOLDIERS = "ThreeWhiteSoldiers";
    private static final @NonNls String THRUSTING = "Thrusting";
    private static final @NonNls String TRI_STAR = "TriStar";
    private static final @NonNls String TWO_CROWS = "TwoCrows";
    private static final @NonNls String UNIQUE_THREE_RIVER_BOTTOM = "UniqueThreeRiverBottom";
    private static final @NonNls String UPSIDE_GAP_THREE_METHODS = "UpsideGapThreeMethods";
    private static final @NonNls String UPSIDE_GAP_TWO_CROWS = "UpsideGapTwoCrows";
    private static final @NonNls String UPSIDE_TASUKI_GAP = "UpsideTasukiGap";
    public static final @NonNls String SHOOTING_STAR = "ShootingStar";
    private static final @NonNls String MOV_AVG_EXP_RIBBON = "MovAvgExpRibbon";
    private static final @NonNls String RIBBON_STUDY = "RibbonStudy";
    /**
     * Used only in the strategy lists. LONG_HAUL_FILTER, which is declared further down, is the
     * name the study groups and the scanner group carry.
     */
    public static final @NonNls String LONG_HAUL = "LongHaul";
    private static final @NonNls String RELATIVE_VOLUME_ST_DEV = "RelativeVolumeStDev";
    private static final @NonNls String FREEDOM_OF_MOVEMENT = "FreedomOfMovement";
    /**
     * Also used only in the strategy lists, alongside LONG_HAUL and ONSET_TREND. None of these
     * three appears in a group listed in GROUPS.
     */
    public static final @NonNls String THREE_PERIOD_DIVERGENCE = "ThreePeriodDivergence";
    /**
     * ONSET_TREND_DETECTOR is the study-group counterpart and appears in LOWER_STUDIES,
     * TREND_STUDIES and STOCKS_N_COMMODITIES_STUDIES. This shorter name is used only by the
     * strategy lists.
     */
    private static final @NonNls String ONSET_TREND = "OnsetTrend";
    private static final @NonNls String MODIFIED_TRUE_RANGE = "ModifiedTrueRange";
    private static final @NonNls String CONDENSED_CANDLES = "CondensedCandles";
    private static final @NonNls String HL_VOLATILITY = "HLVolatility";
    private static final @NonNls String WILLIAMS_FRACTAL = "WilliamsFractal";
    private static final @NonNls String INTRADAY_FLAG_FORMATION = "IntradayFlagFormation";
    private static final @NonNls String WARNING_SYMBOLS_STUDY = "WarningSymbols";
    private static final @NonNls String SIMPLE_TREND_CHANNEL_FILTER_STUDY = "SimpleTrendChannelFilter";
    private static final @NonNls String ADX_BREAKOUTS_FILTER_STUDY = "ADXBreakoutsFilter";
    private static final @NonNls String BB_DIVERGENCE_STUDY = "BBDivergence";
    private static final @NonNls String ATR_HIGH_SMA_BREAKOUTS_FILTER_STUDY = "ATRHighSMABreakoutsFilter";
    private static final @NonNls String MIDDLE_HIGH_LOW_MA_STUDY = "MiddleHighLowMA";
    private static final @NonNls String EHLERS_AUTOCORRELATION_PERIODOGRAM = "EhlersAutocorrelationPeriodogram";
    private static final @NonNls String EHLERS_AUTOCORRELATION_STUDY = "EhlersAutocorrelation";
    private static final @NonNls String SUPER_PASSBAND_FILTER_STUDY = "SuperPassbandFilter";
    private static final @NonNls String EFFICIENCY_RATIO_STUDY = "EfficiencyRatio";
    private static final @NonNls String ESD_BANDS_STUDY = "ESDBands";
    private static final @NonNls String REGRESSION_DIVERGENCE_STUDY = "RegressionDivergence";
    /**
     * Listed in LOWER_STUDIES, LICENSED_STUDIES and JOHN_PERSONS_STUDIES, so getCategories reports
     * each of those groups that the backend filter kept.
     */
    public static final @NonNls String PMC_STUDY = "PMC";
    private static final @NonNls String WEEKLY_DAILY_PPO_STUDY = "WeeklyAndDailyPPO";
    private static final @NonNls String WEEKLY_DAILY_MACD_STUDY = "WeeklyAndDailyMACD";
    private static final @NonNls String CUMULATIVE_OVERNIGHT_VOLUME_STUDY = "CumulativeOvernightVolume";
    private static final @NonNls String DEVIATION_SCALED_MOV_AVG_STUDY = "DeviationScaledMovAvg";
    private static final @NonNls String CAM_INDICATOR_STUDY = "CAM_Indicator";
    private static final @NonNls String ROCKET_RSI_STUDY = "RocketRSI";
    private static final @NonNls String TECHNICAL_STOCK_RATING = "TechnicalStockRating";
    private static final @NonNls String ACCUMULATION_DISTRIBUTION_STUDY = "AccumulationDistribution";
    private static final @NonNls String SVE_STOCH_RSI_STUDY = "SVEStochRSI";
    private static final @NonNls String STIFFNESS_STUDY = "Stiffness";
    private static final @NonNls String REVERSE_EMA_STUDY = "ReverseEMA";
    private static final @NonNls String DEVIATION_SCALED_OSCILLATOR_STUDY = "DeviationScaledOscillator";
    private static final @NonNls String ONE_WHITE_SOLDIER_STUDY = "OneWhiteSoldier";
    private static final @NonNls String ONE_BLACK_CROW_STUDY = "OneBlackCrow";
    private static final @NonNls String VOSS_PREDICTIVE_FILTER_STUDY = "VossPredictiveFilter";
    private static final @NonNls String EXPONENTIAL_DEVIATION_BANDS = "ExponentialDeviationBands";
    private static final @NonNls String BANDPASS_FILTER_STUDY = "BandpassFilter";
    private static final @NonNls String FOURIER_SERIES_INDICATOR = "FourierSeriesIndicator";
    private static final @NonNls String MONTHLY_SEASONALITY_STUDY = "MonthlySeasonality";
    private static final @NonNls String STOCHASTICMACD_STUDY = "StochasticMACD";
    private static final @NonNls String LEAVITT_CONVOLUTION_SLOPE_STUDY = "LeavittConvolutionSlope";
    private static final @NonNls String LEAVITT_CONVOLUTION_STUDY = "LeavittConvolution";
    private static final @NonNls String LEAVITT_CONVOLUTION_ACCELERATION_STUDY = "LeavittConvolutionAcceleration";
    private static final @NonNls String LINEAR_REG_ADJ_EMA_STUDY = "LinearRegAdjEMA";
    private static final @NonNls String ON_BALANCE_VOLUME_MODIFIED = "OnBalanceVolumeModified";
    private static final @NonNls String REFLEX_STUDY = "Reflex";
    private static final @NonNls String TRENDFLEX_STUDY = "Trendflex";
    private static final @NonNls String RSMK_STUDY = "RSMK";
    private static final @NonNls String HI_LO_ACTIVATOR_STUDY = "HiLoActivator";
    private static final @NonNls String CORRELATION_TREND_INDICATOR_STUDY = "CorrelationTrendIndicator";
    private static final @NonNls String PMO_STUDY = "PMO";
    private static final @NonNls String CPMO_STUDY = "CPMO";
    private static final @NonNls String MY_RSI_WITH_NET_STUDY = "MyRSIWithNET";
    public static final @NonNls String TREND_PERSISTENCE_RATE_STUDY = "TrendPersistenceRate";
    /**
     * This name is listed twice in LOWER_STUDIES and twice in STOCKS_N_COMMODITIES_STUDIES. Once
     * addStudies copies a group into its TreeSet, the second copy is absorbed and each group holds
     * the name once.
     */
    private static final @NonNls String RATE_OF_CHANGE_WITH_BANDS_STUDY = "RateOfChangeWithBands";
    private static final @NonNls String CORRELATION_CYCLE_INDICATOR_STUDY = "CorrelationCycleIndicator";
    private static final @NonNls String CORRELATION_CYCLE_ANGLE_STUDY = "CorrelationCycleAngle";
    private static final @NonNls String CORRELATION_CYCLE_MARKET_STATE_STUDY = "CorrelationCycleMarketState";
    private static final @NonNls String VPN_INDICATOR_STUDY = "VPNIndicator";
    private static final @NonNls String AM_DETECTOR_STUDY = "AM_Detector";
    private static final @NonNls String FM_DEMODULATOR_STUDY = "FM_Demodulator";
    private static final @NonNls String MOV_AVG_BANDS_STUDY = "MovAvgBands";
    private static final @NonNls String MOV_AVG_BANDS_WIDTH_STUDY = "MovAvgBandWidth";
    private static final @NonNls String FM_DEMODULATOR2_STUDY = "FM_Demodulator2";
    private static final @NonNls String MAD_STUDY = "MAD";
    private static final @NonNls String CYCLE_TREND_ANALYTICS_STUDY = "CycleTrendAnalytics";
    private static final @NonNls String MADH_STUDY = "MADH";
    private static final @NonNls String FIR_TRIANGLE_WEIGHTING_STUDY = "FIR_TriangleWeighting";
    private static final @NonNls String FIR_HAMMING_STUDY = "FIR_Hamming";
    private static final @NonNls String FIR_HANN_STUDY = "FIR_Hann";
    private static final @NonNls String FIR_FILTERS_OF_PRICE_CHANGE_STUDY = "FIR_FiltersOfPriceChange";
    private static final @NonNls String DMH_STUDY = "DMH";
    private static final @NonNls String ELEGANT_OSCILLATOR_STUDY = "ElegantOscillator";
    private static final @NonNls String SOFT_AND_HARD_LIMITER_COMPARISON_STUDY = "SoftAndHardLimiterComparison";
    private static final @NonNls String RSIH_STUDY = "RSIH";
    private static final @NonNls String TRUE_RANGE_ADJ_EMA_STUDY = "TrueRangeAdjEMA";



    // list of studies which could be used in scanner which is used for filtering candlestick with other indicators
    public static final Collection<String> SCANNER_STUDIES;

    private static final @NonNls String INERTIA = "Inertia";
    /**
     * CORRELATION is in LOWER_STUDIES and in WITH_ADDITIONAL_SYMBOL. Because of the second
     * listing, MOBILE_STUDIES rejects it whether or not a source or permission exists.
     */
    private static final @NonNls String CORRELATION = "Correlation";

    public  static final @NonNls String VOLUME_PROFILE = "VolumeProfile";
    public  final static @NonNls String TIME_PROFILE = "TPOProfile";
    public  final static @NonNls String MONKEY_PROFILE = "MonkeyBars";
    /**
     * The expanded variant is kept in HIDDEN_GROUP rather than PROFILES. It stays out of "All
     * Studies" and shows only under the hidden category.
     */
    public  final static @NonNls String MONKEY_PROFILE_EXPANDED = "MonkeyBarsExpanded";

    public  static final @NonNls String MOV_AVG_ENVELOPE = "MovAvgEnvelope";
    public  static final @NonNls String STANDARD_ERROR_BANDS = "StandardErrorBands";
    public  static final @NonNls String ATR = "ATR";
    public  static final @NonNls String VWAP = "VWAP";
    public  static final @NonNls String MARKER_INDICATOR = "MarkerIndicator";
    /**
     * The constant's name and its value differ. Groups, filters and lookups compare the value
     * "RangeBands", so callers searching by name must use that string.
     */
    public  static final @NonNls String RANGE_PROJECTIONS = "RangeBands";
    public  static final @NonNls String RELATIVE_RANGE_INDEX = "RelativeRangeIndex";
    public  static final @NonNls String NEXT_3RD_FRIDAY = "Next3rdFriday";
    public  static final @NonNls String WOODIES_CCI = "WoodiesCCI";


    public  static final @NonNls String DEMAND_INDEX = "DemandIndex";
    public  static final @NonNls String STOCH_RSI = "StochRSI";
    public  static final @NonNls String TREND_NOISE_BALANCE = "TrendNoiseBalance";
    public  static final @NonNls String VORTEX_INDICATOR = "VortexIndicator";
    public  static final @NonNls String BOLLINGER_BANDS = "BollingerBands";
    public  static final @NonNls String RANDOM_WALK_INDEX = "RandomWalkIndex";
    public  static final @NonNls String RANGE_INDICATOR = "RangeIndicator";
    public  static final @NonNls String STOCHASTIC_FAST = "StochasticFast";
    public  static final @NonNls String STOCHASTIC_SLOW = "StochasticSlow";
    public  static final @NonNls String STOCHASTIC_FULL = "StochasticFull";
    /**
     * Appears only in LOWER_STUDIES. A filter that rejects it leaves it out of every category of a
     * built instance.
     */
    private static final @NonNls String STOCHASTIC_FULL_DIFF = "StochasticFullDiff";

    public  static final @NonNls String SYMBOL_RELATION = "SymbolRelation";
    public  static final @NonNls String HISTORICAL_VOLATILITY = "HistoricalVolatility";

    /**
     * Listed in LOWER_POP_STUDIES, TREND_STUDIES, MOMENTUM_STUDIES and
     * STOCKS_N_COMMODITIES_STUDIES. It is one of the names that getCategories reports under
     * several categories at once.
     */
    public  static final @NonNls String MACD_WITH_PRICES = "MACDWithPrices";
    public  static final @NonNls String SENTIMENT_ZONE_OSCILLATOR = "SentimentZoneOscillator";
    public  static final @NonNls String TMV = "TMV";
    public  static final @NonNls String WEAKNESS_IN_A_STRONG_TREND = "WeaknessInAStrongTrend";
    public  static final @NonNls String MEDIAN_AVERAGE = "MedianAverage";
    public  static final @NonNls String MULTI_CURRENCY_CORRELATION_OSC = "MultiCurrencyCorrelationOsc";

    public  static final @NonNls String FLOATING_PL_STUDY = "FloatingPL";
    public  static final @NonNls String DMI_OSCILLATOR = "DMI_Oscillator";
    public  static final @NonNls String DMI_STOCHASTIC_EXTREME = "DMI_StochasticExtreme";
    public  static final @NonNls String DMI_REVERSAL_ALERTS = "DMI_ReversalAlerts";

    public  static final @NonNls String PERSONS_PIVOTS = "PersonsPivots";

    private static final @NonNls String SVE_PIVOTS = "SVEPivots";
    public  static final @NonNls String TAC_ADX_STUDY = "TAC_ADX";
    public  static final @NonNls String RAINBOW_AVERAGE_STUDY = "RainbowAverage";
    public  static final @NonNls String SVEZLRB_PERC_B_STUDY = "SVEZLRBPercB";

    /**
     * Appears in UPPER_STUDIES, STOCKS_N_COMMODITIES_STUDIES and STOCKS_N_COMMODITIES_FOR_SCANNER.
     * The scanner group carries it into SCANNER_STUDIES; the other two carry it into built
     * instances.
     */
    public  static final @NonNls String LONG_HAUL_FILTER = "LongHaulFilter";
    private static final @NonNls String ONSET_TREND_DETECTOR = "OnsetTrendDetector";
    private static final @NonNls String LINEAR_REG_TRENDLINE = "LinearRegTrendline";
    private static final @NonNls String PARABOLIC_SAR = "ParabolicSAR";
    private static final @NonNls String PROJECTION_BANDS = "ProjectionBands";
    private static final @NonNls String STANDARD_DEV_CHANNEL = "StandardDevChannel";
    private static final @NonNls String STANDARD_ERROR_CHANNEL = "StandardErrorChannel";
    private static final @NonNls String TIME_SERIES_FORECAST = "TimeSeriesForecast";
    private static final @NonNls String ZIG_ZAG_PERCENT = "ZigZagPercent";
    private static final @NonNls String ZIG_ZAG_SIGN = "ZigZagSign";
    private static final @NonNls String ZIG_ZAG_HIGH_LOW = "ZigZagHighLow";
    private static final @NonNls String ZIG_ZAG_STEP_PATTERN = "ZigZagStepPattern";

    /**
     * Listed in CUSTOM_COLUMNS_EXCEPTIONS, so CUSTOM_COLUMNS_FILTER rejects it even when it has a
     * source. It still appears in UPPER_STUDIES and VOLATILITY_STUDIES for other filters.
     */
    public static final @NonNls String PROBABILITY_OF_EXPIRING_CONE = "ProbabilityOfExpiringCone";
    /**
     * THEORETICAL_OPTION_PRICE and the five Option* names below are all in WITH_ADDITIONAL_SYMBOL.
     * MOBILE_STUDIES therefore excludes them regardless of what PredefinedSourcesCache or
     * PermissionHolder report.
     */
    public static final @NonNls String THEORETICAL_OPTION_PRICE = "TheoreticalOptionPrice";
    public static final @NonNls String OPTION_DELTA = "OptionDelta";
    public static final @NonNls String OPTION_GAMMA = "OptionGamma";
    public static final @NonNls String OPTION_RHO = "OptionRho";
    public static final @NonNls String OPTION_THETA = "OptionTheta";
    public static final @NonNls String OPTION_VEGA = "OptionVega";

    private static final @NonNls String DISPLACER = "Displacer";
    public static final @NonNls String ICHIMOKU = "Ichimoku";
    private static final @NonNls String MEDIAN_PRICE = "MedianPrice";
    private static final @NonNls String TYPICAL_PRICE = "TypicalPrice";
    private static final @NonNls String WEIGHTED_CLOSE = "WeightedClose";
    private static final @NonNls String PRICE_CHANNEL = "PriceChannel";
    private static final @NonNls String KELTNER_CHANNELS = "KeltnerChannels";
    private static final @NonNls String REVERSE_ENGINEERING_RSI = "ReverseEngineeringRSI";
    private static final @NonNls String CUMULATIVE_VOLUME_INDEX = "CumulativeVolumeIndex";
    private static final @NonNls String WOODIES_PIVOTS = "WoodiesPivots";
    private static final @NonNls String PIVOT_POINTS = "PivotPoints";
    private static final @NonNls String FOUR_PERCENT_MODEL = "FourPercentModel";
    private static final @NonNls String MAJOR_GANN_LEVELS = "MajorGannLevels";
    private static final @NonNls String ATR_TRAILING_STOP = "ATRTrailingStop";
    private static final @NonNls String DARVAS_BOX = "DarvasBox";
    private static final @NonNls String WILDERS_SMOOTHING = "WildersSmoothing";
    private static final @NonNls String SEMI_CUP_FORMATION = "SemiCupFormation";

    public  static final @NonNls String SERIES_COUNT = "SeriesCount";

    private static final @NonNls String WILLIAMS_ALLIGATOR = "WilliamsAlligator";
    public  static final @NonNls String GATOR_OSCILLATOR = "GatorOscillator";

    public  static final @NonNls String HACOLT = "HACOLT";
    public  static final @NonNls String SECTOR_ROTATION_MODEL = "SectorRotationModel";

    public  static final @NonNls String LBR_SMART_ADX = "LBR_SmartADX";
    public  static final @NonNls String LBR_THREE_TEN_OSCILLATOR = "LBR_ThreeTenOscillator";
    public static final @NonNls String LBR_PAINT_BARS = "LBR_PaintBars";

    public  static final @NonNls String DAILY_HIGH_LOW = "DailyHighLow";
    /**
     * The constant's name and value differ. "DailyOpen" is the value stored in UPPER_STUDIES and
     * DAILY_GOUP.
     */
    public  static final @NonNls String TODAYS_OPEN = "DailyOpen";
    public  static final @NonNls String DAILY_SMA = "DailySMA";

    /**
     * These twelve SWAMI_ names open SWAMI_STUDIES, so MOBILE_STUDIES rejects each of them. Every
     * one is also listed in LICENSED_STUDIES and in LICENSED_STUDIES_NOT_ALLOWED_SERVER_SIDE, and
     * most also appear in LOWER_STUDIES.
     */
    public  static final @NonNls String SWAMI_ACC_DIST = "SwamiAccDist";
    public  static final @NonNls String SWAMI_VOLUME = "SwamiVolume";
    public  static final @NonNls String SWAMI_CONVOLUTION = "SwamiConvolution";
    public  static final @NonNls String SWAMI_LAGUERRE_TREND = "SwamiLaguerreTrend";
    public  static final @NonNls String SWAMI_RELATIVE_PERFORMANCE = "SwamiRelativePerformance";
    public  static final @NonNls String SWAMI_VOLATILITY  = "SwamiVolatility";
    public  static final @NonNls String SWAMI_INTRADAY_FISHER  = "SwamiIntradayFisher";
    public  static final @NonNls String SWAMI_INTRADAY_IMPULSE  = "SwamiIntradayImpulse";
    public  static final @NonNls String SWAMI_INTRADAY_VOLUME  = "SwamiIntradayVolume";
    public  static final @NonNls String SWAMI_PREDICT  = "SwamiPredict";
    public  static final @NonNls String SWAMI_MARKET_MODE  = "SwamiMarketMode";
    public  static final @NonNls String SWAMI_SWING_WAVE  = "SwamiSwingWave";

    // Marking studies
    public  static final @NonNls String YEAR_END_STUDY = "MarkingYearEnd";
    /**
     * Each marking name is listed in MARKING_STUDY_NAMES and REMOVED_GROUP and in no group of
     * GROUPS. None of them reaches an instance from createStudyGroup or
     * createStudyGroupForInspector.
     */
    public  static final @NonNls String DAY_END_STUDY = "MarkingTradingDayEnd";
    public  static final @NonNls String THIRD_FRIDAY_EXPIRATION = "Marking3rdFridayExpiration";
    public  static final @NonNls String MARKING_CORP_ACTION = "MarkingCorpAction";
    public  static final @NonNls String MARKING_OPTIONS = "MarkingOptions";
    public  static final @NonNls String MARKING_HIGHLIGHT_EXTENDED_HOURS = "MarkingHighlightExtendedHours";
    public  static final @NonNls String VIDEO_STUDY = "MarkingVideo";

    public  static final @NonNls String ERMANOMETRY = "Ermanometry";
    public  static final @NonNls String DMA = "DMA";
    public  static final @NonNls String IFT_STOCH_STUDY = "IFT_StochOsc";
    public  static final @NonNls String IMPULSE = "Impulse";
    public  static final @NonNls String REVERSE_ENGINEERING_MACD = "ReverseEngineeringMACD";
    private static final @NonNls String CAMARILLA_POINTS = "CamarillaPoints";

    /**
     * A public, mutable TreeSet ordered by String.CASE_INSENSITIVE_ORDER. contains("markingvideo")
     * is true here, and adding "MARKINGVIDEO" returns false because it compares equal to the
     * stored "MarkingVideo". Other code can still add or remove entries, since no unmodifiable
     * wrapper is applied.
     */
    public static final Set<String> MARKING_STUDY_NAMES = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    static {
        // The seven values are compile-time String constants, so this block sees them no matter
        // where they are declared. That does not hold for the localized names or the StudiesGroup
        // fields, which are assigned at run time in textual order.
        MARKING_STUDY_NAMES.addAll(Arrays.asList(
            YEAR_END_STUDY,
            DAY_END_STUDY,
            THIRD_FRIDAY_EXPIRATION,
            MARKING_HIGHLIGHT_EXTENDED_HOURS,
            VIDEO_STUDY,
            MARKING_CORP_ACTION,
            MARKING_OPTIONS
        ));
    }

    public  static final @NonNls String OPEN_INTEREST = "OpenInterest";
    private static final @NonNls String ACC_DIST = "AccDist";
    private static final @NonNls String CCI = "CCI";
    private static final @NonNls String DMI = "DMI";
    /**
     * MACD is listed in LOWER_POP_STUDIES, TREND_STUDIES and MOMENTUM_STUDIES. Under the
     * case-insensitive sets of an instance, a lookup for "macd" matches it too.
     */
    public  static final @NonNls String MACD = "MACD";
    private static final @NonNls String VOLUME_WEIGHTED_MACD = "VolumeWeightedMACD";
    private static final @NonNls String MACD_TWO_LINES = "MACDTwoLines";
    public  static final @NonNls String MACD_HISTOGRAM = "MACDHistogram";
    private static final @NonNls String MOMENTUM = "Momentum";
    private static final @NonNls String ON_BALANCE_VOLUME = "OnBalanceVolume";
    private static final @NonNls String RATE_OF_CHANGE = "RateOfChange";
    /**
     * Worked lookup: RSI appears in LOWER_POP_STUDIES and MOMENTUM_STUDIES. Assuming the backend
     * filter accepts it, getCategories("RSI") returns the popular-lower name, then the momentum
     * name, then "All Studies", following GROUPS order. "RSICrossover" is a different string and
     * does not count.
     */
    public  static final @NonNls String RSI = "RSI";
    private static final @NonNls String WILLIAMS_PERCENT_R = "WilliamsPercentR";
    private static final @NonNls String MONEY_FLOW = "MoneyFlow";
    private static final @NonNls String ACCUMULATION_SWING_INDEX = "AccumulationSwingIndex";
    private static final @NonNls String AROON_INDICATOR = "AroonIndicator";
    private static final @NonNls String AROON_OSCILLATOR = "AroonOscillator";
    private static final @NonNls String CHAIKIN_MONEY_FLOW = "ChaikinMoneyFlow";
    private static final @NonNls String CHAIKIN_VOLATILITY = "ChaikinVolatility";
    private static final @NonNls String CSI = "CSI";
    private static final @NonNls String CHAIKIN_OSC = "ChaikinOsc";
    private static final @NonNls String CHAIKIN_OSCILLATOR = "ChaikinOscillator";
    private static final @NonNls String CYBER_CYCLES_OSCILLATOR = "CyberCyclesOscillator";
    private static final @NonNls String CHANDE_MOMENTUM_OSCILLATOR = "ChandeMomentumOscillator";
    private static final @NonNls String CCI_AVERAGE = "CCIAverage";
    private static final @NonNls String ACCUM_DIST_PR_VOL = "AccumDistPrVol";
    private static final @NonNls String DETRENDED_PRICE_OSC = "DetrendedPriceOsc";
    public  static final @NonNls String DYNAMIC_MOMENTUM_INDEX = "DynamicMomentumIndex";
    private static final @NonNls String EASE_OF_MOVEMENT = "EaseOfMovement";
    private static final @NonNls String FORECAST_OSCILLATOR = "ForecastOscillator";
    private static final @NonNls String HEIKIN_ASHI_DIFF = "HeikinAshiDiff";
    private static final @NonNls String INTRADAY_MOMENTUM_INDEX = "IntradayMomentumIndex";
    private static final @NonNls String KLINGER_OSCILLATOR = "KlingerOscillator";
    private static final @NonNls String LINEAR_REGR_REVERSAL = "LinearRegrReversal";
    private static final @NonNls String LINEAR_REGRESSION_SLOPE = "LinearRegressionSlope";
    private static final @NonNls String MASS_INDEX = "MassIndex";
    private static final @NonNls String MC_CLELLAN_OSCILLATOR = "McClellanOscillator";
    private static final @NonNls String MC_CLELLAN_SUMMATION_INDEX = "McClellanSummationIndex";
    private static final @NonNls String MESA_SINE_WAVE = "MESASineWave";
    private static final @NonNls String MONEY_FLOW_INDEX = "MoneyFlowIndex";
    private static final @NonNls String POLARIZED_FRACTAL_EFFICIENCY = "PolarizedFractalEfficiency";
    private static final @NonNls String PRICE_AND_VOLUME_TREND = "PriceAndVolumeTrend";
    private static final @NonNls String NEGATIVE_VOLUME_INDEX = "NegativeVolumeIndex";
    private static final @NonNls String POSITIVE_VOLUME_INDEX = "PositiveVolumeIndex";
    private static final @NonNls String PRICE_OSC = "PriceOsc";
    private static final @NonNls String PROJECTION_OSCILLATOR = "ProjectionOscillator";
    private static final @NonNls String Q_STICK = "QStick";
    private static final @NonNls String R_SQUARED = "RSquared";
    private static final @NonNls String RELATIVE_MOMENTUM_INDEX = "RelativeMomentumIndex";
    public  static final @NonNls String RELATIVE_VOLATILITY_INDEX = "RelativeVolatilityIndex";
    private static final @NonNls String POLYCHROM_MTM = "PolychromMtm";
    private static final @NonNls String PERCENT_CHG = "PercentChg";
    private static final @NonNls String PERCENT_R = "PercentR";
    private static final @NonNls String STANDARD_DEVIATION = "StandardDeviation";
    private static final @NonNls String STOCHASTIC_MOMENTUM_INDEX = "StochasticMomentumIndex";
    public  static final @NonNls String SWING_INDEX = "SwingIndex";
    private static final @NonNls String TRADE_VOLUME_INDEX = "TradeVolumeIndex";
    private static final @NonNls String TREND_QUALITY = "TrendQuality";
    private static final @NonNls String TREND_PERIODS = "TrendPeriods";
    private static final @NonNls String TRIX = "TRIX";
    private static final @NonNls String ULTIMATE_OSCILLATOR = "UltimateOscillator";
    private static final @NonNls String VERTICAL_HORIZONTAL_FILTER = "VerticalHorizontalFilter";

    private static final @NonNls String VOLUME_FLOW_INDICATOR = "VolumeFlowIndicator";
    private static final @NonNls String ULCER_INDEX = "UlcerIndex";
    private static final @NonNls String ZIG_ZAG_TREND_PERCENT = "ZigZagTrendPercent";
    private static final @NonNls String ZIG_ZAG_TREND_SIGN = "ZigZagTrendSign";
    private static final @NonNls String WILLIAMS_AD = "WilliamsAD";

    public  static final @NonNls String VOLUME_AVG = "VolumeAvg";
    public static final @NonNls String VOLATILITY_STD_DEV = "VolatilityStdDev";
    private static final @NonNls String VOLUME_OSC = "VolumeOsc";
    private static final @NonNls String VOLUME_RATE_OF_CHANGE = "VolumeRateOfChange";
    private static final @NonNls String TRUE_RANGE_INDICATOR = "TrueRangeIndicator";
    private static final @NonNls String TRUE_RANGE_SPECIFIED_VOLUME = "TrueRangeSpecifiedVolume";
    private static final @NonNls String AWESOME_OSCILLATOR = "AwesomeOscillator";
    /**
     * BETA is in ALPHA_STUDIES and WITH_ADDITIONAL_SYMBOL. ALPHA_STUDIES is private but listed in
     * GROUPS, so BETA still becomes a category member of built instances.
     */
    public static final @NonNls String BETA = "Beta";
    private static final @NonNls String BETA_2 = "Beta2";
    private static final @NonNls String PAIR_CORRELATION = "PairCorrelation";

    /**
     * PAIR_RATIO, PAIR_CORRELATION and PRICE_RATIO are all in LOWER_STUDIES and in
     * WITH_ADDITIONAL_SYMBOL. The mobile filter drops all three.
     */
    private static final @NonNls String PAIR_RATIO = "PairRatio";

    private static final @NonNls String PRICE_RATIO = "PriceRatio";
    private static final @NonNls String RELATIVE_STRENGTH = "RelativeStrength";
    private static final @NonNls String SPREADS = "Spreads";
    private static final @NonNls String IMP_VOLATILITY = "ImpVolatility";
    private static final @NonNls String BALANCE_OF_MARKET_POWER = "BalanceOfMarketPower";
    private static final @NonNls String MKT_FACILITATION_IDX = "MktFacilitationIdx";
    private static final @NonNls String PRICE_ACTION_INDICATOR = "PriceActionIndicator";
    private static final @NonNls String PRICE_VOLUME_RANK = "PriceVolumeRank";
    private static final @NonNls String MOMENTUM_PERCENT = "MomentumPercent";
    private static final @NonNls String MOMENTUM_PERCENT_DIFF = "MomentumPercentDiff";
    private static final @NonNls String VOLUME_ACCUMULATION = "VolumeAccumulation";
    private static final @NonNls String CLOSE_LOCATION_VALUE = "CloseLocationValue";
    private static final @NonNls String ELLIOT_OSCILLATOR = "ElliotOscillator";
    public  static final @NonNls String ACCELERATION_DECELERATION_OSC = "AccelerationDecelerationOsc";
    public  static final @NonNls String ADVANCE_DECLINE = "AdvanceDecline";
    public  static final @NonNls String VOLATILITY_SWITCH = "VolatilitySwitch";

    private static final @NonNls String UNIVERSAL_OSCILLATOR = "UniversalOscillator";

    private static final @NonNls String  DI_MINUS = "DIMinus";
    private static final @NonNls String  DI_PLUS = "DIPlus";
    public static final @NonNls String  TAC_DIMINUS_STUDY = "TAC_DIMinus";
    public static final @NonNls String  TAC_DIPLUS_STUDY = "TAC_DIPlus";
    public static final @NonNls String  ADX = "ADX";
    private static final @NonNls String  ADXR = "ADXR";
    private static final @NonNls String  DISPARITY_INDEX = "DisparityIndex";
    public static final @NonNls String DOUBLE_SMOOTHED_STOCHASTIC = "DoubleSmoothedStochastic";
    public static final @NonNls String RAY = "Ray";
    public static final @NonNls String RAY_BULL_POWER = "RayBullPower";
    public static final @NonNls String RAY_BEAR_POWER = "RayBearPower";
    private static final @NonNls String FORCE_INDEX = "ForceIndex";
    private static final @NonNls String STANDARD_ERROR = "StandardError";
    private static final @NonNls String TRUE_STRENGTH_INDEX = "TrueStrengthIndex";
    private static final @NonNls String VOLUME_ZONE_OSCILLATOR = "VolumeZoneOscillator";
    private static final @NonNls String PRICE_ZONE_OSCILLATOR = "PriceZoneOscillator";
    private static final @NonNls String SPECTRUM_BARS = "SpectrumBars";
    private static final @NonNls String FAST_BETA = "FastBeta";
    public static final @NonNls String SPEARMAN = "Spearman";
    public static final @NonNls String ADVANCE_DECLINE_CUMULATIVE_AVG = "AdvanceDeclineCumulativeAvg";
    public static final @NonNls String ADVANCE_DECLINE_CUMULATIVE = "AdvanceDeclineCumulative";
    public static final @NonNls String MONEY_FLOW_OSCILLATOR = "MoneyFlowOscillator";
    public static final @NonNls String APTR = "APTR";
    public static final @NonNls String SCHAFF_TREND_CYCLE = "SchaffTrendCycle";

    private static final @NonNls String ACCUM_DIST_BUY_PR = "AccumDistBuyPr";
    private static final @NonNls String FISHER_TRANSFORM = "FisherTransform";
    private static final @NonNls String KLINGER_HISTOGRAM = "KlingerHistogram";

    /**
     * COMPARISON appears in UPPER_STUDIES, COMPARISON_STUDIES and CUSTOM_COLUMNS_EXCEPTIONS. Only
     * the UPPER_STUDIES listing reaches built instances, because COMPARISON_STUDIES is not in
     * GROUPS.
     */
    private static final @NonNls String COMPARISON = "Comparison";

    /**
     * The three account and position names sit in LOWER_STUDIES, PORTFOLIO_STUDIES and
     * CUSTOM_COLUMNS_EXCEPTIONS. They can show up as categories but are refused by
     * CUSTOM_COLUMNS_FILTER.
     */
    public static final @NonNls String ACCOUNT_NET_LIQ = "AccountNetLiq";
    public static final @NonNls String POSITION_OPEN_PL = "PositionOpenPL";
    public static final @NonNls String POSITION_NET_LIQ = "PositionNetLiq";

    private static final @NonNls String RECURSIVE_MEDIAN_FILTER = "RecursiveMedianFilter";
    private static final @NonNls String RECURSIVE_MEDIAN_OSCILLATOR = "RecursiveMedianOscillator";

    /**
     * First entry of GROUPS, so when any member passes the filter its name is the first in an
     * instance's groupNames. It is also the first source read by the SCANNER_STUDIES block, so its
     * names lead that collection's iteration order. Every name here also appears in UPPER_STUDIES.
     */
    public static final StudiesGroup CROSSOVER_STUDIES = new StudiesGroup(CROSSOVERS_GROUP,
        PRICE_AVERAGE_CROSSOVER,
        MOVING_AVG_CROSSOVER,
        BOLLINGER_BANDS_CROSSOVER,
        PARABOLIC_SAR_CROSSOVER,
        STOCHASTIC_CROSSOVER,
        RSI_CROSSOVER,
        MOMENTUM_CROSSOVER,
        MONEY_FLOW_INDEX_CROSSOVER,
        MACD_HISTOGRAM_CROSSOVER,
        RATE_OF_CHANGE_CROSSOVER,
        ADX_CROSSOVER);

    /**
     * Holds one raw literal instead of a constant. Literals must be spelled the same in every
     * group, or getCategories will report only the groups whose spelling matches
     * case-insensitively.
     */
    public static final StudiesGroup LOWER_POP_STUDIES = new StudiesGroup(LOWER_STUDIES_POPULAR_GROUP,
        ACC_DIST,
        CCI,
        DMI,
        MACD,
        VOLUME_WEIGHTED_MACD,
        MACD_TWO_LINES,
        MACD_HISTOGRAM,
        MOMENTUM,
        MONEY_FLOW,
        ON_BALANCE_VOLUME,
        RATE_OF_CHANGE,
        RSI,
        STOCHASTIC_FAST,
        STOCHASTIC_FULL,
        STOCHASTIC_SLOW,
        WILLIAMS_PERCENT_R,
        "TTM_Wave",
        MACD_WITH_PRICES
    );

    /**
     * Besides being in GROUPS, this group is read by MOBILE_STUDIES through contains to exclude
     * its members. Adding a name here therefore also removes that name from the mobile filter's
     * output. It contains the twelve SWAMI_ names and two autocorrelation names.
     */
    public static final StudiesGroup SWAMI_STUDIES = new StudiesGroup(JOHN_EHLERS_STUDIES_GROUP,
        SWAMI_ACC_DIST,
        SWAMI_VOLUME,
        SWAMI_CONVOLUTION,
        SWAMI_LAGUERRE_TREND,
        SWAMI_RELATIVE_PERFORMANCE,
        SWAMI_VOLATILITY,
        SWAMI_INTRADAY_FISHER,
        SWAMI_INTRADAY_IMPULSE,
        SWAMI_INTRADAY_VOLUME,
        SWAMI_PREDICT,
        SWAMI_MARKET_MODE,
        SWAMI_SWING_WAVE,
        EHLERS_AUTOCORRELATION_PERIODOGRAM,
        EHLERS_AUTOCORRELATION_STUDY
    );

    /**
     * Private but still listed in GROUPS, so built instances get it as a category even though
     * other classes cannot reference it. The same holds for MARKET_STRENGTH_STUDIES and
     * ALPHA_STUDIES.
     */
    private static final StudiesGroup MOVING_AVG = new StudiesGroup (MOVING_AVERAGES_GROUP,
        DEMA,
        TEMA,

        MOV_AVG_ADAPTIVE,
        MOV_AVG_TRIANGULAR,
        SIMPLE_MOVING_AVG,
        DAILY_SMA,
        HULL_MOVING_AVG,
        MOV_AVG_TWO_LINES,
        MOV_AVG_EXPONENTIAL,
        MOV_AVG_WEIGHTED,

        STARC_BANDS,
        MOV_AVG_EXP_RIBBON,

        DISPLACED_EMA,
        ADAPTIVE_EMA,
        RIBBON_STUDY,
        VARIABLE_MA,

        MOMENTUM_SMA,
        LEGACY_EMA,

        WILDERS_SMOOTHING,

        DMA,
        MEDIAN_AVERAGE,
        RAINBOW_AVERAGE_STUDY,
        EHLERS_SUPER_SMOOTHER_FILTER,
        MIDDLE_HIGH_LOW_MA_STUDY
    );

    /**
     * Overlaps many other groups: all crossover and candlestick names are repeated here, and some
     * entries, such as FOUR_PERCENT_MODEL and MOV_AVG_ENVELOPE, appear twice in this list. The
     * case-insensitive TreeSet that addStudies builds keeps one copy of each, so the instance's
     * set has no repeats.
     */
    public static final StudiesGroup UPPER_STUDIES = new StudiesGroup(UPPER_STUDIES_GROUP,
        ACCELERATION_BANDS,
        BOLLINGER_BANDS,
        KELTNER_CHANNELS,
        DISPLACER,
        FOUR_PERCENT_MODEL,
        LINEAR_REG_CURVE,
        THEORETICAL_OPTION_PRICE,
        MAJOR_GANN_LEVELS,
        LINEAR_REG_CH_100,
        LINEAR_REG_CH_50,
        LINEAR_REG_CH_VAR,
        LINEAR_REG_TRENDLINE,
        LOOK_UP_HIGHEST,
        LOOK_UP_LOWEST,
        MOV_AVG_ENVELOPE,
        MEDIAN_PRICE,
        PARABOLIC_SAR,
        "PPS",
        PROJECTION_BANDS,
        PRICE_CHANNEL,
        REVERSE_ENGINEERING_RSI,
        STANDARD_DEV_CHANNEL,
        STANDARD_ERROR_CHANNEL,
        STANDARD_ERROR_BANDS,
        TYPICAL_PRICE,
        TIME_SERIES_FORECAST,
        RANGE_PROJECTIONS,
        WEIGHTED_CLOSE,
        WILDERS_SMOOTHING,
        PERSONS_PIVOTS,
        WOODIES_PIVOTS,
        EHLERS_DISTANT_COEFFICIENT_FILTER,
        STARC_BANDS,
        ICHIMOKU,
        ATR_TRAILING_STOP,
        ADX_CROSSOVER,
        BOLLINGER_BANDS_CROSSOVER,
        DEMA,
        DISPLACED_EMA,
        DOJI,
        CONDENSED_CANDLES,
        //Candlestick studies
        ABANDONED_BABY,
        ADVANCE_BLOCK,
        BREAKAWAY,
        BELT_HOLD,
        CONCEALING_BABY_SWALLOW,
        DARK_CLOUD_COVER,
        DELIBERATION,
        DOWNSIDE_GAP_THREE_METHODS,
        DOWNSIDE_TASUKI_GAP,
        ENGULFING,
        EVENING_DOJI_STAR,
        EVENING_STAR,
        FALLING_THREE_METHODS,
        HAMMER,
        HANGING_MAN,
        HARAMI,
        HARAMI_CROSS,
        HIGH_PRICE_GAPPING_PLAY,
        HOMING_PIGEON,
        IDENTICAL_THREE_CROWS,
        IN_NECK,
        INVERTED_HAMMER,
        KICKING,
        LONG_LEGGED_DOJI,
        LOW_PRICE_GAPPING_PLAY,
        MARUBOZU,
        MAT_HOLD,
        MATCHING_LOW,
        MEETING_LINES,
        MORNING_DOJI_STAR,
        MORNING_STAR,
        ON_NECK,
        PIERCING_LINE,
        RISING_THREE_METHODS,
        SEPARATING_LINES,
        SIDE_BY_SIDE_WHITE_LINES,
        STICK_SANDWICH,
        THREE_BLACK_CROWS,
        THREE_INSIDE_DOWN,
        THREE_INSIDE_UP,
        THREE_LINE_STRIKE,
        THREE_OUTSIDE_DOWN,
        THREE_OUTSIDE_UP,
        THREE_STARS_IN_THE_SOUTH,
        THREE_WHITE_SOLDIERS,
        THRUSTING,
        TRI_STAR,
        TWO_CROWS,
        UNIQUE_THREE_RIVER_BOTTOM,
        UPSIDE_GAP_THREE_METHODS,
        UPSIDE_GAP_TWO_CROWS,
        UPSIDE_TASUKI_GAP,

        HULL_MOVING_AVG,
        MACD_HISTOGRAM_CROSSOVER,
        MOV_AVG_ADAPTIVE,
        MOV_AVG_ENVELOPE,
        MOV_AVG_EXP_RIBBON,
        MOV_AVG_EXPONENTIAL,
        MOV_AVG_TRIANGULAR,
        MOV_AVG_TWO_LINES,
        MOV_AVG_WEIGHTED,
        MOVING_AVG_CROSSOVER,
        PARABOLIC_SAR_CROSSOVER,
        PRICE_AVERAGE_CROSSOVER,
        RSI_CROSSOVER,
        RATE_OF_CHANGE_CROSSOVER,
        RIBBON_STUDY,
        SHOOTING_STAR,
        SIMPLE_MOVING_AVG,
        STOCHASTIC_CROSSOVER,
        TEMA,
        VARIABLE_MA,
        MOMENTUM_CROSSOVER,
        MONEY_FLOW_INDEX_CROSSOVER,
        DARVAS_BOX,
        FOUR_PERCENT_MODEL,
        PIVOT_POINTS,
        PROBABILITY_OF_EXPIRING_CONE,
        "SequenceCounter",
        VWAP,
        ZIG_ZAG_PERCENT,
        ZIG_ZAG_SIGN,

        VOLUME_PROFILE,
        TIME_PROFILE,
        MONKEY_PROFILE,

        "FW_MOBO_Advanced",
        "FW_MOBO_Basic",

        "TTM_LRC",
        "TTM_Trend",
        "TTM_ScalperAlert",

        LEGACY_EMA,

        LBR_PAINT_BARS,

        DAILY_HIGH_LOW,
        TODAYS_OPEN,
        DAILY_SMA,

        SEMI_CUP_FORMATION,
        SERIES_COUNT,

        ERMANOMETRY,
        DMA,
        IMPULSE,
        REVERSE_ENGINEERING_MACD,

        TMV,
        WEAKNESS_IN_A_STRONG_TREND,
        WILLIAMS_ALLIGATOR,
        MEDIAN_AVERAGE,

        DMI_REVERSAL_ALERTS,
        CAMARILLA_POINTS,
        COMPARISON,
        ZIG_ZAG_HIGH_LOW,
        ZIG_ZAG_STEP_PATTERN,
        RAINBOW_AVERAGE_STUDY,
        EHLERS_SUPER_SMOOTHER_FILTER,
        LONG_HAUL_FILTER,
        SVE_PIVOTS,
        INTRADAY_FLAG_FORMATION,
        EHLERS_SIMPLE_DECYCLER,
        WARNING_SYMBOLS_STUDY,
        SIMPLE_TREND_CHANNEL_FILTER_STUDY,
        ADX_BREAKOUTS_FILTER_STUDY,
        MIDDLE_HIGH_LOW_MA_STUDY,
        ESD_BANDS_STUDY,
        RECURSIVE_MEDIAN_FILTER,
        DEVIATION_SCALED_MOV_AVG_STUDY,
        CAM_INDICATOR_STUDY,
        ADAPTIVE_EMA,
        ONE_WHITE_SOLDIER_STUDY,
        ONE_BLACK_CROW_STUDY,
        EXPONENTIAL_DEVIATION_BANDS,
        LEAVITT_CONVOLUTION_STUDY,
        HI_LO_ACTIVATOR_STUDY,
        MOV_AVG_BANDS_STUDY,
        FIR_HANN_STUDY,
        FIR_HAMMING_STUDY,
        FIR_TRIANGLE_WEIGHTING_STUDY,
        TRUE_RANGE_ADJ_EMA_STUDY,
        LINEAR_REG_ADJ_EMA_STUDY
    );

    /**
     * The broadest lower list. Most names in STOCKS_N_COMMODITIES_STUDIES, SWAMI_STUDIES and the
     * portfolio names also appear here, so those studies get this category as well as their own.
     */
    public static final StudiesGroup LOWER_STUDIES = new StudiesGroup(LOWER_STUDIES_OTHER_GROUP,
        ACCUM_DIST_BUY_PR,
        ADX,
        ADXR,
        ACCELERATION_DECELERATION_OSC,
        DEMAND_INDEX,
        ACCUMULATION_SWING_INDEX,
        AROON_INDICATOR,
        CCI_AVERAGE,
        ACCUM_DIST_PR_VOL,
        ERGODIC_OSC,
        AROON_OSCILLATOR,
        ATR,
        AWESOME_OSCILLATOR,
        SYMBOL_RELATION,
        BALANCE_OF_MARKET_POWER,
        CHAIKIN_MONEY_FLOW,
        CHAIKIN_VOLATILITY,
        CHAIKIN_OSC,
        CHAIKIN_OSCILLATOR,
        CHANDE_MOMENTUM_OSCILLATOR,
        CSI,
        CYBER_CYCLES_OSCILLATOR,
        CUMULATIVE_VOLUME_INDEX,
        CLOSE_LOCATION_VALUE,
        DI_PLUS,
        DI_MINUS,
        MARKER_INDICATOR,
        DETRENDED_PRICE_OSC,
        DISPARITY_INDEX,
        DOUBLE_SMOOTHED_STOCHASTIC,
        DYNAMIC_MOMENTUM_INDEX,
        EASE_OF_MOVEMENT,
        ELLIOT_OSCILLATOR,
        RAY,
        RAY_BULL_POWER,
        RAY_BEAR_POWER,
        FISHER_TRANSFORM,
        FORCE_INDEX,
        FORECAST_OSCILLATOR,
        HHLLS,
        HEIKIN_ASHI_DIFF,
        HISTORICAL_VOLATILITY,
        INERTIA,
        INTRADAY_MOMENTUM_INDEX,
        KLINGER_OSCILLATOR,
        KLINGER_HISTOGRAM,
        LINEAR_REGR_REVERSAL,
        LINEAR_REGRESSION_SLOPE,
        MC_CLELLAN_OSCILLATOR,
        MC_CLELLAN_SUMMATION_INDEX,
        MKT_FACILITATION_IDX,
        MASS_INDEX,
        NEGATIVE_VOLUME_INDEX,
        PERCENT_CHG,
        MESA_SINE_WAVE,
        MOMENTUM_PERCENT,
        MONEY_FLOW_INDEX,
        PAIR_CORRELATION,
        PAIR_RATIO,
        PRICE_RATIO,
        PERCENT_R,
        POLARIZED_FRACTAL_EFFICIENCY,
        POSITIVE_VOLUME_INDEX,
        POLYCHROM_MTM,
        OPTION_DELTA,
        OPTION_GAMMA,
        OPTION_RHO,
        OPTION_THETA,
        OPTION_VEGA,
        PRICE_ACTION_INDICATOR,
        PRICE_AND_VOLUME_TREND,
        PRICE_OSC,
        PRICE_VOLUME_RANK,
        PROJECTION_OSCILLATOR,
        Q_STICK,
        R_SQUARED,
        RANDOM_WALK_INDEX,
        RANGE_INDICATOR,
        RELATIVE_MOMENTUM_INDEX,
        RELATIVE_VOLATILITY_INDEX,
        NEXT_3RD_FRIDAY,
        STANDARD_DEVIATION,
        STANDARD_ERROR,
        STOCHASTIC_MOMENTUM_INDEX,
        STOCH_RSI,
        SWING_INDEX,
        RELATIVE_RANGE_INDEX,
        TRADE_VOLUME_INDEX,
        TREND_NOISE_BALANCE,
        TREND_QUALITY,
        TREND_PERIODS,
        TRIX,
        TRUE_STRENGTH_INDEX,
        ULTIMATE_OSCILLATOR,
        VERTICAL_HORIZONTAL_FILTER,
        VOLUME_ACCUMULATION,
        VOLUME_OSC,
        VOLUME_RATE_OF_CHANGE,
        EHLERS_HIGHPASS_FILTER,
        EHLERS_DECYCLER_OSCILLATOR,
        WILLIAMS_AD,
        ZIG_ZAG_TREND_PERCENT,
        ZIG_ZAG_TREND_SIGN,

        VOLUME_FLOW_INDICATOR,
        ULCER_INDEX,

        VOLUME_AVG,
        VOLATILITY_STD_DEV,

        CORRELATION,
        BOLLINGER_BANDWIDTH,
        BOLLINGER_PERCENT_B,
        RELATIVE_STRENGTH,
        SPREADS,
        TRUE_RANGE_INDICATOR,
        TRUE_RANGE_SPECIFIED_VOLUME,
        WOODIES_CCI,
        IMP_VOLATILITY,
        OPEN_INTEREST,

        MOMENTUM_SMA,

        VORTEX_INDICATOR,
        "FW_MMG",
        "FW_DPO_MOBO",
        "FW_CCI_Advanced",
        "FW_FisherTransformer",
        "FW_SOAP",
        ADVANCE_DECLINE,
        "FW_CCI_Basic",
        LBR_SMART_ADX,
        LBR_THREE_TEN_OSCILLATOR,
        VOLUME_ZONE_OSCILLATOR,
        PRICE_ZONE_OSCILLATOR,
        SPECTRUM_BARS,
        "MarketForecast",
        "MarketSentiment",
        IFT_STOCH_STUDY,
        SWAMI_ACC_DIST,
        SWAMI_VOLUME,
        SWAMI_CONVOLUTION,
        SWAMI_LAGUERRE_TREND,
        SWAMI_RELATIVE_PERFORMANCE,
        SWAMI_VOLATILITY,
        SWAMI_INTRADAY_FISHER,
        SWAMI_INTRADAY_IMPULSE,
        SWAMI_INTRADAY_VOLUME,
        SWAMI_PREDICT,
        SWAMI_MARKET_MODE,
        GATOR_OSCILLATOR,
        SENTIMENT_ZONE_OSCILLATOR,
        SWAMI_SWING_WAVE,
        HACOLT,
        SECTOR_ROTATION_MODEL,
        TAC_ADX_STUDY,
        TAC_DIMINUS_STUDY,
        TAC_DIPLUS_STUDY,
        MULTI_CURRENCY_CORRELATION_OSC,
        FLOATING_PL_STUDY,
        DMI_OSCILLATOR,
        DMI_STOCHASTIC_EXTREME,
        VOLATILITY_SWITCH,
        FAST_BETA,
        SPEARMAN,
        ADVANCE_DECLINE_CUMULATIVE_AVG,
        SVEZLRB_PERC_B_STUDY,
        EHLERS_ROOFING_FILTER,
        EHLERS_STOCHASTIC,
        STRESS_INDICATOR,
        RELATIVE_VOLUME_ST_DEV,
        FREEDOM_OF_MOVEMENT,
        ONSET_TREND_DETECTOR,
        UNIVERSAL_OSCILLATOR,
        SLOW_VSI,
        SLOW_RSI,
        MODIFIED_TRUE_RANGE,
        HL_VOLATILITY,
        MONEY_FLOW_OSCILLATOR,
        APTR,
        SCHAFF_TREND_CYCLE,
        BB_DIVERGENCE_STUDY,
        ATR_HIGH_SMA_BREAKOUTS_FILTER_STUDY,
        EHLERS_AUTOCORRELATION_PERIODOGRAM,
        EHLERS_AUTOCORRELATION_STUDY,
        SUPER_PASSBAND_FILTER_STUDY,
        EFFICIENCY_RATIO_STUDY,
        STOCHASTIC_FULL_DIFF,
        MOMENTUM_PERCENT_DIFF,
        REGRESSION_DIVERGENCE_STUDY,
        PMC_STUDY,
        WEEKLY_DAILY_PPO_STUDY,
        WEEKLY_DAILY_MACD_STUDY,
        RECURSIVE_MEDIAN_OSCILLATOR,
        ACCOUNT_NET_LIQ,
        POSITION_OPEN_PL,
        POSITION_NET_LIQ,
        CUMULATIVE_OVERNIGHT_VOLUME_STUDY,
        ROCKET_RSI_STUDY,
        TECHNICAL_STOCK_RATING,
        ACCUMULATION_DISTRIBUTION_STUDY,
        SVE_STOCH_RSI_STUDY,
        STIFFNESS_STUDY,
        REVERSE_EMA_STUDY,
        DEVIATION_SCALED_OSCILLATOR_STUDY,
        BANDPASS_FILTER_STUDY,
        FOURIER_SERIES_INDICATOR,
        VOSS_PREDICTIVE_FILTER_STUDY,
        MONTHLY_SEASONALITY_STUDY,
        STOCHASTICMACD_STUDY,
        LEAVITT_CONVOLUTION_SLOPE_STUDY,
        LEAVITT_CONVOLUTION_ACCELERATION_STUDY,
        ON_BALANCE_VOLUME_MODIFIED,
        REFLEX_STUDY,
        TRENDFLEX_STUDY,
        RSMK_STUDY,
        CORRELATION_TREND_INDICATOR_STUDY,
        PMO_STUDY,
        CPMO_STUDY,
        MY_RSI_WITH_NET_STUDY,
        TREND_PERSISTENCE_RATE_STUDY,
        RATE_OF_CHANGE_WITH_BANDS_STUDY,
        CORRELATION_CYCLE_INDICATOR_STUDY,
        CORRELATION_CYCLE_ANGLE_STUDY,
        CORRELATION_CYCLE_MARKET_STATE_STUDY,
        VPN_INDICATOR_STUDY,
        RATE_OF_CHANGE_WITH_BANDS_STUDY,
        AM_DETECTOR_STUDY,
        FM_DEMODULATOR_STUDY,
        MOV_AVG_BANDS_WIDTH_STUDY,
        FM_DEMODULATOR2_STUDY,
        MAD_STUDY,
        CYCLE_TREND_ANALYTICS_STUDY,
        MADH_STUDY,
        DMH_STUDY,
        FIR_FILTERS_OF_PRICE_CHANGE_STUDY,
        ELEGANT_OSCILLATOR_STUDY,
        SOFT_AND_HARD_LIMITER_COMPARISON_STUDY,
        RSIH_STUDY
    );

    /**
     * Holds three names. MONKEY_PROFILE_EXPANDED is deliberately absent and lives in HIDDEN_GROUP
     * instead. The same three profile names also appear in UPPER_STUDIES and
     * MARKET_STRENGTH_STUDIES.
     */
    public static final StudiesGroup PROFILES = new StudiesGroup(PROFILES_GROUP,
        VOLUME_PROFILE,
        TIME_PROFILE,
        MONKEY_PROFILE
    );


    /**
     * Mixes constants and raw literals. A study present here and in MOMENTUM_STUDIES or
     * UPPER_STUDIES is reported under each by getCategories, in GROUPS order.
     */
    public static final StudiesGroup TREND_STUDIES = new StudiesGroup(TREND_STUDIES_GROUP,
        DEMAND_INDEX,
        AROON_INDICATOR,
        AROON_OSCILLATOR,
        CSI,
        DEMA,
        DISPLACED_EMA,
        DMI,
        FORECAST_OSCILLATOR,
        FOUR_PERCENT_MODEL,
        HEIKIN_ASHI_DIFF,
        LINEAR_REG_CH_100,
        LINEAR_REG_CH_50,
        LINEAR_REG_CH_VAR,
        LINEAR_REG_TRENDLINE,
        LINEAR_REGR_REVERSAL,
        LINEAR_REGRESSION_SLOPE,
        LINEAR_REG_CURVE,

        MACD,
        VOLUME_WEIGHTED_MACD,
        MACD_TWO_LINES,

        MOV_AVG_WEIGHTED,
        MOV_AVG_TRIANGULAR,
        MOV_AVG_ADAPTIVE,
        MACD_HISTOGRAM,
        PARABOLIC_SAR,
        POLARIZED_FRACTAL_EFFICIENCY,
        "PPS",
        PRICE_OSC,
        Q_STICK,
        R_SQUARED,
        SIMPLE_MOVING_AVG,
        HULL_MOVING_AVG,
        MOV_AVG_EXPONENTIAL,
        STANDARD_ERROR_CHANNEL,
        STANDARD_DEV_CHANNEL,
        PIVOT_POINTS,
        PERSONS_PIVOTS,
        WOODIES_PIVOTS,
        STANDARD_ERROR_BANDS,
        TEMA,
        TIME_SERIES_FORECAST,
        TREND_NOISE_BALANCE,
        TREND_QUALITY,
        TREND_PERIODS,
        VARIABLE_MA,
        VERTICAL_HORIZONTAL_FILTER,
        VOLUME_FLOW_INDICATOR,
        ZIG_ZAG_PERCENT,
        ZIG_ZAG_SIGN,
        ZIG_ZAG_TREND_PERCENT,
        ZIG_ZAG_TREND_SIGN,

        VWAP,

        VORTEX_INDICATOR,

        "TTM_LRC",
        LEGACY_EMA,

        DAILY_SMA,
        MACD_WITH_PRICES,
        "TTM_Trend",
        "TTM_Squeeze",
        "TTM_Wave",
        "TTM_ScalperAlert",
        LBR_THREE_TEN_OSCILLATOR,

        DMA,
        REVERSE_ENGINEERING_MACD,
        IMPULSE,
        WEAKNESS_IN_A_STRONG_TREND,
        MEDIAN_AVERAGE,
        ZIG_ZAG_HIGH_LOW,
        ZIG_ZAG_STEP_PATTERN,
        RAINBOW_AVERAGE_STUDY,
        EHLERS_SUPER_SMOOTHER_FILTER,
        ONSET_TREND_DETECTOR
    );


    /**
     * SHOOTING_STAR is listed twice here. The copy made by addStudies keeps one. The LinkedHashSet
     * behind SCANNER_STUDIES and the TreeSet behind CANDLESTICK_PATTERNS_NAMES also keep one.
     * Every name here feeds both of those collections, including the two non-candle names near the
     * end.
     */
    public static final StudiesGroup CANDLESTICK_STUDIES = new StudiesGroup(CANDLESTICK_PATTERNS_GROUP,
        DOJI,
        SHOOTING_STAR,
        ABANDONED_BABY,
        ADVANCE_BLOCK,
        BELT_HOLD,
        BREAKAWAY,
        CONCEALING_BABY_SWALLOW,
        DARK_CLOUD_COVER,
        DELIBERATION,
        DOWNSIDE_GAP_THREE_METHODS,
        DOWNSIDE_TASUKI_GAP,
        ENGULFING,
        EVENING_DOJI_STAR,
        EVENING_STAR,
        FALLING_THREE_METHODS,
        HAMMER,
        HANGING_MAN,
        HARAMI,
        HARAMI_CROSS,
        HIGH_PRICE_GAPPING_PLAY,
        HOMING_PIGEON,
        IDENTICAL_THREE_CROWS,
        IN_NECK,
        INVERTED_HAMMER,
        KICKING,
        LONG_LEGGED_DOJI,
        LOW_PRICE_GAPPING_PLAY,
        MARUBOZU,
        MAT_HOLD,
        MATCHING_LOW,
        MEETING_LINES,
        MORNING_DOJI_STAR,
        MORNING_STAR,
        ON_NECK,
        PIERCING_LINE,
        RISING_THREE_METHODS,
        SEPARATING_LINES,
        SHOOTING_STAR,
        SIDE_BY_SIDE_WHITE_LINES,
        STICK_SANDWICH,
        THREE_BLACK_CROWS,
        THREE_INSIDE_DOWN,
        THREE_INSIDE_UP,
        THREE_LINE_STRIKE,
        THREE_OUTSIDE_DOWN,
        THREE_OUTSIDE_UP,
        THREE_STARS_IN_THE_SOUTH,
        THREE_WHITE_SOLDIERS,
        THRUSTING,
        TRI_STAR,
        TWO_CROWS,
        UNIQUE_THREE_RIVER_BOTTOM,
        UPSIDE_GAP_THREE_METHODS,
        UPSIDE_GAP_TWO_CROWS,
        UPSIDE_TASUKI_GAP,

        WILLIAMS_FRACTAL,
        ZIG_ZAG_STEP_PATTERN,

        ONE_WHITE_SOLDIER_STUDY,
        ONE_BLACK_CROW_STUDY
    );

    /**
     * Read together with the next two groups through the CANDLESTICK_PATTERNS array, so any name
     * added here also lands in CANDLESTICK_PATTERNS_NAMES at class initialization.
     */
    public static final StudiesGroup BEARISH_CANDLESTICK_STUDIES = new StudiesGroup(BEARISH_CANDLESTICK_PATTERNS_GROUP,
        ADVANCE_BLOCK,
        DARK_CLOUD_COVER,
        DELIBERATION,
        DOWNSIDE_GAP_THREE_METHODS,
        DOWNSIDE_TASUKI_GAP,
        EVENING_DOJI_STAR,
        EVENING_STAR,
        FALLING_THREE_METHODS,
        HANGING_MAN,
        IDENTICAL_THREE_CROWS,
        IN_NECK,
        LOW_PRICE_GAPPING_PLAY,
        ON_NECK,
        SHOOTING_STAR,
        THREE_BLACK_CROWS,
        THREE_INSIDE_DOWN,
        THREE_OUTSIDE_DOWN,
        THRUSTING,
        TWO_CROWS,
        UPSIDE_GAP_TWO_CROWS,

        ONE_BLACK_CROW_STUDY
    );

    /**
     * Also read through CANDLESTICK_PATTERNS. Because addStudies replaces a category by name and
     * each of these groups has its own name, the bullish and bearish groups never overwrite each
     * other.
     */
    public static final StudiesGroup BULLISH_CANDLESTICK_STUDIES = new StudiesGroup(BULLISH_CANDLESTICK_PATTERNS_GROUP,
        CONCEALING_BABY_SWALLOW,
        HAMMER,
        HIGH_PRICE_GAPPING_PLAY,
        HOMING_PIGEON,
        INVERTED_HAMMER,
        MAT_HOLD,
        MATCHING_LOW,
        MORNING_DOJI_STAR,
        MORNING_STAR,
        PIERCING_LINE,
        RISING_THREE_METHODS,
        STICK_SANDWICH,
        THREE_INSIDE_UP,
        THREE_OUTSIDE_UP,
        THREE_STARS_IN_THE_SOUTH,
        THREE_WHITE_SOLDIERS,
        UNIQUE_THREE_RIVER_BOTTOM,
        UPSIDE_GAP_THREE_METHODS,
        UPSIDE_TASUKI_GAP,

        ONE_WHITE_SOLDIER_STUDY
    );

    /**
     * Shares WILLIAMS_FRACTAL and ZIG_ZAG_STEP_PATTERN with CANDLESTICK_STUDIES. The TreeSet union
     * in CANDLESTICK_PATTERNS_NAMES stores each once.
     */
    public static final StudiesGroup BEARISH_BULLISH_CANDLESTICK_STUDIES = new StudiesGroup(BEAR_BULL_CANDLESTICK_PATTERNS_GROUP,
        ABANDONED_BABY,
        BELT_HOLD,
        BREAKAWAY,
        DOJI,
        ENGULFING,
        HARAMI,
        HARAMI_CROSS,
        KICKING,
        LONG_LEGGED_DOJI,
        MARUBOZU,
        MEETING_LINES,
        SEPARATING_LINES,
        SIDE_BY_SIDE_WHITE_LINES,
        THREE_LINE_STRIKE,
        TRI_STAR,

        WILLIAMS_FRACTAL,
        ZIG_ZAG_STEP_PATTERN
    );

    /**
     * Includes one raw literal that is also listed in TREND_STUDIES, MOMENTUM_STUDIES and the
     * licensed groups. That name gets all of those categories.
     */
    public static final StudiesGroup VOLATILITY_STUDIES = new StudiesGroup(VOLATILITY_STUDIES_GROUP,
        ATR,
        ACCELERATION_BANDS,
        BOLLINGER_BANDS,
        BOLLINGER_BANDWIDTH,
        BOLLINGER_PERCENT_B,
        CHAIKIN_VOLATILITY,
        CSI,
        RELATIVE_VOLATILITY_INDEX,
        STANDARD_DEVIATION,
        STANDARD_ERROR_BANDS,
        PROBABILITY_OF_EXPIRING_CONE,
        VARIABLE_MA,
        VOLATILITY_STD_DEV,
        PERCENT_CHG,
        ULCER_INDEX,

        HL_VOLATILITY,
        HISTORICAL_VOLATILITY,
        IMP_VOLATILITY,
        "TTM_Squeeze",
        VOLATILITY_SWITCH
    );

    /**
     * Order inside this list does not affect built instances, because addStudies re-sorts the
     * names case-insensitively. Only the group's position in GROUPS matters.
     */
    public static final StudiesGroup MOMENTUM_STUDIES = new StudiesGroup(MOMENTUM_STUDIES_GROUP,
        ACCUMULATION_SWING_INDEX,
        CCI,
        CHANDE_MOMENTUM_OSCILLATOR,
        CYBER_CYCLES_OSCILLATOR,
        DYNAMIC_MOMENTUM_INDEX,
        INTRADAY_MOMENTUM_INDEX,
        LINEAR_REGR_REVERSAL,
        LINEAR_REGRESSION_SLOPE,
        MACD,
        VOLUME_WEIGHTED_MACD,
        MACD_TWO_LINES,
        MACD_HISTOGRAM,
        MASS_INDEX,
        MOMENTUM,
        MOMENTUM_SMA,
        POLYCHROM_MTM,
        PRICE_OSC,
        RANDOM_WALK_INDEX,
        RANGE_INDICATOR,
        RATE_OF_CHANGE,
        RELATIVE_MOMENTUM_INDEX,
        RSI,
        STOCHASTIC_MOMENTUM_INDEX,
        STOCHASTIC_FAST,
        STOCHASTIC_SLOW,
        SWING_INDEX,
        TRIX,
        ULTIMATE_OSCILLATOR,
        WILLIAMS_PERCENT_R,
        WILLIAMS_AD,
        PERCENT_R,
        CCI_AVERAGE,
        TRUE_RANGE_INDICATOR,
        TRUE_RANGE_SPECIFIED_VOLUME,

        AWESOME_OSCILLATOR,

        WOODIES_CCI,

        "TTM_Squeeze",
        "TTM_Wave",
        "TTM_ScalperAlert",
        LBR_THREE_TEN_OSCILLATOR,
        REVERSE_ENGINEERING_MACD,
        MACD_WITH_PRICES,
        IMPULSE,
        EHLERS_STOCHASTIC,
        STRESS_INDICATOR
    );

    /**
     * Contains three raw literals and two constants. The raw literals must match the spelling used
     * in LICENSED_STUDIES and LOWER_STUDIES for category lookups to line up.
     */
    public static final StudiesGroup CYCLE_STUDIES = new StudiesGroup(CYCLE_STUDIES_GROUP,
        DETRENDED_PRICE_OSC,
        MESA_SINE_WAVE,
        "TTM_Wave",

        "MarketForecast",
        "MarketSentiment"
    );

    /**
     * Private and only reachable through GROUPS. It is the one place some volume names, such as
     * the profile names, share a category with VWAP.
     */
    private static final StudiesGroup MARKET_STRENGTH_STUDIES = new StudiesGroup(MARKET_STRENGTH_STUDIES_GROUP,
        ACC_DIST,
        CHAIKIN_MONEY_FLOW,
        CHAIKIN_OSC,
        CHAIKIN_OSCILLATOR,

        CUMULATIVE_VOLUME_INDEX,
        EASE_OF_MOVEMENT,
        KLINGER_OSCILLATOR,
        MONEY_FLOW_INDEX,
        MC_CLELLAN_OSCILLATOR,
        MC_CLELLAN_SUMMATION_INDEX,
        NEGATIVE_VOLUME_INDEX,

        ON_BALANCE_VOLUME,
        POSITIVE_VOLUME_INDEX,
        PRICE_AND_VOLUME_TREND,
        TRADE_VOLUME_INDEX,
        VOLUME_OSC,
        VOLUME_RATE_OF_CHANGE,

        ACCUM_DIST_PR_VOL,
        VOLUME_AVG,
        OPEN_INTEREST,

        VWAP,
        VOLUME_PROFILE,
        TIME_PROFILE,
        MONKEY_PROFILE,

        DEMAND_INDEX,
        ADVANCE_DECLINE
    );

    /**
     * The pivot names here also appear in TREND_STUDIES or UPPER_STUDIES, so a pivot study is
     * usually reported under several categories.
     */
    public static final StudiesGroup SUPPORT_AND_RESISTANCE_STUDIES = new StudiesGroup(SUPPORT_RESISTANCE_STUDIES_GROUP,
        PROJECTION_BANDS,
        PROJECTION_OSCILLATOR,
        PIVOT_POINTS,
        PERSONS_PIVOTS,
        WOODIES_PIVOTS,

        SVE_PIVOTS
    );

    /**
     * Private, like MOVING_AVG. Four of its five names are also in WITH_ADDITIONAL_SYMBOL, which
     * the mobile filter excludes; FAST_BETA is not.
     */
    private static final StudiesGroup ALPHA_STUDIES = new StudiesGroup(ALPHA_STUDIES_GROUP,
        ALPHA_JENSEN,
        BETA,
        ALPHA2,
        BETA_2,
        FAST_BETA
    );

    /**
     * A public, mutable array. WITH_ADDITIONAL_SYMBOL_SET copies it into a HashSet during class
     * initialization. Editing array elements afterwards does not change what
     * IS_WITH_ADDITIONAL_SYMBOL or MOBILE_STUDIES accept.
     */
    public static final String[] WITH_ADDITIONAL_SYMBOL = {

    ALPHA_JENSEN,
    BETA,
    ALPHA2,
    BETA_2,
    PERSONS_PIVOTS,
    PIVOT_POINTS,
    CORRELATION,
    RELATIVE_STRENGTH,
    SPREADS,
    SYMBOL_RELATION,
    OPTION_DELTA,
    OPTION_GAMMA,
    OPTION_RHO,
    OPTION_THETA,
    OPTION_VEGA,
    THEORETICAL_OPTION_PRICE,
    CUMULATIVE_VOLUME_INDEX,
    WOODIES_PIVOTS,
    PAIR_CORRELATION,
    PAIR_RATIO,
    PRICE_RATIO

    };


    // ==================== Following studies not categorized and could be added into different group ====================
    public static final StudiesGroup COMPARISON_STUDIES = new StudiesGroup(COMPARISON_STUDIES_GROUP,
            COMPARISON
    );

    /**
     * The only group in STUDIES_HIDDEN_GROUPS and also an entry in GROUPS. Its accepted members
     * form a visible hidden category in an instance but are left out of "All Studies". For
     * example, "Volume" is reported under the hidden name and nowhere else.
     */
    public static final StudiesGroup HIDDEN_GROUP = new StudiesGroup(HIDDEN_GROUP_NAME,
        "thinkBackPL",
        VOLUME_STUDY_NAME,
        MONKEY_PROFILE_EXPANDED,
        SYMBOL_STUDY_NAME
    );

    /**
     * Not listed in GROUPS. None of these names enters an instance built by the create methods,
     * and the marking names appear in no other group.
     */
    public static final StudiesGroup REMOVED_GROUP = new StudiesGroup(REMOVED_GROUP_NAME,
        THINK_AI,
        OLD_THINK_AI,
        VIDEO_STUDY,

        // Marking
        MARKING_CORP_ACTION,
        MARKING_OPTIONS,
        MARKING_HIGHLIGHT_EXTENDED_HOURS,
        YEAR_END_STUDY,
        DAY_END_STUDY,
        THIRD_FRIDAY_EXPIRATION
    );

    /**
     * All three names also appear in LICENSED_STUDIES. A study here is therefore reported under
     * both categories whenever the filter keeps it.
     */
    public static final StudiesGroup JOHN_PERSONS_STUDIES = new StudiesGroup(JOHN_PERSON_INDICATORS_GROUP,
            PERSONS_PIVOTS,
            "PPS",
            PMC_STUDY
    );

    /**
     * A public, mutable array read once by the static block below. Replacing an element later does
     * not update CANDLESTICK_PATTERNS_NAMES. The four groups it names must be initialized above
     * it, which their textual position ensures.
     */
    public static final StudiesGroup[] CANDLESTICK_PATTERNS = {
            BEARISH_CANDLESTICK_STUDIES,
            BULLISH_CANDLESTICK_STUDIES,
            BEARISH_BULLISH_CANDLESTICK_STUDIES,
            CANDLESTICK_STUDIES
    };

    /**
     * Uses natural, case-sensitive String ordering, unlike the case-insensitive sets inside
     * instances. Two names differing only in case would both be kept here.
     */
    private static final SortedSet<String> CANDLESTICK_PATTERNS_NAMES = new TreeSet<>();
    static {
        // Runs after all four candlestick groups exist. Moving this block above their declarations
        // would read null and fail during class initialization.
        for (StudiesGroup group : CANDLESTICK_PATTERNS)
            CANDLESTICK_PATTERNS_NAMES.addAll(group.getStudies());
    }
    // ====================================================================================
    // Strategies studies

    public static @NonNls final String GAP_DOWN_SE = "GapDownSE";
    /**
     * Strategy names from here on are collected into PREDEFINED_STRATEGIES_NAMES and
     * STOCKS_N_COMMODITIES_STRATEGIES. Neither group is in GROUPS, so instances built by
     * createStudyGroup never list strategies or add them to "All Studies".
     */
    public static @NonNls final String THREE_BAR_INSIDE_BAR_LE = "ThreeBarInsideBarLE";
    public static @NonNls final String THREE_BAR_INSIDE_BAR_SE = "ThreeBarInsideBarSE";

    public static @NonNls final String PRICE_ZONE_OSCILLATOR_LE = "PriceZoneOscillatorLE";
    public static @NonNls final String PRICE_ZONE_OSCILLATOR_LX = "PriceZoneOscillatorLX";
    public static @NonNls final String PRICE_ZONE_OSCILLATOR_SE = "PriceZoneOscillatorSE";
    public static @NonNls final String PRICE_ZONE_OSCILLATOR_SX = "PriceZoneOscillatorSX";

    private static @NonNls final String PRICE_SWING_STRATEGY = "PriceSwing";

    public static @NonNls final String SPECTRUM_BARS_LE = "SpectrumBarsLE";

    public static @NonNls final String TRAILING_STOP_LX = "TrailingStopLX";
    public static @NonNls final String TRAILING_STOP_SX = "TrailingStopSX";

    public static @NonNls final String IFT_STOCH_STRATEGY = "IFT_Stoch";
    public static @NonNls final String SENTIMENT_ZONE = "SentimentZone";
    public static @NonNls final String EIGHT_MONTH_AVG = "EightMonthAvg";
    public static @NonNls final String HACOLT_STRATEGY = "HACOLTStrat";
    public static @NonNls final String HALLOWEEN_STRATEGY = "Halloween";
    public static @NonNls final String TAC_DMI_STRATEGY = "TAC_DMI";
    public static @NonNls final String VIX_TIMING_STRATEGY = "VIX_Timing";
    public static @NonNls final String MULTI_CURRENCY_CORRELATION_STRATEGY = "MultiCurrencyCorrelation";
    public static @NonNls final String CAMARILLA_POINTS_STRATEGY = "CamarillaPointsStrat";
    public static @NonNls final String VOL_SWITCH_STRATEGY = "VolSwitch";
    public static @NonNls final String SVEZLRB_PERC_B_STRATEGY = "SVEZLRBPercBStrat";
    public static @NonNls final String SVESC = "SVESC";
    public static @NonNls final String VOLATILITY_BAND_STRATEGY = "VolatilityBand";
    public static @NonNls final String SVEHA_TYP_CROSS = "SVEHaTypCross";
    private static @NonNls final String MOV_AVG_TWO_LINES_STRAT = "MovAvgTwoLinesStrat";
    private static @NonNls final String MACD_STRAT = "MACDStrat";
    private static @NonNls final String MOV_AVG_STRAT = "MovAvgStrat";
    public static @NonNls final String RSI_STRAT = "RSIStrat";
    public static @NonNls final String STOCHASTIC = "Stochastic";

    private static @NonNls final String SWING_THREE = "SwingThree";

    public static @NonNls final String GOLDEN_TRIANGLE_LE = "GoldenTriangleLE";
    private static @NonNls final String DONCHIAN = "Donchian";
    private static @NonNls final String UNIVERSAL_OSCILLATOR_STRAT = "UniversalOscillatorStrat";

    private static @NonNls final String INTRADAY_FLAG_FORMATION_STRATEGY = "IntradayFlagFormationStrat";

    private static @NonNls final String SIMPLE_TREND_CHANNEL_STRATEGY = "SimpleTrendChannel";
    private static @NonNls final String RSI_TREND_STRATEGY = "RSITrend";
    private static @NonNls final String ADX_BREAKOUTS_LE_STRATEGY = "ADXBreakoutsLE";

    private static @NonNls final String BB_DIVERGENCE_STRAT_STRATEGY = "BBDivergenceStrat";
    private static @NonNls final String GAP_REVERSAL_LE_STRATEGY = "GapReversalLE";
    private static @NonNls final String ATR_HIGH_SMA_BREAKOUTS_LE_STRATEGY = "ATRHighSMABreakoutsLE";

    private static @NonNls final String MIDDLE_HIGH_LOW_MA_STRATEGY = "MiddleHighLowMAStrat";
    private static @NonNls final String ADX_TREND_STRATEGY = "ADXTrend";
    private static @NonNls final String VHF_TREND_STRATEGY = "VHFTrend";
    private static @NonNls final String ER_TREND_STRATEGY = "ERTrend";
    private static @NonNls final String R2_TREND_STRATEGY = "R2Trend";
    private static @NonNls final String TREND_FOLLOWING_STRATEGY = "TrendFollowingStrat";
    private static @NonNls final String PAIR_TRADING_LONG_STRATEGY = "PairTradingLong";
    private static @NonNls final String PAIR_TRADING_SHORT_STRATEGY = "PairTradingShort";
    private static @NonNls final String GOLDEN_CROSS_BREAKOUTS_STRATEGY = "GoldenCrossBreakouts";
    private static @NonNls final String MEAN_REVERSION_SWING_STRATEGY_LE = "MeanReversionSwingLE";
    private static @NonNls final String VWMA_BREAKOUTS_STRATEGY = "VWMABreakouts";

    private static @NonNls final String REGRESSION_DIVERGENCE_STRATEGY = "RegressionDivergenceStrat";

    private static @NonNls final String FIRST_HOUR_BREAKOUT_STRATEGY = "FirstHourBreakout";
    private static @NonNls final String TECHNICAL_STOCK_RATING_STRATEGY = "TechnicalStockRatingStrat";
    private static @NonNls final String ACCUMULATION_DISTRIBUTION_STRATEGY = "AccumulationDistributionStrat";
    private static @NonNls final String STIFFNESS_STRATEGY = "StiffnessStrat";
    private static @NonNls final String REVERSE_EMA_STRATEGY = "ReverseEMAStrat";

    private static @NonNls final String SIMPLE_MEAN_REVERSION_STRATEGY = "SimpleMeanReversion";
    private static @NonNls final String SEASONAL_TRADING_STRATEGY = "SeasonalTrading";
    private static @NonNls final String BB_WITH_BULLISH_ENGULFING_STRATEGY = "BollingerBandsWithEngulfing";
    private static @NonNls final String CONS_BARS_UP_LE_STRATEGY = "ConsBarsUpLE";
    private static @NonNls final String CONS_BARS_DOWN_SE_STRATEGY = "ConsBarsDownSE";
    private static @NonNls final String FOUR_DAY_BREAKOUT_LE_STRATEGY = "FourDayBreakoutLE";

    private static @NonNls final String GANDALF_PROJECT_RESEARCH_SYSTEM = "GandalfProjectResearchSystem";

    private static @NonNls final String RSMK_STRATEGY = "RSMKStrat";

    private static @NonNls final String PMO_STRATEGY = "PMOStrat";
    public static @NonNls final String RATE_OF_CHANGE_WITH_BANDS_STRATEGY = "RateOfChangeWithBandsStrat";

    private static @NonNls final String VPN_STRATEGY = "VPNStrat";

    private static @NonNls final String MAJOR_BEAR_MARKET_AWARE_STRATEGY = "MajorBearMarketAwareStrat";
    private static @NonNls final String SIMPLE_ROC_STRATEGY = "SimpleROCStrat";

    private static @NonNls final String ELEGANT_OSCILLATOR_STRATEGY = "ElegantOscillatorStrat";
    private static @NonNls final String HYBRID_SEASONAL_SYSTEM_STRATEGY = "HybridSeasonalSystem";

    /**
     * Mixes constants with raw literals and includes ADVANCE_DECLINE_CUMULATIVE, which is declared
     * among the study names. Every name in STOCKS_N_COMMODITIES_STRATEGIES also appears in this
     * array.
     */
    private static @NonNls final String PREDEFINED_STRATEGIES_NAMES [] = {
        GAP_DOWN_SE,
        "GapUpLE",
        "BollingerBandsLE",
        "BollingerBandsSE",
        "InsideBarLE",
        "InsideBarSE",
        "MomentumLE",
        "VoltyExpanCloseLX",
        "KeyRevLE",
        "KeyRevLX",
        "ATRTrailingStopLE",
        "ATRTrailingStopSE",
        "StopLossLX",
        "StopLossSX",
        "ProfitTargetLX",
        "ProfitTargetSX",
        THREE_BAR_INSIDE_BAR_LE,
        THREE_BAR_INSIDE_BAR_SE,
        PRICE_ZONE_OSCILLATOR_LE,
        PRICE_ZONE_OSCILLATOR_LX,
        PRICE_ZONE_OSCILLATOR_SE,
        PRICE_ZONE_OSCILLATOR_SX,
        SPECTRUM_BARS_LE,
        TRAILING_STOP_LX,
        TRAILING_STOP_SX,
        IFT_STOCH_STRATEGY,
        SENTIMENT_ZONE,
        EIGHT_MONTH_AVG,
        HACOLT_STRATEGY,
        HALLOWEEN_STRATEGY,
        TAC_DMI_STRATEGY,
        VIX_TIMING_STRATEGY,
        MULTI_CURRENCY_CORRELATION_STRATEGY,
        CAMARILLA_POINTS_STRATEGY,
        ADVANCE_DECLINE_CUMULATIVE,
        VOL_SWITCH_STRATEGY,
        SVEZLRB_PERC_B_STRATEGY,
        VOLATILITY_BAND_STRATEGY,
        SVEHA_TYP_CROSS,
        MOV_AVG_TWO_LINES_STRAT,
        MACD_STRAT,
        MOV_AVG_STRAT,
        RSI_STRAT,
        STOCHASTIC,
        SWING_THREE,
        EHLERS_STOCH,
        STRESS,
        LONG_HAUL,
        THREE_PERIOD_DIVERGENCE,
        ONSET_TREND,
        SVESC,
        GOLDEN_TRIANGLE_LE,
        DONCHIAN,
        UNIVERSAL_OSCILLATOR_STRAT,
        INTRADAY_FLAG_FORMATION_STRATEGY,
        SIMPLE_TREND_CHANNEL_STRATEGY,
        RSI_TREND_STRATEGY,
        ADX_BREAKOUTS_LE_STRATEGY,
        BB_DIVERGENCE_STRAT_STRATEGY,
        GAP_REVERSAL_LE_STRATEGY,
        ATR_HIGH_SMA_BREAKOUTS_LE_STRATEGY,
        MIDDLE_HIGH_LOW_MA_STRATEGY,
        ADX_TREND_STRATEGY,
        VHF_TREND_STRATEGY,
        ER_TREND_STRATEGY,
        R2_TREND_STRATEGY,
        TREND_FOLLOWING_STRATEGY,
        PAIR_TRADING_LONG_STRATEGY,
        PAIR_TRADING_SHORT_STRATEGY,
        GOLDEN_CROSS_BREAKOUTS_STRATEGY,
        MEAN_REVERSION_SWING_STRATEGY_LE,
        VWMA_BREAKOUTS_STRATEGY,
        PRICE_SWING_STRATEGY,
        REGRESSION_DIVERGENCE_STRATEGY,
        FIRST_HOUR_BREAKOUT_STRATEGY,
        TECHNICAL_STOCK_RATING_STRATEGY,
        ACCUMULATION_DISTRIBUTION_STRATEGY,
        STIFFNESS_STRATEGY,
        REVERSE_EMA_STRATEGY,
        SIMPLE_MEAN_REVERSION_STRATEGY,
        SEASONAL_TRADING_STRATEGY,
        BB_WITH_BULLISH_ENGULFING_STRATEGY,
        CONS_BARS_UP_LE_STRATEGY,
        CONS_BARS_DOWN_SE_STRATEGY,
        FOUR_DAY_BREAKOUT_LE_STRATEGY,
        GANDALF_PROJECT_RESEARCH_SYSTEM,
        RSMK_STRATEGY,
        PMO_STRATEGY,
        RATE_OF_CHANGE_WITH_BANDS_STRATEGY,
        VPN_STRATEGY,
        MAJOR_BEAR_MARKET_AWARE_STRATEGY,
        SIMPLE_ROC_STRATEGY,
        ELEGANT_OSCILLATOR_STRATEGY,
        HYBRID_SEASONAL_SYSTEM_STRATEGY
    };

    /**
     * A plain literal like the hidden and removed names, so this group name does not change with
     * locale.
     */
    public static @NonNls final String PREDEFINED_STRATEGIES_GROUP_NAME = "Predefined";

    /**
     * Receives the private array directly, and the array is declared above so it is filled before
     * this line runs.
     */
    public static final StudiesGroup PREDEFINED_STRATEGIES = new StudiesGroup(PREDEFINED_STRATEGIES_GROUP_NAME, PREDEFINED_STRATEGIES_NAMES);

    /**
     * Last entry of GROUPS. Its three names also appear in LOWER_STUDIES and
     * CUSTOM_COLUMNS_EXCEPTIONS.
     */
    public static final StudiesGroup PORTFOLIO_STUDIES = new StudiesGroup(PORTFOLIO_GROUP_NAME,
        ACCOUNT_NET_LIQ,
        POSITION_NET_LIQ,
        POSITION_OPEN_PL
    );

    /**
     * Not in GROUPS. Its only reader here is the SCANNER_STUDIES block, which appends its four
     * names after the crossover and candlestick names.
     */
    public static final StudiesGroup STOCKS_N_COMMODITIES_FOR_SCANNER = new StudiesGroup(STOCKS_N_COMMODITIES_GROUP_NAME,
            LONG_HAUL_FILTER,
            SIMPLE_TREND_CHANNEL_FILTER_STUDY,
            ADX_BREAKOUTS_FILTER_STUDY,
            ATR_HIGH_SMA_BREAKOUTS_FILTER_STUDY
    );

    /**
     * The only group with this shared name that GROUPS includes. RATE_OF_CHANGE_WITH_BANDS_STUDY
     * appears twice in it, and the copy in an instance keeps one.
     */
    public static final StudiesGroup STOCKS_N_COMMODITIES_STUDIES = new StudiesGroup(STOCKS_N_COMMODITIES_GROUP_NAME,

            SEMI_CUP_FORMATION,
            VOLUME_ZONE_OSCILLATOR,
            PRICE_ZONE_OSCILLATOR,
            SPECTRUM_BARS,
            SERIES_COUNT,
            ERMANOMETRY,
            IFT_STOCH_STUDY,
            REVERSE_ENGINEERING_MACD,
            MACD_WITH_PRICES,
            SENTIMENT_ZONE_OSCILLATOR,
            TMV,
            SWAMI_MARKET_MODE,
            SWAMI_SWING_WAVE,
            HACOLT,
            SECTOR_ROTATION_MODEL,
            TAC_ADX_STUDY,
            TAC_DIMINUS_STUDY,
            TAC_DIPLUS_STUDY,
            MULTI_CURRENCY_CORRELATION_OSC,
            DMI_OSCILLATOR,
            DMI_STOCHASTIC_EXTREME,
            DMI_REVERSAL_ALERTS,
            CAMARILLA_POINTS,
            VOLATILITY_SWITCH,
            SPEARMAN,
            ADVANCE_DECLINE_CUMULATIVE_AVG,
            RAINBOW_AVERAGE_STUDY,
            SVEZLRB_PERC_B_STUDY,
            EHLERS_HIGHPASS_FILTER,
            EHLERS_SIMPLE_DECYCLER,
            EHLERS_DECYCLER_OSCILLATOR,
            EHLERS_SUPER_SMOOTHER_FILTER,
            EHLERS_ROOFING_FILTER,
            EHLERS_STOCHASTIC,
            STRESS_INDICATOR,
            RELATIVE_VOLUME_ST_DEV,
            FREEDOM_OF_MOVEMENT,
            LONG_HAUL_FILTER,
            ONSET_TREND_DETECTOR,
            SVE_PIVOTS,
            UNIVERSAL_OSCILLATOR,
            CONDENSED_CANDLES,
            HHLLS,
            INTRADAY_FLAG_FORMATION,
            SLOW_VSI,
            SLOW_RSI,
            MODIFIED_TRUE_RANGE,
            MONEY_FLOW_OSCILLATOR,
            APTR,
            ADAPTIVE_EMA,
            WARNING_SYMBOLS_STUDY,
            SIMPLE_TREND_CHANNEL_FILTER_STUDY,
            ADX_BREAKOUTS_FILTER_STUDY,
            BB_DIVERGENCE_STUDY,
            ATR_HIGH_SMA_BREAKOUTS_FILTER_STUDY,
            MIDDLE_HIGH_LOW_MA_STUDY,
            EHLERS_AUTOCORRELATION_PERIODOGRAM,
            EHLERS_AUTOCORRELATION_STUDY,
            SUPER_PASSBAND_FILTER_STUDY,
            ESD_BANDS_STUDY,
            REGRESSION_DIVERGENCE_STUDY,
            WEEKLY_DAILY_PPO_STUDY,
            WEEKLY_DAILY_MACD_STUDY,
            RECURSIVE_MEDIAN_FILTER,
            RECURSIVE_MEDIAN_OSCILLATOR,
            CUMULATIVE_OVERNIGHT_VOLUME_STUDY,
            DEVIATION_SCALED_MOV_AVG_STUDY,
            CAM_INDICATOR_STUDY,
            ROCKET_RSI_STUDY,
            TECHNICAL_STOCK_RATING,
            ACCUMULATION_DISTRIBUTION_STUDY,
            SVE_STOCH_RSI_STUDY,
            STIFFNESS_STUDY,
            REVERSE_EMA_STUDY,
            DEVIATION_SCALED_OSCILLATOR_STUDY,
            ZIG_ZAG_HIGH_LOW,
            ONE_WHITE_SOLDIER_STUDY,
            ONE_BLACK_CROW_STUDY,
            EXPONENTIAL_DEVIATION_BANDS,
            FOURIER_SERIES_INDICATOR,
            VOSS_PREDICTIVE_FILTER_STUDY,
            MONTHLY_SEASONALITY_STUDY,
            STOCHASTICMACD_STUDY,
            LEAVITT_CONVOLUTION_SLOPE_STUDY,
            LEAVITT_CONVOLUTION_STUDY,
            LEAVITT_CONVOLUTION_ACCELERATION_STUDY,
            ON_BALANCE_VOLUME_MODIFIED,
            REFLEX_STUDY,
            TRENDFLEX_STUDY,
            HI_LO_ACTIVATOR_STUDY,
            RSMK_STUDY,
            CORRELATION_TREND_INDICATOR_STUDY,
            PMO_STUDY,
            CPMO_STUDY,
            MY_RSI_WITH_NET_STUDY,
            TREND_PERSISTENCE_RATE_STUDY,
            RATE_OF_CHANGE_WITH_BANDS_STUDY,
            CORRELATION_CYCLE_INDICATOR_STUDY,
            CORRELATION_CYCLE_ANGLE_STUDY,
            CORRELATION_CYCLE_MARKET_STATE_STUDY,
            VPN_INDICATOR_STUDY,
            RATE_OF_CHANGE_WITH_BANDS_STUDY,
            AM_DETECTOR_STUDY,
            FM_DEMODULATOR_STUDY,
            MOV_AVG_BANDS_STUDY,
            MOV_AVG_BANDS_WIDTH_STUDY,
            FM_DEMODULATOR2_STUDY,
            MAD_STUDY,
            CYCLE_TREND_ANALYTICS_STUDY,
            MADH_STUDY,
            DMH_STUDY,
            FIR_HAMMING_STUDY,
            FIR_HANN_STUDY,
            FIR_TRIANGLE_WEIGHTING_STUDY,
            FIR_FILTERS_OF_PRICE_CHANGE_STUDY,
            ELEGANT_OSCILLATOR_STUDY,
            SOFT_AND_HARD_LIMITER_COMPARISON_STUDY,
            RSIH_STUDY,
            TRUE_RANGE_ADJ_EMA_STUDY,
            LINEAR_REG_ADJ_EMA_STUDY
    );

    /**
     * Shares its name with the two groups above but sits outside GROUPS, so the name clash never
     * reaches addStudies through the create methods.
     */
    public static final StudiesGroup STOCKS_N_COMMODITIES_STRATEGIES = new StudiesGroup(STOCKS_N_COMMODITIES_GROUP_NAME,
            THREE_BAR_INSIDE_BAR_LE,
            THREE_BAR_INSIDE_BAR_SE,
            PRICE_ZONE_OSCILLATOR_LE,
            PRICE_ZONE_OSCILLATOR_LX,
            PRICE_ZONE_OSCILLATOR_SE,
            PRICE_ZONE_OSCILLATOR_SX,
            SPECTRUM_BARS_LE,
            IFT_STOCH_STRATEGY,
            SENTIMENT_ZONE,
            EIGHT_MONTH_AVG,
            HACOLT_STRATEGY,
            HALLOWEEN_STRATEGY,
            TAC_DMI_STRATEGY,
            VIX_TIMING_STRATEGY,
            MULTI_CURRENCY_CORRELATION_STRATEGY,
            ADVANCE_DECLINE_CUMULATIVE,
            CAMARILLA_POINTS_STRATEGY,
            VOL_SWITCH_STRATEGY,
            SVEZLRB_PERC_B_STRATEGY,
            SVEHA_TYP_CROSS,
            SWING_THREE,
            EHLERS_STOCH,
            STRESS,
            LONG_HAUL,
            THREE_PERIOD_DIVERGENCE,
            ONSET_TREND,
            SVESC,
            GOLDEN_TRIANGLE_LE,
            DONCHIAN,
            UNIVERSAL_OSCILLATOR_STRAT,
            INTRADAY_FLAG_FORMATION_STRATEGY,
            SIMPLE_TREND_CHANNEL_STRATEGY,
            RSI_TREND_STRATEGY,
            ADX_BREAKOUTS_LE_STRATEGY,
            BB_DIVERGENCE_STRAT_STRATEGY,
            GAP_REVERSAL_LE_STRATEGY,
            ATR_HIGH_SMA_BREAKOUTS_LE_STRATEGY,
            MIDDLE_HIGH_LOW_MA_STRATEGY,
            ADX_TREND_STRATEGY,
            VHF_TREND_STRATEGY,
            ER_TREND_STRATEGY,
            R2_TREND_STRATEGY,
            TREND_FOLLOWING_STRATEGY,
            PAIR_TRADING_LONG_STRATEGY,
            PAIR_TRADING_SHORT_STRATEGY,
            GOLDEN_CROSS_BREAKOUTS_STRATEGY,
            MEAN_REVERSION_SWING_STRATEGY_LE,
            VWMA_BREAKOUTS_STRATEGY,
            PRICE_SWING_STRATEGY,
            REGRESSION_DIVERGENCE_STRATEGY,
            TECHNICAL_STOCK_RATING_STRATEGY,
            ACCUMULATION_DISTRIBUTION_STRATEGY,
            STIFFNESS_STRATEGY,
            REVERSE_EMA_STRATEGY,
            SIMPLE_MEAN_REVERSION_STRATEGY,
            SEASONAL_TRADING_STRATEGY,
            BB_WITH_BULLISH_ENGULFING_STRATEGY,
            CONS_BARS_UP_LE_STRATEGY,
            CONS_BARS_DOWN_SE_STRATEGY,
            FOUR_DAY_BREAKOUT_LE_STRATEGY,
            GANDALF_PROJECT_RESEARCH_SYSTEM,
            RSMK_STRATEGY,
            PMO_STRATEGY,
            RATE_OF_CHANGE_WITH_BANDS_STRATEGY,
            VPN_STRATEGY,
            MAJOR_BEAR_MARKET_AWARE_STRATEGY,
            SIMPLE_ROC_STRATEGY,
            ELEGANT_OSCILLATOR_STRATEGY,
            HYBRID_SEASONAL_SYSTEM_STRATEGY
    );

    /**
     * All eight literal names here also appear in LICENSED_STUDIES. Any study in this group is
     * reported under both categories.
     */
    public static final StudiesGroup DAVID_ELLIOTTS_STUDIES = new StudiesGroup(DAVID_ELLIOTT_STUDIES_GROUP,
        "FW_MMG",
        "FW_MOBO_Advanced",
        "FW_MOBO_Basic",
        "FW_DPO_MOBO",
        "FW_CCI_Advanced",
        "FW_CCI_Basic",
        "FW_FisherTransformer",
        "FW_SOAP"
    );


    /**
     * Every entry here is also in LICENSED_STUDIES, but not the reverse: for example PMC_STUDY and
     * several literals are licensed yet absent from this array. This class only declares the
     * array; it is not consulted by any filter shown.
     */
    public static final String[] LICENSED_STUDIES_NOT_ALLOWED_SERVER_SIDE = {
        "FW_MOBO_Advanced",
        "FW_MOBO_Basic",
        "FW_DPO_MOBO",
        "FW_FisherTransformer",
        PERSONS_PIVOTS,
        "FW_SOAP",
        "PPS",
        "TTM_LRC",
        "TTM_ScalperAlert",
        "TTM_Trend",
        "TTM_Squeeze",
        // SWAMI STUDIES
        SWAMI_ACC_DIST,
        SWAMI_VOLUME,
        SWAMI_CONVOLUTION,
        SWAMI_LAGUERRE_TREND,
        SWAMI_RELATIVE_PERFORMANCE,
        SWAMI_VOLATILITY,
        SWAMI_INTRADAY_FISHER,
        SWAMI_INTRADAY_IMPULSE,
        SWAMI_INTRADAY_VOLUME,
        SWAMI_PREDICT,
        SWAMI_MARKET_MODE,
        SWAMI_SWING_WAVE
    };


    /**
     * Contains literals shared with TREND_STUDIES, MOMENTUM_STUDIES, CYCLE_STUDIES and
     * LOWER_STUDIES. A licensed study gets those categories as well.
     */
    public static final StudiesGroup LICENSED_STUDIES = new StudiesGroup(LICENSED_STUDIES_GROUP,
        "FW_MMG",
        "FW_MOBO_Advanced",
        "FW_MOBO_Basic",
        "FW_DPO_MOBO",
        "FW_CCI_Advanced",
        "FW_CCI_Basic",
        "FW_FisherTransformer",
        PERSONS_PIVOTS,
        "FW_SOAP",
        "PPS",
        "TTM_LRC",
        "TTM_Wave",
        "TTM_Trend",
        "TTM_Squeeze",
        "TTM_ScalperAlert",
        "MarketSentiment",
        "MarketForecast",
        SWAMI_ACC_DIST,
        SWAMI_VOLUME,
        SWAMI_CONVOLUTION,
        SWAMI_LAGUERRE_TREND,
        SWAMI_RELATIVE_PERFORMANCE,
        SWAMI_VOLATILITY,
        SWAMI_INTRADAY_FISHER,
        SWAMI_INTRADAY_IMPULSE,
        SWAMI_INTRADAY_VOLUME,
        SWAMI_PREDICT,
        SWAMI_MARKET_MODE,
        SWAMI_SWING_WAVE,
        PMC_STUDY
    );

    /**
     * One literal is listed twice. In an instance the case-insensitive TreeSet holds it once, so
     * the category shows five distinct names, assuming the filter accepts them all.
     */
    public static final StudiesGroup SIMPLER_TRADING_GROUP = new StudiesGroup(SIMPLER_TRADING_STUDIES_GROUP,
            "TTM_LRC",
            "TTM_Squeeze",
            "TTM_Trend",
            "TTM_Trend",
            "TTM_Wave",
            "TTM_ScalperAlert"
    );

    /**
     * LBR_SMART_ADX and LBR_THREE_TEN_OSCILLATOR also sit in LOWER_STUDIES; the latter is also in
     * TREND_STUDIES and MOMENTUM_STUDIES. LBR_PAINT_BARS is also in UPPER_STUDIES.
     */
    public static final StudiesGroup LBR_GROUP = new StudiesGroup(LBR_STUDIES_GROUP,
            LBR_SMART_ADX,
            LBR_THREE_TEN_OSCILLATOR,
            LBR_PAINT_BARS
    );

    /**
     * All three names also appear in UPPER_STUDIES, and DAILY_SMA additionally in MOVING_AVG and
     * TREND_STUDIES.
     */
    public static final StudiesGroup DAILY_GOUP = new StudiesGroup(DAILY_STUDIES_GROUP,
            DAILY_HIGH_LOW,
            TODAYS_OPEN,
            DAILY_SMA
    );


    static {
        // The LinkedHashSet keeps the order of first insertion and drops repeats. Crossover names
        // come first, then candlestick names, then the four scanner names. A candlestick name
        // listed twice therefore appears once, in the position of its first occurrence.
        Collection<String> crossovers = new LinkedHashSet<>();
        crossovers.addAll(CROSSOVER_STUDIES.getStudies());
        crossovers.addAll(CANDLESTICK_STUDIES.getStudies());
        crossovers.addAll(STOCKS_N_COMMODITIES_FOR_SCANNER.getStudies());
        // The blank final SCANNER_STUDIES must be assigned exactly once in a static initializer.
        // The wrapper is read-only and the LinkedHashSet behind it is referenced nowhere else.
        SCANNER_STUDIES = Collections.unmodifiableCollection(crossovers);
    }

    // ============ Predefined collections =================================

    private static final StudiesGroup[] GROUPS = {
        CROSSOVER_STUDIES,
        MOVING_AVG,
        UPPER_STUDIES,
        LOWER_POP_STUDIES,
        LOWER_STUDIES,
        TREND_STUDIES,
        VOLATILITY_STUDIES,
        MOMENTUM_STUDIES,
        CYCLE_STUDIES,
        MARKET_STRENGTH_STUDIES,
        SUPPORT_AND_RESISTANCE_STUDIES,
        ALPHA_STUDIES,
        CANDLESTICK_STUDIES,
        BEARISH_CANDLESTICK_STUDIES,
        BULLISH_CANDLESTICK_STUDIES,
        BEARISH_BULLISH_CANDLESTICK_STUDIES,
        PROFILES,
        DAVID_ELLIOTTS_STUDIES,
        LICENSED_STUDIES,
        SIMPLER_TRADING_GROUP,
        LBR_GROUP,
        DAILY_GOUP,
        STOCKS_N_COMMODITIES_STUDIES,
        HIDDEN_GROUP,
            // Special group for SWAMI's studies
        SWAMI_STUDIES,
        JOHN_PERSONS_STUDIES,

        PORTFOLIO_STUDIES
    };

    /**
     * The same array object as GROUPS, not a copy. createStudyGroup and
     * createStudyGroupForInspector therefore walk identical groups, and writing an element through
     * this public field changes GROUPS too.
     */
    public static final StudiesGroup[] INSPECTOR_GROUPS = GROUPS;

    /**
     * An immutable one-element list. SHOULD_BE_HIDDEN consults only HIDDEN_GROUP unless this list
     * is replaced in code.
     */
    public static final List<StudiesGroup> STUDIES_HIDDEN_GROUPS = Collections.singletonList(HIDDEN_GROUP);

    /**
     * Accepts a name when any group in STUDIES_HIDDEN_GROUPS contains it. internalCreateStudyGroup
     * uses it to keep such names out of "All Studies", and CUSTOM_COLUMNS_FILTER uses it to reject
     * them.
     */
    public static final StudyFilter SHOULD_BE_HIDDEN = studyName -> {
        // The loop returns on the first match. With one hidden group the answer comes from a
        // single contains call on that group's list.
        for (StudiesGroup hiddenGroup : STUDIES_HIDDEN_GROUPS)
            if (hiddenGroup.getStudies().contains(studyName))
                return true;
        // Reached for a name in no hidden group, including a name that is in no group at all.
        return false;
    };

    /**
     * True only for a predefined study that needs no permission. Together with HAS_PERMISSION it
     * splits predefined studies by needsPermission, so for a given name at most one of the two can
     * be true.
     */
    public static final StudyFilter HAS_SOURCE = studyName -> PredefinedSourcesCache.hasPreDefinedStudy(studyName) && !PermissionHolder.needsPermission(studyName);

    /**
     * True only when a predefined study needs a permission and that permission is held. A study
     * that needs one but lacks it fails both this and HAS_SOURCE.
     */
    public static final StudyFilter HAS_PERMISSION = studyName -> PredefinedSourcesCache.hasPreDefinedStudy(studyName) && PermissionHolder.needsPermission(studyName) && PermissionHolder.hasPermission(studyName);

    /**
     * Combines three conditions. IS_WITH_ADDITIONAL_SYMBOL is declared further down, but the
     * anonymous class reads it only when accept runs, after class initialization has assigned it.
     */
    public static final StudyFilter MOBILE_STUDIES = new StudyFilter() {
        @Override
        public boolean accept(String studyName) {
            // For example, "Beta" fails at once because it is in WITH_ADDITIONAL_SYMBOL. A SWAMI_
            // name fails on the second test. Any other name passes only if it has a source or a
            // held permission.
            return !IS_WITH_ADDITIONAL_SYMBOL.accept(studyName)
                && !StudiesGroups.SWAMI_STUDIES.contains(studyName)
                && (HAS_SOURCE.accept(studyName) || HAS_PERMISSION.accept(studyName));
        }
    };

    /**
     * Builds a fresh instance from GROUPS each call. Results from different calls share no state,
     * so updateGroup on one never affects another.
     */
    public static StudiesGroups createStudyGroup(StudyFilter filter) {
        return internalCreateStudyGroup(filter, GROUPS);
    }

    /**
     * Walks INSPECTOR_GROUPS, which is the same array as GROUPS, so for the same filter it yields
     * the same groups in the same order as createStudyGroup.
     */
    public static StudiesGroups createStudyGroupForInspector(StudyFilter filter) {
        return internalCreateStudyGroup(filter, INSPECTOR_GROUPS);
    }

    /**
     * Returns every category name of TOS_BACKEND_INSTANCE whose set contains studyName, in the
     * order the categories were registered. A name found nowhere yields an empty list. A hidden
     * name yields only the hidden category, since it never enters "All Studies".
     */
    public static List<String> getCategories(String studyName) {
        List<String> result = new ArrayList<>();
        // getGroupNames returns a snapshot. Categories added to the backend instance by another
        // thread during this loop are not visited.
        for (String groupName : TOS_BACKEND_INSTANCE.getGroupNames()) {
            // Each name comes from groupNames, and addStudies always stores a set under every name
            // it registers, so the lookup is made with a key that exists.
            Set<String> groupContent = TOS_BACKEND_INSTANCE.getGroup(groupName);
            if (groupContent == null)
                throw new IllegalStateException("No group: " + groupName);
            // The set uses String.CASE_INSENSITIVE_ORDER, so "rsi" matches a stored "RSI", and
            // "DEMA" is found under the moving-average, upper and trend categories.
            if (groupContent.contains(studyName)) {
                result.add(groupName);
            }
        }
        // The list is newly allocated and modifiable. Callers may change it without affecting the
        // instance.
        return result;
    }

    // Studies excluded from custom columns
    public static final Set<String> COMPLEX_STUDIES = new HashSet<>();

    /**
     * Copies the public array once, at class initialization. Membership checks then go through
     * HashSet lookups, which are case-sensitive, unlike the sets inside instances.
     */
    private static final Set<String> WITH_ADDITIONAL_SYMBOL_SET = new HashSet<>(Arrays.asList(WITH_ADDITIONAL_SYMBOL));
    /**
     * A method reference to contains, so a name matches only with exact spelling and case. For
     * example, "beta" is not matched while "Beta" is.
     */
    private static final StudyFilter IS_WITH_ADDITIONAL_SYMBOL = WITH_ADDITIONAL_SYMBOL_SET::contains;

    /**
     * Equivalent to HAS_SOURCE or HAS_PERMISSION. It accepts a predefined study that needs no
     * permission or whose required permission is held.
     */
    public static final StudyFilter HAS_SOURCE_OR_PERMISSION = studyName -> HAS_SOURCE.accept(studyName) || HAS_PERMISSION.accept(studyName);

    /**
     * Assigned once in the static block below. The unmodifiable wrapper prevents other code from
     * adding exceptions at run time.
     */
    private static final Set<String> CUSTOM_COLUMNS_EXCEPTIONS;

    static {
        // Seven names that CUSTOM_COLUMNS_FILTER always refuses, each of which is otherwise listed
        // in one of the study groups.
        final String [] ar = new String[]{COMPARISON, FLOATING_PL_STUDY, PROBABILITY_OF_EXPIRING_CONE, WOODIES_CCI, ACCOUNT_NET_LIQ, POSITION_NET_LIQ, POSITION_OPEN_PL};
        // The HashSet copy means later changes to the local array would not leak in. contains
        // checks are exact-case.
        CUSTOM_COLUMNS_EXCEPTIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ar)));
    }

    /**
     * Also reads COMPLEX_STUDIES, a public, mutable, initially empty HashSet. Names added to it
     * elsewhere take effect on the next accept call, because the filter reads the set on every
     * call.
     */
    public static final StudyFilter CUSTOM_COLUMNS_FILTER = new StudyFilter() {
        @Override
        public boolean accept(String studyName) {
                // All four tests must hold. For example, "Comparison" fails the exceptions test,
                // and "Volume" fails SHOULD_BE_HIDDEN even if it has a source. The order only
                // changes how soon a rejected name stops being tested.
                return (HAS_SOURCE.accept(studyName) || HAS_PERMISSION.accept(studyName)) && !CUSTOM_COLUMNS_EXCEPTIONS.contains(studyName) && !COMPLEX_STUDIES.contains(studyName) && !SHOULD_BE_HIDDEN.accept(studyName);
            }
    };

    /**
     * Must stay below GROUPS, STUDIES_HIDDEN_GROUPS and SHOULD_BE_HIDDEN, because building it
     * reads all three during class initialization. If it were moved above them, it would see null
     * fields and class initialization would fail. getCategories answers every lookup from this
     * instance.
     */
    private static final StudiesGroups TOS_BACKEND_INSTANCE = StudiesGroups.createStudyGroup(StudyFilter.ANY);

    // ============ Data passed between instances of studies groups  =======================
    private final Object lock = new Object();
    /**
     * Maps a category name to its sorted study set. The map's own key order is not used for
     * listing; getGroupNames takes its order from groupNames.
     */
    private final Map<String, TreeSet<String>> groupByName = new TreeMap<>();
    /**
     * Records category names in first-registration order without repeats. Replacing a category's
     * contents keeps its original position.
     */
    private final List<String> groupNames = new ArrayList<>();

    // ============ Consructors =================================

    private StudiesGroups() {
    }

    // ============ Methods used to fill structure  =================================

    /**
     * Used for addition new groups.
     * Studies list is expected to be deeply customized before update, so it's will be copied to new internal collection.
     * NOTE: group with same name will be replaced by new contents.
     */
    public void addStudies(String groupName, Collection<String> studies) {
        // Registers the name before storing the set. A name seen before keeps its place, so
        // replacing a group never reorders the categories.
        addGroupName(groupName);
        // Sorting is case-insensitive. Two studies differing only in case collapse to the first
        // one added, and a null study name throws a NullPointerException from the comparator.
        TreeSet<String> sorted_names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // The names are copied, so later changes to the caller's collection do not reach the
        // stored group, and updateGroup does not touch the caller's collection.
        sorted_names.addAll(studies);
        // The put replaces any set already stored under this name, so the older contents are
        // dropped entirely rather than merged.
        synchronized (lock) {
            groupByName.put(groupName, sorted_names);
        }
    }

    /**
     * Place according group name in order of appearance.
     */
    private void addGroupName(String groupName) {
        // Shares the lock with the map. The contains check then add keeps groupNames free of
        // duplicates when two threads register the same name.
        synchronized (lock) {
            // contains on an ArrayList is a linear scan, which is cheap for the few dozen category
            // names these instances hold.
            if (!groupNames.contains(groupName))
                groupNames.add(groupName);
        }
    }

    // ================ internal instantiation operations with predefined groups ======================

    private static StudiesGroups internalCreateStudyGroup(StudyFilter filter, StudiesGroup... groups) {
        // Builds the instance category by category. An empty filtered group is skipped, so it
        // never appears in groupNames. A filter rejecting every name still produces an instance
        // holding only an empty "All Studies".
        StudiesGroups result = new StudiesGroups();
        // A natural-order TreeSet merges repeats of the same name across groups. addStudies later
        // re-sorts the merged names case-insensitively.
        final Set<String> all = new TreeSet<String>();

        // Group order in the array becomes category order in the result, and a later group with a
        // name already used replaces the earlier group's contents.
        for (StudiesGroup studiesGroup : groups) {
            // Collects accepted names in list order. filter.accept runs once per occurrence, so a
            // study listed in several groups is tested several times.
            List<String> scripted = new ArrayList<>();

            // getStudies comes from StudiesGroup. Each study string is passed to the filter as it
            // stands.
            for (String study : studiesGroup.getStudies()) {
                if (filter.accept(study))
                    scripted.add(study);
            }

            // Skipping empty groups keeps categories with no accepted studies out of getGroupNames
            // and getCategories.
            if (!scripted.isEmpty())
                result.addStudies(studiesGroup.getName(), scripted);

            // Hidden names remain in their own category but are filtered here before merging. That
            // is how the hidden category exists without feeding "All Studies".
            List<String> notHidden = new ArrayList<String>(scripted.size());
            for (String s : scripted)
                if (!SHOULD_BE_HIDDEN.accept(s))
                    notHidden.add(s);

            // Runs even when scripted is empty. Adding an empty list leaves the set unchanged.
            all.addAll(notHidden);
        }

        // Added after every group, so "All Studies" is normally the last entry of groupNames. It
        // is stored even when empty, which keeps getGroup on this name from failing.
        result.addStudies(ALL_STUDIES_GROUP_NAME, all);
        return result;
    }

    // ==================== Useful operations with studies groups to be used for filtering baskets, search, lists updates etc ======================
    public List<String> getGroupNames() {
        // Copies the names under the lock and wraps the copy. The caller gets a fixed snapshot
        // that neither the caller nor later registrations can change.
        List<String> names;
        synchronized (lock) {
            names = Collections.unmodifiableList(new ArrayList<>(groupNames));
        }
        return names;
    }

    public SortedSet<String> getGroup(String groupName) {
        // Returns a read-only view of the stored set, not a copy. Changes made later through
        // updateGroup are visible through it, and reading the view does not take the lock.
        SortedSet<String> group;
        synchronized (lock) {
            // Collections.unmodifiableSortedSet throws a NullPointerException when given null. An
            // unknown group name fails here instead of returning null.
            group = Collections.unmodifiableSortedSet(groupByName.get(groupName));
        }
        return group;
    }

    /**
     * Used for modification of the existed groups.
     */
    public boolean updateGroup(String groupName, String studyName, boolean add) {
        // Adds or removes one study in an existing category and reports whether the set changed.
        // Its case-insensitive comparator decides what counts as present.
        boolean changed;
        synchronized (lock) {
            // Looks up the live TreeSet, so the change is visible at once through any view that
            // getGroup handed out earlier.
            Set<String> group = groupByName.get(groupName);
            // Unlike addStudies, this method never creates a category. The name must already be
            // registered.
            if (group == null)
                throw new IllegalStateException("No such group");
            // For example, with "MACD" stored, add of "macd" returns false and leaves the set as
            // is. Removing "Macd" removes "MACD" and returns true, because the comparator ignores
            // case.
            changed = add ? group.add(studyName) : group.remove(studyName);
        }
        return changed;
    }

}
