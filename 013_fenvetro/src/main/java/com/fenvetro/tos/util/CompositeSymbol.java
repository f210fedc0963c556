/*
 * Parses arithmetic symbol expressions such as 2*IBM-(A+B)/2 into a flat list of distinct basic
 * symbols, each with a summed weight, and prints such lists back as text. parseSymbol strips
 * whitespace and takes a valid plain symbol as one weight-1 component. Any other text goes to the
 * recursive parse, which calls itself for each parenthesized group and feeds each finished term
 * into add. Every add clears the cached expression, so toString rebuilds it from the components.
 * Builder makes add public for assembling symbols by hand, and createCompositeSymbol and
 * getNormalized take trimmed copies that share Component objects.
 */
package com.fenvetro.tos.util;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.Contract;

/**
 * Symbol utility class for parsing composite symbols.
 * Composite symbols represents other (basic) symbols and the coefficients of these symbols.
 */
public class CompositeSymbol implements Iterable<CompositeSymbol.Component>, Serializable {
    private static final long serialVersionUID = -6419246457123616250L;

    /**
     * Shared result for blank input and for normalizing an empty symbol; it has no components and
     * no futures-spread flag.
     */
    private static final CompositeSymbol EMPTY_SYMBOL = new CompositeSymbol("");
    /**
     * The US locale gives '.' as the decimal point; with grouping off and unlimited fraction
     * digits, createExpression prints 0.0625 in full instead of rounding it to the default three
     * digits.
     */
    private static final NumberFormat format = NumberFormat.getInstance(Locale.US);
    static {
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
    }

    /**
     * Cached text; add sets it to null until toString recomputes it. For a parenthesized group it
     * holds the inner text plus the closing ')'.
     */
    private String expression;
    /**
     * Number of used slots in components; the array may be longer, or null while nothing has been
     * added.
     */
    private int count;
    private Component[] components;
    /**
     * Derived in the constructor from the original text, so input like =/CLZ5-/CLF6 keeps its '='
     * prefix after parsing clears expression.
     */
    private boolean futuresSpread;

