/*
 * Turns string codes into FrequencyType and SeasonalAdjustmentType constants through two lookup
 * maps filled once when the class loads. Each finder rejects a null code with NullPointerException
 * and returns null for a code that no constant has.
 */
package com.fenvetro.tos.data.fred;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Gets appropriate enum types for string codes.
 */
public class FredTypesFinder {
    /**
     * Keyed by each constant's getCode(). If two constants share a code, the one later in values()
     * order overwrites the earlier.
     */
    private final static Map<String, FrequencyType> FREQUENCY_TYPE_BY_CODE = new HashMap<>();
    private final static Map<String, SeasonalAdjustmentType> SEASONAL_ADJUSTMENT_BY_CODE = new HashMap<>();

    static {
        for (FrequencyType type : FrequencyType.values()) {
            FREQUENCY_TYPE_BY_CODE.put(type.getCode(), type);
        }

        for (SeasonalAdjustmentType type : SeasonalAdjustmentType.values()) {
            SEASONAL_ADJUSTMENT_BY_CODE.put(type.getCode(), type);
        }
    }

    public static FrequencyType findFrequencyTypeFromCode(String code) {
        Objects.requireNonNull(code);
        return FREQUENCY_TYPE_BY_CODE.get(code);
    }

    public static SeasonalAdjustmentType findSeasonalAdjustmentTypeFromCode(String code) {
        Objects.requireNonNull(code);
        return SEASONAL_ADJUSTMENT_BY_CODE.get(code);
    }
}
