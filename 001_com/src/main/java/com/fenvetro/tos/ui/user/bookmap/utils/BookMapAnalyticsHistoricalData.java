/*
 * Turns a BookMap JSON event message into a symbol and a time width. When the message is not a
 * historical data addition, the result is an empty Optional. parse first screens the raw text,
 * lets Gson fill JsonData and checks it with isEmpty. It then splits the event into name=value
 * pairs through parsePairs and reads the alias and width entries. Every failure, including
 * malformed JSON or a non-numeric width, ends in an empty result rather than an exception.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import com.fenvetro.logging.Logging;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * BookMap analytics historical data.
 */
@NonNls
public class BookMapAnalyticsHistoricalData {

    private static final Logging log = Logging.getLogging(BookMapAnalyticsHistoricalData.class);

    private static final String HISTORICAL_DATA_ADD = "HISTORICAL_DATA_ADD";

    /**
     * Value the JSON type field must equal for the message to be accepted.
     */
    private static final String HISTORICAL_DATA_TYPE = "marker";
    /**
     * Keys read from the event's name=value pairs: alias becomes the symbol and width the
     * duration.
     */
    private static final String ALIAS = "alias";
    private static final String WIDTH = "width";

    /**
     * Matches a single whitespace character, so runs of spaces produce empty tokens that
     * parsePairs filters out.
     */
    private static final Pattern PAIRS_SEPARATOR_PATTERN = Pattern.compile("\\s");
    private static final String NAME_VALUE_SEPARATOR = "=";
    private static final Gson GSON = new Gson();

    private final String symbol;
    private final Duration width;

    private BookMapAnalyticsHistoricalData(@NotNull String symbol, @NotNull Duration width) {
        this.symbol = symbol;
        this.width = width;
    }

    /**
     * Parses an instance of {@link BookMapAnalyticsHistoricalData} from JSON string.
     *
     * @param data the JSON string
     * @return the parsed instance of {@link BookMapAnalyticsHistoricalData} or {@link Optional#empty()}
     */
    @NotNull
    public static Optional<BookMapAnalyticsHistoricalData> parse(@NotNull String data) {
        try {
            // Cheap substring test that rejects unrelated messages before any JSON parsing. The
            // stricter check, that extraData starts with this marker, is in isEmpty.
            if (!data.contains(HISTORICAL_DATA_ADD)) {
                return Optional.empty();
            }
            // Gson fills JsonData by field name, so the JSON must carry type, event and extraData
            // keys for isEmpty to pass.
            JsonData jsonData = GSON.fromJson(data, JsonData.class);
            if (jsonData.isEmpty()) {
                return Optional.empty();
            }
            Map<String, String> pairs = parsePairs(jsonData.event);
            String alias = pairs.get(ALIAS);
            if (StringUtils.isBlank(alias)) {
                log.debug("Alias is empty");
                return Optional.empty();
            }
            String width = pairs.get(WIDTH);
            if (StringUtils.isBlank(width)) {
                log.debug("Width is empty");
                return Optional.empty();
            }
            // Width is a decimal count of nanoseconds: "alias=ABC width=60000000000" gives symbol
            // "ABC" and a 60 second width. A non-numeric width throws NumberFormatException into
            // the catch below.
            Duration duration = Duration.ofNanos(Long.parseLong(width));
            return Optional.of(new BookMapAnalyticsHistoricalData(alias, duration));
        } catch (Throwable t) {
            log.error("Cannot parse data", t);
        }
        return Optional.empty();
    }

    /**
     * Gets symbol of this instance.
     *
     * @return symbol
     */
    @NotNull
    public String getSymbol() {
        return symbol;
    }

    /**
     * Gets width of this instance.
     *
     * @return width
     */
    @NotNull
    public Duration getWidth() {
        return width;
    }

    @NotNull
    private static Map<String, String> parsePairs(@NotNull String event) {
        Map<String, String> pairs = new HashMap<>();
        // For the event "alias=ABC  width=5", splitting on each whitespace character gives
        // "alias=ABC", "" and "width=5", and the blank token is dropped. A repeated name keeps its
        // last value because HashMap.put replaces it.
        Stream.of(PAIRS_SEPARATOR_PATTERN.split(event))
            .filter(StringUtils::isNotBlank)
            .forEach(pair -> appendPair(pairs, pair));
        return pairs;
    }

    private static void appendPair(@NotNull Map<String, String> pairs, @NotNull String pair) {
        String[] nameValue = pair.split(NAME_VALUE_SEPARATOR);
        // Tokens without exactly one "=" are ignored: "flag" gives one part and "a=b=c" gives
        // three. "a=" also gives one part, because String.split drops trailing empty strings.
        if (nameValue.length != 2) {
            return;
        }
        pairs.put(nameValue[0], nameValue[1]);
    }

    /**
     * Gson sets these fields reflectively; no code here assigns them.
     */
    private static final class JsonData {

        private String type;
        private String event;
        private String extraData;

        /**
         * Returns true, meaning unusable, when any field is blank, when type is not "marker", or
         * when extraData does not start with HISTORICAL_DATA_ADD. Each reason is logged at debug
         * level.
         */
        boolean isEmpty() {
            if (StringUtils.isBlank(type)) {
                log.debug("Type is empty");
                return true;
            }
            if (StringUtils.isBlank(event)) {
                log.debug("Event is empty");
                return true;
            }
            if (StringUtils.isBlank(extraData)) {
                log.debug("Extra data is empty");
                return true;
            }
            if (!HISTORICAL_DATA_TYPE.equals(type)) {
                log.debug("Invalid type " + type);
                return true;
            }
            if (!extraData.startsWith(HISTORICAL_DATA_ADD)) {
                log.debug("Invalid extra data " + extraData);
                return true;
            }
            return false;
        }

    }

}
