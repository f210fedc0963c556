package com.fenvetro.tos.data.futuresnow;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.reccurence.DayOfWeek;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * The encoder / decoder class. Performs encoding and decoding of the
 * {@link com.fenvetro.tos.data.futuresnow.FuturesNowTimeFrame} into String value.
 */
public class FuturesNowTimeScheduleEncoder {

    private static final String VALUES_SEPARATOR = ",";
    private static final String ITEMS_SEPARATOR = ";";

    /**
     * Separators are compiled as regular expressions, so a new separator such as "|" or "." would
     * need Pattern.quote.
     */
    private static final Pattern VALUES_PATTERN = Pattern.compile(VALUES_SEPARATOR);
    private static final Pattern ITEMS_PATTERN = Pattern.compile(ITEMS_SEPARATOR);

    private static final Logging log = Logging.getLogging(FuturesNowTimeScheduleEncoder.class);

    private FuturesNowTimeScheduleEncoder() {
    }

    /**
     * Encodes collection of the {@code FuturesNowTimeFrame} to string. Encoding is two-level process - first level encodes
     * each single timeFrame into string, second level encodes all the timeFrames encoded after first level
     * to the single string. Technically the format is the following:
     *
     * 1,101,102;2,201,202;....
     * where first number is the day of week id, second is the day slice starting time,
     * third is the day slice ending time.
     *
     * If timeFrames collection is empty, the empty string will be generated.
     *
     * @param timeFrames input data for the encoding
     * @return encoded value of the timeFrames in string representation
     */
    public static String encode(Collection<FuturesNowTimeFrame> timeFrames) {
        StringBuilder sb = new StringBuilder();
        // A null collection, or a frame with a null day of week, throws NullPointerException.
        for (FuturesNowTimeFrame timeFrame : timeFrames) {
            // The separator goes before every item except the first, so two frames give
            // "1,101,102;2,201,202" with no trailing ";".
            if (sb.length() > 0) {
                sb.append(ITEMS_SEPARATOR);
            }
            sb.append(timeFrame.getDayOfWeek().getId());
            sb.append(VALUES_SEPARATOR);
            sb.append(timeFrame.getStartTime());
            sb.append(VALUES_SEPARATOR);
            sb.append(timeFrame.getEndTime());
        }
        String result = sb.toString();
        log.debug("Collection<FuturesNowTimeFrame> encoded: " + result);
        return result;
    }

    /**
     * Decodes FuturesNowTimeFrame values from string.
     * If the input encodedString is null or empty -
     * the method will return empty collection. Items without exactly three values are skipped.
     *
     * @param encodedString string with FuturesNowTimeFrame values in specific format
     * @return collection of decoded FuturesNowTimeFrame items
     */
    public static Collection<FuturesNowTimeFrame> decode(String encodedString) {
        // Only the whole string is trimmed. Spaces around separators reach Long.valueOf and make
        // it throw NumberFormatException.
        encodedString = encodedString != null ? encodedString.trim() : "";
        Collection<FuturesNowTimeFrame> collection = new ArrayList<>();
        if (encodedString.length() != 0) {
            // Pattern.split drops trailing empty strings, so "1,2,3;" yields one item. An empty
            // item between two separators splits to a single value and is logged and skipped.
            String[] encodedItems = ITEMS_PATTERN.split(encodedString);
            for (String encodedTimeFrame : encodedItems) {
                FuturesNowTimeFrame timeFrame = decodeTimeFrame(encodedTimeFrame);
                if (timeFrame != null) {
                    collection.add(timeFrame);
                }
            }
        }
        log.info("Decoded FuturesNowTimeFrame items count: " + collection.size());
        return collection;
    }

    /**
     * Decodes a single FuturesNowTimeFrame from string encodedTimeFrame
     * @param encodedTimeFrame string value of time frame into format 'dayId,startTime,endTime'
     * @return instance of timeframe or null if the value count is wrong
     */
    private static FuturesNowTimeFrame decodeTimeFrame(String encodedTimeFrame) {
        // Trailing empty values are dropped, so "1,2,3," still counts as three values while "1,2,"
        // counts as two.
        String[] values = VALUES_PATTERN.split(encodedTimeFrame);
        if (values.length != 3) {
            log.error("Cannot decode encodedTimeFrame value: " + encodedTimeFrame);
            return null;
        }
        DayOfWeek dayOfWeek = DayOfWeek.parseDayId(values[0]);
        // Non-numeric times throw NumberFormatException out of decode, which aborts the whole
        // decode instead of skipping the item.
        long startTime = Long.valueOf(values[1]);
        long endTime = Long.valueOf(values[2]);
        return new FuturesNowTimeFrame(dayOfWeek, startTime, endTime);
    }
}
