/*
 * Names the period that a fundamental field covers. A static index built at class load from
 * InfoField's rows maps each field to CURRENT, AVERAGE_3_YEARS or AVERAGE_5_YEARS, depending on
 * the slot it fills.
 */
package com.fenvetro.tos.data.fundamental;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Collectors;

public enum InfoPeriod {
    CURRENT,
    AVERAGE_3_YEARS,
    AVERAGE_5_YEARS,
    /**
     * Never produced by fromFieldType, since the index holds only the other three periods.
     */
    CHANGE_FROM_AVERAGE;

    private static final Map<FieldType, InfoPeriod> FIELD_TYPE_TO_PERIOD_MAP = new EnumMap<>(FieldType.class);

    static {
        FIELD_TYPE_TO_PERIOD_MAP.putAll(Arrays.stream(InfoField.values()).filter(t -> t.getCurrentField() != null).collect(Collectors.toMap(InfoField::getCurrentField, t -> CURRENT)));
        FIELD_TYPE_TO_PERIOD_MAP.putAll(Arrays.stream(InfoField.values()).filter(t -> t.getThreeYearField() != null).collect(Collectors.toMap(InfoField::getThreeYearField, t -> AVERAGE_3_YEARS)));
        FIELD_TYPE_TO_PERIOD_MAP.putAll(Arrays.stream(InfoField.values()).filter(t -> t.getFiveYearField() != null).collect(Collectors.toMap(InfoField::getFiveYearField, t -> AVERAGE_5_YEARS)));
    }

    /**
     * Returns null for any type that no row names.
     */
    public static InfoPeriod fromFieldType(FieldType type) {
        return FIELD_TYPE_TO_PERIOD_MAP.get(type);
    }
}
