/*
 * Holds string constants for ThinkScript function group labels, built-in function names and a few
 * constant spellings. Registration code reads them from here; StringFunctions.addFunctions, for
 * example, uses OTHER_GROUP. The class has no state or behavior. Its private constructor prevents
 * instances, and three arrays list the group labels, the portfolio function names and the stock
 * fundamental names in a fixed order.
 */
package com.fenvetro.tos.thinkscript.functions;

public class StudyFunctionSet {

    /**
     * The group labels are display strings. PRICE_GROUP's text is "Fundamentals" and
     * STOCK_FUNDAMENTALS_GROUP's is "Stock Fundamentals", so the two are distinct values.
     */
    public static final String TECH_GROUP = "Tech Analysis";
	public static final String MATH_GROUP = "Math & Trig";
	public static final String PRICE_GROUP = "Fundamentals";
	public static final String OPTION_GROUP = "Option Related";
	public static final String STATISTICAL_GROUP = "Statistical";
	public static final String DATETIME_GROUP = "Date & Time";
	public static final String LOOK_GROUP = "Look & Feel";
	public static final String CORP_ACTION_GROUP = "Corporate Actions";
	public static final String PORTFOLIO_GROUP = "Portfolio";
	public static final String PROFILES_GROUP = "Profiles";
	public static final String STOCK_FUNDAMENTALS_GROUP = "Stock Fundamentals";
	public static final String OTHER_GROUP = "Others";


	/**
	 * Lists each of the twelve group constants exactly once, in an order different from their
	 * declarations: PRICE_GROUP first and OTHER_GROUP last. Anything that iterates the array sees
	 * this order, and a new group constant appears here only if it is added by hand.
	 */
	public static final String[] FUNCTION_GROUPS = {
		PRICE_GROUP,
		OPTION_GROUP,
		TECH_GROUP,
		MATH_GROUP,
                STATISTICAL_GROUP,
                DATETIME_GROUP,
		CORP_ACTION_GROUP,
		PORTFOLIO_GROUP,
		LOOK_GROUP,
		PROFILES_GROUP,
		STOCK_FUNDAMENTALS_GROUP,
                OTHER_GROUP
	};

	/**
	 * Function-name constants hold the exact case the script uses. The price series names below
	 * are lower case, such as "close", while most function names start with a capital letter.
	 */
	public static final String FN_ROUND = "Round";
	// Fundamental values
	public static final String FN_BID = "bid";
	public static final String FN_ASK = "ask";
	public static final String FN_OPEN = "open";
	public static final String FN_HL2 = "hl2";
	public static final String FN_HLC3 = "hlc3";
	public static final String FN_OHLC4 = "ohlc4";
	public static final String FN_CLOSE = "close";
	public static final String FN_LOW = "low";
    public static final String FN_VOLUME = "volume";
    public static final String FN_HIGH = "high";
    public static final String FN_IMP_VOLATILITY = "imp_volatility";
 	public static final String FN_OPEN_INTEREST = "open_interest";
   	public static final String FN_VWAP = "vwap";
    public static final String FN_TICK_COUNT = "tick_count";

    /**
     * From here on the constants name callable functions rather than series; each value is the
     * script-visible name itself.
     */
    public static final String FN_FUNDAMENTAL = "Fundamental";
    public static final String FN_ASSIGN_VALUE_COLOR = "AssignValueColor";
    public static final String FN_SUM = "Sum";
    public static final String FN_GET_COLOR = "GetColor";
    public static final String FN_SET_COLOR = "SetColor";
    public static final String FN_TAKE_VALUE_COLOR = "TakeValueColor";
    public static final String FN_ASSIGN_GRADIENT_COLOR = "AssignNormGradientColor";
    public static final String FN_ASSIGN_BACKGROUND_COLOR = "AssignBackgroundColor";
    public static final String FN_SET_DEFAULT_COLOR = "SetDefaultColor";
    public static final String FN_CREATE_COLOR = "CreateColor";
    public static final String FN_DEFINE_COLOR = "DefineColor";
    public static final String FN_ASSIGN_TITLE_COLOR = "SetTitleColor";
    public static final String FN_DEFINE_GLOBAL_COLOR = "DefineGlobalColor";
    public static final String FN_COLOR = "Color";
    public static final String FN_GLOBAL_COLOR = "GlobalColor";
    public static final String FN_ASSIGN_PRICE_COLOR = "AssignPriceColor";

