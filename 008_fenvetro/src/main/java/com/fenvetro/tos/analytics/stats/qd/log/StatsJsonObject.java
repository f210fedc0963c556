/*
 * Represents one statistics log line: period type, start, duration, measure and node fields,
 * written by toJSONString and read back by fromJSONString. The line opens with a seven-element
 * array under "periodCountVolCpsVps", followed by the node fields and, when present, a
 * "customData" object. Reading depends on the same array order and on the number types the JSON
 * parser returns. Node fields are recovered by looking up each node type's id.
 */
package com.fenvetro.tos.analytics.stats.qd.log;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.stats.qd.data.ImmutableMeasure;
import com.fenvetro.tos.analytics.stats.qd.data.StatsNodeType;
import com.fenvetro.tos.analytics.stats.qd.data.StatsPeriodType;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NonNls;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 *         Class representing JSON object in statistics.
 */
@Immutable
@NonNls
public class StatsJsonObject implements JSONAware {
    private static final Logging log = Logging.getLogging(StatsJsonObject.class);
    private static final String PERIOD_MEASURE_NAME = "periodCountVolCpsVps";
    private static final String CUSTOM_DATA_NAME = "customData";

    private final StatsPeriodType periodType;
    private final Instant start;
    private final Duration duration;
    private final ImmutableMeasure measure;
    private final List<NodeJsonField> nodeJsonFields;

    public StatsJsonObject(StatsPeriodType periodType, Instant start, Duration duration,
        ImmutableMeasure measure, Collection<NodeJsonField> nodeJsonFields)
    {
        this.periodType = periodType;
        this.start = start;
        this.duration = duration;
        this.measure = measure;
        // Copied so that later changes to the caller's list, such as the writer's path stack, do
        // not reach this object.
        this.nodeJsonFields = new ArrayList<>(nodeJsonFields);
    }

    public StatsPeriodType getPeriodType() {
        return periodType;
    }

    public Instant getStart() {
        return start;
    }

    public Duration getDuration() {
        return duration;
    }

    public ImmutableMeasure getMeasure() {
        return measure;
    }

    public List<NodeJsonField> getNodeJsonFields() {
        return Collections.unmodifiableList(nodeJsonFields);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatsJsonObject that = (StatsJsonObject) o;

        return periodType == that.periodType &&
            start.equals(that.start) &&
            duration.equals(that.duration) &&
            measure.equals(that.measure) &&
            nodeJsonFields.equals(that.nodeJsonFields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(periodType, start, duration, measure, nodeJsonFields);
    }

    private String toJsonPeriodMeasure() {
        // Locale.ROOT keeps a dot as the decimal separator, and the start prints as an ISO-8601
        // instant that Instant.parse reads back; count per second is rounded to one decimal, so
        // 2.34 prints as 2.3.
        return String.format(Locale.ROOT, "[\"%s\", \"%s\", \"%s\", %s, %s, %.1f, %s]",
            start, periodType.getId(), formatDuration(duration), measure.getCount(), measure.getVolume(),
            measure.getCountPerSecond(), measure.getVolumePerSecond());
    }

    private static String formatDuration(Duration duration) {
        // Strips the leading "PT" and lowercases the rest: 90 seconds prints as "PT1M30S" and
        // becomes "1m30s".
        return duration.toString().substring(2).toLowerCase();
    }

    private static Duration parseDuration(String s) {
        // Inverse of formatDuration: "1m30s" becomes "PT1M30S" before parsing.
        return Duration.parse("PT" + s.toUpperCase());
    }

    @Override
    public String toJSONString() {
        StringBuilder sb = new StringBuilder();
        // Built by hand rather than from a JSON map, so the period array stays first and the node
        // fields keep the order of the path.
        sb.append("{\"").append(PERIOD_MEASURE_NAME).append("\":").append(toJsonPeriodMeasure());
        for (NodeJsonField field : nodeJsonFields) {
            sb.append(", ");
            field.appendJsonFieldValue(sb);
        }
        // The map is sorted, so custom keys appear in key order; nothing is written when it is
        // empty.
        SortedMap<String, Object> customData = measure.getCustomData();
        if (!customData.isEmpty()) {
            sb.append(", \"").append(CUSTOM_DATA_NAME).append("\":");
            sb.append(convertMapToJson(customData));
        }
        sb.append('}');
        return sb.toString();
    }

    private static String convertMapToJson(Map<?, ?> map) {
        try {
            return JSONObject.toJSONString(map);
        } catch (RuntimeException e) {
            // on serialization failure the error text is written in place of the map
            log.error("Failed to convert map to json: " + map, e);
            return '\"' + e.toString() + '\"';
        }
    }

    public static StatsJsonObject fromJSONString(String json) throws ParseException, java.text.ParseException {
        JSONParser parser = new JSONParser();
        // For a JSON object the parser returns a Map; whole numbers come back as Long and numbers
        // with a fraction as Double, and the casts below depend on that.
        Map<String, ?> parsedMap = (Map<String, ?>) parser.parse(json);
        List<?> periodMeasure = (List<?>) parsedMap.get(PERIOD_MEASURE_NAME);
        int i = 0;
        // The indexes must follow the order written by toJsonPeriodMeasure.
        Instant start = Instant.parse(periodMeasure.get(i++).toString());
        StatsPeriodType periodType = StatsPeriodType.parseId(periodMeasure.get(i++).toString());
        Duration duration = parseDuration(periodMeasure.get(i++).toString());
        long count = (long) periodMeasure.get(i++);
        long volume = (long) periodMeasure.get(i++);
        // Count per second is always written with one decimal, so it parses as a Double.
        double countPerSecond = (double) periodMeasure.get(i++);
        long volumePerSecond = (long) periodMeasure.get(i++);
        Object o = parsedMap.get(CUSTOM_DATA_NAME);
        // A missing or non-object customData value yields an empty map.
        Map<String, ?> customData = o instanceof Map<?, ?> ? (Map<String, ?>) o : Collections.emptyMap();
        ImmutableMeasure measure = new ImmutableMeasure(count, volume, countPerSecond, volumePerSecond, (Map) customData);
        List<NodeJsonField> nodeJsonFields = new ArrayList<>();
        // Node fields come back in node-type enum order rather than in the order on the line, with
        // at most one per type; star values such as "*(3)" are kept as names.
        for (StatsNodeType type : StatsNodeType.values()) {
            Object nodeName = parsedMap.get(type.getId());
            if (nodeName != null) {
                nodeJsonFields.add(new NodeJsonField(type, nodeName.toString()));
            }
        }
        return new StatsJsonObject(periodType, start, duration, measure, nodeJsonFields);
    }

    @Override
    public String toString() {
        return "{" +
            "periodType=" + periodType +
            ", start=" + start +
            ", duration=" + duration +
            ", measure=" + measure +
            ", nodeJsonFields=" + nodeJsonFields +
            '}';
    }
}
