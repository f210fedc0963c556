/*
 * Holds the string values that the TYPE, EXERCISE_STYLE, SETTLEMENT_TYPE and SETTLEMENT_TIME
 * fields take, an array of the values listed for each of them, and the default format lines. Each
 * format line names, for one instrument type, which InstrumentField columns a record of that type
 * carries and in what order.
 */
package com.fenvetro.instruments;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Collection of names values for instrument fields.
 *
 *
 */
public class Literals {
    // Literals for TYPE
    public static final String TYPE_CURRENCY = "CURRENCY";
    public static final String TYPE_BOND = "BOND";
    public static final String TYPE_STOCK = "STOCK";
    public static final String TYPE_ETF = "ETF";
    public static final String TYPE_INDEX = "INDEX";
    public static final String TYPE_MUTUAL_FUND = "MUTUAL_FUND";
    public static final String TYPE_MONEY_MARKET_FUND = "MONEY_MARKET_FUND";
    public static final String TYPE_FOREX = "FOREX";
    public static final String TYPE_PRODUCT = "PRODUCT";
    public static final String TYPE_CURRENCY_FUTURES = "CURRENCY_FUTURES";
    public static final String TYPE_COMMODITY_FUTURES = "COMMODITY_FUTURES";
    public static final String TYPE_EQUITY_FUTURES = "EQUITY_FUTURES";
    public static final String TYPE_FUTURE = "FUTURE";
    public static final String TYPE_OPTION = "OPTION";

    // Literals for EXERCISE_STYLE
    public static final String EXERCISE_STYLE_AMERICAN = "AMERICAN";
    public static final String EXERCISE_STYLE_EUROPEAN = "EUROPEAN";

    // Literals for SETTLEMENT_TYPE
    public static final String SETTLEMENT_TYPE_SHARES = "SHARES";
    public static final String SETTLEMENT_TYPE_CASH = "CASH";

    // Literals for SETTLEMENT_TIME
    public static final String SETTLEMENT_TIME_AM = "AM";
    public static final String SETTLEMENT_TIME_PM = "PM";

    /**
     * Lists each of the fourteen TYPE_ constants once. OPTION comes before FUTURE here, unlike the
     * declaration order, so any code that relies on this array's order sees OPTION first.
     */
    public static final String[] TYPE_VALUES = {
        TYPE_CURRENCY,
        TYPE_BOND,
        TYPE_STOCK,
        TYPE_ETF,
        TYPE_INDEX,
        TYPE_MUTUAL_FUND,
        TYPE_MONEY_MARKET_FUND,
        TYPE_FOREX,
        TYPE_PRODUCT,
        TYPE_CURRENCY_FUTURES,
        TYPE_COMMODITY_FUTURES,
        TYPE_EQUITY_FUTURES,
        TYPE_OPTION,
        TYPE_FUTURE,
    };

    /**
     * The three arrays below each hold the two values declared above them, in declaration order.
     */
    public static final String[] EXERCISE_STYLE_VALUES = {
        EXERCISE_STYLE_AMERICAN,
        EXERCISE_STYLE_EUROPEAN,
    };

    public static final String[] SETTLEMENT_TYPE_VALUES = {
        SETTLEMENT_TYPE_SHARES,
        SETTLEMENT_TYPE_CASH,
    };

    public static final String[] SETTLEMENT_TIME_VALUES = {
        SETTLEMENT_TIME_AM,
        SETTLEMENT_TIME_PM,
    };

    /**
     * These two values appear in none of the value arrays above.
     */
    public static final String OPTION_TYPE_PUT = "PUT";
    public static final String OPTION_TYPE_CALL = "CALL";

    /**
     * A format line is this prefix, a type name, the separator, then comma-separated field names.
     * For example "#FOREX::=TYPE,SYMBOL,DESCRIPTION" says a FOREX record has those three columns
     * in that order.
     */
    public static final String METADATA_PREFIX = "#";
    public static final String METADATA_NAME_SEPARATOR = "::=";

