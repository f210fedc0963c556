/*
 * Packs several small fields into one int. Each Flag owns a run of bits at a given offset, and the
 * Builder hands out runs back to back so flags from one builder never overlap. Setters clear the
 * run and write into it, and getters mask and shift the value out. In setValue(int) and
 * getIntValue, a run of all ones means -1, which is also how boolean true is stored.
 */
package com.fenvetro.tos.util;

public class Flag {

    public static class Builder {

        /**
         * The next free bit, advanced by each flag's length. Once the total passes 32, the Flag
         * constructor throws.
         */
        private int offset;

        public Flag createRawFlag(int length) {
            Flag result = new Flag(offset, length);
            offset += length;
            return result;
        }

        public Flag createBooleanFlag() {
            return createRawFlag(1);
        }

        public Flag createEnumFlag(Enum<?>[] values) {
            return createEnumFlag(values.length - 1);
        }

        /**
         * Counts the bits needed for maxOrdinal. With five values, maxOrdinal 4 (binary 100)
         * shifts to 2, then 1, then 0, giving length 3. A single value gives length 1.
         */
        private Flag createEnumFlag(int maxOrdinal) {
            int length = 1;
            while ((maxOrdinal >>>= 1) != 0) {
                length++;
            }
            return createRawFlag(length);
        }

    }

    private final int offset;
    private final int length;

    public Flag(int offset, int length) {
        if (length <= 0) {
            throw new IllegalArgumentException("length must be positive: " + length);
        }
        if (offset < 0) {
            throw new IllegalArgumentException("offset can't be negative: " + offset);
        }
        if (offset + length > 32) {
            throw new IllegalArgumentException("flag doesn't fit to 32 bits: " + offset + "+" + length);
        }
        this.offset = offset;
        this.length = length;
    }

    public int setValue(int flags, int value) {
        // The all-ones pattern is reserved for -1. With length 3, values -1..6 are accepted and 7
        // is rejected.
        if (value > (1 << length) - 2 || value < -1) {
            throw new IllegalArgumentException("value is out of range: " + value);
        }
        return setValueInternal(flags, value);
    }

    public int setValue(int flags, Enum<?> value) {
        // Ordinals may fill the whole run, because getOrdinal reads the raw bits without the -1
        // mapping.
        if (value.ordinal() > (1 << length) - 1) {
            throw new IllegalArgumentException("Ordinal out of range: " + value.ordinal());
        }
        return setValueInternal(flags, value.ordinal());
    }

    public int setValue(int flags, boolean value) {
        // True is written as all ones in the run, and getBooleanValue treats any non-zero run as
        // true.
        return setValueInternal(flags, value ? -1 : 0);
    }

    public int getIntValue(int flags) {
        int masked = flags & getMask();
        // With offset 2 and length 3, flags 0b11100 give -1, and 0b01100 gives 3.
        return masked == getMask() ? -1 : masked >>> offset;
    }

    public boolean getBooleanValue(int flags) {
        return getOrdinal(flags) != 0;
    }

    public <T extends Enum<T>> T getEnumValue(int flags, T[] values) {
        return values[getOrdinal(flags)];
    }

    public int getOrdinal(int flags) {
        return (flags & getMask()) >>> offset;
    }
    
    private int getMask() {
        return ((1 << length) - 1) << offset;
    }

    private int setValueInternal(int flags, int value) {
        // Bits of value that are shifted past the run are masked off, so -1 fills the run with
        // ones and leaves the other bits as they were.
        return (flags & ~getMask()) | ((value << offset) & getMask());
    }

}
