/*
 * Keeps the statement period as two offsets counted in trading days back from today, not as dates.
 * It publishes the period on the context as a DateInterval under INTERVAL_KEY and registers itself
 * under KEY. Every setter validates its input and ends in setDaysAgo, which republishes the
 * interval with flags saying which end changed. Dates are recomputed from today on each call, so a
 * stored period of "last 5 days" moves forward when the trading day rolls over. The no-argument
 * constructor leaves cd null and binds nothing.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.accntstmt.filter.dates.AccountStatementDateFilterUtil;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.PlatformUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NonNls;

/**
 * to support statements per days not dates
 */
public class DaysModel implements Resettable {
	
    protected static final String WRONG_PERIOD = LocalizerHook.getString_u("clientbase.accntstmt.DaysModel.WrongPeriod","Sorry, \"%1$s - %2$s\" is not a valid period.\nPlease enter valid dates");
    /**
     * PlatformUtil.getMessage chooses one of the three interval texts. The actual limit checked is
     * getMaxHistoryPeriod, not the number written in the text.
     */
    protected static final String WRONG_INTERVAL_TOS = LocalizerHook.getString_u("clientbase.accntstmt.DaysModel.WrongIntervalTOS","Sorry, \"%s\" is not a valid history period.\nIt cannot be less than 1 and more than 370 days.");
    protected static final String WRONG_INTERVAL_TDA = LocalizerHook.getString_u("clientbase.accntstmt.DaysModel.WrongIntervalTDA","Sorry, \"%s\" is not a valid history period.\nIt cannot be less than 1 and more than 60 days.");
    protected static final String WRONG_INTERVAL_TDW = LocalizerHook.getString_u("clientbase.accntstmt.DaysModel.WrongIntervalTDW","Sorry, \"%s\" is not a valid history period.\nIt cannot be less than 1 and more than 370 days.");

    public static final PropertyKey<DaysModel> KEY = new PropertyKey<>();
    public static final PropertyKey<DateInterval> INTERVAL_KEY = new PropertyKey<>();

    /**
     * All day ids are resolved with server timing.
     */
    public static final Timing TIMING = TimeDef.SERVER;

    protected ContextDescriptor cd;

    protected int sinceDaysAgo;
    protected int toDaysAgo;

    /**
     * INTERVAL_KEY is seeded with a placeholder interval before reset runs, because setDaysAgo
     * builds the new interval from the previous one via datesChanged.
     */
    public DaysModel(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(KEY);
        cd.bind(INTERVAL_KEY);
        INTERVAL_KEY.setValue(cd, new DateInterval(new Date(), new Date(), false, false));
        KEY.setValue(cd, this);
        reset();
    }

    public DaysModel() {
    }

    public void reset() {
        // set "today"
        setDaysAgo(0, 0);
    }

    /**
     * Example: with today id 100, since 91, to 100 and a maximum of 10, the span is 100-91+1=10,
     * which passes and sets the offsets to 9 and 0. A reversed range or a future end date raises
     * DaysModelTimeException; a span that is too long raises DaysModelException.
     */
    public void setDates(Date sinceDate, Date toDate) throws DaysModelException {
        int todayId = TradingTime.today().day_id;
        int sinceId = TIMING.getByTime(sinceDate.getTime()).day_id;
        int toId = TIMING.getByTime(toDate.getTime()).day_id;

        int maxHistoryPeriod = AccountStatementDateFilterUtil.getMaxHistoryPeriod(cd);

        if (sinceDate.after(toDate) || toId > todayId)
            throw new DaysModelTimeException(String.format(WRONG_PERIOD, CommonFormatters.formatDate(sinceDate), CommonFormatters.formatDate(toDate)));
        if (toId - sinceId + 1 > maxHistoryPeriod)
            throw new DaysModelException(String.format(PlatformUtil.getMessage(WRONG_INTERVAL_TOS, WRONG_INTERVAL_TDA, WRONG_INTERVAL_TDW), toId - sinceId + 1));
        setDaysAgo(todayId - sinceId, todayId - toId);
    }

    /**
     * The fields are assigned only when they differ, but the interval is republished on every
     * call.
     */
    protected void setDaysAgo(int sinceDaysAgo, int toDaysAgo) {
        if (this.sinceDaysAgo != sinceDaysAgo || this.toDaysAgo != toDaysAgo) {
            this.sinceDaysAgo = sinceDaysAgo;
            this.toDaysAgo = toDaysAgo;
        }
        INTERVAL_KEY.setValue(cd, INTERVAL_KEY.getValue(cd).datesChanged(getSinceDate(), getToDate()));
    }

