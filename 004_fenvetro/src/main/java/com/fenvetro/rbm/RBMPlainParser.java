/*
 * Reads fixed-width text records line by line and sorts each into the parent's accumulator maps by
 * its four-character prefix. Group lines supply scenario arrays and offsets per group name. P/L
 * lines tie an underlying to a class and a class to a group, and for options they keep the lowest
 * minimum per underlying. Every field is cut from a fixed column range and trimmed, then scaled by
 * a divisor where it is numeric.
 */
package com.fenvetro.rbm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Map;

/**
 * This is a very easy and bad parser for plain RBM files.
 * It does not take into account large number of things like close dates and
 * different record types.
 */
public class RBMPlainParser extends RBMParser{

    /**
     * The trailing space in PL_PREFIX keeps it from matching the other three prefixes.
     */
    private static final String CONTROL_PREFIX = "800C";
    private static final String PRODUCT_GROUP_PREFIX = "800P";
    private static final String PRICE_MOVE_PREFIX = "800M";
    private static final String PL_PREFIX = "800 ";

    protected RBMPlainParser(Map<String, String> orootUnderlying) {
        super(orootUnderlying);
    }

    @Override
    public void parseInternal(Reader reader) throws IOException {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            if (line.startsWith(CONTROL_PREFIX)) {
                parseGroup(line, CONTROL_PREFIX, gnameScenarios, gnameOffset);
            } else if (line.startsWith(PRODUCT_GROUP_PREFIX)) {
                parseGroup(line, PRODUCT_GROUP_PREFIX, gnameScenarios, gnameOffset);
            } else if (line.startsWith(PRICE_MOVE_PREFIX)) {
                parseGroup(line, PRICE_MOVE_PREFIX, gnameScenarios, gnameOffset);
            } else if (line.startsWith(PL_PREFIX)) {
                parsePLRecord(line, underlyingMinimum, underlyingClass, classGroupName);
            }
        }
    }


    private static void parseGroup(String line, String record_type, Map<String, double[]> gname_scenarios,
        Map<String, Double> gname_offset)
    {
        if (record_type.equals(CONTROL_PREFIX)) {
            // The control record carries no name field, so it is stored under the fixed name
            // "00999" with offset 0.95.
            String name = "00999";
            // Five three-character fields from column 10, each divided by 1000, are copied into
            // both halves of the array, with the second half negated and the whole sorted. For
            // example, fields 0.05 to 0.25 give a symmetric array from -0.25 to 0.25.
            double[] oneside = parseArray(line, 10, 5, 3, 1000, false);
            double[] scenarios = new double[10];
            System.arraycopy(oneside, 0, scenarios, 0, 5);
            System.arraycopy(oneside, 0, scenarios, 5, 5);
            for (int i = 5; i < 10; i++) {
                scenarios[i] *= -1;
            }
            Arrays.sort(scenarios);
            gname_scenarios.put(name, scenarios);
            gname_offset.put(name, 0.95);
        } else if (record_type.equals(PRODUCT_GROUP_PREFIX)) {
            String name = parseString(line, 4, 9);
            // A two-digit offset in columns 10 to 11 divided by 100, so "95" gives 0.95; the
            // scenarios for this name come from a price move line.
            double offset = parseDouble(line, 10, 12, 100, false);
            gname_offset.put(name, offset);
        } else if (record_type.equals(PRICE_MOVE_PREFIX)) {
            String name = parseString(line, 4, 9);
            // Ten fields from column 18; after the last five are negated and the array is sorted,
            // the stored values are in ascending order rather than file order.
            double[] scenarios = parseArray(line, 18, 10, 3, 1000, false);
            for (int i = 5; i < 10; i++) {
                scenarios[i] *= -1;
            }
            Arrays.sort(scenarios);
            gname_scenarios.put(name, scenarios);
        }
    }

    private void parsePLRecord(String line, Map<String, Double> underlying_minimum, Map<String, String> underlying_class,
        Map<String, String> class_group_name)
    {
        // Every field, the minimum included, is cut before the type is checked. A P/L line shorter
        // than 48 characters therefore throws StringIndexOutOfBoundsException, and a blank minimum
        // field throws NumberFormatException.
        String rbm_group = parseString(line, 4, 9);
        String rbm_class = parseString(line, 9, 15);
        String symbol = parseString(line, 16, 22);
        String type = parseString(line, 39, 40);
        double minimum = parseDouble(line, 40, 48, 1000, false);
        if ("O".equals(type)) {
            // An option symbol without an entry in orootUnderlying is ignored entirely.
            String underlying = orootUnderlying.get(symbol);
            if (underlying != null) {
                Double old = underlying_minimum.get(underlying);
                // Keeps the smallest minimum seen, so 0.5 followed by 0.25 leaves 0.25.
                if (old == null || old > minimum) {
                    underlying_minimum.put(underlying, minimum);
                }
                underlying_class.put(underlying, rbm_class);
                class_group_name.put(rbm_class, rbm_group);
            }
        }
        if ("S".equals(type)) {
            // Type "S" records use the symbol itself as the underlying and record no minimum.
            underlying_class.put(symbol, rbm_class);
            class_group_name.put(rbm_class, rbm_group);
        }
        if ("F".equals(type)) {
            // totally ignored by now
        }
    }


    /**
     * For example, start 18 with count 10 and length 3 covers columns 18 to 47.
     */
    private static double[] parseArray(String line, int start, int count, int element_length, double divisor,
        boolean signed)
    {
        double[] res = new double[count];
        for (int i = 0; i < count; i++) {
            res[i] = parseDouble(line, start + i * element_length, start + (i + 1) * element_length, divisor, signed);
        }
        return res;
    }

    private static String parseString(String line, int start, int stop) {
        return line.substring(start, stop).trim();
    }

    private static double parseDouble(String line, int start, int stop, double divisor, boolean signed) {
        String s = line.substring(start, stop).trim();
        if (!signed) {
            return Double.parseDouble(s) / divisor;
        }
        // The last character supplies the final digit through DIGITS and the sign through SIGNS. A
        // character with no entry gets sign 0, and one at or above 128 throws
        // ArrayIndexOutOfBoundsException.
        char sch = s.charAt(s.length() - 1);
        String number_string = s.substring(0, s.length() - 1) + DIGITS[sch];
        double v = Double.parseDouble(number_string) / divisor;
        return SIGNS[sch] * v;
    }

    private static final int[] SIGNS = new int[128]; // may use 1-char "sign encoding" for digits
    private static final char[] DIGITS = new char[128]; // may use 1-char "sign encoding" for digits

    static {
        // Each listed character gets both a digit and a sign; all other entries keep the defaults
        // 0 and the null character.
        SIGNS[0x7B /* { */ ] = 1;
        SIGNS[0x41 /* A */ ] = 1;
        SIGNS[0x42 /* B */ ] = 1;
        SIGNS[0x43 /* C */ ] = 1;
        SIGNS[0x44 /* D */ ] = 1;
        SIGNS[0x45 /* E */ ] = 1;
        SIGNS[0x46 /* F */ ] = 1;
        SIGNS[0x47 /* G */ ] = 1;
        SIGNS[0x48 /* H */ ] = 1;
        SIGNS[0x49 /* I */ ] = 1;
        SIGNS[0x7D /* } */ ] = -1;
        SIGNS[0x4A /* J */ ] = -1;
        SIGNS[0x4B /* K */ ] = -1;
        SIGNS[0x4C /* L */ ] = -1;
        SIGNS[0x4D /* M */ ] = -1;
        SIGNS[0x4E /* N */ ] = -1;
        SIGNS[0x4F /* O */ ] = -1;
        SIGNS[0x50 /* P */ ] = -1;
        SIGNS[0x51 /* Q */ ] = -1;
        SIGNS[0x52 /* R */ ] = -1;

        DIGITS[0x7B /* { */ ] = '0';
        DIGITS[0x41 /* A */ ] = '1';
        DIGITS[0x42 /* B */ ] = '2';
        DIGITS[0x43 /* C */ ] = '3';
        DIGITS[0x44 /* D */ ] = '4';
        DIGITS[0x45 /* E */ ] = '5';
        DIGITS[0x46 /* F */ ] = '6';
        DIGITS[0x47 /* G */ ] = '7';
        DIGITS[0x48 /* H */ ] = '8';
        DIGITS[0x49 /* I */ ] = '9';
        DIGITS[0x7D /* } */ ] = '0';
        DIGITS[0x4A /* J */ ] = '1';
        DIGITS[0x4B /* K */ ] = '2';
        DIGITS[0x4C /* L */ ] = '3';
        DIGITS[0x4D /* M */ ] = '4';
        DIGITS[0x4E /* N */ ] = '5';
        DIGITS[0x4F /* O */ ] = '6';
        DIGITS[0x50 /* P */ ] = '7';
        DIGITS[0x51 /* Q */ ] = '8';
        DIGITS[0x52 /* R */ ] = '9';

    }
}
