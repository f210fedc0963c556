/*
 * Maps each named instrument field to the matching member of an InstrumentRecord or of one of its
 * Additional entries, and converts between that member and a string. Only the static constants
 * below call the private constructor, and each one registers its name in a lookup map as it is
 * built, so find turns a column name from a format line into a field object. setField parses a
 * string into the member chosen by the field's private code, and formatField turns that member
 * back into a string. Numbers are written by toString, and dates are read and written as yyyyMMdd
 * in GMT. Callers use isAdditionalField to pick the record or Additional overload, because each
 * overload throws for the other kind's codes.
 */
package com.fenvetro.instruments;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Represents main instrument field or additional instrument field
 * and provides a means to manipulate with these fields.
 *
 * An instrument field is identified by symbol name.
 * This class can convert main instrument field into a string and vice versa.
 * See {@link InstrumentRecord} for description of the fields.
 *
 */
public class InstrumentField {
    /**
     * Every parse and format call in this class shares this one formatter. SimpleDateFormat keeps
     * mutable state while it parses or formats, so each use below locks on this object.
     */
    private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    static {
        // With GMT fixed, a date string maps to midnight GMT of that day whatever the JVM's
        // default time zone is, so formatting the parsed millis gives back the same string.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * These private codes only choose the branch in the setField and formatField switches. Their
     * numeric order does not follow declaration order: PRODUCT is 0x18 but is declared between
     * UNDERLYING and COUNTRY. Each code must be distinct, or the switches would not compile.
     */
    private static final int UNDEFINED_CODE = 0x00;
    private static final int TYPE_CODE = 0x01;
    private static final int SYMBOL_CODE = 0x02;
    private static final int UNDERLYING_CODE = 0x03;
    private static final int PRODUCT_CODE = 0x18;
    private static final int COUNTRY_CODE = 0x04;
    private static final int CURRENCY_CODE = 0x05;
    private static final int EXCHANGE_CODE = 0x06;
    private static final int DESCRIPTION_CODE = 0x07;
    private static final int CUSIP_CODE = 0x08;
    private static final int INDUSTRY_CODE = 0x09;
    private static final int SPC_CODE = 0x0A;
    private static final int DV_CODE = 0x0B;
    private static final int EXPIRATION_CODE = 0x0C;
    private static final int EXPIRATION_STYLE_CODE = 0x17;
    private static final int FIRST_NOTICE_DATE_CODE = 0x1D;
    private static final int STRIKE_CODE = 0x0D;
    private static final int OPTION_ROOT_CODE = 0x0E;
    private static final int CALL_SYMBOL_CODE = 0x0F;
    private static final int PUT_SYMBOL_CODE = 0x10;
    private static final int EXERCISE_STYLE_CODE = 0x11;
    private static final int SETTLEMENT_TYPE_CODE = 0x12;
    private static final int SETTLEMENT_TIME_CODE = 0x13;

    /**
     * Apart from UNDEFINED, these three codes are the only ones the Additional overloads accept;
     * the main-record overloads throw IllegalStateException for them.
     */
    private static final int ADD_UNDERLYING_CODE = 0x14;
    private static final int ADD_SPC_CODE = 0x15;
    private static final int ADD_SETTLEMENT_TYPE_CODE = 0x16;

    private static final int TICK_RULE_CODE = 0x19;
    private static final int GROUP_ID_CODE = 0x1A;
    private static final int INSTRUMENT_ID_CODE = 0x1B;
    private static final int CONVERSION_FACTOR_CODE = 0x1C;

    // ==================== instance implementation ====================

    private static final HashMap NAME_FIELD = new HashMap();

    /**
     * The name map is declared above these constants because static initializers run in text
     * order, and each constructor call below puts into it, so the map must already exist. Both
     * setField overloads treat UNDEFINED as a no-op, and it formats as an empty string.
     */
    public static final InstrumentField UNDEFINED = new InstrumentField(UNDEFINED_CODE, "UNDEFINED");

    public static final InstrumentField TYPE = new InstrumentField(TYPE_CODE, "TYPE");
    public static final InstrumentField SYMBOL = new InstrumentField(SYMBOL_CODE, "SYMBOL");
    public static final InstrumentField UNDERLYING = new InstrumentField(UNDERLYING_CODE, "UNDERLYING");
    public static final InstrumentField PRODUCT = new InstrumentField(PRODUCT_CODE, "PRODUCT");
    public static final InstrumentField COUNTRY = new InstrumentField(COUNTRY_CODE, "COUNTRY");
    public static final InstrumentField CURRENCY = new InstrumentField(CURRENCY_CODE, "CURRENCY");
    public static final InstrumentField EXCHANGE = new InstrumentField(EXCHANGE_CODE, "EXCHANGE");
    public static final InstrumentField DESCRIPTION = new InstrumentField(DESCRIPTION_CODE, "DESCRIPTION");
    public static final InstrumentField CUSIP = new InstrumentField(CUSIP_CODE, "CUSIP");
    public static final InstrumentField INDUSTRY = new InstrumentField(INDUSTRY_CODE, "INDUSTRY");
    public static final InstrumentField SPC = new InstrumentField(SPC_CODE, "SPC");
    public static final InstrumentField DV = new InstrumentField(DV_CODE, "DV");
    public static final InstrumentField EXPIRATION = new InstrumentField(EXPIRATION_CODE, "EXPIRATION");
    public static final InstrumentField EXPIRATION_STYLE =
        new InstrumentField(EXPIRATION_STYLE_CODE, "EXPIRATION_STYLE");
    /**
     * The constant is called FND but registers as FIRST_NOTICE_DATE, so find("FND") returns null
     * and format lines must use the longer name.
     */
    public static final InstrumentField FND = new InstrumentField(FIRST_NOTICE_DATE_CODE, "FIRST_NOTICE_DATE");

    public static final InstrumentField STRIKE = new InstrumentField(STRIKE_CODE, "STRIKE");
    public static final InstrumentField OPTION_ROOT = new InstrumentField(OPTION_ROOT_CODE, "OPTION_ROOT");
    public static final InstrumentField CALL_SYMBOL = new InstrumentField(CALL_SYMBOL_CODE, "CALL_SYMBOL");
    public static final InstrumentField PUT_SYMBOL = new InstrumentField(PUT_SYMBOL_CODE, "PUT_SYMBOL");

    public static final InstrumentField EXERCISE_STYLE = new InstrumentField(EXERCISE_STYLE_CODE, "EXERCISE_STYLE");
    public static final InstrumentField SETTLEMENT_TYPE = new InstrumentField(SETTLEMENT_TYPE_CODE, "SETTLEMENT_TYPE");
    public static final InstrumentField SETTLEMENT_TIME = new InstrumentField(SETTLEMENT_TIME_CODE, "SETTLEMENT_TIME");

    public static final InstrumentField ADD_UNDERLYING = new InstrumentField(ADD_UNDERLYING_CODE, "ADD_UNDERLYING");
    public static final InstrumentField ADD_SPC = new InstrumentField(ADD_SPC_CODE, "ADD_SPC");
    public static final InstrumentField ADD_SETTLEMENT_TYPE =
        new InstrumentField(ADD_SETTLEMENT_TYPE_CODE, "ADD_SETTLEMENT_TYPE");

    public static final InstrumentField TICK_RULE = new InstrumentField(TICK_RULE_CODE, "TICK_RULE");
    public static final InstrumentField GROUP_ID = new InstrumentField(GROUP_ID_CODE, "GROUP_ID");
    public static final InstrumentField INSTRUMENT_ID = new InstrumentField(INSTRUMENT_ID_CODE, "INSTRUMENT_ID");
    public static final InstrumentField CONVERSION_FACTOR =
        new InstrumentField(CONVERSION_FACTOR_CODE, "CONVERSION_FACTOR");

    private final int code;
    private final String name;

    /**
     * A repeated name would replace the earlier map entry; all names registered here differ.
     */
    private InstrumentField(int code, String name) {
        this.code = code;
        this.name = name;
        NAME_FIELD.put(name, this);
    }

    /**
     * Determines whenever this instrument field is "additional".
     */
    public boolean isAdditionalField() {
        // Identity comparison is enough because no instances exist other than the constants.
        return this == ADD_UNDERLYING || this == ADD_SPC || this == ADD_SETTLEMENT_TYPE;
    }

    /**
     * Sets main instrument field of a given instrument record.
     */
    public void setField(InstrumentRecord ir, String value) throws ParseException, NumberFormatException {
        // Numeric and date members treat an empty string as zero. Otherwise a malformed number
        // throws NumberFormatException and a malformed date throws ParseException before anything
        // is assigned, so the member keeps its old value. String members take the value exactly as
        // given.
        switch (code) {
            case UNDEFINED_CODE:
                break;
            case TYPE_CODE:
                ir.type = value;
                break;
            case SYMBOL_CODE:
                ir.symbol = value;
                break;
            case UNDERLYING_CODE:
                ir.underlying = value;
                break;
            case PRODUCT_CODE:
                ir.product = value;
                break;
            case COUNTRY_CODE:
                ir.country = value;
                break;
            case CURRENCY_CODE:
                ir.currency = value;
                break;
            case EXCHANGE_CODE:
                ir.exchange = value;
                break;
            case DESCRIPTION_CODE:
                ir.description = value;
                break;
            case CUSIP_CODE:
                ir.cusip = value;
                break;
            case INDUSTRY_CODE:
                // Example: "" stores 0 and "42" stores 42, while "4.2" throws
                // NumberFormatException because parseInt accepts no fraction.
                ir.industry = (value.length() == 0) ? 0 : Integer.parseInt(value);
                break;
            case SPC_CODE:
                ir.spc = (value.length() == 0) ? 0 : Double.parseDouble(value);
                break;
            case DV_CODE:
                ir.dv = (value.length() == 0) ? 0 : Double.parseDouble(value);
                break;
            case EXPIRATION_CODE:
                synchronized (DATE_FORMAT) {
                    // An eight-digit yyyyMMdd value becomes the milliseconds at midnight GMT of
                    // that day.
                    ir.expiration = (value.length() == 0) ? 0 : DATE_FORMAT.parse(value).getTime();
                }
                break;
            case EXPIRATION_STYLE_CODE:
                ir.expiration_style = value;
                break;
            case FIRST_NOTICE_DATE_CODE:
                synchronized (DATE_FORMAT) {
                    ir.first_notice_date = (value.length() == 0) ? 0 : DATE_FORMAT.parse(value).getTime();
                }
                break;
            case STRIKE_CODE:
                ir.strike = (value.length() == 0) ? 0 : Double.parseDouble(value);
                break;
            case OPTION_ROOT_CODE:
                ir.option_root = value;
                break;
            case CALL_SYMBOL_CODE:
                ir.call_symbol = value;
                break;
            case PUT_SYMBOL_CODE:
                ir.put_symbol = value;
                break;
            case EXERCISE_STYLE_CODE:
                ir.exercise_style = value;
                break;
            case SETTLEMENT_TYPE_CODE:
                ir.settlement_type = value;
                break;
            case SETTLEMENT_TIME_CODE:
                ir.settlement_time = value;
                break;
            case TICK_RULE_CODE:
                ir.tick_rule = value;
                break;
            case GROUP_ID_CODE:
                ir.group_id = value;
                break;
            case INSTRUMENT_ID_CODE:
                ir.instrument_id = value;
                break;
            case CONVERSION_FACTOR_CODE:
                ir.convertion_factor = (value.length() == 0) ? 0 : Double.parseDouble(value);
                break;
            default:
                // The three ADD_* codes land here, since they belong to the Additional overload.
                throw new IllegalStateException("Unknown instrument field.");
        }
    }

    /**
     * Sets additional instrument field of a given instrument record.
     */
    public void setField(InstrumentRecord.Additional ai, String value) {
        // Accepts only UNDEFINED and the three ADD_* codes; any main-record code throws
        // IllegalStateException. A malformed spc throws NumberFormatException, which is unchecked
        // and so is not declared.
        switch (code) {
            case UNDEFINED_CODE:
                break;
            case ADD_UNDERLYING_CODE:
                ai.underlying = value;
                break;
            case ADD_SPC_CODE:
                ai.spc = (value.length() == 0) ? 0 : Double.parseDouble(value);
                break;
            case ADD_SETTLEMENT_TYPE_CODE:
                ai.settlement_type = value;
                break;
            default:
                throw new IllegalStateException("Unknown instrument field.");
        }
    }

    /**
     * Formats main instrument field of a given instrument record.
     */
    public String formatField(InstrumentRecord ir) {
        // String members come back exactly as stored, so a record from the no-argument constructor
        // gives "" for them. Numeric members never give "": zero formats as "0", so an empty input
        // does not come back as an empty string.
        switch (code) {
            case UNDEFINED_CODE:
                return "";
            case TYPE_CODE:
                return ir.type;
            case SYMBOL_CODE:
                return ir.symbol;
            case UNDERLYING_CODE:
                return ir.underlying;
            case PRODUCT_CODE:
                return ir.product;
            case COUNTRY_CODE:
                return ir.country;
            case CURRENCY_CODE:
                return ir.currency;
            case EXCHANGE_CODE:
                return ir.exchange;
            case DESCRIPTION_CODE:
                return ir.description;
            case CUSIP_CODE:
                return ir.cusip;
            case INDUSTRY_CODE:
                return Integer.toString(ir.industry);
            case SPC_CODE:
                return toString(ir.spc);
            case DV_CODE:
                return toString(ir.dv);
            case EXPIRATION_CODE:
                synchronized (DATE_FORMAT) {
                    // A zero expiration, which setField stores for an empty input, formats as the
                    // epoch day rather than as an empty string; the same holds for the first
                    // notice date below.
                    return DATE_FORMAT.format(new Date(ir.expiration));
                }
            case EXPIRATION_STYLE_CODE:
                return ir.expiration_style;
            case FIRST_NOTICE_DATE_CODE:
                synchronized (DATE_FORMAT) {
                    return DATE_FORMAT.format(new Date(ir.first_notice_date));
                }
            case STRIKE_CODE:
                return toString(ir.strike);
            case OPTION_ROOT_CODE:
                return ir.option_root;
            case CALL_SYMBOL_CODE:
                return ir.call_symbol;
            case PUT_SYMBOL_CODE:
                return ir.put_symbol;
            case EXERCISE_STYLE_CODE:
                return ir.exercise_style;
            case SETTLEMENT_TYPE_CODE:
                return ir.settlement_type;
            case SETTLEMENT_TIME_CODE:
                return ir.settlement_time;
            case TICK_RULE_CODE:
                return ir.tick_rule;
            case GROUP_ID_CODE:
                return ir.group_id;
            case INSTRUMENT_ID_CODE:
                return ir.instrument_id;
            case CONVERSION_FACTOR_CODE:
                return toString(ir.convertion_factor);
            default:
                // The same three ADD_* codes that setField rejects reach this branch.
                throw new IllegalStateException("Unknown instrument field.");
        }
    }

    /**
     * Formats additional instrument field of a given instrument record.
     */
    public String formatField(InstrumentRecord.Additional ai) {
        switch (code) {
            case UNDEFINED_CODE:
                return "";
            case ADD_UNDERLYING_CODE:
                return ai.underlying;
            case ADD_SPC_CODE:
                return toString(ai.spc);
            case ADD_SETTLEMENT_TYPE_CODE:
                return ai.settlement_type;
            default:
                throw new IllegalStateException("Unknown instrument field.");
        }
    }

    /**
     * Returns the name of this instrument field.
     */
    public String getName() {
        return name;
    }

    /**
     * Looks up instrument field object by field name.
     * @param name the name of the instrument field.
     * @return instrument field object or null.
     */
    public static InstrumentField find(String name) {
        // The lookup is exact and case-sensitive on the registered name; an unknown name, or null,
        // gives null.
        return (InstrumentField) NAME_FIELD.get(name);
    }

    /**
     * Writes a double as a plain decimal string that setField can read back. A whole number within
     * int range prints as an integer, so 25.0 gives "25". Values from 0.01 up to one million use
     * Double.toString, so 12.5 gives "12.5". Anything else goes through NumberFormat, so 0.0001
     * gives "0.0001" instead of "1.0E-4", 12345678.5 gives "12345678.5", and -2.5 gives "-2.5".
     */
    private static String toString(double d) {
        // The int cast saturates at the int limits, so 3.0E9 fails this test, reaches NumberFormat
        // and prints "3000000000".
        if (d == (int)d)
            return Integer.toString((int)d);
        if (d >= .01 && d < 1000000)
            return Double.toString(d);
        // Locale.US fixes '.' as the decimal point, and turning off grouping drops thousands
        // separators, so Double.parseDouble can read the result back. Twenty fraction digits keep
        // small values from being rounded away.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(20);
        nf.setGroupingUsed(false);
        return nf.format(d);
    }
}