    /**
     * toDaysAgo is reset to 0 before validation, so a rejected interval still moves the period's
     * end to today. Example: an interval of 7 gives sinceDaysAgo 6 and toDaysAgo 0, which is today
     * plus the six days before it.
     */
    public void setDaysBackInterval(int interval) throws DaysModelException {
        toDaysAgo = 0;
        int maxHistoryPeriod = AccountStatementDateFilterUtil.getMaxHistoryPeriod(cd);

        if (interval < 1 || interval > maxHistoryPeriod)
            throw new DaysModelException(String.format(PlatformUtil.getMessage(WRONG_INTERVAL_TOS, WRONG_INTERVAL_TDA, WRONG_INTERVAL_TDW), interval));

        if (FeaturePermissionUtil.useTdaHistoryInterval(cd) && toDaysAgo + interval - 1 > maxHistoryPeriod)
            throw new DaysModelException("Please enter a valid date range. You can search a period of up to " + maxHistoryPeriod + " days from today");

        setDaysAgo(toDaysAgo + interval - 1, toDaysAgo);
    }

    /**
     * Copies the offsets, not the dates, and publishes them on this model's context.
     */
    void acceptState(DaysModel another) {
        setDaysAgo(another.sinceDaysAgo, another.toDaysAgo);
    }

    /**
     * Uses the day_start of the resolved trading day, so the Date is the start of that day in
     * server timing.
     */
    protected Date getSinceDate() {
        return new Date(TIMING.getById(TradingTime.today().day_id - sinceDaysAgo).day_start);
    }

    protected Date getToDate() {
        return new Date(TIMING.getById(TradingTime.today().day_id - toDaysAgo).day_start);
    }

    /**
     * Example: sinceDaysAgo 6 and toDaysAgo 0 give an interval of 7.
     */
    int getHistoryInterval() {
        // inclusive numbers on days so add 1
        return sinceDaysAgo - toDaysAgo + 1;
    }

    /**
     * Requires a DaysModel registered on cd. The period counts as live only when it ends today and
     * on-demand mode is off.
     */
    static boolean isLive(ContextDescriptor cd) {
        return KEY.getValue(cd).toDaysAgo == 0 && !OnDemandModeProperty.KEY.isOnDemand(cd);
    }

    @NonNls
    public String toString() {
        return "DaysModel{" +
                "since=" + CommonFormatters.formatDate(getSinceDate()) +
                ", through=" + CommonFormatters.formatDate(getToDate()) +
                ", interval=" + getHistoryInterval() +
                '}';
    }

    public static class DaysModelException extends Exception {
		private static final long serialVersionUID = -101909196176890787L;

		public DaysModelException(String message) {
            super(message);
        }
    }

    protected static class DaysModelTimeException extends DaysModelException {
        public DaysModelTimeException(String message) {
            super(message);
        }
    }

    /**
     * Immutable snapshot of the period. equals and hashCode use only the two dates, so intervals
     * that differ only in their change flags are equal.
     */
    public static class DateInterval {
        protected final Date sinceDate;
        protected final Date toDate;
        protected final boolean toDateChanged;
        protected final boolean sinceDateChanged;

        protected DateInterval(Date sinceDate, Date toDate, boolean toDateChanged, boolean sinceDateChanged) {
            this.sinceDate = sinceDate;
            this.toDate = toDate;
            this.toDateChanged = toDateChanged;
            this.sinceDateChanged = sinceDateChanged;
        }

        public Date getSinceDate() {
            return sinceDate;
        }

        public Date getToDate() {
            return toDate;
        }

        public boolean isToDateChanged() {
            return toDateChanged;
        }

        public boolean isSinceDateChanged() {
            return sinceDateChanged;
        }

        /**
         * Each flag compares against this previous interval. For example, moving the start from 1
         * to 3 with the end unchanged sets sinceDateChanged true and toDateChanged false.
         */
        protected DateInterval datesChanged(Date sinceDate, Date toDate) {
            return new DateInterval(sinceDate, toDate, !this.toDate.equals(toDate), !this.sinceDate.equals(sinceDate));
        }

        @Override
        public int hashCode() {
            return sinceDate.hashCode() * 31 + toDate.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this)
                return true;

            return obj instanceof DateInterval && ((DateInterval) obj).sinceDate.equals(sinceDate) && ((DateInterval) obj).toDate.equals(toDate);
        }

        @Override
        public String toString() {
            return DateFormat.getDateInstance(DateFormat.SHORT).format(sinceDate) + " -> " + DateFormat.getDateInstance(DateFormat.SHORT).format(toDate) + ", " + toDateChanged;
        }
    }
}
