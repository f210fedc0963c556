/*
 * Fixtures for script tests: a stub core API, fake core APIs loaded with shared records,
 * generators of synthetic bar records, an in-memory study source and a few helpers. Every record
 * list built here goes through addQdFlags. That step marks the first record SNAPSHOT_SNIP and the
 * last SNAPSHOT_BEGIN, then reverses the list if asked. The static block sets FIRST_TIME and puts
 * two studies into USER_DEFINED_STUDIES, the shared mutable map that SCRIPT_SOURCE reads.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.datetime.aggregate.CalendarCST;
import com.fenvetro.tos.chartdata.testutil.ChartDataTestUtil;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.CommonCoreApi;
import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.data.DataInfoImpl;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.data.OptionParameters;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.RuntimeUtils;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.TimeDef;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class TestUtil {
	private TestUtil() {}
	/**
	 * Stub core API whose overrides return neutral answers (false, 0, null or an empty registry).
	 * Subclasses supply symbol, period, account and user.
	 */
	public static abstract class TextCoreApi extends CommonCoreApi{
		private final DataInfoImpl dii = new DataInfoImpl();
		private final TimeMachineRepository<TimeMachine> repository =
			new TimeMachineRepository<TimeMachine>("MOCK_CORE");
		
		/**
		 * Registers one time machine with a null chart range. It calls getAggregationPeriod and
		 * getSymbol from the constructor, so subclass overrides run before subclass fields are set
		 * and must return constants, as MOCK_SCRIPT_API does.
		 */
		public TextCoreApi(){
			repository.addTimeMachine(new TimeMachineSubscription(getCompositeCandleSymbol(), getAggregationPeriod()),
				new TimeMachine(new Data(getSymbol(), getAggregationPeriod(), dii.getPrimaryMiDataGroupVersion()),
					ChartRange.NULL));
		}

		/**
		 * The double cast reinterprets the single TimeMachine repository as one for whatever T the
		 * caller asks for; callers must only request TimeMachine-compatible types.
		 */
		@Override public <T extends ITimeMachine> DataRepository<T> getDataRepository() {
			return (DataRepository<T>) (DataRepository) repository;
		}
		@Override public boolean hasContractChangeEvent(String rootSymbol, long fromTime, long toTime){
			return false;
		}
		@Override public int getRightExpansion(){
			return 0;
		}
		@Override public boolean isTradingHoursOnly(){
			return false;
		}
		@Override public boolean isOptionable(){
			return false;
		}
		@Override public OptionParameters getOptionParameters(){
			return null;
		}
		@NotNull
		@Override public StrategiesCoreDataAccess getStrategyCore(){
			// A new registry is built on every call, so nothing is kept between calls.
			return new BaseStrategyRegistry();
		}
		@Override
		public StrategyConfiguration getStrategySettings() {
			return null;
		}
		@Override public CompositeSymbol getCompositeSymbol(){
			return null;
		}
		@Override public double getDV(String symbol){
			return 0;
		}
		@Override public double getTickSize(String symbol){
			return 0;
		}
		@Override public String getPriceTypeForTickValue(){
			return null;
		}
		@Override public double getMinLotSize(String symbol){
			return 0;
		}
		@Override public String round(double d){
			return null;
		}
		@Override public DoubleFormat getPriceFormat(String symbol){
			return null;
		}
		@Override public double getMarketMakerMove(String fullSymbol){
			return 0;
		}
		@Override public String getOptionInSeriesByOffset(String s, int i){
			return null;
		}
		@Override public String getAtmOption(String coinOpt, OptionClass op, int expirationDate, double delta){
			return null;
		}
		@Override public String getNextExpirationOption(String symbol){
			return null;
		}
	};

	/**
	 * Stub API for the symbol "Null" on day aggregation, with account and user both 0.
	 */
	public static final ScriptCoreApi MOCK_SCRIPT_API = new TextCoreApi() {
		@Override
		public ChartAggregationPeriod getAggregationPeriod() {
			return ChartAggregationPeriod.DAY;
		}

		@Override
		public String getSymbol() {
			return "Null";
		}

		@Override
		public int getAccount() {
			return 0;
		}

		@Override
		public int getUser() {
			return 0;
		}
	};

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; the last factor is long, so the product is computed as
	 * a long.
	 */
	public static final long TIME_STEP_DAY = 24 * 60 * 60 * 1000L;
	public static final int DEFAULT_FIRST = -20;
	public static final int DEFAULT_STEP = 10;
	public static final int DEFAULT_DATA_AMOUNT = 19;
	/**
	 * Nineteen records from an ascending generator that starts at -20 and steps by 10; the first
	 * time is also -20. This list is shared by every fake core API.
	 */
	public static final List<MIRecord> MI_RECORDS = createRecords(DEFAULT_FIRST, 14, DEFAULT_STEP,
			new ChartDataTestUtil.AscendingDataGenerator(DEFAULT_FIRST, DEFAULT_STEP), DEFAULT_DATA_AMOUNT);
	/**
	 * Keys compare case-insensitively, so "simpleclose" finds the body stored under "SimpleClose".
	 */
	public static final Map<String, String> USER_DEFINED_STUDIES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	public static final ScriptSource SCRIPT_SOURCE = new ScriptSource() {
		@Override
		public Set<String> names() {
			return USER_DEFINED_STUDIES.keySet();
		}

		@Override
		public String getBody(String study) {
			return USER_DEFINED_STUDIES.get(study);
		}

		@Override
		public String getRealName(String anyCaseName) {
			// Returns the name exactly as given, without looking up its stored spelling.
			return anyCaseName;
		}

		@Override
		public ScriptType getType(String study) {
			// Tests that need a script type cannot use this source.
			throw new UnsupportedOperationException("getType");
		}
	};
	public static final long FIRST_TIME;
	/**
	 * Offset handed to CoreApiImpl.setData together with MI_RECORDS.
	 */
	public static final int MI_DATA_OFFSET = 3;
	public static final String SIMPLE_CLOSE_NAME = "SimpleClose";
	public static final String SWIM = "SWIM";
	public static final ClassCompiler SIMPLE_PROVIDER = ScriptCache::generate;
	public static final String AMTD = "AMTD";

	static {
		// The zone is applied before the time is read, so the fields below are taken as midnight
		// in the chart-data time zone.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 1970);
		c.set(Calendar.MONTH, Calendar.APRIL);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.setTimeZone(TimeDef.CHART_DATA.getTimeZone());
		FIRST_TIME = c.getTimeInMillis();
		USER_DEFINED_STUDIES.put(SIMPLE_CLOSE_NAME, "close");
		USER_DEFINED_STUDIES.put("OneHundredOpens", "100*open");
	}

	/**
	 * The value equals the timestamp, so each record encodes its own time.
	 */
	public static MIRecord createMIRecord(long time) {
		return createMIRecord(time, time);
	}

	/**
	 * Every price and count field gets the same value and the sequence is 0.
	 */
	public static MIRecord createMIRecord(long time, double val) {
		double open = val;
		double high = val;
		double low = val;
		double close = val;
		double volume = val;
		double impvolat = val;
		double oi = val;
		double vwap = val;
		double tradesCount = val;
		return new MIRecord(time, 0, open, high, low, close, volume, impvolat, oi, vwap, tradesCount);
	}

	public static ScriptCoreApi createFakeCoreApi(){
		return createFakeCoreApi(StrategyConfiguration.MOCK);
	}

	public static ThinkScriptCalculator createCalculatorWithFakeApi(){
		return new MixedThinkScriptCalculator(createFakeCoreApi(StrategyConfiguration.MOCK));
	}

	/**
	 * Each fake API is a CoreApiImpl loaded with the shared MI_RECORDS at offset 3.
	 */
	public static ScriptCoreApi createFakeCoreApi(StrategyConfiguration strategySettings) {
		CoreApiImpl coreApi = new CoreApiImpl(strategySettings);
		coreApi.setData(MI_RECORDS, MI_DATA_OFFSET);
		return coreApi;
	}

	public static List<MIRecord> createDayRecords(
		long firstTime,
		int stepTime,
		double firstValue,
		double stepValue,
		int count)
	{
		return createDayRecords(firstTime, stepTime, firstValue, stepValue, count, false);
	}

	public static List<MIRecord> createDayRecords(
		long firstTime,
		int stepTime,
		double firstValue,
		double stepValue,
		int count,
		boolean needReverse)
	{
		ChartDataTestUtil.AscendingDataGenerator generator = new ChartDataTestUtil.AscendingDataGenerator(firstValue, stepValue);
		// With needReverse, the flags are set before reversal, so the SNAPSHOT_SNIP record ends up
		// last.
		return createRecords(firstTime, Calendar.DAY_OF_MONTH, stepTime, generator, count, needReverse);
	}

	public static List<MIRecord> createHourRecords(
		long firstTime,
		int stepTime,
		double firstValue,
		double stepValue,
		int count)
	{
		ChartDataTestUtil.AscendingDataGenerator generator = new ChartDataTestUtil.AscendingDataGenerator(firstValue, stepValue);
		return createRecords(firstTime, Calendar.HOUR_OF_DAY, stepTime, generator, count);
	}

	static List<MIRecord> createRecords(
		long firstTime,
		int field,
		int stepTime,
		ChartDataTestUtil.DataGenerator generator,
		int count)
	{
		return createRecords(firstTime, field, stepTime, generator, count, false);
	}

	private static List<MIRecord> createRecords(
		long firstTime,
		int field,
		int stepTime,
		ChartDataTestUtil.DataGenerator generator,
		int count,
		boolean needReverse)
	{
		List<MIRecord> r = ChartDataTestUtil.createRecords(firstTime, field, stepTime, generator, count);
		return addQdFlags(r, needReverse);
	}

	/**
	 * Mutates the given list in place and returns it; an empty list is returned unchanged.
	 */
	private static List<MIRecord> addQdFlags(List<MIRecord> r, boolean needReverse){
		if (r.isEmpty())
			return r;
		MIRecord first = r.get(0);
		r.set(0, recordWithFlag(first, EventFlag.SNAPSHOT_SNIP));

		// With a single record, this reads the record already rewritten above, so the second flag
		// is applied on top of the first.
		MIRecord last = r.get(r.size() - 1);
		r.set(r.size() - 1, recordWithFlag(last, EventFlag.SNAPSHOT_BEGIN));

		if (needReverse)
			Collections.reverse(r);

		return r;
	}

	/**
	 * Copies every field into a new record whose event flags are the old flags passed through
	 * f.set.
	 */
	public static MIRecord recordWithFlag(MIRecord r, EventFlag f){
		return new MIRecord(r.getTime(), r.getSequence(),
			r.getOpen(), r.getHigh(), r.getLow(), r.getClose(), r.getVolume(),
			r.getImpVol(), r.getOpenInt(), r.getVWAP(), r.getCount(), f.set(r.getEventFlags()));
	}

	public static List<MIRecord> createRandomDayMiData(int items) {
		// The fixed seed makes each run produce the same sequence.
		int seed = 239;
		return createRandomDayMiData(items, seed, DEFAULT_FIRST);
	}
	public static List<MIRecord> createRandomMiData(int items) {
		int seed = 239;
		return createRandomMiData(items, seed);
	}
	
	public static List<MIRecord> createRandomMiData(int items, int seed) {
		return createRandomMiData(items, seed, DEFAULT_FIRST);
	}

	public static List<MIRecord> createRandomMiData(int items, int seed, long startTime){
		return createRandomMiData(items, seed, startTime, DEFAULT_STEP);
	}

	public static List<MIRecord> createRandomDayMiData(int items, int seed, long startTime){
		// Same as the default random data, but bars are one day apart instead of 10 ms.
		return createRandomMiData(items, seed, startTime, TIME_STEP_DAY);
	}

	private static List<MIRecord> createRandomMiData(int items, int seed, long startTime, long timeStep){
		return createRandomMiData(items, seed, startTime, timeStep, false);
	}

	private static List<MIRecord> createRandomMiData(int items, int seed, long startTime, long timeStep,
			boolean needReverse) {
		List<MIRecord> miRecordList = new ArrayList<>();
		Random r = new Random(seed);
		for (int i = 0; i < items; i++) {
			// Time grows by timeStep per item; the value is DEFAULT_FIRST plus the next random
			// int.
			miRecordList.add(TestUtil.createMIRecord(startTime + timeStep * i, DEFAULT_FIRST + r.nextInt()));
		}
		return addQdFlags(miRecordList, needReverse);
	}

	public static String getNextStudyName(){
		return RuntimeUtils.getNextStudyName();
	}

	/**
	 * Depth 2 gives "plot data = sin(sin(1))*0;" and depth 0 gives "plot data = 1*0;"; the plotted
	 * value is 0 at any depth.
	 */
	public static String createNestedExpression(int depth){
		StringBuilder head = new StringBuilder();
		StringBuilder tail = new StringBuilder();
		for (int i = 0; i < depth; i++){
			head.append("sin(");
			tail.append(")");
		}
		return "plot data = " + head + "1" + tail + "*0;";
	}

	public static List<MIRecord> createData(double... data) {
		return createData(false, data);
	}

	public static List<MIRecord> createData(boolean needReverse, double... data) {
		Calendar c = CalendarCST.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		// Steps back length-1 days so the last bar lands on the current day; three values start
		// two days back.
		c.add(Calendar.DAY_OF_YEAR, -data.length + 1);
		long barBeginBeginDate = c.getTime().getTime();
		return createDataWithStartDate(barBeginBeginDate, data, needReverse);
	}
	
	/**
	 * Method creates daily data from specified start date
	 */
	public static List<MIRecord> createDataWithStartDate(long startDate, double... data){
		return createDataWithStartDate(startDate, data, false);
	}

	private static List<MIRecord> createDataWithStartDate(
		long startDate,
		double[] data,
		boolean needReverse)
	{
		// The generator maps the bar index straight to data[bar], one bar per calendar day.
		return createRecords(startDate, Calendar.DAY_OF_YEAR, 1, bar -> data[bar], data.length, needReverse);
	}

	public static CorpActionsHolder createEarning(long time) {
		return createEarning(time, 2.0D, 12.0D);
	}

	/**
	 * Builds a holder with one Q1 earnings entry for SWIM, using the same time for both time
	 * arguments; the defaults are estimate 2.0 and actual 12.0.
	 */
	public static CorpActionsHolder createEarning(long time, double estimateEps, double actualEps) {
		CorpActionsHolder corpActionsHolder = new CorpActionsHolder();
		EarningsData earningsData = new EarningsData(SWIM, EarningsData.Quarter.Q1, estimateEps, time,
				EarningsData.AnnouncementTime.BEFORE_MARKET, EarningsData.Etype.VERIFIED, "d", time, actualEps,
				Double.NaN, null, EarningsData.Quarter.Q1, "", "", CorporateAction.Status.ACTUAL, 2018);
		corpActionsHolder.add(earningsData);
		return corpActionsHolder;
	}

	public static void initializeAndFullCalculate(ThinkScriptBase study){
		// Data must be reinitialized before the full calculation runs.
		study.reinitData();
		study.calculateScriptAndProfiles();
	}
}
