/*
 * Splits a field pattern on commas and turns each item into values through the field's parser. It
 * collects the values in order, duplicates kept, into one array finder. A bare "*" returns the
 * shared wildcard finder instead.
 */
package com.fenvetro.tos.util.timepattern.impl;

import com.fenvetro.tos.util.timepattern.impl.finders.IntArrayFinder;
import com.fenvetro.tos.util.timepattern.impl.finders.ValueFinder;
import com.fenvetro.tos.util.timepattern.impl.finders.WildcardFinder;
import com.fenvetro.tos.util.timepattern.impl.parsers.ValueParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the finder of one time pattern field: "*" for any value, or a comma-separated list of
 * values and ranges, each optionally with a step, e.g. "0,30", "9-17", "*&#47;15" or "1-31/2".
 */
public class ValueFinderFactory {
    private ValueFinderFactory() {
    }

    public static ValueFinder buildValueFinder(String pattern, ValueParser parser) throws ParseException {
        if ("*".equals(pattern))
            return WildcardFinder.WILDCARD_FINDER;
        List<Integer> values = new ArrayList<>();
        for (String item : pattern.split(",")) {
            int step = 1;
            int slash = item.indexOf('/');
            if (slash >= 0) {
                step = parseStep(item.substring(slash + 1));
                item = item.substring(0, slash);
            }
            if ("*".equals(item)) {
                int[] all = parser.getAllPossibleValues();
                for (int i = 0; i < all.length; i += step)
                    values.add(all[i]);
                continue;
            }
            // Searching from index 1 keeps an item that starts with '-' as a single value rather
            // than a range with an empty start.
            int dash = item.indexOf('-', 1);
            int from = parser.parse(dash < 0 ? item : item.substring(0, dash));
            int to = dash < 0 ? from : parser.parse(item.substring(dash + 1));
            if (to < from)
                throw new ParseException("range '" + item + "' runs backwards", 0);
            // "1-31/2" yields 1, 3, ..., 31. A single value such as 9 sets both ends to 9 and adds
            // only 9.
            for (int v = from; v <= to; v += step)
                values.add(v);
        }
        return new IntArrayFinder(values);
    }

    /**
     * Zero, negative and non-numeric steps all throw. A step of 0 would never advance the loops
     * above.
     */
    private static int parseStep(String s) throws ParseException {
        try {
            int step = Integer.parseInt(s);
            if (step > 0)
                return step;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ParseException("bad step '" + s + "'", 0);
    }
}