    /**
     * These names and those in the next block follow the same capitalized verb-first pattern, such
     * as "SetStyle" and "HidePricePlot".
     */
    public static final String FN_SET_STYLE = "SetStyle";
    public static final String FN_SET_LINE_WEIGHT = "SetLineWeight";
    public static final String FN_SET_PIXEL_OFFSET = "SetPixelOffset";
    public static final String FN_HIDE_BUBBLE = "HideBubble";
    public static final String FN_HIDE_TITLE = "HideTitle";
    public static final String FN_ENABLE_APPROXIMATION = "EnableApproximation";

    public static final String FN_HIDE = "Hide";
    public static final String FN_IS_HIDDEN = "IsHidden";
    public static final String FN_HIDE_PRICE = "HidePricePlot";
    public static final String FN_PARAM_HIDE = "SetHiding";
    public static final String FN_CURRENT = "BarNumber";
    public static final String FN_SET_PAINTING_STRATEGY = "SetPaintingStrategy";
    public static final String FN_ADD_CLOUD = "AddCloud";
    public static final String FN_ADD_LABEL = "AddLabel";
    public static final String FN_ADD_LABEL_FOR_REFERENCING = "AddLabelForReferencing";
    /**
     * Unlike its neighbours, this name starts with a lower-case letter, "addLastPriceBubble"; any
     * case-sensitive lookup must use it exactly as written.
     */
    public static final String FN_ADD_LAST_PRICE_BUBBLE = "addLastPriceBubble";

    public static final String FN_ADD_CHART_BUBBLE = "AddChartBubble";

    /**
     * Same text as the "Concat" literal that StringFunctions.addFunctions passes when it registers
     * concat.
     */
    public static final String FN_CONCAT = "Concat";

    public static final String FN_ADD_VERTICAL_LINE = "AddVerticalLine";
    /**
     * These names share a "System" prefix in their values as well as in their constant names; this
     * class only names them and sets no flags on them.
     */
    public static final String FN_SYSTEM_ADD_VALUE_LABEL = "SystemAddValueLabel";
    public static final String FN_SYSTEM_ADD_BAR_BACKGROUND_RECT = "SystemAddBarBackgroundRectangle";
    public static final String FN_SYSTEM_GET_UP_PROBABILITY = "SystemGetUpProbability";
    public static final String FN_SYSTEM_GET_DOWN_PROBABILITY = "SystemGetDownProbability";
    public static final String FN_SYSTEM_HAS_VIDEO = "SystemHasVideo";
    public static final String FN_SYSTEM_HAS_OPTION = "SystemHasOption";
    public static final String FN_SYSTEM_GET_CORP_NUMBER = "SystemGetCorpNumber";
    public static final String FN_SYSTEM_SET_VIDEO_PS = "SystemSetVideoPaintingStrategy";
    public static final String FN_SYSTEM_SET_OPTION_PS = "SystemSetOptionPaintingStrategy";
    public static final String FN_SYSTEM_SET_CORP_PS = "SystemSetCorpPaintingStrategy";

    public static final String FN_ADD_CHART = "AddChart";
	public static final String FN_ADD_CHART_LABEL_DESCRIPTION = "AddChartLabelDescription";


	/**
	 * FN_FIRST through FN_ASSERT below are plain name strings grouped loosely by topic; the blank
	 * lines and spacing carry no meaning for the values.
	 */
	public static final String FN_FIRST = "First";
	public static final String FN_COMPOUND_VALUE = "CompoundValue";
	public static final String FN_TICK_SIZE = "TickSize";
	public static final String FN_ADD_ORDER = "AddOrder";
	public static final String FN_ENTRY_PRICE = "EntryPrice";
	public static final String FN_OPTION_PRICE = "OptionPrice";

	public static final String FN_DEBUG = "Debug";
	public static final String FN_ALERT = "Alert";

	public static final String FN_DELTA = "Delta";
	public static final String FN_GAMMA = "Gamma";
	public static final String FN_RHO = "Rho";
	public static final String FN_THETA = "Theta";
	public static final String FN_VEGA = "Vega";

