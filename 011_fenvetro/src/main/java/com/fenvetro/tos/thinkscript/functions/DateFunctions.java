/*
 * Registers the date and time functions of the scripting engine and implements them as static
 * methods that turn bar timestamps or yyyymmdd integers into calendar values.
 * createDateTimeFunctions builds one FunctionRecord per function, binding a script name to a Java
 * method of this class, of YyyyMmDdFunction or of ExpThisMonthFunction, and sets its group and
 * flags. Bar-based methods read a millisecond time from ScriptDataAccessApi at curBar + offset and
 * resolve it to a Timing.Day. Some resolve through the core's timing cache, others through the
 * shared EST cache. Date arguments pass through assertYyyyMmDd before any lookup, and validation
 * failures are thrown as argument exceptions with localized messages.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.TimingCache;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.util.Timing;
import com.fenvetro.util.TradingDaysCache;

import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

public class DateFunctions {
	/**
	 * Milliseconds in seven days, 604800000; getWeek divides by it and adds half of it so a gap
	 * rounds to the nearest whole week.
	 */
	private static final long WEEK = 7 * 24 * 60 * 60 * 1000L;

	/**
	 * Lowest accepted date as a yyyymmdd integer: 1902-01-01 formatted with yyyyMMdd gives
	 * 19020101, and assertYyyyMmDd rejects anything below it.
	 */
	public static final int  MIN_DATE = Integer.parseInt(Year
			.of(1902)
			.atDay(1)
			.format(DateTimeFormatter.ofPattern("yyyyMMdd")));

	/**
	 * Each template is fetched through LocalizerHook.getString_u with a key and an English
	 * fallback; its %d placeholders are filled with String.format only when a check fails.
	 */
	private static final String MIN_DATE_EXCEPTION_TEMPLATE = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.MinDateException",
			"The date value cannot be less than %d.");
	/**
	 * Formatted once at class load with MIN_DATE, so the thrown text already contains 19020101 and
	 * needs no further formatting.
	 */
	public static final String MIN_DATE_EXCEPTION  =
			String
					.format(
							MIN_DATE_EXCEPTION_TEMPLATE,
							MIN_DATE);

	private static final String TIME_VALUE_CANNOT_BE_GREATER_THAN_2359 = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.TimeValueCannotBeGreaterThan2359",
			"'%d' Time value cannot be greater than 2359.");

	private static final String TIME_VALUE_CANNOT_BE_NEGATIVE = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.TimeValueCannotBeNegative",
			"'%d' Time value cannot be negative.");

	private static final String INVALID_HOURS = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.InvalidHours",
			"Invalid 'hours' value:'%d'");

	private static final String INVALID_MINUTES = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.InvalidMinutes",
			"Invalid 'minutes' value: '%d'");

	private static final String MUST_BE_YYYYMMDD_FORMAT = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.MustBeYyyymmddFormat",
			"'%d' The date value must be specidified with 'yyyymmdd' format.");

	private static final String INVALID_DAYS = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.InvalidDays",
			"Invalid value for days: %d.");

	private static final String INVALID_MONTHS = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.InvalidMonths",
		"Invalid value for months: %d.");

	/**
	 * Positional specifiers %1$d and %2$d place from and to by index; countDaysBetween passes them
	 * in that order.
	 */
	private static final String FROM_MUST_BE_LESS_THAN_TO = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.FromMustBeLessThanTo",
			"From (%1$d) must be less than to (%2$d).");

	/**
	 * Has no placeholder, so countTradingDays throws it as is.
	 */
	private static final String FROM_DATE_MUST_BE_BEFORE_TO_DATE = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.FromDateMustBeBeforeToDate",
			"'fromDate' must be before 'toDate' in 'countTradingDays'.");

	/**
	 * Used by secondsFromTime; secondsTillTime checks the same ranges but reports through
	 * MINUTES_ILLEGAL and HOURS_ILLEGAL.
	 */
	private static final String INVALID_FOR_MINUTES = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.InvalidForMinutes",
			"Invalid value for minutes: %d.");

	private static final String INVALID_FOR_HOURS = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.InvalidForHours",
			"Invalid value for hours: %d.");

	private static final String MINUTES_ILLEGAL = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.MinutesIllegal",
			"0 <= minutes <= 59; %d - illegal value");
	private static final String HOURS_ILLEGAL = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.DateFunctions.HoursIllegal",
			"0 <= hours <= 23; %d - illegal value");

	/**
	 * Holds one TimeZone per thread, taken from Timing.EST on that thread's first get();
	 * printYyyyMmDd is its only reader here.
	 */
	private static final ThreadLocal<TimeZone> EST_TIMEZONE = new ThreadLocal<TimeZone>() {
		@Override
		protected TimeZone initialValue() {
			return Timing.EST.getTimeZone();
		}
	};
	/**
	 * Class-wide cache on the Timing.EST calendar. printYyyyMmDd, secondsTillTime,
	 * secondsFromTime, calculateDaysBetween and countTradingDays read day starts and day ids from
	 * it instead of core.getTimingCache().
	 */
	private static final TimingCache EST = new TimingCache(Timing.EST);

	/**
	 * Single shared trading-day counter; countTradingDays hands it day ids taken from the EST
	 * cache.
	 */
	private static final TradingDaysCache TRADING_DAYS_CACHE = TradingDaysCache.getOrCreateInstance();
	/**
	 * Widest span of day ids countTradingDays passes to the trading-day cache; wider spans return
	 * NaN.
	 */
	private static final int COUNT_TRADING_DAYS_RANGE_LIMIT = 100000;

	static {
		// Pre-size the cache to cover roughly the last five years.
		EST.initialize(System.currentTimeMillis() - 5 * 365 * 24 * 60 * 60 * 1000L);
	}

	/**
	 * No instances; every member is static.
	 */
	private DateFunctions() {}

	/**
	 * Each block builds one record with BaseFunctions.getFunctionRecord from the declaring class,
	 * the script-visible name and the Java method name, sets flags and adds it. Every record here
	 * is range-independent and in the Date & Time group. A trailing Class[] gives the parameter
	 * types of the script arguments.
	 */
	public static void createDateTimeFunctions(IFunctionCollection functions) {

		// Methods that read a bar time through cur_bar + offset are registered dynamic and forced
		// to the primary context; DaysTillDate and DaysFromDate further down get only the
		// primary-context flag.
		FunctionRecord fr = BaseFunctions.getFunctionRecord(false, true, DateFunctions.class, "GetTime",
				"getTime", false, true);
		fr.setDynamic(true);
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  DateFunctions.class,
				"GetMonth", "getMonth", true, true);
		fr.setDynamic(true);
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  DateFunctions.class,
				"GetDay", "getDay", true, true);
		fr.setRangeIndependent();
		fr.setDynamic(true);
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  DateFunctions.class,
				"GetWeek", "getWeek", true, true);
		fr.setDynamic(true);
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  DateFunctions.class,
				"GetYear", "getYear", true, true);
		fr.setDynamic(true);
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		// The GetLast variants read the last real bar instead of the current one and are
		// registered without the dynamic or primary-context flags.
		fr = BaseFunctions.getFunctionRecord(false, false, DateFunctions.class,
				"GetLastMonth", "getLastMonth", true, true);
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"GetLastDay", "getLastDay", true, true);
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"GetLastYYYYMmDd", "getLastYyyyMmDd", true, true);
		fr.setHiddenSystem(true);
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, false, DateFunctions.class,
				"GetLastWeek", "getLastWeek", true, true);
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"GetLastYear", "getLastYear", true, true);
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		functions.addFunction(fr);

		// Takes a single int, a yyyymmdd date, which getDayOfMonth validates before the lookup.
		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"GetDayOfMonth", "getDayOfMonth",
				true, false, new Class[]{int.class});
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  DateFunctions.class,
				"SystemGetDayOfMonth", "getDayOfMonthSystem", true, true);
		fr.setRangeIndependent();
		fr.setDynamic(true);
		fr.setHiddenSystem(true);
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"SystemPrintYyyyMmDd", "printYyyyMmDd",
				false, false, new Class[]{int.class});
		fr.setRangeIndependent();
		fr.setHiddenSystem(true);
		fr.setGroup("Date & Time");
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"GetDayOfWeek", "getDayOfWeek", true, false, new Class[]{int.class});
		fr.setGroup("Date & Time");
		fr.setRangeIndependent();
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,   DateFunctions.class,
				"SecondsTillTime", "secondsTillTime", true, true, new Class[]{int.class});
		fr.setRangeIndependent();
		fr.setDynamic(true);
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  DateFunctions.class,
				"SecondsFromTime", "secondsFromTime", true, true, new Class[]{int.class});
		fr.setRangeIndependent();
		fr.setDynamic(true);
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		// Bound to YyyyMmDdFunction rather than this class; getLastYyyyMmDd below calls that
		// class's getYyyyMmDd.
		fr = BaseFunctions.getFunctionRecord(false, true,  YyyyMmDdFunction.class,
				"GetYYYYMMDD", "getYyyyMmDdCached", true, true);
		fr.setRangeIndependent();
		fr.setDynamic(true);
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  DateFunctions.class,
				"SystemGetYyyyMmDd", "getYyyyMmDdSystem", true, true);
		fr.setRangeIndependent();
		fr.setHiddenSystem(true);
		fr.setDynamic(true);
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  ExpThisMonthFunction.class,
				"SystemGetExpThisMonth", "getExpThisMonth", true, true);
		fr.setRangeIndependent();
		fr.setHiddenSystem(true);
		fr.setDynamic(true);
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"RegularTradingStart", "getRTHStartTime",
				true, false, new Class[]{int.class});
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"RegularTradingEnd", "getRTHEndTime",
				true, false, new Class[]{int.class});
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  DateFunctions.class,
				"DaysTillDate", "daysTillDate",
				false, true, new Class[]{IDataHolder.class});
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, true,  DateFunctions.class,
				"DaysFromDate", "daysFromDate",
				false, true, new Class[]{IDataHolder.class});
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		fr.setForcePrimaryContext(true);
		functions.addFunction(fr);

		// Hidden record: countDaysBetween counts calendar day ids through the core's timing cache,
		// while CountTradingDays below counts trading days through the EST cache and
		// TradingDaysCache.
		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"CountDaysBetween", "countDaysBetween",
				true, false, new Class[]{int.class, int.class});
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		fr.setHiddenSystem(true);
		functions.addFunction(fr);

		fr = BaseFunctions.getFunctionRecord(false, false,  DateFunctions.class,
				"CountTradingDays", "countTradingDays",
				true, false, new Class[]{int.class, int.class});
		fr.setRangeIndependent();
		fr.setGroup("Date & Time");
		functions.addFunction(fr);
	}

	// ----- getter for public functions -----

	public static int getLastYyyyMmDd(final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		// Same date lookup as a bar-based call with offset 0, applied to the last real bar index.
		return YyyyMmDdFunction.getYyyyMmDd(sdaa.getLastRealIndex(), 0, sdaa, core);
	}

	// date of the bar at the given offset
	public static int getYyyyMmDdSystem(int cur_bar, int offset, final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		// Resolves through the core's timing cache, unlike calculateDaysBetween, which uses the
		// EST cache.
		long time = sdaa.getTime(cur_bar + offset);
		return core.getTimingCache().getByTime(time).year_month_day_number;
	}

	/**
	 * Raw millisecond timestamp of bar curBar + offset, with no calendar conversion.
	 */
	public static long getTime(int curBar, int offset, ScriptDataAccessApi sdaa) {
		return sdaa.getTime(curBar + offset);
	}

	/**
	 * Bar-based form; reads the bar time and converts it with the long overload below.
	 */
	public static int getHhMm(int curBar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
		long time = sdaa.getTime(curBar + offset);
		return getHhMm(time, core);
	}

	/**
	 * Turns a millisecond time into an hhmm integer measured from the start of its day in the
	 * core's timing cache. An hour is 3600000 ms, so 9 h 45 m 30 s after day_start gives hours 9,
	 * a remainder of 2730000 ms, minutes 45 and a result of 945; seconds are dropped.
	 */
	public static int getHhMm(long time, ScriptCoreApi core) {
		Timing.Day day = core.getTimingCache().getByTime(time);
		time -= day.day_start;
		int hours = (int) (time / (60 * 60 * 1000L));
		// The long literal keeps the product in long arithmetic before it is subtracted.
		time -= hours * (60 * 60 * 1000L);
		int minutes = (int) (time / (60 * 1000L));
		return 100 * hours + minutes;
	}

	/**
	 * Validates the date, finds its day in the EST cache and formats that day's start in the
	 * per-thread EST zone, so the output depends only on the argument and not on the chart's cache
	 * or symbol.
	 */
	public static String printYyyyMmDd(@FunctionParameterName("yyyyMmDd") int yyyyMmDd) throws ThinkScriptArgumentException {
		assertYyyyMmDd(yyyyMmDd);
		Timing.Day day = EST.getByYmd(yyyyMmDd);
		return DateTimeHelper.formatDateString(day.day_start, EST_TIMEZONE.get());
	}

	/**
	 * Validates the date, resolves it in the core's timing cache and asks SymbolTimesCache for the
	 * regular-session start of the core's symbol on that day.
	 */
	public static long getRTHStartTime(ScriptCoreApi core, @FunctionParameterName("yyyyMmDd") int yyyyMmDd) throws ThinkScriptArgumentException {
		assertYyyyMmDd(yyyyMmDd);
		Timing.Day day = core.getTimingCache().getByYmd(yyyyMmDd);
		return SymbolTimesCache.getRTHStartTime(day, core.getSymbol());
	}

	/**
	 * Same lookup as getRTHStartTime, returning the regular-session end instead.
	 */
	public static long getRTHEndTime(ScriptCoreApi core, @FunctionParameterName("yyyyMmDd") int yyyyMmDd) throws ThinkScriptArgumentException {
		assertYyyyMmDd(yyyyMmDd);
		Timing.Day day = core.getTimingCache().getByYmd(yyyyMmDd);
		return SymbolTimesCache.getRTHEndTime(day, core.getSymbol());
	}

	/**
	 * Day of month of a validated yyyymmdd argument, read from Timing.Day.dayNumber of the cached
	 * day.
	 */
	public static int getDayOfMonth(final ScriptCoreApi core, @FunctionParameterName("yyyyMmDd")int yyyyMmDd) throws ThinkScriptArgumentException {
		assertYyyyMmDd(yyyyMmDd);
		return core.getTimingCache().getByYmd(yyyyMmDd).dayNumber();
	}

	public static int getDayOfMonthSystem(int cur_bar, int offset, final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		long time = sdaa.getTime(cur_bar + offset);
		// A zero time returns 1 without a cache lookup; getYear handles zero the same way with
		// 1970.
		if (time == 0)
			return 1;
		Timing.Day day = core.getTimingCache().getByTime(time);
		return day.dayNumber();
	}

	/**
	 * Returns dayOfWeekNumber of the validated date's day in the core's timing cache.
	 */
	public static int getDayOfWeek(final ScriptCoreApi core, @FunctionParameterName("yyyyMmDd")int yyyyMmDd) throws ThinkScriptArgumentException {
		assertYyyyMmDd(yyyyMmDd);
		return core.getTimingCache().getByYmd(yyyyMmDd).dayOfWeekNumber();
	}

	/**
	 * Reads the target date from tillDate at the current bar and offset, casts it to int and uses
	 * sign +1, so a bar on day id 100 and a date on day id 103 give 3.
	 */
	public static int daysTillDate(
			int cur_bar, int offset, final ScriptDataAccessApi core,
			@FunctionParameterName("tillDate") IDataHolder tillDate) throws ThinkScriptArgumentException {
		return calculateDaysBetween(cur_bar, offset, core, (int)tillDate.takeValue2(cur_bar, offset), 1);
	}
	/**
	 * Uses sign -1, so a fromDate on day id 97 and a bar on day id 100 give (97 - 100) * -1 = 3.
	 */
	public static int daysFromDate(
			int cur_bar, int offset, final ScriptDataAccessApi core,
			@FunctionParameterName("fromDate") IDataHolder fromDate) throws ThinkScriptArgumentException {
		return calculateDaysBetween(cur_bar, offset, core, (int)fromDate.takeValue2(cur_bar, offset), -1);
	}

	/**
	 * Splits tillTime with /100 and %100 and rejects out-of-range parts: 1575 yields minutes 75
	 * and -30 yields minutes -30, and both throw. The result is the target's seconds since day
	 * start minus the bar's seconds since its EST day start. A bar at 09:30 with tillTime 1600
	 * gives 57600 - 34200 = 23400, and a bar past the target gives a negative value.
	 */
	public static int secondsTillTime(int curBar, int offset, final ScriptDataAccessApi sdaa, final ScriptCoreApi core,
			@FunctionParameterName("tillTime")int tillTime) throws ThinkScriptArgumentException {
		int minutes = tillTime % 100;
		int hours = tillTime / 100;

		if (minutes >= 60 || minutes < 0)
			throw new ThinkScriptArgumentException(String.format(MINUTES_ILLEGAL, minutes));
		if (hours >= 24 || hours < 0)
			throw new ThinkScriptArgumentException(String.format(HOURS_ILLEGAL, hours));

		// Validation has already run, so a bad argument throws even on daily and longer periods,
		// where the result is otherwise 0 without reading any bar.
		if (!core.getAggregationPeriod().isIntraday()) {
			return 0;
		}

		long time = sdaa.getTime(curBar + offset);
		// Day start comes from the shared EST cache, not core.getTimingCache(), so both sides are
		// counted on the EST clock.
		return (int)(60 * (60 * hours + minutes) - (time - EST.getByTime(time).day_start) / 1000L);
	}

	/**
	 * Mirrors secondsTillTime with the operands swapped: a bar at 10:15 with fromTime 930 gives
	 * 36900 - 34200 = 2700. Range errors use the INVALID_FOR_MINUTES and INVALID_FOR_HOURS
	 * messages.
	 */
	public static int secondsFromTime(int curBar, int offset, final ScriptDataAccessApi sdaa, final ScriptCoreApi core,
			@FunctionParameterName("fromTime")int fromTime) throws ThinkScriptArgumentException {
		int minutes = fromTime % 100;
		int hours = fromTime / 100;

		if (minutes >= 60 || minutes < 0)
			throw new ThinkScriptArgumentException(String.format(INVALID_FOR_MINUTES, minutes));
		if (hours >= 24 || hours < 0)
			throw new ThinkScriptArgumentException(String.format(INVALID_FOR_HOURS, hours));

		if (!core.getAggregationPeriod().isIntraday()) {
			return 0;
		}

		long time = sdaa.getTime(curBar + offset);
		return (int) ((time - EST.getByTime(time).day_start) / 1000L - 60 * (60 * hours + minutes));
	}

	/**
	 * Month number of the bar's day from the core's timing cache.
	 */
	public static int getMonth(int cur_bar, int offset, final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		long time = sdaa.getTime(cur_bar + offset);
		return core.getTimingCache().getByTime(time).monthNumber();
	}

	/**
	 * Day of the year counted from 1, taken as whole days between the day's start and its year's
	 * start. For 3 February the gap is 33 days, so the result is 34. A gap cut to 23 hours becomes
	 * 35 hours after the half-day is added and still divides to one day.
	 */
	public static int getDay(int cur_bar, int offset, final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		long time = sdaa.getTime(cur_bar + offset);
		Timing.Day day = core.getTimingCache().getByTime(time);
		// half a day is added so that DST shifts round to the right day number
		return (int) ((day.day_start - day.year_start + 12 * 60 * 60 * 1000L) / (24 * 60 * 60 * 1000L)) + 1;
	}

	/**
	 * Week of the year counted from 1: the gap between the week's start and its year's start is
	 * rounded to whole weeks. A week starting 10 days after year start gives (10 + 3.5) / 7,
	 * truncated to 1, so week 2.
	 */
	public static int getWeek(int cur_bar, int offset, final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		long time = sdaa.getTime(cur_bar + offset);
		Timing.Day day = core.getTimingCache().getByTime(time);
		// Resolving day.week_start again means a week that began in the previous year is measured
		// against that year's start, not the bar's.
		Timing.Day firstWeekDay = core.getTimingCache().getByTime(day.week_start);
		return (int) ((firstWeekDay.week_start - firstWeekDay.year_start +
				WEEK / 2) / WEEK) + 1;
	}

	public static int getYear(int cur_bar, int offset, final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		long time = sdaa.getTime(cur_bar + offset);
		// A zero time returns 1970 without a cache lookup.
		if (time == 0)
			return 1970;
		Timing.Day day = core.getTimingCache().getByTime(time);
		return day.yearNumber();
	}

	public static int getLastMonth(final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		// Passes core straight to getMonth, whereas the next three getLast methods return 0 when
		// core is null.
		return getMonth(sdaa.getLastRealIndex(), 0, sdaa, core);
	}

	public static int getLastDay(final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		// With a null core the result is 0 and sdaa is not read.
		return (core != null) ? getDay(sdaa.getLastRealIndex(), 0, sdaa, core) : 0;
	}

	public static int getLastWeek(final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		return (core != null) ? getWeek(sdaa.getLastRealIndex(), 0, sdaa, core) : 0;
	}

	public static int getLastYear(final ScriptDataAccessApi sdaa, final ScriptCoreApi core) {
		return (core != null) ? getYear(sdaa.getLastRealIndex(), 0, sdaa, core) : 0;
	}

	/**
	 * Signed difference of EST day ids between the given date and the bar's day, times multiplier
	 * (+1 for daysTillDate, -1 for daysFromDate). The date is validated first, so a bad date
	 * throws before any bar or cache access.
	 */
	private static int calculateDaysBetween(
			int cur_bar, int offset, final ScriptDataAccessApi core,
			int yyyyMmDd, int multiplier) throws ThinkScriptArgumentException {

		assertYyyyMmDd(yyyyMmDd);

		long time = core.getTime(cur_bar + offset);
		int dest_day_id = EST.getByYmd(yyyyMmDd).day_id;
		int source_day_id = EST.getByTime(time).day_id;

		return (dest_day_id - source_day_id) * multiplier;
	}

	@SuppressWarnings("UnusedDeclaration")
	public static int countDaysBetween(final ScriptCoreApi core, int from, int to) throws ThinkScriptArgumentException {
		assertYyyyMmDd(from);
		assertYyyyMmDd(to);
		// Comparing yyyymmdd integers orders them like calendar dates, because year, month and day
		// sit in fixed decimal positions.
		if (from > to) {
			throw new ThinkScriptArgumentException(String.format(FROM_MUST_BE_LESS_THAN_TO, from, to));
		}

		int fromDateId = core.getTimingCache().getByYmd(from).day_id;
		int toDateId = core.getTimingCache().getByYmd(to).day_id;
		return toDateId - fromDateId;
	}

	// ----- helpers for public functions -----

	public static void assertYyyyMmDd(int yyyyMmDd) throws ThinkScriptArgumentException {
		// Anything below 19020101, including zero and negative values, fails here first.
		if (yyyyMmDd < MIN_DATE) {
			throw new ThinkScriptArgumentException(MIN_DATE_EXCEPTION);
		}
		// Nine or more digits fail; together with the lower bound this leaves eight-digit values
		// from 19020101 to 99999999.
		if (yyyyMmDd >= 100000000) {
			throw new ThinkScriptArgumentException(String
					.format(
							MUST_BE_YYYYMMDD_FORMAT,
							yyyyMmDd));
		}
		// Digits are split by position: 20240315 gives days 15, years_months 202403, years 2024
		// and months 3.
		int days = yyyyMmDd % 100;
		int years_months = yyyyMmDd / 100;
		int years = years_months / 100;
		int months = years_months - years * 100;

		// Days outside 1 to 31 fail; 20240300 gives days 0 and throws.
		if (days > 31 || days <= 0) {
			throw new ThinkScriptArgumentException(String.format(INVALID_DAYS, days));
		}
		// Months above 12 fail; 20241315 gives months 13 and throws.
		if (months > 12 || months < 0) {
			throw new ThinkScriptArgumentException(String.format(INVALID_MONTHS, months));
		}
	}

	/**
	 * Checks an hhmm integer: values above 2359 or below 0 fail outright, then hours and minutes
	 * are split with /100 and %100. 1275 passes the first test but yields minutes 75 and throws.
	 */
	public static void assertHHMM(int hhMm) throws ThinkScriptArgumentException {
		if (hhMm > 2359) {
			throw new ThinkScriptArgumentException(String.format(TIME_VALUE_CANNOT_BE_GREATER_THAN_2359, hhMm));
		}
		if (hhMm < 0) {
			throw new ThinkScriptArgumentException(String.format(TIME_VALUE_CANNOT_BE_NEGATIVE, hhMm));
		}
		int hours = hhMm / 100;
		int minutes = hhMm % 100;

		if (hours > 23 || hours < 0) {
			throw new ThinkScriptArgumentException(String.format(INVALID_HOURS, hours));
		}
		if (minutes > 59 || hours < 0) {
			throw new ThinkScriptArgumentException(String.format(INVALID_MINUTES, minutes));
		}
	}

	/**
	 * Validates both dates, maps them to EST day ids, rejects a reversed range, returns NaN for an
	 * oversized span and otherwise lets the shared cache count trading days for the core's symbol.
	 * The double return type lets NaN stand for the oversized case.
	 */
	public static double countTradingDays(final ScriptCoreApi core, @FunctionParameterName("fromDate")int fromDate,
			@FunctionParameterName("toDate") int toDate) throws ThinkScriptArgumentException {
		assertYyyyMmDd(fromDate);
		assertYyyyMmDd(toDate);
		// Unlike countDaysBetween, the order check here compares day ids rather than raw yyyymmdd
		// values; equal dates pass.
		int from_id = EST.getByYmd(fromDate).day_id;
		int to_id = EST.getByYmd(toDate).day_id;
		// if 'from' is bigger than 'to', trigger an error
		if (from_id > to_id) {
			throw new ThinkScriptArgumentException(FROM_DATE_MUST_BE_BEFORE_TO_DATE);
		}
		// if count of days too big for calculation - return NaN
		if ((to_id - from_id) > COUNT_TRADING_DAYS_RANGE_LIMIT) {
			// A span of exactly 100000 ids still reaches the cache; only 100001 or more returns
			// NaN.
			return Double.NaN;
		}
		// Only the symbol and the two ids are passed; which days count as trading days is decided
		// by TradingDaysCache.
		return TRADING_DAYS_CACHE.countTradingDays(core.getSymbol(), from_id, to_id);
	}
}
