package com.fenvetro.margining.kit.span;

import com.fenvetro.margining.kit.span.data.ScanRange;
import com.fenvetro.util.InvalidFormatException;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scan ranges of a product by futures expiration string, with a default range for expirations not
 * listed.
 * <p>
 * Text form: entries separated by ';', each {@code EXPIRATION=VALUE} or a bare {@code VALUE} for
 * the default; a value ending in '%' is a percentage of the price.
 */
public final class SpanRanges implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ScanRange defaultRange;
    private final Map<String, ScanRange> ranges;

    public SpanRanges(ScanRange defaultRange, Map<String, ScanRange> ranges) {
        this.defaultRange = defaultRange;
        this.ranges = new LinkedHashMap<>(ranges);
    }

    /**
     * Parses the text form.
     *
     * @param percentageByDefault read values without a '%' as percentages too.
     * @throws InvalidFormatException if an entry is empty or has no value.
     * @throws NumberFormatException if a value is not a number.
     */
    public static SpanRanges valueOf(String s, boolean percentageByDefault) {
        if (s == null || s.trim().isEmpty())
            throw new InvalidFormatException("empty scan ranges");
        ScanRange defaultRange = null;
        Map<String, ScanRange> ranges = new LinkedHashMap<>();
        for (String entry : s.split(";")) {
            entry = entry.trim();
            if (entry.isEmpty())
                throw new InvalidFormatException("empty scan range in \"" + s + "\"");
            int eq = entry.indexOf('=');
            String key = eq < 0 ? null : entry.substring(0, eq).trim();
            String value = eq < 0 ? entry : entry.substring(eq + 1).trim();
            if (value.isEmpty() || key != null && key.isEmpty())
                throw new InvalidFormatException("bad scan range \"" + entry + "\"");
            boolean percent = value.endsWith("%");
            if (percent)
                value = value.substring(0, value.length() - 1).trim();
            ScanRange range = new ScanRange(Double.parseDouble(value),
                percent || percentageByDefault ? ScanRangeQuotationMethod.PERCENTAGE : ScanRangeQuotationMethod.ABSOLUTE);
            if (key == null)
                defaultRange = range;
            else
                ranges.put(key, range);
        }
        return new SpanRanges(defaultRange, ranges);
    }

    /**
     * @return the range for the futures expiration, or the default range; null if neither exists.
     */
    public ScanRange getRange(String futuresExpiration) {
        ScanRange range = futuresExpiration == null ? null : ranges.get(futuresExpiration);
        return range != null ? range : defaultRange;
    }

    /**
     * Lays the other ranges over these. An overriding range is taken only where it is quoted the
     * same way and is not smaller; ranges these do not have are added.
     */
    public SpanRanges overlapSpanRanges(SpanRanges other) {
        if (other == null)
            return this;
        Map<String, ScanRange> result = new LinkedHashMap<>(ranges);
        for (Map.Entry<String, ScanRange> e : other.ranges.entrySet())
            result.put(e.getKey(), overlap(getRange(e.getKey()), e.getValue()));
        return new SpanRanges(overlap(defaultRange, other.defaultRange), result);
    }

    private static ScanRange overlap(ScanRange original, ScanRange override) {
        if (override == null)
            return original;
        if (original == null)
            return override;
        if (original.getQuotationMethod() != override.getQuotationMethod())
            return original;
        return override.getRawRange() >= original.getRawRange() ? override : original;
    }

    /**
     * @return true if every range of the other that these also have is quoted the same way.
     */
    public boolean isSameQuotationMethod(SpanRanges other) {
        if (other.defaultRange != null && defaultRange != null
            && other.defaultRange.getQuotationMethod() != defaultRange.getQuotationMethod())
            return false;
        for (Map.Entry<String, ScanRange> e : other.ranges.entrySet()) {
            ScanRange original = getRange(e.getKey());
            if (original != null && original.getQuotationMethod() != e.getValue().getQuotationMethod())
                return false;
        }
        return true;
    }

    /**
     * @return true if no range of the other is smaller than the range of these it overrides.
     */
    public boolean isOverrideValueGreater(SpanRanges other) {
        if (other.defaultRange != null && defaultRange != null
            && other.defaultRange.getRawRange() < defaultRange.getRawRange())
            return false;
        for (Map.Entry<String, ScanRange> e : other.ranges.entrySet()) {
            ScanRange original = getRange(e.getKey());
            if (original != null && e.getValue().getRawRange() < original.getRawRange())
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (defaultRange != null)
            sb.append(defaultRange);
        for (Map.Entry<String, ScanRange> e : ranges.entrySet())
            sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(e.getValue());
        return sb.toString();
    }
}