	/**
	 * FN_MONKEY_EXPANDED_PROFILE's value is FN_MONKEY_PROFILE's value with "Expanded" appended.
	 */
	public static final String FN_TIME_PROFILE = "TimeProfile";
	public static final String FN_VOLUME_PROFILE = "VolumeProfile";
	public static final String FN_DATA_PROFILE = "DataProfile";
	public static final String FN_MONKEY_PROFILE = "MonkeyBars";
        public static final String FN_MONKEY_EXPANDED_PROFILE = "MonkeyBarsExpanded";

	public static final String FN_SHOW = "Show";
	public static final String FN_GET_POC = "GetPointOfControl";
	public static final String FN_GET_LOWEST = "GetLowest";
	public static final String FN_GET_HIGHEST = "GetHighest";
	public static final String FN_GET_HIGHEST_VA = "GetHighestValueArea";
	public static final String FN_GET_LOWEST_VA = "GetLowestValueArea";

    public static final String FN_GET_YEAR = "GetYear";

	public static final String FN_SECONDS_TILL_TIME = "SecondsTillTime";
	public static final String FN_SECONDS_FROM_TIME = "SecondsFromTime";
	public static final String FN_GET_YYYYMMDD = "GetYYYYMMDD";
	public static final String FN_SET_CHART_TYPE = "SetChartType";
	public static final String FN_GET_MARKET_MAKER_MOVE = "GetMarketMakerMove";
	public static final String FN_GET_CURRENT_SYMBOL = "GetSymbol";

	/**
	 * FN_WEIGHTED_AVERAGE's script name is the abbreviation "WMA", while its neighbours are
	 * spelled out or shortened differently, such as "ExpAverage".
	 */
	public static final String FN_MEDIAN = "Median";
	public static final String FN_MOVING_AVERAGE = "MovingAverage";
	public static final String FN_AVERAGE = "Average";
	public static final String FN_EXPONENTIAL_AVERAGE = "ExpAverage";
	public static final String FN_WEIGHTED_AVERAGE = "WMA";
	public static final String FN_WILDERS_AVERAGE = "WildersAverage";

	public static final String FN_GET_ATM_OPTION = "GetATMOption";
	public static final String FN_GET_NEXT_ITM_OPTION = "GetNextITMOption";
	public static final String FN_GET_NEXT_ATM_OPTION = "GetNextOTMOption";
	public static final String FN_GET_NEXT_EXPIRATION_OPTION = "GetNextExpirationOption";

	public static final String FN_SYSTEM_GET_PL_CURRENT_VALUE = "SystemGetPLCurrentValue";

	public static final String FN_ASSERT = "Assert";


    public static final String FN_GET_UNDERLYING_SYMBOL = "GetUnderlyingSymbol";
    public static final String FN_GET_VALUE = "GetValue";


	// Position
	public static final String FN_GET_QUANTITY = "GetQuantity";
	public static final String FN_GET_OPENPL = "GetOpenPL";
    public static final String FN_GET_PORTFOLIO_OPENPL = "GetPortfolioOpenPL";
    public static final String FN_GET_AVERAGE_PRICE = "GetAveragePrice";

    public static final String FN_GET_NET_LIQ = "GetNetLiq";
    public static final String FN_GET_FOREX_CASH = "GetForexCash";
    public static final String FN_GET_TOTAL_CASH = "GetTotalCash";

    /**
     * Collects all seven names declared under Position, in declaration order. A new position
     * function constant appears here only if it is added explicitly.
     */
    public static final String[] PORTFOLIO_FUNCTIONS = {
            FN_GET_QUANTITY,
            FN_GET_OPENPL,
            FN_GET_PORTFOLIO_OPENPL,
            FN_GET_AVERAGE_PRICE,
            FN_GET_NET_LIQ,
            FN_GET_FOREX_CASH,
            FN_GET_TOTAL_CASH
    };

