/*
 * Stores an enum constant as its ordinal in a compact int and renders it by constant name, both
 * looked up on the given enum class.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.CompactIntField;

public class EnumField extends CompactIntField {
    private final Class<? extends Enum<?>> enumClass;

    public EnumField(int index, String name, Class<? extends Enum<?>> enumClass) {
        super(index, name);
        this.enumClass = enumClass;
    }

    @Override
    public String toString(int value) {
        Enum<?>[] enumConstants =
            enumClass.getEnumConstants();
        // Ordinals outside the enum's constant range, including negatives, are rejected rather
        // than rendered.
        if (value < 0 || value >= enumConstants.length)
            throw new IllegalArgumentException("Unsupported value for " + enumClass.getName());
        return enumConstants[value].name();
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an undeclared name. Because ordinals are
     * stored, reordering the enum's constants changes what stored numbers mean.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int parseString(String value) {
        // raw class is needed since the wildcard type does not satisfy Enum.valueOf bounds
        return Enum.valueOf((Class) enumClass, value).ordinal();
    }
}
