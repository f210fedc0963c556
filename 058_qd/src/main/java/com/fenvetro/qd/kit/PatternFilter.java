package com.fenvetro.qd.kit;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.StableSubscriptionFilter;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Accepts the symbols, or with a leading ':' the records by name, that match a pattern. In a
 * pattern '*' stands for any run of characters and {@code [...]} for one of the characters listed
 * ({@code [^...]} for one not listed, {@code a-z} for a range); every other character stands for
 * itself. For example "./*" matches the symbols that start with "./", and ":Quote*" the records
 * whose names start with "Quote". A record name pattern also matches the names of the record's
 * sources, which add '#' and the source's name: ":Order" matches "Order" and "Order#NTV".
 */
public class PatternFilter implements StableSubscriptionFilter {
    private final String spec;
    private final DataScheme scheme;
    private final boolean records;
    private final Pattern pattern;

    private PatternFilter(String spec, DataScheme scheme, boolean records, Pattern pattern) {
        this.spec = spec;
        this.scheme = scheme;
        this.records = records;
        this.pattern = pattern;
    }

    /**
     * Returns the filter of the pattern.
     *
     * @throws FilterSyntaxException when the pattern is empty or not valid
     */
    public static PatternFilter valueOf(String spec, DataScheme scheme) {
        boolean records = spec.startsWith(":");
        String glob = records ? spec.substring(1) : spec;
        if (glob.isEmpty())
            throw new FilterSyntaxException("Empty pattern: " + spec);
        return new PatternFilter(spec, scheme, records, compile(glob, spec));
    }

    /**
     * Turns the pattern into a regular expression.
     */
    static Pattern compile(String glob, String spec) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '[') {
                int end = glob.indexOf(']', i + 2);
                if (end < 0)
                    throw new FilterSyntaxException("Unclosed [ in pattern: " + spec);
                regex.append('[');
                for (int j = i + 1; j < end; j++) {
                    char d = glob.charAt(j);
                    if ((d == '^' && j == i + 1) || (d == '-' && j > i + 1 && j < end - 1) || Character.isLetterOrDigit(d))
                        regex.append(d);
                    else
                        regex.append('\\').append(d);
                }
                regex.append(']');
                i = end;
            } else if (Character.isLetterOrDigit(c)) {
                regex.append(c);
            } else {
                regex.append('\\').append(c);
            }
        }
        try {
            return Pattern.compile(regex.toString());
        } catch (PatternSyntaxException e) {
            throw new FilterSyntaxException("Invalid pattern: " + spec);
        }
    }

    @Override
    public boolean acceptRecord(DataRecord record, int cipher, String symbol) {
        if (records)
            return matchesRecordName(pattern, record.getName());
        String s = scheme.getCodec().decode(cipher, symbol);
        return s != null && pattern.matcher(s).matches();
    }

    /**
     * Returns whether the record name, or the name without its source suffix, matches.
     */
    static boolean matchesRecordName(Pattern pattern, String name) {
        int source = name.indexOf('#');
        return pattern.matcher(name).matches() || source > 0 && pattern.matcher(name.substring(0, source)).matches();
    }

    @Override
    public StableSubscriptionFilter toStableFilter() {
        return this;
    }

    @Override
    public String toString() {
        return spec;
    }
}
