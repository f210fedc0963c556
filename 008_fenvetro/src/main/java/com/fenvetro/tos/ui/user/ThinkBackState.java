/*
 * Keeps a per-context "think back" time as a Long under an always-firing property key. No value
 * means the context cannot be historical, the value CURRENT (0) means it shows the present, and
 * any other value is a past moment in milliseconds. setValue turns any time that falls on the
 * current server day into CURRENT, so isHistorical is true only for other days. getInstrumentClass
 * uses that state to choose between the historical quote central at the stored time and the live
 * instrument agent.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.HistoricalFullQuoteCentral;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public class ThinkBackState {
    public static class ThinkBackProperty extends AlwaysFirePropertyKey<Long> {
        public ThinkBackProperty() {
            super(false);
        }

        public long getTime(@NotNull ContextDescriptor cd) {
            Long value = getValue(cd);
            // A missing value reads as 0, the same as CURRENT, so an unset context is not
            // historical.
            return value == null ? 0 : value.longValue();
        }
    }
    public static final ThinkBackProperty KEY = new ThinkBackProperty();

    public static final long CURRENT = 0;

    public static boolean canBeHistorical(@NotNull ContextDescriptor cd) {
        return KEY.getValue(cd) != null;
    }

    public static boolean isHistorical(@NotNull ContextDescriptor cd) {
        return KEY.getTime(cd) != CURRENT;
    }

    public static long getTimeOrNow(@NotNull ContextDescriptor cd) {
        Long value = KEY.getValue(cd);
        // Both an unset and a CURRENT value fall back to the trading clock, so callers always get
        // a usable time.
        return value == null || value.longValue() == CURRENT ? TradingTime.getMillis() : value;
    }

    public static class ThinkBackStateHolder {
        private boolean isHistorical;

        public ThinkBackStateHolder(ContextDescriptor cd) {
            // The flag is recomputed on each firing of KEY, so isHistorical() below is a plain
            // field read. The listener is not removed here.
            cd.addAndFireListener(KEY, key -> isHistorical = ThinkBackState.isHistorical(cd));
        }

        public boolean isHistorical() {
            return isHistorical;
        }
    }

    public static void setValue(@NotNull ContextDescriptor cd, long time) {
        // A time earlier on the current server day is stored as CURRENT rather than as its millis.
        if (isToday(time))
            KEY.setValue(cd, CURRENT);
        else
            KEY.setValue(cd, time);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    public static boolean isSameDay(long time, long time1) {
        // Compares server-calendar day ids, so two times on the same local date can still count as
        // different days.
        return TimeDef.SERVER.getByTime(time).day_id == TimeDef.SERVER.getByTime(time1).day_id;
    }

    public static InstrumentClass getInstrumentClass(@NotNull ContextDescriptor cd, @NotNull String symbol) {
        if (ThinkBackState.isHistorical(cd))
            return HistoricalFullQuoteCentral.lookup(cd).getInstrumentClass(symbol, KEY.getTime(cd));
        else
            return InstrumentAgent.getInstrumentClass(cd, symbol);
    }

    public static long getThinkBackInitialTime(@NotNull ContextDescriptor cd) {
        // Steps back one day on the server calendar and returns that day's day_end. The cd
        // argument is not read.
        Calendar calendar = TimeDef.SERVER.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return thinkBackTimeOfDay(TimeDef.SERVER.getByTime(calendar.getTimeInMillis()));
    }

    public static void setInitial(@NotNull ContextDescriptor cd) {
        KEY.setValue(cd, getThinkBackInitialTime(cd));
    }

    public static long thinkBackTimeOfDay(long time) {
        return thinkBackTimeOfDay(TimeDef.SERVER.getByTime(time));
    }
    public static long thinkBackTimeOfDay(Timing.Day day) {
        return day.day_end;
    }
}
