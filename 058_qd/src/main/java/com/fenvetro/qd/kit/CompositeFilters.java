package com.fenvetro.qd.kit;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.SubscriptionFilterFactory;

import java.util.function.Function;

/**
 * Joins filters with "and", "or" and "not", and parses filter specifications that join terms with
 * {@code ','} (or), {@code '&'} (and) and a leading {@code '!'} (not), in that order of binding
 * from loosest to tightest, with parentheses for grouping. Characters in brackets belong to the
 * term, so "A[,]B" is one term.
 */
public class CompositeFilters {
    private CompositeFilters() {
    }

    /**
     * Parses the specification, each term being a {@link PatternFilter} of the scheme.
     *
     * @throws FilterSyntaxException when the specification is not valid
     */
    public static SubscriptionFilter valueOf(String spec, DataScheme scheme) {
        return new Parser(spec, term -> PatternFilter.valueOf(term, scheme)).parse();
    }

    /**
     * Parses the specification, each term being made by the factory.
     *
     * @throws FilterSyntaxException when the specification is not valid
     */
    public static SubscriptionFilter valueOf(String spec, SubscriptionFilterFactory factory) {
        return new Parser(spec, term -> factory.createFilter(term, null)).parse();
    }

    /**
     * Returns the filter that accepts what both accept; a null filter accepts all.
     */
    public static SubscriptionFilter makeAnd(SubscriptionFilter a, SubscriptionFilter b) {
        if (a == null)
            return b;
        if (b == null)
            return a;
        return new Composite(a, b, '&');
    }

    /**
     * Returns the filter that accepts what either accepts; a null filter accepts all.
     */
    public static SubscriptionFilter makeOr(SubscriptionFilter a, SubscriptionFilter b) {
        if (a == null || b == null)
            return null;
        return new Composite(a, b, ',');
    }

    /**
     * Returns the filter that accepts what the filter does not.
     */
    public static SubscriptionFilter makeNot(SubscriptionFilter filter) {
        return new SubscriptionFilter() {
            @Override
            public boolean acceptRecord(DataRecord record, int cipher, String symbol) {
                return !filter.acceptRecord(record, cipher, symbol);
            }

            @Override
            public String toString() {
                return "!" + wrap(filter);
            }
        };
    }

    private static String wrap(SubscriptionFilter filter) {
        return filter instanceof Composite ? "(" + filter + ")" : String.valueOf(filter);
    }

    private static class Composite implements SubscriptionFilter {
        private final SubscriptionFilter a;
        private final SubscriptionFilter b;
        private final char operation;

        Composite(SubscriptionFilter a, SubscriptionFilter b, char operation) {
            this.a = a;
            this.b = b;
            this.operation = operation;
        }

        @Override
        public boolean acceptRecord(DataRecord record, int cipher, String symbol) {
            return operation == '&' ?
                a.acceptRecord(record, cipher, symbol) && b.acceptRecord(record, cipher, symbol) :
                a.acceptRecord(record, cipher, symbol) || b.acceptRecord(record, cipher, symbol);
        }

        @Override
        public String toString() {
            return wrap(a) + operation + wrap(b);
        }
    }

    private static class Parser {
        private final String spec;
        private final Function<String, SubscriptionFilter> terms;
        private int pos;

        Parser(String spec, Function<String, SubscriptionFilter> terms) {
            this.spec = spec;
            this.terms = terms;
        }

        SubscriptionFilter parse() {
            SubscriptionFilter filter = parseOr();
            if (pos < spec.length())
                throw new FilterSyntaxException("Unexpected '" + spec.charAt(pos) + "' in filter: " + spec);
            return filter;
        }

        private SubscriptionFilter parseOr() {
            SubscriptionFilter filter = parseAnd();
            while (pos < spec.length() && spec.charAt(pos) == ',') {
                pos++;
                filter = new Composite(filter, parseAnd(), ',');
            }
            return filter;
        }

        private SubscriptionFilter parseAnd() {
            SubscriptionFilter filter = parseNot();
            while (pos < spec.length() && spec.charAt(pos) == '&') {
                pos++;
                filter = new Composite(filter, parseNot(), '&');
            }
            return filter;
        }

        private SubscriptionFilter parseNot() {
            if (pos < spec.length() && spec.charAt(pos) == '!') {
                pos++;
                return makeNot(parseNot());
            }
            if (pos < spec.length() && spec.charAt(pos) == '(') {
                pos++;
                SubscriptionFilter filter = parseOr();
                if (pos >= spec.length() || spec.charAt(pos) != ')')
                    throw new FilterSyntaxException("Unclosed ( in filter: " + spec);
                pos++;
                return filter;
            }
            int start = pos;
            while (pos < spec.length() && ",&!()".indexOf(spec.charAt(pos)) < 0) {
                if (spec.charAt(pos) == '[') {
                    int end = spec.indexOf(']', pos + 2);
                    if (end < 0)
                        throw new FilterSyntaxException("Unclosed [ in filter: " + spec);
                    pos = end;
                }
                pos++;
            }
            if (start == pos)
                throw new FilterSyntaxException("Missing term at " + start + " in filter: " + spec);
            return terms.apply(spec.substring(start, pos));
        }
    }
}
