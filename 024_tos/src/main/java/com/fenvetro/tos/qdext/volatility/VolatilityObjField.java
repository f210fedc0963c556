/*
 * Converts VolatilityContainer values to and from a colon-separated text form for a
 * MarshalledObjField column. toString checks the value, then formatVolatilityContainer writes the
 * index, an optional symbol, the computation time and a braced, semicolon-separated list of
 * per-series records built by formatVolatility. parseString runs parse, which splits off the
 * braced list with FULL_FORMAT, hands each record to parseVolatility and then reads the header
 * items. A ParseException or IllegalArgumentException from that path is rethrown with the usage
 * text. Dates go through per-thread SimpleDateFormat copies set to the CST zone id and the US
 * locale.
 */
package com.fenvetro.tos.qdext.volatility;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.util.Timing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VolatilityObjField extends MarshalledObjField {
    private static final String SPLIT_SYMBOL = ":";
    private static final String LIST_ELEMENTS_SPLIT_SYMBOL = ";";
    /**
     * The greedy first group makes the header end at the last ":{" before a closing "}" at the
     * very end; text without such a tail is read by parse in the short form.
     */
    private static final Pattern FULL_FORMAT = Pattern.compile("(.*):\\{(.*)\\}");
    private static final String DEFAULT_TIME_ZONE = "CST";

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own copy. The short form is
     * used for expiration dates, written like 20150221-0600.
     */
    private static final ThreadLocal<SimpleDateFormat> SHORT_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat("yyyyMMddZ");
        }
    };

    /**
     * Used for the container's computation time, written like 20080923-180327+0400; the Z offset
     * lets parsing recover the same instant.
     */
    private static final ThreadLocal<SimpleDateFormat> LONG_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat("yyyyMMdd-HHmmssZ");
        }
    };

    /**
     * Malformed input reports the offending text followed by the whole format description from
     * usage().
     */
    private static final String ILLEGAL_FORMAT_MSG_TEMPLATE = "Illegal volatility container format: %s\n" + usage();
    private static final String ILLEGAL_VALUE_MSG_TEMPLATE = "Illegal value: %s, must be " + VolatilityContainer.class.getName();

    /**
     * StringBuilder writes a null additional_underlyings as the text "null"; parseVolatility turns
     * that text back into null and turns "_" back into spaces.
     */
    private static final String NULL_STRING = "null";
    private static final String SPACE = " ";
    private static final String SPACE_REPLACER = "_";

    public VolatilityObjField(int index, String name) {
        super(index, name);
    }

    /**
     * Locale.US keeps the formatted output independent of the default locale. The zone only
     * changes how an instant is displayed, because the offset is part of every pattern.
     */
    private static SimpleDateFormat createDateFormat(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        TimeZone timeZone = TimeZone.getTimeZone(DEFAULT_TIME_ZONE);
        dateFormat.setTimeZone(timeZone);
        return dateFormat;
    }

    /**
     * The value is unwrapped before the type check, so the check applies to what Marshalled.unwrap
     * returns. Null gives null, and any type other than VolatilityContainer fails with
     * ILLEGAL_VALUE_MSG_TEMPLATE.
     */
    @Override
    public String toString(Object value) {
        value = Marshalled.unwrap(value);
        if (value == null)
            return null;
        if (!(value instanceof VolatilityContainer))
            throw new IllegalArgumentException(String.format(ILLEGAL_VALUE_MSG_TEMPLATE, value));
        VolatilityContainer container = (VolatilityContainer)value;
        return formatVolatilityContainer(container);
    }

    /**
     * NumberFormatException from Double.parseDouble is a subclass of IllegalArgumentException, so
     * bad numbers get the same usage message as bad structure.
     */
    @Override
    public Object parseString(String value) {
        if (value == null)
            return null;
        try {
            return parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException(String.format(ILLEGAL_FORMAT_MSG_TEMPLATE, value));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(String.format(ILLEGAL_FORMAT_MSG_TEMPLATE, value));
        }
    }

    /**
     * For example, index 34.0 with symbol IBM and no series gives "34.0:IBM:<time>:{}". A null
     * symbol drops its item, giving "34.0:<time>:{}", which parse reads back as index and time.
     */
    public static String formatVolatilityContainer(VolatilityContainer container) {
        String symbol = container.getUnderlyingSymbol();
        String volatilityIndex = Double.toString(container.getVolatilityIndex());
        StringBuilder sb = new StringBuilder();
        sb.append(volatilityIndex).append(SPLIT_SYMBOL);
        if (symbol != null) {
            sb.append(symbol).append(SPLIT_SYMBOL);
        }
        String computationDate = LONG_DATE_FORMAT.get().format(new Date(container.getComputationTime()));
        sb.append(computationDate).append(SPLIT_SYMBOL).append("{");
        List<OptionSeriesVolatility> volatilities = container.getOptionSeriesVolatilities();
        for (OptionSeriesVolatility optionSeriesVolatility : volatilities) {
            sb.append(formatVolatility(optionSeriesVolatility)).append(LIST_ELEMENTS_SPLIT_SYMBOL);
        }
        if (!volatilities.isEmpty()) {
            // Trims the separator after the last record, so "a;b;" becomes "a;b". With no records
            // this is skipped, so the opening brace is kept.
            sb.delete(sb.length() - LIST_ELEMENTS_SPLIT_SYMBOL.length(), sb.length());
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Writes 18 colon-separated fields in the order parseVolatility reads them. The expiration day
     * id is written as the start of its Timing.CST day in the short date form.
     */
    private static String formatVolatility(OptionSeriesVolatility volatility) {
        StringBuilder sb = new StringBuilder();
        sb.append(volatility.getUnderlyingSymbol()).append(SPLIT_SYMBOL);
        Timing.Day expirationDay = Timing.CST.getById(volatility.getExpirationDayId());
        String expirationDate = SHORT_DATE_FORMAT.get().format(new Date(expirationDay.day_start));
        sb.append(expirationDate).append(SPLIT_SYMBOL);
        sb.append(volatility.getSPC()).append(SPLIT_SYMBOL);
        sb.append(volatility.getDV()).append(SPLIT_SYMBOL);
        sb.append(volatility.getAdditionalUnderlyings()).append(SPLIT_SYMBOL);
        sb.append(volatility.getImpliedVolatility()).append(SPLIT_SYMBOL);
        sb.append(volatility.getImpliedYield()).append(SPLIT_SYMBOL);
        sb.append(volatility.getSmileBase()).append(SPLIT_SYMBOL);
        sb.append(volatility.getSmileK1()).append(SPLIT_SYMBOL);
        sb.append(volatility.getSmileK2()).append(SPLIT_SYMBOL);
        sb.append(volatility.getSmileLowLimit()).append(SPLIT_SYMBOL);
        sb.append(volatility.getSmileHighLimit()).append(SPLIT_SYMBOL);
        sb.append(volatility.getAlpha()).append(SPLIT_SYMBOL);
        sb.append(volatility.getBeta()).append(SPLIT_SYMBOL);
        sb.append(volatility.getRho()).append(SPLIT_SYMBOL);
        sb.append(volatility.getMu()).append(SPLIT_SYMBOL);
        sb.append(volatility.getSigma()).append(SPLIT_SYMBOL);
        sb.append(volatility.getSettlementType());
        return sb.toString();
    }

    /**
     * Without a braced list, the whole text is the header and the list is Collections.emptyList().
     * For example, "34.0" gives only the index with the time set to now, "34.0:IBM" adds the
     * symbol, and a third item adds the time.
     */
    public static VolatilityContainer parse(String value) throws IllegalArgumentException, ParseException {
        Matcher fullFormatMatcher = FULL_FORMAT.matcher(value);
        String valueToParseSymbolAndIndex;
        List<OptionSeriesVolatility> volatilities;
        boolean fullFormat = fullFormatMatcher.matches();
        if (fullFormat) {
            if (fullFormatMatcher.groupCount() != 2)
                throw new IllegalArgumentException();
            valueToParseSymbolAndIndex = fullFormatMatcher.group(1);
            volatilities = parseVolatilitiesList(fullFormatMatcher.group(2));
        } else {
            valueToParseSymbolAndIndex = value;
            volatilities = Collections.emptyList();
        }
        String[] args = valueToParseSymbolAndIndex.split(SPLIT_SYMBOL);
        int length = args.length;
        // A header with more than three items is rejected, for example a symbol that itself
        // contains ":".
        if (length < 1 || length > 3)
            throw new IllegalArgumentException();
        int index = 0;
        double volatilityIndex = Double.parseDouble(args[index++]);
        // formatVolatilityContainer always writes the time before the braces, so a full-format
        // header of two items is index and time, with no symbol.
        String symbol = index == length || fullFormat && length == 2 ? null : args[index++];
        // When no item is left for the time, the current clock time is used. This happens for a
        // lone index and for a short-form "index:symbol".
        long computationTime = index == length ? System.currentTimeMillis() : LONG_DATE_FORMAT.get().parse(args[index]).getTime();
        return new VolatilityContainer(symbol, volatilityIndex, computationTime, volatilities);
    }

    private static List<OptionSeriesVolatility> parseVolatilitiesList(String value) throws IllegalArgumentException, ParseException {
        // an empty "{}" list is what formatVolatilityContainer writes for a container without series
        if (value.isEmpty())
            return new ArrayList<OptionSeriesVolatility>();
        // String.split drops trailing empty strings, so a trailing ";" adds no element. Each
        // remaining element must be a complete record.
        String[] elements = value.split(LIST_ELEMENTS_SPLIT_SYMBOL);
        List<OptionSeriesVolatility> volatilities = new ArrayList<OptionSeriesVolatility>(elements.length);
        for (String element : elements) {
            volatilities.add(parseVolatility(element));
        }
        return volatilities;
    }

    /**
     * Fields 0 to 16 are required. Field 17, the settlement type, is optional and defaults to AM,
     * so 17-field records still parse.
     */
    private static OptionSeriesVolatility parseVolatility(String value) throws IllegalArgumentException, ParseException {
        String[] args = value.split(SPLIT_SYMBOL);
        if (args.length < 17)
            throw new IllegalArgumentException();
        String underlyingSymbol = args[0];
        Date expirationDate = SHORT_DATE_FORMAT.get().parse(args[1]);
        // Maps the parsed instant to the Timing.CST day that contains it, which reverses
        // formatVolatility's use of day_start.
        int expirationDayId = Timing.CST.getByTime(expirationDate.getTime()).day_id;
        double spc = Double.parseDouble(args[2]);
        double dv = Double.parseDouble(args[3]);
        String additionalUnderlyings = args[4].replaceAll(SPACE_REPLACER, SPACE);
        if (additionalUnderlyings.equals(NULL_STRING)) {
            additionalUnderlyings = null;
        }
        double impliedVolatility = Double.parseDouble(args[5]);
        double impliedYield = Double.parseDouble(args[6]);
        double smileBase = Double.parseDouble(args[7]);
        double smileK1 = Double.parseDouble(args[8]);
        double smileK2 = Double.parseDouble(args[9]);
        double smileLowLimit = Double.parseDouble(args[10]);
        double smileHighLimit = Double.parseDouble(args[11]);
        double alpha = Double.parseDouble(args[12]);
        double beta = Double.parseDouble(args[13]);
        double rho = Double.parseDouble(args[14]);
        double mu = Double.parseDouble(args[15]);
        double sigma = Double.parseDouble(args[16]);
        SettlementType settlementType = args.length > 17 ? SettlementType.valueOf(args[17]) : SettlementType.AM;
        return new OptionSeriesVolatility(underlyingSymbol, expirationDayId, settlementType, spc, dv, additionalUnderlyings,
                impliedVolatility, impliedYield, smileBase, smileK1, smileK2, smileLowLimit, smileHighLimit,
                alpha, beta, rho, mu, sigma);
    }

    /**
     * Gives the human-readable format description used in error messages; the parser does not read
     * it.
     */
    private static String usage() {
        return
                "Volatility container format:\n" +
                        "(Double)volatility_index" +
                        ":[(String)symbol]" +
                        ":[(Time)computation_time]" +
                        ":[{option_series_volatility1; option_series_volatility2;...}]\n" +
                        "\n" +
                        "where [] means optional parameter and () is a type definition\n" +
                        "Time format: yyyyMMdd-HHmmssZ, e.g. 20080923-180327+0400\n" +
                        "\n" +
                        "Option series volatility format:\n" +
                        "(String)underlying_symbol" +
                        ":(Date)expiration_date" +
                        ":(Double)spc" +
                        ":(Double)dv" +
                        ":\n" +
                        "(String)additional_underlyings" +
                        ":(Double)implied_volatility" +
                        ":(Double)implied_yield" +
                        ":\n" +
                        "(Double)smile_base" +
                        ":(Double)smile_k1" +
                        ":(Double)smile_k2" +
                        ":(Double)smile_low_limit" +
                        ":(Double)smile_high_limit" +
                        ":(Double)alpha" +
                        ":(Double)beta" +
                        ":(Double)rho" +
                        ":(Double)mu" +
                        ":(Double)sigma" +
                        ":\n(String)settlemet_type\n" +
                        "\n" +
                        "Date format: yyyyMMddZ, e.g. 20080923+0400\n" +
                        "\n" +
                        "additional_underlyings is a String that could be:\n" +
                        "1. null\n" +
                        "2. one of Expiration Style gui names: Regular|Weeklys|Quarterlys|Mini|Non-Standard|EOM\n" +
                        "3. non-default series name, like \"US$ 2617.04\", with \"_\" symbols instead of spaces, like US$_2617.04\n" +
                        "Examples:\n" +
                        "1. only volatility index:\n" +
                        "34.0\n" +
                        "2. volatility index and symbol:\n" +
                        "34.0:IBM\n" +
                        "3. volatility index, symbol and computation time:\n" +
                        "34.0:IBM:20150120\n" +
                        "4. volatility index, symbol, computation time and list with two option series volatilities:\n" +
                        "0.24:20150101:{" +
                        "/ESH5:20150221-0600:1.0:50.0:Quarterlys:0.1926:0.00324817:0.4036837:-0.9928068:-0.9928068:925.0:2460.0;\n" +
                        "/ESH5:20150221-0600:1.0:50.0:US$_2617.04:0.1926:0.00324817:0.4036837:-0.9928068:-0.9928068:925.0:2460.0" +
                        "}";
    }
}
