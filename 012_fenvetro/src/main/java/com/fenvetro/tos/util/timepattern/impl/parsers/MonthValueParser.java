package com.fenvetro.tos.util.timepattern.impl.parsers;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Parses months, 1 for January to 12 for December, as numbers or as English names or their
 * first three letters ("jan", "February").
 */
public class MonthValueParser extends SimpleValueParser {
    private static final List<String> NAMES =
        Arrays.asList("jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec");

    public MonthValueParser() {
        super(1, 12);
    }

    @Override
    public int parse(String s) throws ParseException {
        String name = s.trim().toLowerCase(Locale.ROOT);
        int index = name.length() >= 3 ? NAMES.indexOf(name.substring(0, 3)) : -1;
        return index >= 0 ? index + 1 : super.parse(s);
    }
}