    /**
     * Checks characters only, so "1.2.3" and the empty string both pass.
     */
    private static boolean isNumber(String s) {
        int k = s.length();
        for (int i = 0; i < k; i++) {
            if (!BasicSymbolUtil.isValidNumberChar(s.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Live read-only view that calls getSymbol and getComponentCount on each access, so later adds
     * show through.
     */
    public List<String> getSymbols() {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return getSymbol(index);
            }

            @Override
            public int size() {
                return getComponentCount();
            }
        };
    }

    /**
     * Parses the given expression into a composite symbol; a valid plain symbol becomes a single component.
     */
    @Contract("null -> null")
    public static CompositeSymbol parseSymbol(String expression) {
        if (expression == null)
            return null;
        {
            // Drops every char at or below ' ', so "A + B" becomes "A+B" before validation.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < expression.length(); i++) {
                char c = expression.charAt(i);
                // Skip whitespace but do not allow to split non-whitespace into more tokens.
                if (c > ' ')
                    sb.append(c);
            }
            if (sb.length() == 0)
                return EMPTY_SYMBOL;
            expression = sb.toString(); // trim last trailing whitespace and remove inner ones
        }
        // The constructor sees the stripped text, so a futures-spread prefix is detected here even
        // though the adds below clear expression.
        CompositeSymbol result = new CompositeSymbol(expression);
        // A plain symbol such as IBM, optionally with an &X exchange suffix, becomes one component
        // with weight 1; text containing '+', '*' or '(' goes to parse instead.
        if (BasicSymbolUtil.isValidSymbol(expression) == null)
            result.add(expression, 1);
        else {
            // parse stops early only at an unmatched ')', as in "A)+B".
            int end_pos = parse(expression, 0, result);
            if (end_pos < expression.length())
                throw new IllegalArgumentException("symbol contains unexpected ')'");
        }
        return result;
    }

    // when stop_pos < length it always points at ')'
    private static int parse(String expression, int start_pos, CompositeSymbol result) {
        // symbol holds the current term's factor and weight its sign and multipliers;
        // expect_symbol says a factor may start next and require_symbol that one must. Each
        // finished term goes to result.add, and the return value is either the end of the text or
        // the index of the ')' that closes this level.
        CompositeSymbol symbol = null;
        double weight = 1;
        boolean expect_symbol = true;
        boolean require_symbol = false;
        int pos = start_pos;
        // '=' is skipped at every token position, so =/CLZ5-/CLF6 parses as /CLZ5 with weight 1
        // and /CLF6 with weight -1.
        while (pos < expression.length()) {
            // Skip whitespace or '=' at this position
            while (pos < expression.length() && (expression.charAt(pos) <= ' ' || expression.charAt(pos) == '='))
                pos++;
            if (pos >= expression.length())
                break;
            char c = expression.charAt(pos++);
            switch (c) {
            case ')':
                // Leaves pos on the ')' for the caller to check; the break after the switch then
                // ends this level.
                pos--;
                break;
            case '*':
                // A '*' with nothing before it, as in "*A" or "A+*B", is rejected. Otherwise it
                // only marks that a factor must follow, because the multiplication happens when
                // the next token arrives.
                if (expect_symbol) {
                    throw new IllegalArgumentException("symbol is invalid - missing weight before '*'");
                }
                expect_symbol = true;
                require_symbol = true;
                continue;
            case '+':
            case '-':
                // The pending term is flushed with its weight before the next one starts, and
                // signs stack, so "A--B" gives B weight +1.
                if (!expect_symbol) {
                    result.add(symbol, weight);
                    symbol = null;
                    weight = 1;
                }
                if (c == '-')
                    weight = -weight;
                expect_symbol = true;
                require_symbol = true;
                continue;

            default:
                CompositeSymbol token;
                // A group is parsed into its own CompositeSymbol; its expression becomes the inner
                // text plus ')', e.g. "A+B)" for "(A+B)".
                if (c == '(') {
                    token = new CompositeSymbol("");
                    int stop_pos = parse(expression, pos, token);
                    if (stop_pos < expression.length() && expression.charAt(stop_pos) == ')') {
                        token.expression = expression.substring(pos, stop_pos + 1);
                        pos = stop_pos + 1;
                    } else
                        throw new IllegalArgumentException("symbol does not have required ')'");
                } else {
                    if (!BasicSymbolUtil.isValidRegionalSymbolChar(c))
                        throw new IllegalArgumentException("symbol contains invalid character '" + c + "'");
                    // Steps back to c, which pos has already passed.
                    int token_pos = pos - 1;
                    while (pos < expression.length() && BasicSymbolUtil.isValidRegionalSymbolChar(expression.charAt(pos)))
                        pos++;
                    String part = expression.substring(token_pos, pos);
                    // Slashes split a token into a symbol part and numeric divisors, and the '/'
                    // sentinel at i == length closes the last segment. IBM/2 gives IBM with its
                    // weight halved. EUR/USD stays one symbol because USD is not numeric.
                    // EUR/USD/2 keeps EUR/USD and halves the weight, and IBM/2/MSFT fails as a
                    // ratio of two symbols.
                    int slash_pos = part.indexOf('/');
                    if (slash_pos >= 0) {
                        boolean require_number = false;
                        boolean number = true;
                        int last_sym_slash_pos = slash_pos;
                        int last_num_slash_pos = slash_pos;
                        for (int i = slash_pos + 1; i <= part.length(); i++) {
                            char cc = i < part.length() ? part.charAt(i) : '/';
                            if (cc == BasicSymbolUtil.NUMBER_SEPARATOR) {
                                if (number && i > last_sym_slash_pos + 1) {
                                    weight /= Double.parseDouble(part.substring(last_num_slash_pos + 1, i));
                                    require_number = true;
                                } else {
                                    if (require_number)
                                        throw new IllegalArgumentException("symbol cannot be a ratio of two symbols");
                                    last_sym_slash_pos = i;
                                }
                                last_num_slash_pos = i;
                                number = true;
                            } else {
                                // separator symbol char supports numbers
                                if (!BasicSymbolUtil.isValidNumberChar(cc))
                                    number = false;
                            }
                        }
                        // A token made only of divisors, like the "/2" in "(A+B)/2", has no symbol
                        // part. It only divides the pending weight and leaves the other state
                        // alone, so (A+B)/2 gives A and B each weight 0.5.
                        if (last_sym_slash_pos == 0) {
                            continue;
                        }
                        part = part.substring(0, last_sym_slash_pos);
                    }
                    token = new CompositeSymbol(part);
                }
                try {
                    // Two adjacent factors multiply only if one of them is plain number text, so
                    // "2*IBM" and "IBM*2" both give IBM weight 2. A group's expression ends with
                    // ')', so it never counts as a number here.
                    if (symbol != null) {
                        if (isNumber(symbol.expression)) {
                            weight *= Double.parseDouble(symbol.expression);
                            // The number is folded into weight, and the factor becomes a copy of
                            // the token.
                            symbol = new CompositeSymbol(token);
                        } else if (isNumber(token.expression)) {
                            weight *= Double.parseDouble(token.expression);
                        } else
                            throw new IllegalArgumentException("symbol cannot be a multiple of two symbols");
                    } else
                        symbol = token;
                } catch (NumberFormatException e) {
                    // A parse failure on the multiplier is reported as IllegalArgumentException
                    // naming the token.
                    throw new IllegalArgumentException("symbol contains invalid multiplier '" + token + "'");
                }
                expect_symbol = false;
                require_symbol = false;
                continue;
            }
            break;
        }
        // A trailing operator, as in "A+" or "2*", leaves require_symbol set.
        if (require_symbol)
            throw new IllegalArgumentException("symbol ends abruptly");
        // Flushes the last term of this level.
        if (symbol != null)
            result.add(symbol, weight);
        return pos;
    }

    // ========== Creation and modification API ==========

    /**
     * Thread-unsafe composite symbol builder.
     * This class allows only specific methods of underlying {@link CompositeSymbol}.
     */
    public static class Builder extends CompositeSymbol {
        private static final long serialVersionUID = 8647612734981783632L;

        /**
         * Starts with a null expression, so the futures-spread flag is false and toString builds
         * text from the added components; setFuturesSpread is needed to get the '=' prefix.
         */
        public Builder() {
            this(null);
        }

        /**
         * @param expression custom string representation of this symbol. It's not checked for validity.
         */
        private Builder(String expression) {
            super(expression);
        }

        @Override
        public void add(CompositeSymbol composite, double weight) {
            super.add(composite, weight);
        }

        @Override
        public void add(String symbol, double weight) {
            super.add(symbol, weight);
        }

        public CompositeSymbol createCompositeSymbol() {
            // The copy has its own trimmed array, so later adds to the builder do not change it.
            return new CompositeSymbol(this);
        }

        @Override
        public void setFuturesSpread(boolean futuresSpread) {
            super.setFuturesSpread(futuresSpread);
        }
    }

    private CompositeSymbol(String expression) {
        this.expression = expression;
        // A null expression, as from Builder, gives false.
        futuresSpread = FutureSymbolUtil.isFutureSpreadSymbol(expression);
    }

    /**
     * The flag is taken from other. Component
     * objects are shared, and the array is trimmed to count.
     */
    private CompositeSymbol(CompositeSymbol other) {
        // this(...) derives the flag from the text, and the next line overwrites it with other's
        // flag, so a flag set through setFuturesSpread survives the copy.
        this(other.expression);
        futuresSpread = other.futuresSpread;
        count = other.count;
        if (count > 0)
            components = Arrays.copyOf(other.components, count);
    }

    protected void add(CompositeSymbol composite, double weight) {
        // A token with no components is plain symbol text and is added as-is. Otherwise each
        // component is added with its weight scaled, so adding A-B with weight 3 gives A 3 and B
        // -3.
        if (composite.count == 0 && !composite.expression.isEmpty())
            add(composite.expression, weight);
        else
            for (int i = 0; i < composite.count; i++)
                add(composite.components[i].symbol, weight * composite.components[i].weight);
    }

    protected void add(String symbol, double weight) {
        if (symbol == null)
            throw new NullPointerException();
        // Each component must itself pass the basic-symbol check.
        String error = BasicSymbolUtil.isValidSymbol(symbol);
        if (error != null)
            throw new IllegalArgumentException(error);
        // A zero divisor in parse, as in IBM/0, shows up here as an infinite weight.
        if (Double.isInfinite(weight) || Double.isNaN(weight))
            throw new IllegalArgumentException("division by zero");
        expression = null;
        // Duplicates merge by summing weights instead of adding a second entry: A+2*A gives A 3,
        // and A-A keeps A with weight 0. The Component is replaced because its fields are final.
        for (int i = 0; i < count; i++)
            if (symbol.equals(components[i].symbol)) {
                components[i] = new Component(symbol, components[i].weight + weight);
                return;
            }
        ensureCapacity(count);
        components[count++] = new Component(symbol, weight);
    }

    /**
     * A null array gets length 1, and a full one is copied to twice count, so lengths go 1, 2, 4,
     * 8 as components are added.
     */
    private void ensureCapacity(int count) {
        if (components == null) {
            components = new Component[1];
        }
        if (count >= components.length) {
            components = Arrays.copyOf(components, 2 * count);
        }
    }

    // ========== read access API ==========

    public int getComponentCount() {
        return count;
    }

    public String getSymbol(int index) {
        // Only the upper bound is checked here.
        if (index >= count)
            throw new IndexOutOfBoundsException();
        return components[index].symbol;
    }

    public double getWeight(int index) {
        if (index >= count)
            throw new IndexOutOfBoundsException();
        return components[index].weight;
    }

    @Override
    public String toString() {
        // Text is built lazily after adds and then cached.
        if (expression == null)
            expression = createExpression();
        return expression;
    }

    public CompositeSymbol getNormalized() {
        if (isEmpty())
            return EMPTY_SYMBOL;
        CompositeSymbol norm = new CompositeSymbol(this);
        // Sorting a copy by symbol gives B-A and -A+B the same component order.
        Arrays.sort(norm.components, 0, norm.count, BY_SYMBOL);
        return norm;
    }

    public boolean isSingular() {
        // Needs exactly one component with weight exactly 1; an empty symbol is not singular, so
        // isTrueComposite returns true for it.
        return count == 1 && components[0].weight == 1;
    }

    public boolean isTrueComposite() {
        return !isSingular();
    }

    public boolean isSingularSymbol(String symbol) {
        return isSingular() && components[0].symbol.equals(symbol);
    }

    public boolean isFuturesSpread() {
        return futuresSpread;
    }

    public void setFuturesSpread(boolean futuresSpread) {
        this.futuresSpread = futuresSpread;
    }

    protected String createExpression() {
        StringBuilder sb = new StringBuilder();
        // With the flag off and components A 2, B -0.5, C 1, the result is "2*A-0.5*B+C"; a
        // negative first component starts with '-'.
        if (futuresSpread)
            sb.append("=");
        for (int i = 0; i < count; i++) {
            double weight = components[i].weight;
            if (weight < 0)
                sb.append('-');
            else if (i > 0)
                sb.append('+');
            weight = Math.abs(weight);
            if (weight != 1) {
                // Whole weights print without a decimal part through the int cast; others use the
                // US format.
                if (weight == (int) weight)
                    sb.append((int) weight);
                else
                    sb.append(format.format(weight));
                sb.append('*');
            }
            sb.append(components[i].symbol);
        }
        return sb.toString();
    }

    @Override
    public Iterator<Component> iterator() {
        // Reads count and components on each call, so adds made during iteration are seen.
        return new Iterator<Component>() {
            int current = 0;

            @Override
            public boolean hasNext() {
                return current < count;
            }

            @Override
            public Component next() {
                if (current >= count) {
                    throw new NoSuchElementException();
                }
                return components[current++];
            }
        };
        // Do not use ArrayIterator here as method should return Iterator even if there are no components.
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Orders components by their symbol text with String.compareTo; only getNormalized uses it.
     */
    private static final Comparator<Component> BY_SYMBOL = (component, another) -> {
        if (component.symbol == null && another.symbol == null) {
            return 0;
        }
        return component.symbol == null ? -1 : component.symbol.compareTo(another.symbol);
    };

    /**
     * Holds a symbol and its weight in final fields. add replaces the whole object when weights
     * merge, so copies can share Component instances.
     */
    public static class Component implements Serializable {

        private final String symbol;
        private final double weight;

        Component(String symbol, double weight) {
            this.symbol = symbol;
            this.weight = weight;
        }

        public String getSymbol() {
            return symbol;
        }

        public double getWeight() {
            return weight;
        }
    }
}
