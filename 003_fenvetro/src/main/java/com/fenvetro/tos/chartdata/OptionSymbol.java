/*
 * Holds the parts of an option symbol (the underlying split into base and namespace, the
 * expiration day, call/put and the strike) and converts between them and the dotted text form.
 * Fields are filled either by the validating component constructor or by parse, which the string
 * constructor and valueOfOrNull share. The text form is cached in optionSymbol, set by parse or
 * built on the first getOptionSymbol call. Equality and hashing use the parts, never the cached
 * text.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * OptionSymbol builds OCC symbol string for option and allows to split string
 * representation of option's OCC symbol into components: underlying symbol,
 * expiration day, call/put and strike.
 */
public class OptionSymbol {

    /**
     * Expiration days are resolved in GMT both when parsing the yyMMdd text and when looking up a
     * day id, so both paths agree on calendar days.
     */
    private static final Timing EXPIRATION_TIMING = Timing.GMT;

    /**
     * Underlying symbol without namespace part (namespace is accessed via separate field).
     */
    private String underlyingSymbol;

    private String namespace;

    private Timing.Day expirationDay;

    private CallPut callPut;

    private double strike;

    /**
     * Option symbol, calculated lazily.
     */
    private String optionSymbol;

    /**
     * Used by valueOfOrNull, which then fills every field through parse.
     */
    private OptionSymbol() {}

    public OptionSymbol(String underlyingSymbol, int expirationDayId, CallPut callPut, double strike) {
        if (underlyingSymbol == null || callPut == null)
            throw new NullPointerException();
        String errorMessage = SymbolUtil.isValidUnderlyingSymbol(underlyingSymbol);
        if (errorMessage != null)
            throw new IllegalArgumentException(
                "Underlying symbol " + underlyingSymbol + " is invalid. Reason: " + errorMessage);
        namespace = SymbolUtil.getNamespace(underlyingSymbol);
        this.underlyingSymbol = SymbolUtil.dropNamespace(underlyingSymbol, namespace);
        expirationDay = EXPIRATION_TIMING.getById(expirationDayId);
        this.callPut = callPut;
        if (Double.isNaN(strike) || Double.isInfinite(strike))
            throw new IllegalArgumentException("Strike " + strike);
        this.strike = strike;
    }

    /**
     * Index errors that parse raises on too-short input propagate unchanged; only returned
     * messages become IllegalArgumentException.
     */
    public OptionSymbol(String optionSymbol) {
        String result = parse(optionSymbol);
        if (result != null)
            throw new IllegalArgumentException(result);
    }

    public static OptionSymbol valueOfOrNull(String optionSymbol) {
        OptionSymbol result = new OptionSymbol();
        try {
            String error = result.parse(optionSymbol);
            return error == null ? result : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Parses option symbol and calculates fields of the class.
     * Error is returned if either symbol is invalid or is not an option.
     * Returns null if no errors.
     */
    private String parse(String optionSymbol) {
        namespace = SymbolUtil.getNamespace(optionSymbol);
        optionSymbol = SymbolUtil.dropNamespace(optionSymbol, namespace);

        if (optionSymbol.charAt(0) != '.') {
            return "Option symbol must start with '.'";
        }
        if (!Character.isDigit(optionSymbol.charAt(optionSymbol.length() - 1))) {
            return "Option symbol must end with digit";
        }

        // Taking the later of the last C and the last P finds the side letter just before the
        // strike; for ".XYZ" + six date digits + "P12.5", i points at P, the six characters before
        // it are the date and the text after it is the strike.
        int i = Math.max(optionSymbol.lastIndexOf('C'), optionSymbol.lastIndexOf('P'));
        if (i == -1) {
            return "C or P expected";
        }

        // Assumes exactly six date characters sit before the letter; if i is below 7 the end index
        // falls below 1 and substring throws.
        underlyingSymbol = optionSymbol.substring(1, i - 6);
        // The namespace is reattached so validation sees the same full form the component
        // constructor checks.
        String errorMessage = SymbolUtil.isValidUnderlyingSymbol(underlyingSymbol + namespace);
        if (errorMessage != null)
            return "Underlying symbol is invalid. Reason: " + errorMessage;

        DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        dateFormat.setTimeZone(EXPIRATION_TIMING.getTimeZone());

        Date expirationDate;
        String expirationDateString = optionSymbol.substring(i - 6, i);

        try {
            expirationDate = dateFormat.parse(expirationDateString);
        } catch (ParseException e) {
            return "Can't parse expiration";
        }
        // SimpleDateFormat is lenient by default, so a value such as month 13 parses by rolling
        // into the next year; the formatted string then differs, and the symbol is rejected.
        if (!expirationDateString.equals(dateFormat.format(expirationDate)))
            return "Can't parse expiration date for symbol";

        expirationDay = EXPIRATION_TIMING.getByTime(expirationDate.getTime());

        callPut = CallPut.findByCharCode(optionSymbol.charAt(i));
        if (callPut == null)
            return "Couldn't get option type from symbol";

        String strikeString = optionSymbol.substring(i + 1);
        strike = DoubleFormat.STRIKE.parse(strikeString);

        // The same round trip applies to the strike: text that parses but does not match the
        // canonical STRIKE format is rejected.
        if (!strikeString.equals(DoubleFormat.STRIKE.format(strike))) {
            return "Couldn't get strike from symbol";
        }

        // The cached string keeps the namespace, like a symbol built from components.
        this.optionSymbol = optionSymbol + namespace;
        return null;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol + namespace;
    }

    public Timing.Day getExpirationDay() {
        return expirationDay;
    }

    public static long expirationDayIdToTime(int dayId) {
        return Timing.getGMTNoon(dayId);
    }

    /**
     * Expiration time in UNIX units - noon on expiration day.
     */
    public long getExpirationTime() {
        return expirationDayIdToTime(expirationDay.day_id);
    }

    public CallPut getCallPut() {
        return callPut;
    }

    public double getStrike() {
        return strike;
    }

    /**
     * Return OCC option symbol; when built from components it includes the namespace part.
     */
    public String getOptionSymbol() {
        if (optionSymbol == null) {
            // substring(2) drops the first two digits of year_month_day_number to produce the same
            // six-digit date text that parse reads.
            optionSymbol = "." + underlyingSymbol + String.valueOf(expirationDay.year_month_day_number).substring(2) +
                    callPut.getCharCodeString() + DoubleFormat.STRIKE.format(strike) + namespace;
        }
        return optionSymbol;
    }

    @Override
    public String toString() {
        return getOptionSymbol();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OptionSymbol that = (OptionSymbol) o;

        // Double.compare tells 0.0 from -0.0, so those strikes are unequal; the constructor
        // already rules out NaN.
        if (Double.compare(that.strike, strike) != 0) return false;
        if (callPut != that.callPut) return false;
        if (!expirationDay.equals(that.expirationDay)) return false;
        if (!underlyingSymbol.equals(that.underlyingSymbol)) return false;
        return namespace.equals(that.namespace);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = underlyingSymbol.hashCode();
        result = 31 * result + namespace.hashCode();
        result = 31 * result + expirationDay.hashCode();
        result = 31 * result + callPut.hashCode();
        // Both zeros compare equal to +0.0 here and hash to 0, which is consistent with equals
        // because unequal objects may share a hash.
        temp = strike != +0.0d ? Double.doubleToLongBits(strike) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

}
