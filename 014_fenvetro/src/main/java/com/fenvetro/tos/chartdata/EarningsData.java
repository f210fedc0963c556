/*
 * Immutable earnings event for one symbol that converts to and from an EarningsHistoryRecord row.
 * addTo lets the superclass append the row and then fills in the earnings fields. It turns null
 * enums into their NULL ids and cuts the estimated date down to a CST day. createFrom reverses
 * this and rebuilds the estimated date as that day's start plus an offset chosen by the
 * announcement time. A row flagged REMOVE_EVENT becomes a stub that carries only the symbol and
 * time. The time handed to the superclass is the actual date when it is nonzero, otherwise the
 * estimated date.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.util.Timing;

public final class EarningsData extends CorporateAction {
    private static final long serialVersionUID = -5896211106999715737L;

    /**
     * Ids 0 to 8 are what addTo writes into the record. NULL (8) stands for a missing quarter
     * there, and createFrom maps it back to null, except for the estimated quarter, which stays NULL.
     */
    public static enum Quarter {
        Q1(0, "Q1"),
        Q2(1, "Q2"),
        Q3(2, "Q3"),
        Q4(3, "Q4"),
        Q1T(4, "Q1T"),
        Q2T(5, "Q2T"),
        Q3T(6, "Q3T"),
        Q4T(7, "Q4T"),
        NULL(8, "NULL");

        private final int id;
        private final String name;

        private Quarter(int id, String name) {
            this.name = name;
            this.id = id;
        }

        public int getID() {
            return id;
        }

        /**
         * Linear scan over the constants; an id with no match, such as 9 or -1, gives null rather
         * than an exception, and for the estimated quarter that null then makes the constructor
         * throw.
         */
        public static Quarter getById(int i) {
            for (Quarter quarter : values()) {
                if (quarter.getID() == i)
                    return quarter;
            }
            return null;

        }

        /**
         * Matches the display name exactly and case-sensitively; a null or unknown name gives
         * null, since equals(null) is false for every constant.
         */
        public static Quarter getByName(String name) {
            for (Quarter quarter : values()) {
                if (quarter.getName().equals(name))
                    return quarter;
            }
            return null;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Ids 0 to 4 are what addTo writes; NULL (4) marks an absent time and createFrom maps it back
     * to null. The value also picks the hour offset that getTimeWithOffset adds to the estimated
     * day.
     */
    public static enum AnnouncementTime {

        UNSPECIFIED(0, "Unspecified"),
        BEFORE_MARKET(1, "Before Market"),
        DURING_MARKET(2, "During Market"),
        AFTER_MARKET(3, "After Market"),
        NULL(4, "NULL");


        private final int id;
        private final String name;

        private AnnouncementTime(int id, String name) {
            this.name = name;
            this.id = id;
        }

        public int getID() {
            return id;
        }

        public static AnnouncementTime getById(int i) {
            for (AnnouncementTime time : values()) {
                if (time.getID() == i)
                    return time;
            }
            return null;
        }

        public static AnnouncementTime getByName(String name) {
            for (AnnouncementTime time : values()) {
                if (time.getName().equals(name))
                    return time;
            }
            return null;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Ids 0 to 2 are what addTo writes; NULL (2) stands for a missing type, and createFrom returns
     * null for it.
     */
    public static enum Etype {

        VERIFIED(0, "Verified"),
        UNCONFIRMED(1, "Unconfirmed"),
        NULL(2, "NULL");

        private final int id;
        private final String name;

        private Etype(int id, String name) {
            this.name = name;
            this.id = id;
        }

        public int getID() {
            return id;
        }

        public static Etype getById(int i) {
            for (Etype etype : values()) {
                if (etype.getID() == i)
                    return etype;
            }
            return null;
        }

        public static Etype getByName(String name) {
            for (Etype etype : values()) {
                if (etype.getName().equals(name))
                    return etype;
            }
            return null;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * estimatedDate and actualDate are millisecond times where 0 means unset; calculateTime
     * requires at least one of them to be nonzero.
     */
    private final Quarter estimatedQuarter;
    private final double estimatedEps;
    private final long estimatedDate;
    private final AnnouncementTime estimatedTime;
    private final Etype estimatedEtype;
    private final String estimatedUrl;
    private final long actualDate;
    private final double actualEps;
    private final double actualEpsOc;
    private final String actualCurrency;
    private final Quarter actualQuarter;
    private final String actualUrl;
    private final int fiscalYear;

    public EarningsData(String symbol, Quarter estimatedQuarter, double estimatedEps, long estimatedDate, AnnouncementTime estimatedTime,
        Etype estimatedEtype, String estimatedUrl, long actualDate, double actualEps, double actualEpsOc, String actualCurrency,
        Quarter actualQuarter, String actualUrl, String companyName, Status status, int fiscalYear)
    {
        // The superclass time is computed before the quarter check, so when both dates are 0 the
        // date exception comes first even if the quarter is also null.
        super(symbol, calculateTime(estimatedDate, actualDate), companyName, estimatedUrl, status);
        // Only the estimated quarter is checked here; createRemoved passes Quarter.NULL for it and
        // null for most other references.
        if(estimatedQuarter == null)
            throw new IllegalArgumentException("Estimated quarter should not be null");
        this.actualDate = actualDate;
        this.actualEps = actualEps;
        this.actualEpsOc = actualEpsOc;
        this.actualCurrency = actualCurrency;
        this.actualQuarter = actualQuarter;
        this.actualUrl = actualUrl;
        this.estimatedDate = estimatedDate;
        this.estimatedEps = estimatedEps;
        this.estimatedEtype = estimatedEtype;
        this.estimatedQuarter = estimatedQuarter;
        this.estimatedTime = estimatedTime;
        this.estimatedUrl = estimatedUrl;
        this.fiscalYear = fiscalYear;
    }

    /**
     * Copies every field of source but replaces the status; the time is recomputed from the copied
     * dates, so it matches the source's time.
     */
    public EarningsData(EarningsData source, Status status) {
        this(source.getSymbol(), source.getEstimatedQuarter(), source.getEstimatedEps(), source.getEstimatedDate(),
            source.getEstimatedTime(), source.getEstimatedEtype(),
            source.getEstimatedUrl(), source.getActualDate(), source.getActualEps(), source.getActualEpsOc(), source.getActualCurrency(),
            source.getActualQuarter(), source.getActualUrl(), source.getCompanyName(), status, source.getFiscalYear());
    }

    private static long calculateTime(long estimated, long actual) {
        if(actual == 0L && estimated == 0L)
            throw new IllegalArgumentException("Actual and estimated dates should not equal to 0 both");
        // Example: actual 0 and estimated 1000 give 1000; actual 2000 and estimated 1000 give
        // 2000.
        return actual != 0L ? actual : estimated;
    }

    private static EarningsData createRemoved(EarningsHistoryRecord rec, RecordCursor cur) {
        String symbol = getSymbolForAction(rec, cur);
        long time = rec.getTime(cur);
        // Quarter.NULL is used because a null estimated quarter would throw. The record time goes
        // into actualDate so that calculateTime picks it, which means a record time of 0 would
        // make the constructor throw. Both eps values are NaN.
        return new EarningsData(symbol, Quarter.NULL, Double.NaN, 0, null, null,
            null, time, Double.NaN, Double.NaN, null, null, null, null, null, 0);
    }

    @Override
    public RecordCursor addTo(RecordBuffer buf, String curSymbol) {
        // The superclass appends the row and returns the cursor that every setter below writes to.
        RecordCursor cur = super.addTo(buf, curSymbol);
        EarningsHistoryRecord rec = getRecord();
        rec.setEstimatedQuarter(cur, getEstimatedQuarter()  == null ? Quarter.NULL.getID() : getEstimatedQuarter().getID());
        rec.setEstimatedEps(cur, estimatedEps);
        // Only the CST day of estimatedDate is stored, so its time of day is lost; createFrom
        // rebuilds it from estimatedTime via getTimeWithOffset.
        rec.setEstimatedDate(cur, Timing.CST.getByTime(estimatedDate));
        rec.setEstimatedTime(cur, getEstimatedTime() == null ? AnnouncementTime.NULL.getID() : getEstimatedTime().getID());
        rec.setEstimatedEtype(cur, getEstimatedEtype() == null ? Etype.NULL.getID() : getEstimatedEtype().getID());
        rec.setEstimatedUrl(cur, estimatedUrl);
        // Unlike the estimated date, actualDate is written as the full long value and read back
        // unchanged.
        rec.setActualDate(cur, actualDate);
        rec.setActualEps(cur, actualEps);
        rec.setActualEpsOc(cur, actualEpsOc);
        rec.setActualCurrency(cur, actualCurrency);
        rec.setActualQuarter(cur, getActualQuarter()  == null ? Quarter.NULL.getID() : getActualQuarter().getID());
        rec.setActualUrl(cur, actualUrl);
        rec.setFiscalYear(cur, fiscalYear);
        return cur;
    }

    /**
     * Entry point for a cursor of unknown record type; any other record type raises
     * IllegalArgumentException with the record in the message.
     */
    public static EarningsData createFrom(RecordCursor cur) {
        if (!(cur.getRecord() instanceof EarningsHistoryRecord))
            throw new IllegalArgumentException("Illegal record type: " + cur.getRecord());
        return createFrom((EarningsHistoryRecord) cur.getRecord(), cur);
    }

    public static EarningsData createFrom(EarningsHistoryRecord rec, RecordCursor cur) {
        // A removal is turned into a stub built from the symbol and record time only, without
        // reading the earnings fields.
        if (EventFlag.REMOVE_EVENT.in(cur.getEventFlags()))
            return createRemoved(rec, cur);
        // Read first because it both sets the estimatedTime field and picks the offset used to
        // rebuild the estimated date.
        AnnouncementTime estimatedTime = rec.getEstimatedTime(cur) == AnnouncementTime.NULL.getID() ? null : AnnouncementTime.getById(rec.getEstimatedTime(cur));
        return new EarningsData(getSymbolForAction(rec, cur),
            rec.getEstimatedQuarter(cur) == Quarter.NULL.getID() ? Quarter.NULL : Quarter.getById(rec.getEstimatedQuarter(cur)),
            rec.getEstimatedEps(cur),
            getTimeWithOffset(rec.getEstimatedDate(cur), estimatedTime),
            estimatedTime,
            rec.getEstimatedEtype(cur) == Etype.NULL.getID() ? null : Etype.getById(rec.getEstimatedEtype(cur)),
            rec.getEstimatedUrl(cur),
            rec.getActualDate(cur),
            rec.getActualEps(cur),
            rec.getActualEpsOc(cur),
            rec.getActualCurrency(cur),
            rec.getActualQuarter(cur) == Quarter.NULL.getID() ? null : Quarter.getById(rec.getActualQuarter(cur)),
            rec.getActualUrl(cur),
            rec.getCompanyName(cur),
            Status.getById(rec.getStatus(cur)),
            rec.getFiscalYear(cur));
    }

    /**
     * Applies to any timestamp the same reduction that a round trip through addTo and createFrom
     * gives estimatedDate: the CST day plus the announcement offset. Example: any time on a day,
     * combined with AFTER_MARKET, gives that day's start plus 16 hours.
     */
    public static long adjustEstimatedTime(long estimatedTime, AnnouncementTime announcementTime) {
        return getTimeWithOffset(Timing.CST.getByTime(estimatedTime), announcementTime);
    }

    private static long getTimeWithOffset(Timing.Day day, AnnouncementTime estimatedTime) {
        // 8 hours past day start, plus 4 or 8 more hours for announcements during or after market
        long timeOffset = 28800000L;
        // Null, UNSPECIFIED, BEFORE_MARKET and NULL all keep the base 28,800,000 ms; DURING_MARKET
        // gives 43,200,000 ms and AFTER_MARKET 57,600,000 ms.
        if (estimatedTime != null) {
            switch (estimatedTime) {
                case BEFORE_MARKET:
                    break;
                case DURING_MARKET:
                    timeOffset += 14400000L;
                    break;
                case AFTER_MARKET:
                    timeOffset += 28800000L;
                    break;
                case UNSPECIFIED:
                    break;

            }
        }
        // A day_id of -1 yields 0, the value the class uses for an unset date, instead of an
        // offset from that day's start.
        return day.day_id != -1 ? day.day_start + timeOffset : 0L;
    }

    @Override
    public CorporateActionType getType() {
        return CorporateActionType.EARNINGS;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EarningsData that = (EarningsData) o;

        // Double.compare treats NaN as equal to NaN, so two removal stubs with NaN eps can be
        // equal, while 0.0 and -0.0 compare as different.
        if (Double.compare(that.estimatedEps, estimatedEps) != 0) return false;
        if (estimatedDate != that.estimatedDate) return false;
        if (actualDate != that.actualDate) return false;
        if (Double.compare(that.actualEps, actualEps) != 0) return false;
        if (Double.compare(that.actualEpsOc, actualEpsOc) != 0) return false;
        // Enum fields are compared by identity, which also handles null on either side.
        if (estimatedQuarter != that.estimatedQuarter) return false;
        if (estimatedTime != that.estimatedTime) return false;
        if (estimatedEtype != that.estimatedEtype) return false;
        if (estimatedUrl != null ? !estimatedUrl.equals(that.estimatedUrl) : that.estimatedUrl != null) return false;
        if (actualCurrency != null ? !actualCurrency.equals(that.actualCurrency) : that.actualCurrency != null)
            return false;
        if (actualQuarter != that.actualQuarter) return false;
        if (actualUrl != null ? !actualUrl.equals(that.actualUrl) : that.actualUrl != null) return false;
        if (fiscalYear != that.fiscalYear) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the fields that equals compares and uses doubleToLongBits for the doubles,
        // matching Double.compare, so equal objects with NaN eps hash alike.
        int result = super.hashCode();
        result = 31 * result + (estimatedQuarter != null ? estimatedQuarter.hashCode() : 0);
        long temp;
        temp = Double.doubleToLongBits(estimatedEps);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (estimatedDate ^ (estimatedDate >>> 32));
        result = 31 * result + (estimatedTime != null ? estimatedTime.hashCode() : 0);
        result = 31 * result + (estimatedEtype != null ? estimatedEtype.hashCode() : 0);
        result = 31 * result + (estimatedUrl != null ? estimatedUrl.hashCode() : 0);
        result = 31 * result + (int) (actualDate ^ (actualDate >>> 32));
        temp = Double.doubleToLongBits(actualEps);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(actualEpsOc);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (actualCurrency != null ? actualCurrency.hashCode() : 0);
        result = 31 * result + (actualQuarter != null ? actualQuarter.hashCode() : 0);
        result = 31 * result + (actualUrl != null ? actualUrl.hashCode() : 0);
        result = 31 * result + (fiscalYear ^ (fiscalYear >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + " Estimated quarter: " + estimatedQuarter + " Estimated eps: " + estimatedEps +
            " Estimated date(CST): " + formatDateTime(estimatedDate) + " Estimated time: " + estimatedTime +
            " Estimated etype: " + estimatedEtype + " Estimated url: " + estimatedUrl + " Actual date: " + formatDateTime(actualDate) +
            " Actual eps: " + actualEps +
            " Actual eps oc: " + actualEpsOc + " Actual currency: " + actualCurrency + " Actual quarter: " +
            actualQuarter + " Actual url: " + actualUrl + " Fiscal year: " + fiscalYear;
    }

    public long getActualDate() {
        return actualDate;
    }

    public double getActualEps() {
        return actualEps;
    }

    public double getActualEpsOc() {
        return actualEpsOc;
    }

    public String getActualCurrency() {
        return actualCurrency;
    }

    public Quarter getActualQuarter() {
        return actualQuarter;
    }

    public String getActualUrl() {
        return actualUrl;
    }

    public long getEstimatedDate() {
        return estimatedDate;
    }

    public double getEstimatedEps() {
        return estimatedEps;
    }

    public Etype getEstimatedEtype() {
        return estimatedEtype;
    }

    public Quarter getEstimatedQuarter() {
        return estimatedQuarter;
    }

    public AnnouncementTime getEstimatedTime() {
        return estimatedTime;
    }

    public String getEstimatedUrl() {
        return estimatedUrl;
    }

    public int getFiscalYear() {
        return fiscalYear;
    }

    @Override
    public void accept(CorporateActionVisitor visitor) {
        // The call resolves at compile time to the visitor method that accepts EarningsData.
        visitor.visit(this);
    }

    @Override
    protected EarningsHistoryRecord getRecord() {
        // Shared record instance whose setters and getters addTo and createFrom use for the
        // earnings columns.
        return EarningsHistoryRecord.getInstance();
    }
}
