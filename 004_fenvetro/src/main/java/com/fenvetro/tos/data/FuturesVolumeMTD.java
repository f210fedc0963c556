package com.fenvetro.tos.data;

import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Object to store futures MTD volume.
 * To store data in this class a string with syntax YYYYMM:V1[,YYYYMM:V1] is used, where
 * YYYYMM is the year and month, and V1 - the volume of the contract traded during this month.
 * So for instance "202209:100,202208:500" means that traded volume during September 2022
 * was 100 contracts, and during August it was 500 contracts.
 * Volumes for multiple months are kept by chaining multiple FuturesVolumeMTD objects.
 */
public class FuturesVolumeMTD implements Serializable {

    private static final String FIELD_SEPARATOR = ":";
    private static final Pattern FIELD_PATTERN = Pattern.compile(FIELD_SEPARATOR);

    private static final String MTD_SEPARATOR = ",";
    private static final Pattern MTD_PATTERN = Pattern.compile(MTD_SEPARATOR);

    /**
     *  Maximum number of volume values written when encoding.
     */
    private static final int MAX_STORED_MTDS = 2;

    private final int monthYear;
    private final double volume;
    private FuturesVolumeMTD previous;

    private static final long serialVersionUID = 1936354809411473344L;

    /**
     * Creates a new instance of an object of the class for current month, given MTD.
     */
    public FuturesVolumeMTD(double volume) {
        // This argument order resolves to the private int constructor, which takes a ready yyyymm
        // value rather than a time.
        this(getCurrentYearMonth(), volume);
    }

    /**
     * Creates a new instance of an object of the class for the month of the given time, given MTD.
     */
    public FuturesVolumeMTD(double volume, long monthYear) {
        // The long is a time in milliseconds, not yyyymm. Long.MIN_VALUE means the current time.
        this.volume = volume;
        this.monthYear = getFuturesVolumeMTDYearMonth(monthYear);
    }

    private FuturesVolumeMTD(int monthYear, double volume) {
        this.monthYear = monthYear;
        this.volume = volume;
    }

    public int getMonthYear() {
        return monthYear;
    }

    /**
     * Boxed from a primitive, so this is never null, unlike get.
     */
    public Double getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        // Pattern.toString gives the source ":". Volume is a double, so it prints as "100.0",
        // which valueOf parses back.
        return String.valueOf(monthYear) + FIELD_PATTERN + volume;
    }

    private static Timing.Day getDayFromTime(long time) {
        Timing.Day day = TimeDef.SERVER.getByTime(time);
        return day;
    }

    /** Returns year and month for current date in format like 198505 */
    public static int getCurrentYearMonth() {
        Timing.Day day = getDayFromTime(TradingTime.getMillis());
        return day.year_month_day_number / 100; // convert 19900103 to 199001
    }

    /**
     * Given the timestamp, returns the year and month for that date, in format like 198505.
     * If 'millis' is {@code Long.MIN_VALUE}, then current date is taken.
     *
     * @param millis if value is {@code Long.MIN_VALUE} - current date will be taken.
     * @return year and month for the given day in format like 198505.
     */
    public static int getFuturesVolumeMTDYearMonth(long millis) {
        if (millis == Long.MIN_VALUE)
            millis = TradingTime.getMillis();
        Timing.Day day = getDayFromTime(millis);
        return day.year_month_day_number / 100; // convert 19900103 to 199001
    }

    /**
     * Encodes the given objects of type {@code FuturesVolumeMTD} to string, using
     * pairs with values (month, volume), separated by {@code FIELD_SEPARATOR}, and
     * use {@code MTD_SEPARATOR} to separate different volume MTD pairs.
     * At most {@code MAX_STORED_MTDS} pairs are written.
     *
     * @param futuresVolumeMTDs the object with volume MTDs to encode to string.
     * @return report with volume MTD data, or null if there is none.
     */
    public static String encodeFuturesVolumeMTDs(FuturesVolumeMTD futuresVolumeMTDs) {
        StringBuilder result = new StringBuilder();
        // Walks from the newest entry through previous links, so only the two latest months are
        // written, e.g. "202209:100.0,202208:500.0".
        for (int i = 0; futuresVolumeMTDs != null && i++ < MAX_STORED_MTDS; futuresVolumeMTDs = futuresVolumeMTDs.previous)
            result.append(result.length() > 0 ? MTD_SEPARATOR : "").append(futuresVolumeMTDs.toString());
        return result.length() > 0 ? result.toString() : null; // null if empty
    }

    /**
     * Restores the object of type {@code FuturesVolumeMTD} reading data from provided string,
     * which is expected to be formatted as list of pairs of (month, volume), separated by
     * {@code FIELD_SEPARATOR}, and use {@code MTD_SEPARATOR} to separate different volume MTD pairs.
     * Pairs that cannot be parsed are skipped.
     *
     * @param futuresVolumeMTDs string representation of volume MTDs.
     * @return the object with volume MTD datas restored from string, or null if there is none.
     */
    public static FuturesVolumeMTD decodeFuturesVolumeMTDs(String futuresVolumeMTDs) {
        if (futuresVolumeMTDs == null || futuresVolumeMTDs.isEmpty())
            return null;
        FuturesVolumeMTD result = null;
        // Entries may come in any order; insertVolume re-sorts them, newest first.
        for (String pair : MTD_PATTERN.split(futuresVolumeMTDs)) {
            FuturesVolumeMTD volume = valueOf(pair);
            if (volume != null)
                result = insertVolume(result, volume);
        }
        return result;
    }

    /**
     * Adds the given {@code FuturesVolumeMTD} data to the chain of recent
     * volumes, keeping the chain ordered from the latest month to the earliest.
     *
     * @param tail the recent volume datas.
     * @param insert the data to insert.
     * @return the chain of recent volume datas with the newly added data in place.
     */
    private static FuturesVolumeMTD insertVolume(FuturesVolumeMTD tail, FuturesVolumeMTD insert) {
        if (tail == null)
            return insert;
        // Descending by monthYear. On an equal month the new entry goes ahead of the old one, so
        // with duplicates the one parsed later is what get returns. Recursion depth grows with the
        // chain length.
        if (tail.monthYear > insert.monthYear)
            tail.previous = insertVolume(tail.previous, insert);
        else {
            insert.previous = tail;
            tail = insert;
        }
        return tail;
    }

    /**
     * Reads data for a certain month.
     *
     * @param futuresVolumeMTD the string to restore object from.
     * @return the object with volume data restored from string, or null in case of parse error.
     */
    public static FuturesVolumeMTD valueOf(String futuresVolumeMTD) {
        try {
            // Trailing empty parts are dropped by split, so "202209:" gives one part and yields
            // null, like "a:b:c".
            String[] strings = FIELD_PATTERN.split(futuresVolumeMTD);
            if (strings.length != 2)
                return null;
            return new FuturesVolumeMTD(Integer.parseInt(strings[0]), Double.parseDouble(strings[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Restores the trade volume for given month from recent volumes container.
     *
     * @param monthYear monthYear to get volume for in format like 198505
     * @return the volume for the given month if available, otherwise null.
     */
    public Double get(int monthYear) {
        // Returns the first match from the newest entry backwards, or null if the month is not in
        // the chain.
        for (FuturesVolumeMTD futuresVolumeMTD = this; futuresVolumeMTD != null; futuresVolumeMTD = futuresVolumeMTD.previous)
            if (monthYear == futuresVolumeMTD.monthYear)
                return futuresVolumeMTD.volume;
        return null;
    }
}
