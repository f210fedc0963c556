/*
 * Immutable request that pairs an instrument symbol, optional dxFeed-style symbol attributes, a
 * script formula and a chart aggregation period, with a text form joined by ';'. parse splits that
 * text into one to three tokens and toString builds it again, so the formula is kept both escaped,
 * with no bare ';' inside it, and unescaped. The setters return new instances through the
 * constructor, which also splits a one-component composite symbol into its base symbol and weight.
 * Static helpers build subscription strings whose formula carries an A:, C: or P: tag, and the tag
 * checks let parse tell a symbol-and-formula pair from a formula-and-period pair.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.thinkscript.constants.ThinkscriptAggPeriodUtil;
import com.fenvetro.tos.util.CompositeSymbol;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.market.MarketEventSymbols;

import java.io.Serializable;
import java.util.Arrays;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pair &lt;symbol, code script&gt; to identify code script for the specified instrument in the code subscription.
 * ThinkScriptRequest is immutable.
 */
@Immutable
public class ThinkScriptRequest implements Serializable {
    /**
     * A formula counts as tagged when it starts with one of these letters followed by ':' and has
     * more than two characters; see hasTag.
     */
    public static final char FORMULA_ALERT_TAG = 'A';
    public static final char FORMULA_CUSTOM_COLUMN_TAG = 'C';
    public static final char FORMULA_PREDEFINED_SCRIPT_TAG = 'P';
    /**
     * An empty symbol marks a request built from a formula alone, and isInvalid reports such
     * requests as invalid.
     */
    public static final String EMPTY_SYMBOL = "";
    public static final String EMPTY_REQUEST_ATTRIBUTES = "";
    /**
     * Separates symbol, formula and period in the text form; escape encodes it inside formulas so
     * that split(";") only cuts at real separators.
     */
    public static final char EXPRESSION_SEPARATOR = ';';
    private static final long serialVersionUID = 6777508944202820212L;

    /**
     * Fallback when parse finds no period token or one that isThinkscriptPeriod rejects;
     * fixLegacyFormula appends its short name as well.
     */
    private static final ChartAggregationPeriod DEFAULT_AGGREGATION_PERIOD = ChartAggregationPeriod.DAY;
    private static final Logging log = Logging.getLogging(ThinkScriptRequest.class);

    @NotNull
    private final String symbol;
    @NotNull
    private final String requestAttributes;
    /**
     * Escaped text as it appears in the serialized form; formula holds the unescaped text, and
     * only formula is used by equals and hashCode.
     */
    @NotNull
    private final String escapedFormula;
    @NotNull
    private final String formula;
    @NotNull
    private final ChartAggregationPeriod aggregationPeriod;
    /**
     * Set by the constructor to the base symbol of a one-component composite symbol, and otherwise
     * to the whole symbol.
     */
    private final String noMultiplierSymbol;
    /**
     * Weight of that single component, or 1 when the symbol is not a one-component composite.
     */
    private final double multiplier;

    private ThinkScriptRequest(@NotNull String symbol, @NotNull String requestAttributes,
        @NotNull String escapedFormula, @NotNull ChartAggregationPeriod aggregationPeriod)
    {
        // formula is derived by unescaping, so escapedFormula must be well formed or unescape
        // throws IllegalStateException.
        this(symbol, requestAttributes, escapedFormula, unescape(escapedFormula), aggregationPeriod);
    }

    private ThinkScriptRequest(@NotNull String symbol, @NotNull String requestAttributes,
        @NotNull String escapedFormula, @NotNull String formula, @NotNull ChartAggregationPeriod aggregationPeriod)
    {
        // These checks make a null argument fail at once, with the argument's name as the
        // exception message.
        if (symbol == null)
            throw new NullPointerException("symbol");
        if (requestAttributes == null)
            throw new NullPointerException("requestAttributes");
        if (aggregationPeriod == null)
            throw new NullPointerException("aggregationPeriod");
        this.symbol = symbol;
        this.requestAttributes = requestAttributes;
        this.escapedFormula = escapedFormula;
        this.formula = formula;
        this.aggregationPeriod = aggregationPeriod;
        String noMultiplierSymbol;
        double multiplier;
        // A symbol that parses to exactly one component is split into that component and its
        // weight; several components keep the whole symbol with multiplier 1.
        try {
            CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(symbol);
            // A null parse result becomes a NullPointerException, which the catch below does not
            // handle, so construction fails.
            if (compositeSymbol == null)
                throw new NullPointerException("compositeSymbol");
            if (compositeSymbol.getComponentCount() == 1) {
                noMultiplierSymbol = compositeSymbol.getSymbol(0);
                multiplier = compositeSymbol.getWeight(0);
            } else {
                noMultiplierSymbol = symbol;
                multiplier = 1.;
            }
        } catch (IllegalArgumentException ex) {
            noMultiplierSymbol = symbol;
            multiplier = 1.;
        }
        this.noMultiplierSymbol = noMultiplierSymbol;
        this.multiplier = multiplier;
    }

