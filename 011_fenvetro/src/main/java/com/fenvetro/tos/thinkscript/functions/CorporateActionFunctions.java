/*
 * Exposes dividends, splits, earnings and conference calls to scripts as per-bar numbers. Each
 * value function shifts the bar by offset, asks DateTimeHelper for that bar's [start, next start)
 * window and takes the first event of the requested type inside it from the core's sorted event
 * set. No event gives NaN, or 0 for the yes/no functions. getEventOffset instead walks the sorted
 * set forward or backward from the bar's time, then maps the found event's time back to a bar by
 * binary search and returns the bar distance. createCorpActionsFunctions registers all eight
 * functions with a function collection.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.constants.EarningTime;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.runtime.ChartEntity;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;

import java.util.Iterator;
import java.util.NavigableSet;
import java.util.SortedSet;

public class CorporateActionFunctions {
    private static final String UNABLE_TO_DEFINE_EARNING_TYPE = LocalizerHook.getString_u("toschart.thinkscript.functions.CorporateActionFunctions.UnableToDefineEarningType",
	"Unable to define earning type.");
    /**
     * Format pattern whose %d receives the rejected event-type ordinal.
     */
    private static final String UNEXPECTED_TYPE = LocalizerHook.getString_u("toschart.thinkscript.functions.CorporateActionFunctions.UnexpectedType",
	"Unexpected type: %d.");

    /**
     * Returned by getEventOffset when no event is found or the event predates the earliest loaded
     * bar.
     */
    public static final double EVENT_NOT_FOUND = Double.NaN;

    /**
     * These four are the only event types getEventOffset accepts; CORP_TYPES indexes them by enum
     * ordinal so the script's integer constant can be mapped back to a type.
     */
    private static final FundamentalType[] CORP_TYPES_ARRAY =
	{ FundamentalType.DIVIDEND, FundamentalType.SPLIT, FundamentalType.EARNINGS, FundamentalType.CONFERENCE_CALL };
    private static final IntMap<FundamentalType> CORP_TYPES = new IntHashMap<FundamentalType>();
    private static final String MN_FUTURE_OFFSET_EVENT_TYPE = "getFutureOffsetEventType";

    static {
        // Filled once at class load; a lookup of any other ordinal returns null and is rejected by
        // getEventOffset.
        for (FundamentalType type : CORP_TYPES_ARRAY)
            CORP_TYPES.put(type.ordinal(), type);
    }

    private CorporateActionFunctions() {
    }

    /**
     * Amount of the first dividend whose time falls in bar (bar + offset); NaN when that bar is at
     * or past the end of the data or holds no dividend.
     */
    public static double dividend(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        DividendData dividendData = (DividendData)getCorpActionByIndex(core, sdaa, FundamentalType.DIVIDEND, bar + offset);
        if (dividendData == null) {
            return Double.NaN;
        }
        return dividendData.getAmount();
    }

    /**
     * Same lookup as dividend, reading the split ratio's top part; NaN when the bar has no split.
     */
    public static double splitNumerator(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        SplitData splitData = (SplitData)getCorpActionByIndex(core, sdaa, FundamentalType.SPLIT, bar + offset);
        if (splitData == null) {
            return Double.NaN;
        }
        return splitData.getNumerator();
    }

    public static double splitDenominator(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        SplitData splitData = (SplitData)getCorpActionByIndex(core, sdaa, FundamentalType.SPLIT, bar + offset);
        if (splitData == null) {
            return Double.NaN;
        }
        return splitData.getDenominator();
    }

    /**
     * Reported EPS for an earnings event on the shifted bar, or NaN when there is none.
     */
    public static double actualEarnings(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        EarningsData earningsData = getEarningsData(bar, offset, sdaa, core);
        if (earningsData == null) {
            return Double.NaN;
        }
        return earningsData.getActualEps();
    }

    public static double estimatedEarnings(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        EarningsData earningsData = getEarningsData(bar, offset, sdaa, core);
        if (earningsData == null) {
            return Double.NaN;
        }
        return earningsData.getEstimatedEps();
    }

    private static EarningsData getEarningsData(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        return (EarningsData)getCorpActionByIndex(core, sdaa, FundamentalType.EARNINGS, bar + offset);
    }

    /**
     * Returns 1 or 0 as a boolean: whether the shifted bar has an earnings event whose estimated
     * announcement time matches the requested EarningTime.
     */
    public static double earnings(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
        @DefaultThinkScriptConstantValue(family = "EarningTime", name = "ANY") @FunctionParameterName("type") int earningTimeId)
        throws ThinkScriptArgumentException
    {
        // An unknown id is a script error, raised before any data lookup.
        EarningTime earningTime = EarningTime.RESOLVER.findById(earningTimeId);
        if (earningTime == null) {
            throw new ThinkScriptArgumentException(UNABLE_TO_DEFINE_EARNING_TYPE);
        }

        EarningsData earningsData = getEarningsData(bar, offset, sdaa, core);
        if (earningsData == null) {
            // No event reads as false (0), unlike the value getters, which return NaN.
            return 0.;
        }

        boolean hasAppropriateType = true;
        EarningsData.AnnouncementTime estimatedTime = earningsData.getEstimatedTime();
        // ANY and any other constant match neither case, so they keep the true default; only the
        // two timed filters compare the estimated time.
        switch (earningTime) {
            case BEFORE_MARKET:
                hasAppropriateType = estimatedTime == EarningsData.AnnouncementTime.BEFORE_MARKET;
                break;
            case AFTER_MARKET:
                hasAppropriateType = estimatedTime == EarningsData.AnnouncementTime.AFTER_MARKET;
        }

        return hasAppropriateType ? 1. : 0.;
    }

    /**
     * 1 when a conference call falls in the shifted bar, else 0; the event's contents are not
     * read.
     */
    public static double conference(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) {
        Object conferenceCall = getCorpActionByIndex(core, sdaa, FundamentalType.CONFERENCE_CALL, bar + offset);
        if (conferenceCall == null) {
            return 0.;
        }

        return 1.;
    }

    /**
     * Returns how many bars back (positive) or forward (negative) the selected event of the given
     * type lies from bar (bar + offset); skip 0 means the first event at or after the bar, -1 the
     * latest one before it.
     */
    public static double getEventOffset(int bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
        @FunctionParameterName("eventType") @DefaultThinkScriptConstantValue(family = "Events", name = "DIVIDEND") int typeOrdinal,
        @FunctionParameterName("numberOfEventsToSkip") @DefaultIntValue(0) int numberOfEventsToSkip)
	throws ThinkScriptArgumentException
    {
        FundamentalType type = CORP_TYPES.get(typeOrdinal);
        if (type == null) {
            throw new ThinkScriptArgumentException(String.format(UNEXPECTED_TYPE, typeOrdinal));
        }

        SortedSet<CorporateActionAdapter> events = core.getCorporateActions(type);
        int curBar = bar + offset;
        long thisBarTime = sdaa.getTime(curBar);
        CorporateActionAdapter event;
        // Search key carrying only the bar's start time, used to split the sorted set at that
        // time.
        CorporateActionAdapter key = CorporateActionAdapter.createSearchKey(thisBarTime);
        // tailSet includes the key position, so an event at exactly the bar's time is the skip-0
        // result; each skip advances the iterator one event.
        if (numberOfEventsToSkip >= 0) {
            SortedSet<CorporateActionAdapter> after = events.tailSet(key);
            Iterator<CorporateActionAdapter> i = after.iterator();
            while (numberOfEventsToSkip-- > 0 && i.hasNext())
                i.next();
            if (!i.hasNext())
                return EVENT_NOT_FOUND;
            event = i.next();
        } else {
            // headSet excludes the key, so -1 yields the latest earlier event; each further step
            // drops the last element, e.g. -2 trims once and returns the one before that.
            SortedSet<CorporateActionAdapter> before = events.headSet(key);
            while (++numberOfEventsToSkip < 0 && !before.isEmpty())
                before = before.headSet(before.last());
            if (before.isEmpty())
                return EVENT_NOT_FOUND;
            event = before.last();
        }

	long time = event.getTime();
	// Events older than the oldest historical bar have no bar to map to.
	long leftMostTime = sdaa.getTime(-sdaa.getHistoricalBarsCount());
        if (event.getTime() < leftMostTime)
	    return EVENT_NOT_FOUND;

        // e.g. current bar 50 and event on bar 45 gives 5; an event on bar 53 gives -3.
        return curBar - findBarIndexByTime(core, sdaa, time);
    }

    /**
     * Binary search over bar indexes for the bar whose [start, next start) window contains time,
     * falling back to the nearest probed bar when none does.
     */
    private static int findBarIndexByTime(final ScriptCoreApi core, final ScriptDataAccessApi sdaa, long time)
	throws ThinkScriptArgumentException
    {
	int currIndex = 0;
	int nextIndex = 0;
	long currTime = 0;
	// Indexes run from -historicalBarsCount (oldest) to dataAmount - 1, so negative indexes are
	// valid bars.
	int left = -sdaa.getHistoricalBarsCount();
	int right = sdaa.getDataAmount() - 1;
	while (left <= right) {
	    currIndex = (left + right) / 2;
	    currTime = sdaa.getTime(currIndex);
	    long nextBarTime = DateTimeHelper.getNextBarTime(core, sdaa, currIndex);
	    if (isTimeWithinInterval(time, currTime, nextBarTime))
		 return currIndex;

	    // Step one past the probe toward the time and shrink that side of the range.
	    nextIndex = (time > currTime) ? currIndex + 1 : currIndex - 1;
	    if (time > currTime)
		left = nextIndex;
	    else
		right = nextIndex;
	}

	// With no containing window, choose between the last probe and its neighbour on the time's
	// side by smaller time distance, ties going to the probe.
	return (Math.abs(currTime - time) <= Math.abs(sdaa.getTime(nextIndex) - time)) ? currIndex : nextIndex;
    }

    public static void createCorpActionsFunctions(IFunctionCollection functions) {
        // Only GetEventOffset takes two extra int arguments (event type, events to skip), gets a
        // future-offset handler and is not marked range-independent.
        FunctionRecord eventOffsetRecord = BaseFunctions.getFunctionRecord(false, true, CorporateActionFunctions.class, "GetEventOffset", "getEventOffset", true, true, int.class, int.class);
        eventOffsetRecord.setGroup("Corporate Actions");
	addEventTypeFutureOffset(eventOffsetRecord.future);
	eventOffsetRecord.setDynamic(true);
	eventOffsetRecord.setForcePrimaryContext(true);
        functions.addFunction(eventOffsetRecord);

        // The remaining seven records share group, range independence, dynamic and forced primary
        // context settings.
        FunctionRecord dividendRecord = BaseFunctions.getFunctionRecord(false, true, CorporateActionFunctions.class, "GetDividend", "dividend", true, true);
        dividendRecord.setRangeIndependent();
        dividendRecord.setGroup("Corporate Actions");
        dividendRecord.setDynamic(true);
	dividendRecord.setForcePrimaryContext(true);
        functions.addFunction(dividendRecord);

        FunctionRecord actualEarningsRecord = BaseFunctions.getFunctionRecord(false, true, CorporateActionFunctions.class, "GetActualEarnings", "actualEarnings", true, true);
        actualEarningsRecord.setRangeIndependent();
        actualEarningsRecord.setGroup("Corporate Actions");
        actualEarningsRecord.setDynamic(true);
	actualEarningsRecord.setForcePrimaryContext(true);
        functions.addFunction(actualEarningsRecord);

        // HasEarnings is the only other function with an extra int argument, the EarningTime id.
        FunctionRecord earningsRecord = BaseFunctions.getFunctionRecord(false, true, CorporateActionFunctions.class, "HasEarnings", "earnings", true, true, int.class);
        earningsRecord.setGroup("Corporate Actions");
        earningsRecord.setRangeIndependent();
        earningsRecord.setDynamic(true);
	earningsRecord.setForcePrimaryContext(true);
        functions.addFunction(earningsRecord);

        FunctionRecord estimatedEarningsRecord = BaseFunctions.getFunctionRecord(false, true, CorporateActionFunctions.class, "GetEstimatedEarnings", "estimatedEarnings", true, true);
        estimatedEarningsRecord.setGroup("Corporate Actions");
        estimatedEarningsRecord.setRangeIndependent();
        estimatedEarningsRecord.setDynamic(true);
	estimatedEarningsRecord.setForcePrimaryContext(true);
        functions.addFunction(estimatedEarningsRecord);

	FunctionRecord splitNumeratorRecord = BaseFunctions.getFunctionRecord(false, true, CorporateActionFunctions.class, "GetSplitNumerator", "splitNumerator", true, true);
        splitNumeratorRecord.setGroup("Corporate Actions");
        splitNumeratorRecord.setRangeIndependent();
        splitNumeratorRecord.setDynamic(true);
	splitNumeratorRecord.setForcePrimaryContext(true);
        functions.addFunction(splitNumeratorRecord);

	FunctionRecord splitDenominatorRecord = BaseFunctions.getFunctionRecord(false, true, CorporateActionFunctions.class, "GetSplitDenominator", "splitDenominator", true, true);
        splitDenominatorRecord.setGroup("Corporate Actions");
        splitDenominatorRecord.setRangeIndependent();
        splitDenominatorRecord.setDynamic(true);
	splitDenominatorRecord.setForcePrimaryContext(true);
        functions.addFunction(splitDenominatorRecord);

        FunctionRecord conferenceRecord = BaseFunctions.getFunctionRecord(false, true, CorporateActionFunctions.class, "HasConferenceCall", "conference", true, true);
        conferenceRecord.setGroup("Corporate Actions");
        conferenceRecord.setRangeIndependent();
        conferenceRecord.setDynamic(true);
	conferenceRecord.setForcePrimaryContext(true);
        functions.addFunction(conferenceRecord);
    }

    /**
     * Shared lookup: the action of the first event of type whose time lies in the window of bar
     * barIndex, or null.
     */
    private static CorporateAction getCorpActionByIndex(ScriptCoreApi coreApi, ScriptDataAccessApi sdaa,
        FundamentalType type, int barIndex)
    {
        NavigableSet<CorporateActionAdapter> entities = coreApi.getCorporateActions(type);
        DateTimeHelper.TimeInterval timeInterval = DateTimeHelper.getTimeInterval(coreApi, sdaa, barIndex);
        // Null when there are no bars or barIndex is at or past the end.
        if (timeInterval == null) {
            return null;
        }
        CorporateActionAdapter adapter = findTimeOwner(timeInterval.cur_time, timeInterval.next_time, entities);

        if (adapter == null)
            return null;

        return adapter.getAction();
    }

    /**
     * Routes future offsets to PastOffsetMethods.untouchedValue with a chart-size parameter taken
     * from the method named by MN_FUTURE_OFFSET_EVENT_TYPE, which matches
     * getFutureOffsetEventType, so the string and the method name must change together.
     */
    public static void addEventTypeFutureOffset(OffsetFunctionHelper offsetFunctionHelper) {
        offsetFunctionHelper.setOffsetHandler(
	    PastOffsetMethods.class, "untouchedValue",
	    new OffsetMethodParameter[] {
		OffsetMethodParameter.getChartSize(MN_FUTURE_OFFSET_EVENT_TYPE)
	    },
	    int.class
        );
    }

    /**
     * Chart-size value for the future-offset handler: zero on tick charts, otherwise a negative
     * bar count.
     */
    public static int getFutureOffsetEventType(ScriptCoreApi coreApi) {
        ChartAggregationPeriod ap = coreApi.getAggregationPeriod();

        // Tick charts have no fixed period to divide by.
        if (ap.isTick()) {
            return 0;
        }

        // number of bars in 30 days, as a negative offset
        int result = -(int)(2592000000L / ap.getValue());

        // Clamped to no lower than -2000: a period value of 86,400,000 gives -30 and is kept,
        // while 60,000 gives -43,200 and is clamped.
        return Math.max(result, -2000);
    }

    /*
     * Searches time owner between given ones in sorted list
     */
    private static <T extends ChartEntity> T findTimeOwner(long leftBorder, long rightBorder, NavigableSet<T> entities) {
        // Elapsed milliseconds are recorded in finally, so every exit, including null results, is
        // timed.
        long now = System.currentTimeMillis();
        try {
            T searchKey = CorporateActionAdapter.createSearchKey(leftBorder);
            // ceiling is the first entity not below leftBorder in set order; it is accepted only
            // if its time is before rightBorder, making the window half-open.
            T ceiling = entities.ceiling(searchKey);
            if (ceiling == null)
                return null;
            else if (ceiling.getTime() >= rightBorder)
                return null;
            else
                return ceiling;
        } finally {
            Histogram.addValue("ThinkScriptUtils.findTimeOwner", System.currentTimeMillis() - now);
        }
    }

    /**
     * Half-open: leftBorder included, rightBorder excluded, so a time on a bar boundary belongs to
     * the later bar.
     */
    private static boolean isTimeWithinInterval(long time, long leftBorder, long rightBorder) {
        return leftBorder <= time && time < rightBorder;
    }
}
