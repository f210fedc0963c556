package com.fenvetro.tos.util.timepattern.impl.parsers;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Parses days of the week, 0 for Sunday to 6 for Saturday (7 is Sunday too), as numbers or as
 * English names or their first three letters ("mon", "Friday").
 */
public class DayOfWeekValueParser extends SimpleValueParser {
    private static final List<String> NAMES = Arrays.asList("sun", "mon", "tue", "wed", "thu", "fri", "sat");

    public DayOfWeekValueParser() {
        super(0, 6);
    }

    @Override
    public int parse(String s) throws ParseException {
        String name = s.trim().toLowerCase(Locale.ROOT);
        int index = name.length() >= 3 ? NAMES.indexOf(name.substring(0, 3)) : -1;
        if (index >= 0)
            return index;
        return "7".equals(name) ? 0 : super.parse(s);
    }
}