    /**
     * Takes raw formula text and escapes it; the result has an empty symbol, so isInvalid stays
     * true until setSymbol is called.
     */
    public static ThinkScriptRequest create(@NotNull String formula, @NotNull ChartAggregationPeriod aggregationPeriod) {
        return new ThinkScriptRequest(EMPTY_SYMBOL, EMPTY_REQUEST_ATTRIBUTES, escape(formula), aggregationPeriod);
    }

    /**
     * Parses supplied string with thinkscript request string data, e.g. {@code SYM;aL;DAY}.
     * @param string String request data
     * @return {@code ThinkScriptRequest} or null in case of null string passed.
     */
    @Nullable
    public static ThinkScriptRequest parse(String string) {
        if (string == null)
            return null;
        // Formula tokens are escaped, so separators inside a formula do not split it. String.split
        // drops trailing empty tokens, and an empty input yields one empty token, which gives an
        // empty formula.
        String[] tokens = string.split(";");
        if (tokens.length == 1) {
            // edge case: only formula w/o symbol and aggregation period
            String formula = tokens[0];
            // The token is passed as the escaped formula and unescaped by the constructor.
            return new ThinkScriptRequest(EMPTY_SYMBOL, EMPTY_REQUEST_ATTRIBUTES,
                formula, DEFAULT_AGGREGATION_PERIOD);
        } else if (tokens.length == 2) {
            String firstToken = tokens[0];
            String secondToken = tokens[1];
            // need to distinguish format: [ Formula; AP ] and [ Symbol; Formula ]
            if (isAlert(secondToken) || isCustomColumn(secondToken) || isPredefinedScript(secondToken)) {
                // [ Symbol; Formula ]
                return new ThinkScriptRequest(firstToken, EMPTY_REQUEST_ATTRIBUTES,
                    secondToken, DEFAULT_AGGREGATION_PERIOD);
            } else {
                // [ Formula; AP ]
                return new ThinkScriptRequest(EMPTY_SYMBOL, EMPTY_REQUEST_ATTRIBUTES,
                    firstToken, parseChartAggPeriod(secondToken));
            }
        } else {
            // Tokens after the third are ignored once the warning is logged.
            if (tokens.length > 3)
                log.warn("unexpected token count in [" + string + "]");
            String packedSymbol = tokens[0];
            String formula = tokens[1];
            // getBaseSymbol strips the attribute part of a dxFeed symbol, and the rest is kept
            // verbatim as requestAttributes: IBM{=d} gives symbol IBM and attributes {=d}.
            String symbol = MarketEventSymbols.getBaseSymbol(packedSymbol);
            String requestAttributes;
            // When the base equals the packed symbol, ignoring case, there are no attributes to
            // keep.
            if (symbol.equalsIgnoreCase(packedSymbol)) {
                requestAttributes = EMPTY_REQUEST_ATTRIBUTES;
            } else {
                requestAttributes = packedSymbol.substring(symbol.length());
            }
            return new ThinkScriptRequest(symbol, requestAttributes,
                formula, parseChartAggPeriod(tokens[2]));
        }
    }

    public static boolean isAlert(String formula) {
        return hasTag(formula, FORMULA_ALERT_TAG);
    }

    public static boolean isCustomColumn(String formula) {
        return hasTag(formula, FORMULA_CUSTOM_COLUMN_TAG);
    }

    public static boolean isPredefinedScript(String formula) {
        return hasTag(formula, FORMULA_PREDEFINED_SCRIPT_TAG);
    }