	// stock fundamentals
	public static final String FN_EPS_TTM = "EarningsPerShareTTM";
	public static final String FN_DIV_TTM = "DividendsPerShareTTM";
	public static final String FN_BOOK_VALUE = "BookValuePerShare";
	public static final String FN_FCF = "FreeCashFlowPerShare";
	public static final String FN_SALES = "SalesPerShare";
	// Fundamentals
	public static final String FN_ROE = "ReturnOnEquity";
	public static final String FN_ROA = "ReturnOnAssets";
	public static final String FN_GROSS_PROFIT_MARGIN = "GrossProfitMargin";
	public static final String FN_OPERATING_PROFIT_MARGIN = "OperatingProfitMargin";
	public static final String FN_TAX_RATE = "TaxRate";
	public static final String FN_INT_RATE = "InterestRate";
	public static final String FN_NET_PROFIT_MARGIN = "NetProfitMargin";
	public static final String FN_TOTAL_ASSET_TURNOVER = "TotalAssetTurnover";
	public static final String FN_INVENTORY_TURNOVER = "InventoryTurnover";
	// Financial condition & Solvency
	public static final String FN_LT_DEBT_TO_CAPITAL = "LongTermDebtToCapital";
	public static final String FN_FINANCIAL_LEVERAGE = "FinancialLeverage";
	public static final String FN_FIXED_CHARGE_COVERAGE_RATIO = "FixedChargeCoverageRatio";
	// Dividend Information
	public static final String FN_DIVIDEND_PAYOUT = "DividendPayout";
	public static final String FN_QUICK_RATIO = "QuickRatio";
	public static final String FN_CURRENT_RATIO = "CurrentRatio";

    /**
     * Collects all twenty names from the per-share, fundamentals, solvency and dividend blocks
     * above, in declaration order. QuickRatio and CurrentRatio share one line but are two entries.
     */
    public static final String[] STOCK_FUNDAMENTALS_FUNCTIONS = {
            FN_EPS_TTM,
            FN_DIV_TTM,
            FN_BOOK_VALUE,
            FN_FCF,
            FN_SALES,

            FN_ROE,
            FN_ROA,
            FN_GROSS_PROFIT_MARGIN,
            FN_OPERATING_PROFIT_MARGIN,
            FN_TAX_RATE,
            FN_INT_RATE,
            FN_NET_PROFIT_MARGIN,
            FN_TOTAL_ASSET_TURNOVER,
            FN_INVENTORY_TURNOVER,

            FN_LT_DEBT_TO_CAPITAL,
            FN_FINANCIAL_LEVERAGE,
            FN_FIXED_CHARGE_COVERAGE_RATIO,

            FN_DIVIDEND_PAYOUT,

            FN_QUICK_RATIO, FN_CURRENT_RATIO
    };

		/**
		 * Every DESC_ constant holds null, so code that reads any of them gets null rather than
		 * description text.
		 */
		public static final String DESC_GET_COLOR = null;
	public static final String DESC_SET_PAINTING_STRATEGY = null;
	public static final String DESC_DEFINE_COLOR = null;
	public static final String DESC_COLOR = null;
	public static final String DESC_GLOBAL_COLOR = null;
	public static final String DESC_SET_CHART_TYPE = null;
	public static final String DESC_HIDE_PRICE = null;
	public static final String DESC_PARAM_HIDE = null;
	public static final String DESC_HIDE_BUBBLE = null;
	public static final String DESC_HIDE_TITLE = null;
	public static final String DESC_SET_LINE_WEIGHT = null;
	public static final String DESC_SET_STYLE = null;
    public static final String DESC_ASSIGN_VALUE_COLOR = null;
    public static final String DESC_TAKE_VALUE_COLOR = null;
    public static final String DESC_ASSIGN_BACKGROUND_COLOR = null;
    public static final String DESC_CREATE_COLOR = null;
    public static final String DESC_ADD_CLOUD = null;
    public static final String DESC_ASSIGN_PRICE_COLOR = null;
    public static final String DESC_TICK_SIZE = null;

    public static final String SOUND_FAMILY = "Sound";
    /**
     * The family followed by a dot, "Sound.", which has the same Family.NAME shape that
     * StringFormat.getConstantName builds, for example "NumberFormat.DOLLAR".
     */
    public static final String SOUND_PREFIX = SOUND_FAMILY + ".";

    public static final String NO_SOUND = "NoSound";
    /**
     * NO_SOUND wrapped in double quotes, the form of a string literal in script text.
     * C_SOUND_NO_SOUND below is SOUND_PREFIX plus NO_SOUND written out as one literal.
     */
    public static final String QUOTED_NO_SOUND = "\"NoSound\"";
    public static final String C_SOUND_NO_SOUND = "Sound.NoSound";
    public static final String C_CURVE_INEDITABLE = "INEDITABLE";
    /**
     * Another Family.NAME spelling, with family AggregationPeriod and name CHART.
     */
    public static final String C_AGGREGATION_PERIOD_CHART = "AggregationPeriod.CHART";

    /**
     * Private and empty; the class holds only static constants and is never instantiated.
     */
    private StudyFunctionSet() {}

}
