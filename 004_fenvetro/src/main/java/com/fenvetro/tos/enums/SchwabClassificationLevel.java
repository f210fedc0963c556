/*
 * Shared lookup and encoding helpers for enums that expose a string code. find returns null for
 * blank input, turns hyphens into underscores, and returns the UNKNOWN constant for any name that
 * does not match. Every implementing enum therefore needs an UNKNOWN constant, or Enum.valueOf
 * throws IllegalArgumentException.
 */
package com.fenvetro.tos.enums;

import org.apache.commons.lang3.StringUtils;

public interface SchwabClassificationLevel {

    String getCode();

    static <T extends Enum<?> & SchwabClassificationLevel> String encode(T value) {
        if (value == null) {
            return null;
        }
        return value.getCode();
    }

    static <T extends Enum<T> & SchwabClassificationLevel> T find(Class<T> enumType, String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }

        if (name.contains("-")) {
            name = name.replace('-', '_');
        }
        for (T enumConstant : enumType.getEnumConstants()) {
            if (enumConstant.name().equals(name)) {
                return enumConstant;
            }
        }

        return Enum.valueOf(enumType, "UNKNOWN");
    }

    static boolean isUnsupportedValue(SchwabClassificationLevel value) {
        return value == null || "UNKNOWN".equals(value.getCode());
    }
}