    /**
     * The list is unmodifiable, so add or set throws UnsupportedOperationException. Each entry
     * writes "#" directly, which equals METADATA_PREFIX. Every column name matches a name
     * registered in InstrumentField, so find resolves each one. Only the OPTION line includes
     * ADD_UNDERLYING, ADD_SPC and ADD_SETTLEMENT_TYPE, whose values must go to an Additional entry
     * rather than to the record. The three futures lines and the generic FUTURE line list the same
     * columns. The first seven types share one column list, and FOREX and PRODUCT share a shorter
     * one.
     */
    public static final List DEFAULT_INSTRUMENT_FORMATS = Collections.unmodifiableList(Arrays.asList(new String[]{
        // Default instrument record formats
        // CURRENCY type
        "#CURRENCY" + METADATA_NAME_SEPARATOR + "TYPE,SYMBOL,EXCHANGE,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY",
        // BOND type
        "#BOND" + METADATA_NAME_SEPARATOR + "TYPE,SYMBOL,EXCHANGE,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY",
        // STOCK type
        "#STOCK" + METADATA_NAME_SEPARATOR + "TYPE,SYMBOL,EXCHANGE,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY",
        // ETF type
        "#ETF" + METADATA_NAME_SEPARATOR + "TYPE,SYMBOL,EXCHANGE,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY",
        // INDEX type
        "#INDEX" + METADATA_NAME_SEPARATOR + "TYPE,SYMBOL,EXCHANGE,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY",
        // MUTUAL_FUND type
        "#MUTUAL_FUND" + METADATA_NAME_SEPARATOR + "TYPE,SYMBOL,EXCHANGE,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY",
        // MONEY_MARKET_FUND type
        "#MONEY_MARKET_FUND" + METADATA_NAME_SEPARATOR +
            "TYPE,SYMBOL,EXCHANGE,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY",
        // FOREX type
        "#FOREX" + METADATA_NAME_SEPARATOR + "TYPE,SYMBOL,DESCRIPTION",
        // PRODUCT type
        "#PRODUCT" + METADATA_NAME_SEPARATOR + "TYPE,SYMBOL,DESCRIPTION",
        // CURRENCY_FUTURES type
        "#CURRENCY_FUTURES" + METADATA_NAME_SEPARATOR +
            "TYPE,PRODUCT,UNDERLYING,EXCHANGE,SYMBOL,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY,SPC,DV," +
            "EXPIRATION,SETTLEMENT_TYPE",
        // COMMODITY_FUTURES type
        "#COMMODITY_FUTURES" + METADATA_NAME_SEPARATOR +
            "TYPE,PRODUCT,UNDERLYING,EXCHANGE,SYMBOL,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY,SPC,DV," +
            "EXPIRATION,SETTLEMENT_TYPE",
        // EQUITY_FUTURES type
        "#EQUITY_FUTURES" + METADATA_NAME_SEPARATOR +
            "TYPE,PRODUCT,UNDERLYING,EXCHANGE,SYMBOL,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY,SPC,DV," +
            "EXPIRATION,SETTLEMENT_TYPE",
        // OPTION type
        "#OPTION" + METADATA_NAME_SEPARATOR +
            "TYPE,UNDERLYING,EXCHANGE,CALL_SYMBOL,PUT_SYMBOL,SPC,DV,EXPIRATION,EXPIRATION_STYLE," +
            "STRIKE,EXERCISE_STYLE,SETTLEMENT_TYPE,ADD_UNDERLYING,ADD_SPC,ADD_SETTLEMENT_TYPE",
        // Generic FUTURE type
        "#FUTURE" + METADATA_NAME_SEPARATOR +
            "TYPE,PRODUCT,UNDERLYING,EXCHANGE,SYMBOL,DESCRIPTION,COUNTRY,CURRENCY,CUSIP,INDUSTRY,SPC,DV," +
            "EXPIRATION,SETTLEMENT_TYPE",
    }));

    private Literals() {} // utility class -- no instances
}