    /**
     * Expects the getCustomColumnSubscription layout. In C:42_3:7 the last '_' is at 4 and the
     * last ':' at 6, so the result is 3; any other shape makes substring or Integer.valueOf throw.
     */
    public static int getCustomColumnIndex(String formula) {
        int index = formula.lastIndexOf(':');
        int index2 = formula.lastIndexOf('_');
        return Integer.valueOf(formula.substring(index2 + 1, index));
    }

    /**
     * Reads the digits between the two-character tag prefix and the last '_', so C:42_3:7 gives
     * 42.
     */
    public static int getCustomColumnUserId(String formula) {
        int index = formula.lastIndexOf('_');
        return Integer.valueOf(formula.substring(2, index));
    }

    /**
     * At least one character must follow the tag and ':', so a bare A: is not tagged.
     */
    private static boolean hasTag(String formula, char tag) {
        return formula != null && formula.length() > 2 && formula.charAt(0) == tag && formula.charAt(1) == ':';
    }

    /**
     * Any period that isThinkscriptPeriod rejects falls back to the default rather than failing
     * the parse.
     */
    private static ChartAggregationPeriod parseChartAggPeriod(String serializedAggPeriod) {
        ChartAggregationPeriod period = ChartAggregationPeriod.getPeriodByShortName(serializedAggPeriod);
        if (!ThinkscriptAggPeriodUtil.isThinkscriptPeriod(period))
            return DEFAULT_AGGREGATION_PERIOD;
        return period;
    }

    /**
     * @return an instrument symbol corresponding to a code script.
     */
    @NotNull
    public String getSymbol() {
        return symbol;
    }

    /**
     * @return request attributes.
     */
    @NotNull
    public String getRequestAttributes() {
        return requestAttributes;
    }

    /**
     * @return a code script used to calculate ThinkScript items for the specified instrument.
     */
    @NotNull
    public String getFormula() {
        return formula;
    }

    @NotNull
    public String getEscapedFormula() {
        return escapedFormula;
    }

    /**
     * @return {@code symbol + requestAttributes}
     */
    public String getSymbolWithRequestAttributes() {
        return symbol + requestAttributes;
    }

    /**
     * @return {@code noMultiplierSymbol + requestAttributes}
     */
    private String getNoMultiplierSymbolWithRequestAttributes() {
        return noMultiplierSymbol + requestAttributes;
    }

    /**
     * If this ThinkScriptRequest symbol is composition of single symbol and multiplier than
     * this method returns multiplier for study symbol calculation.
     *
     * @return multiplier value or 1 if the symbol is not composite.
     */
    double getMultiplier() {
        return multiplier;
    }

    public boolean withExtendedSession() {
        // True unless ChartSymbolUtil.isTho accepts the symbol joined with its attributes.
        return !ChartSymbolUtil.isTho(getSymbolWithRequestAttributes());
    }

    public CandlePrice getPriceType() {
        // Reads the price attribute from the attributes string alone, so a request without
        // attributes gets the library's default price type.
        return CandlePrice.getAttributeForSymbol(getRequestAttributes());
    }

    /**
     * @return a chart aggregation period used to calculate ThinkScript items for the specified instrument.
     */
    @NotNull
    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    /**
     * Exactly empty request that don't correspond to any chart request.
     */
    public boolean isInvalid() {
        return symbol.isEmpty() || formula.isEmpty();
    }

    /**
     * setSymbol and setRequestParameters pass the stored escapedFormula on, so the formula is not
     * escaped twice, and the multiplier is worked out again from the symbol.
     */
    public ThinkScriptRequest setSymbol(@NotNull String symbol) {
        return new ThinkScriptRequest(symbol, requestAttributes, escapedFormula, aggregationPeriod);
    }

    public ThinkScriptRequest setRequestParameters(String requestAttributes) {
        return new ThinkScriptRequest(symbol, requestAttributes, escapedFormula, aggregationPeriod);
    }

    public ThinkScriptRequest setFormula(@NotNull String formula) {
        // Unlike the other setters, this one takes raw text and escapes it.
        return new ThinkScriptRequest(symbol, requestAttributes, escape(formula), aggregationPeriod);
    }

    @Override
    public String toString() {
        // With symbol SPY, formula a;b and no attributes this gives SPY;a|$b; followed by the
        // period's short name, which parse reads back as the same request.
        return toString(getSymbolWithRequestAttributes(), formula, aggregationPeriod);
    }

