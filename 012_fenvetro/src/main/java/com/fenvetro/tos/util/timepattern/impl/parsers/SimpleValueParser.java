/*
 * Reads whole numbers within a fixed inclusive range and lists that range; the month and
 * day-of-week parsers in this package fall back to its parse for plain numbers.
 */
package com.fenvetro.tos.util.timepattern.impl.parsers;

import java.text.ParseException;

/**
 * Parses whole numbers from min to max, both included.
 */
public class SimpleValueParser extends ValueParser {
    private final int min;
    private final int max;

    public SimpleValueParser(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int parse(String s) throws ParseException {
        int value;
        try {
            value = Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // Text that is not a number once trimmed, such as "5a", becomes a ParseException at
            // offset 0.
            throw new ParseException("not a number: '" + s + "'", 0);
        }
        if (value < min || value > max)
            throw new ParseException(value + " is out of range " + min + ".." + max, 0);
        return value;
    }

    @Override
    public int[] getAllPossibleValues() {
        // For min 1 and max 12 this holds 12 values, 1 through 12.
        int[] values = new int[max - min + 1];
        for (int i = 0; i < values.length; i++)
            values[i] = min + i;
        return values;
    }
}
