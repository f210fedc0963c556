/*
 * Shared constants and helpers for externalizing instrument data: bit flags that mark which
 * optional parts of an instrument record are present, a table of common price-increment strings,
 * and a compact string codec. writeWellKnownString replaces a string that is in a given list with
 * a negative index code. readWellKnownString reverses this and must be given the same list in the
 * same order.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.io.IOUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExternalizationHelper {

    // Externalization flags
    public static final int EXT_MARGINS = 0x01;
    public static final int EXT_BETA = 0x02;
    public static final int EXT_ADDITIONAL_UNDERLYINGS = 0x04;
    public static final int EXT_STRIKE = 0x08;
    public static final int EXT_EXPIRATION_STRIKE = 0x08;
    /**
     * Two-bit field in bits 4 and 5: test it with (flags & EXT_SPC_DV_MASK) compared against
     * EXT_SPC_DV_1, EXT_SPC_DV_100 or EXT_SPC_DV_ANY; a zero result means none of them.
     */
    public static final int EXT_SPC_DV_MASK = 0x30;
    public static final int EXT_SPC_DV_1 = 0x10;
    public static final int EXT_SPC_DV_100 = 0x20;
    public static final int EXT_SPC_DV_ANY = 0x30;
    /**
     * Two-bit field in bits 6 and 7, read the same way through EXT_GREEKS_MASK; here a zero field
     * is itself a value, EXT_GREEKS_NULL.
     */
    public static final int EXT_GREEKS_MASK = 0xc0;
    public static final int EXT_GREEKS_NULL = 0x00;
    public static final int EXT_GREEKS_ZERO = 0x40;
    public static final int EXT_GREEKS_STOCK = 0x80;
    public static final int EXT_GREEKS_ANY = 0xc0;
    public static final int EXT_NOT_OSI_SYMBOL = 0x100;
    public static final int EXT_NOT_EXPECTED_OPTION_DESCRIPTION = 0x200;
    public static final int EXT_NOT_PARENT_OPOL_CODE = 0x400;
    public static final int EXT_NOT_EXPECTED_MMY = 0x800;
    public static final int EXT_FIRST_NOTE = 0x1000;
    public static final int EXT_TRADING_SCHEDULE = 0x2000;
    public static final int EXT_NOT_PARENT_TRADING_SCHEDULE = 0x4000;
    public static final int EXT_HAS_EXPIRATION_STYLE = 0x8000;
    public static final int EXT_MINI = 0x10000;
    public static final int EXT_HAS_TAGS = 0x20000;
    public static final int EXT_HAS_SETTLEMENT_TYPE = 0x40000;
    public static final int EXT_HAS_EXCHANGE_TRADING_HOURS = 0x80000;
    public static final int EXT_HAS_FIRST_DELIVERY_DAY = 0x100000;
    public static final int EXT_EXPIRATION = 0x200000;
    public static final int EXT_EUROPEAN = 0x400000;
    public static final int EXT_HAS_SCHWAB_IDS = 0x800000;
    public static final int EXT_HAS_SCHWAB_CLASSIFICATIONS = 0x1000000;
    public static final int EXT_HAS_ICE_HEDGE = 0x2000000;
    public static final int EXT_HAS_SCHWAB_ECF_FIELDS = 0x4000000;
    /**
     * 1 << 31 is the int sign bit (Integer.MIN_VALUE), so any flag word with it set is negative.
     */
    public static final int EXTENDED_FLAG = 1 << 31;

    public static final int BASE_DAY_ID = 15000;

    /**
     * An entry's position in this list is the code that gets written, so entries may only be
     * appended; reordering or removing entries changes what already-written codes read back as.
     */
    public static final List<String> PRICE_INCREMENTS = Collections.unmodifiableList(Arrays.asList(
        "0.05 3; 0.1",
        "0.01 3; 0.05",
        "0.1",
        ".01",
        "0.01",
        "0.001",
        "0.0001 1; 0.01",
        "0.0001",
        "0.125",
        "0.05 5; 0.25",
        "0.025",
        "1",
        "0.0025",
        "0.005",
        "0.5",
        "0.0005",
        "0.00005 0.0005; 0.0001",
        "0.05",
        "0.05 3; 0.25",
        "0.000005 0.00005; 0.00001",
        "0.0000005 0.000005; 0.000001",
        "0.05 5; 0.1",
        "0.015625",
        "0.00125",
        "0.0005 0.005; 0.001",
        "0.00001",
        "0.0000001",
        "0.000001 0.00001; 0.000002",
        "0.0000001 0.000001; 0.0000002",
        "0.00001 0.0001; 0.00002"
    ));

    private ExternalizationHelper() {}

    /**
     * A string found at index i is written as the compact int -2 - i, so index 0 becomes -2 and
     * index 5 becomes -7; null and strings not in the list go through writeUTFString, and the
     * reader takes -1 as null and any value of 0 or more as a character count.
     */
    public static void writeWellKnownString(DataOutput out, List<String> wellKnown, String data) throws IOException {
        if (data != null) {
            for (int i = 0; i < wellKnown.size(); i++) {
                if (data.equals(wellKnown.get(i))) {
                    IOUtil.writeCompactInt(out, -2 - i);
                    return;
                }
            }
        }
        IOUtil.writeUTFString(out, data);
    }

    /**
     * A code of -7 gives index 5; a list shorter than the writer's list makes get throw
     * IndexOutOfBoundsException.
     */
    public static String readWellKnownString(DataInput in, List<String> wellKnown) throws IOException {
        int data = IOUtil.readCompactInt(in);
        if (data == -1) {
            return null;
        }
        if (data <= -2) {
            return wellKnown.get(-2 - data);
        }
        // A non-negative code is the string length; each character is then read separately with
        // readUTFChar.
        char[] chars = new char[data];
        for (int i = 0; i < data; i++) {
            chars[i] = (char) IOUtil.readUTFChar(in);
        }
        return new String(chars);
    }

    /**
     * True exactly when bit 31 is set, that is, when flag is negative.
     */
    public static boolean extendedFlag(int flag) {
        return (flag & EXTENDED_FLAG) != 0;
    }
}