    @NotNull
    public ThinkScriptRequest withoutSymbol() {
        // Round trip through text: the attributes take the symbol slot, and parse's three-token
        // branch splits them again. With no attributes the text starts with ';', whose leading
        // empty token becomes the symbol.
        return ThinkScriptRequest.parse(toStringWithoutSymbol());
    }

    /**
     * @return {@link #toString} without symbol.
     */
    @Deprecated
    @NotNull
    public String toStringWithoutSymbol() {
        return toString(requestAttributes, formula, aggregationPeriod);
    }

    public String getLogStamp() {
        // The leading space lets the stamp be appended straight to log text.
        return " hash=" + hashCode();
    }

    /**
     * fixLegacyFormula("SPY", "close") gives SPY;close; followed by the default period's short
     * name, and close;X gives SPY;close;X. Escaped separators are not counted because the formula
     * text contains no bare ';'.
     */
    public static String fixLegacyFormula(String symbol, String expression) {
        // Detect number of fields in the expression
        int tokenCount = expression.split(";").length;

        if (tokenCount == 1) {
            // formula only: append the default aggregation period
            return symbol + ";" + expression + ";" + DEFAULT_AGGREGATION_PERIOD.getShortName();
        } else if (tokenCount == 2) {
            // formula and aggregation period
            return symbol + ";" + expression;
        }
        // expression already starts with its own separator
        return symbol + expression;
    }

    /**
     * @return regular {@link ThinkScriptRequest} with symbol and {@link #FORMULA_ALERT_TAG} tagged formula.
     */
    public static String getScriptCalculatorSubscription(String symbol, long alert_id) {
        // For example, symbol SPY and alert 17 give SPY;A:17, which parse reads as a
        // symbol-and-formula pair.
        return symbol + ";" + FORMULA_ALERT_TAG + ":" + alert_id;
    }

    /**
     * Encodes custom column user id, index and version into the request.
     * @return regular {@link ThinkScriptRequest} with symbol and {@link #FORMULA_CUSTOM_COLUMN_TAG} tagged formula.
     */
    public static String getCustomColumnSubscription(String symbol, int user_id, int index, int version) {
        // For example, SPY with user 42, index 3 and version 7 gives SPY;C:42_3:7, which
        // getCustomColumnUserId and getCustomColumnIndex read back.
        return symbol + ";" + FORMULA_CUSTOM_COLUMN_TAG + ":" + user_id + "_" + index + ":" + version;
    }

    /**
     * RSI;X with symbol SPY gives SPY;P:RSI;X. Three tokens a;RSI;X give SPYa;P:RSI;X, with the
     * first token appended to the symbol as attributes; tokens after the third are dropped.
     */
    public static String getPredefinedScriptSubscription(String symbol, String formulaAndAP) {
        String[] tokens = formulaAndAP.split(";");
        int tokenCount = tokens.length;
        if (tokenCount < 2)
            throw new IllegalStateException("unexpected [" + formulaAndAP + " ]: " + Arrays.toString(tokens));
        if (tokenCount == 2) {
            return symbol + ";" + FORMULA_PREDEFINED_SCRIPT_TAG + ":" + formulaAndAP;
        } else {
            return symbol + tokens[0] + ";" + FORMULA_PREDEFINED_SCRIPT_TAG + ":" + tokens[1] + ";" + tokens[2];
        }
    }

    //----------------- Escaping ---------------

    /**
     * Escape string
     */
    @NotNull
    public static String escape(String s, char divider) {
        // Per default use | as escape symbol and $ as divider representation: |$
        return escape(s, divider, '|', '$');
    }

    /**
     * Escaping string using custom escape symbols.
     *
     * @param s source string
     * @return escaped
     */
    public static String escape(String s, char divider, char escapeSymbol, char dividerRepresentation) {
        if (s == null)
            throw new NullPointerException("can not escape null string");
        // When the text holds neither the divider nor the escape symbol, the same string is
        // returned without copying.
        if (s.indexOf(divider) == -1 && s.indexOf(escapeSymbol) == -1)
            return s;

        // With the defaults and ';' as divider, a;b|c becomes a|$b||c: the escape symbol is
        // doubled so that unescape can tell it from an encoded divider.
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char cur = s.charAt(i);
            if (cur == divider) {
                sb.append(escapeSymbol).append(dividerRepresentation);
            } else if (cur == escapeSymbol) {
                sb.append(escapeSymbol).append(escapeSymbol);
            } else {
                sb.append(cur);
            }
        }

        return sb.toString();
    }

    public static String unescape(String s, char divider) {
        // Per default use | as escape symbol and $ as divider representation: |$
        return unescape(s, divider, '|', '$');
    }

    /**
     * Unescaping string.
     * NOTE: if no escape symbol is detected in s, then s is returned as is.
     * @param s string to unescape.
     * @return unescaped
     */
    @NotNull
    public static String unescape(String s, char divider, char escapeSymbol, char dividerRepresentation) {
        // When no escape symbol is present the input is returned as is, so text that was never
        // escaped passes through unchanged.
        if (s.indexOf(escapeSymbol) == -1)
            return s;

        boolean escape = false;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char cur = s.charAt(i);
            // The flag marks that the previous character was the escape symbol, so this character
            // must be either the divider representation or a second escape symbol.
            if (escape) {
                if (cur == dividerRepresentation) {
                    sb.append(divider);
                } else if (cur == escapeSymbol) {
                    sb.append(escapeSymbol);
                } else {
                    // Any other character after the escape symbol means the input was not produced
                    // by escape.
                    throw new IllegalStateException("Error unpacking " + s);
                }
                escape = false;
            } else {
                if (cur == escapeSymbol) {
                    escape = true;
                } else {
                    sb.append(cur);
                }
            }
        }
        return sb.toString();
    }

    public static String escape(String s) {
        // Standard escaping of the request
        return escape(s, EXPRESSION_SEPARATOR);
    }

    @NotNull
    public static String unescape(String s) {
        // Standard escaping of the request
        return unescape(s, EXPRESSION_SEPARATOR);
    }

    //----------------- helpers ---------------

    @NotNull
    public static String toString(String expression, ChartAggregationPeriod period) {
        // The period is checked before anything is escaped, so a null period fails with its name
        // as the message.
        if (period == null) {
            throw new NullPointerException("period");
        }
        // The expression is escaped here, so callers pass raw formula text: a;b with period P
        // gives a|$b; followed by P's short name.
        return escape(expression) + EXPRESSION_SEPARATOR + period.getShortName();
    }

    @NotNull
    public static String toString(String symbol, String expression, ChartAggregationPeriod period) {
        return symbol + EXPRESSION_SEPARATOR + toString(expression, period);
    }

    //--------- handlers for request attributes
    @NotNull
    public static String buildRequestAttributesString(CandlePrice priceType, boolean showTho) {
        // last is a default behaviour and doesn't require any indication
        String r = EMPTY_REQUEST_ATTRIBUTES;
        // LAST is the default and adds nothing. priceType must not be null, because any value
        // other than LAST, null included, is dereferenced.
        if (priceType != CandlePrice.LAST)
            r = priceType.changeAttributeForSymbol(r);
        if (showTho)
            r = CandleSession.REGULAR.changeAttributeForSymbol(r);
        return r;
    }

    public ThinkScriptRequest setTHO(boolean showTho) {
        // Passing false sets ANY rather than leaving the attributes alone, so any session
        // attribute already present is replaced.
        CandleSession s = showTho ? CandleSession.REGULAR : CandleSession.ANY;
        String r = s.changeAttributeForSymbol(getRequestAttributes());
        return setRequestParameters(r);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ThinkScriptRequest that = (ThinkScriptRequest)o;

        // noMultiplierSymbol and escapedFormula are not compared; hashCode uses the same five
        // fields, which keeps the two methods consistent.
        if (Double.compare(that.multiplier, multiplier) != 0)
            return false;
        // Periods are compared by reference, not with equals.
        if (aggregationPeriod != that.aggregationPeriod)
            return false;
        if (!formula.equals(that.formula))
            return false;
        if (!requestAttributes.equals(that.requestAttributes))
            return false;
        if (!symbol.equals(that.symbol))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = symbol.hashCode();
        result = 31 * result + requestAttributes.hashCode();
        result = 31 * result + formula.hashCode();
        // The period contributes its getValue cast to int.
        result = 31 * result + (int) (aggregationPeriod.getValue());
        // Both signed zeros hash to 0; equals uses Double.compare, so equal requests still get
        // equal hashes.
        temp = multiplier != +0.0d ? Double.doubleToLongBits(multiplier) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

}
