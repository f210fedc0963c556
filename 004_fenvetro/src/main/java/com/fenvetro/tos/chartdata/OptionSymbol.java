/*
 * Parses, builds and compares option symbols made of a dot, the underlying, a six-digit yyMMdd
 * expiration, a call/put character and a strike, with any namespace kept as a suffix. Objects come
 * either from the component constructor or from parse. The component constructor checks the
 * underlying and the strike. Parse splits a text symbol and checks that its date and strike format
 * back to exactly the same text. The text form is cached in optionSymbol: parse stores the input,
 * while getOptionSymbol builds it lazily for objects made from components. Equality and hashing
 * use the parsed parts, never the cached text.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.BasicSymbolUtil;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Option symbol of the form: '.' UNDERLYING_SYMBOL yyMMdd CALL_PUT_CHAR_CODE STRIKE, with an optional namespace.
 */
public class OptionSymbol {
    /**
     * Expiration days are resolved in GMT, and parse sets its date parser to the same zone so the
     * six digits map to that same day.
     */
    private static final Timing EXPIRATION_TIMING = Timing.GMT;

    private String underlyingSymbol;
    private String namespace;
    private Timing.Day expirationDay;
    private CallPut callPut;
    private double strike;
    private String optionSymbol;

    private OptionSymbol() {
    }

    /**
     * The namespace is split off the underlying before it is stored and is added back by
     * getUnderlyingSymbol and getOptionSymbol. A NaN or infinite strike is rejected with
     * IllegalArgumentException.
     */
    public OptionSymbol(String underlyingSymbol, int expirationDayId, CallPut callPut, double strike) {
        if (underlyingSymbol == null || callPut == null)
            throw new NullPointerException();
        String errorMessage = BasicSymbolUtil.isValidUnderlyingSymbol(underlyingSymbol);
        if (errorMessage != null) {
            throw new IllegalArgumentException("Underlying symbol " + underlyingSymbol + " is invalid. Reason: " + errorMessage);
        }
        this.namespace = SymbolUtil.getNamespace(underlyingSymbol);
        this.underlyingSymbol = SymbolUtil.dropNamespace(underlyingSymbol, namespace);
        this.expirationDay = EXPIRATION_TIMING.getById(expirationDayId);
        this.callPut = callPut;
        if (Double.isNaN(strike) || Double.isInfinite(strike))
            throw new IllegalArgumentException("Strike " + strike);
        this.strike = strike;
    }

    /**
     * Throws IllegalArgumentException carrying the message from parse; valueOfOrNull returns null
     * instead.
     */
    public OptionSymbol(String optionSymbol) {
        String result = parse(optionSymbol);
        if (result != null)
            throw new IllegalArgumentException(result);
    }

    /**
     * Returns null both when parse reports an error and when it throws. For example, an empty or
     * too short symbol makes charAt or substring go out of range.
     */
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
     * Returns null on success or an error message on failure. Fields are filled as parsing goes,
     * so a failed call leaves the object partly set.
     */
    private String parse(String optionSymbol) {
        this.namespace = SymbolUtil.getNamespace(optionSymbol);
        optionSymbol = SymbolUtil.dropNamespace(optionSymbol, namespace);
        if (optionSymbol.charAt(0) != '.')
            return "Option symbol must start with '.'";
        if (!Character.isDigit(optionSymbol.charAt(optionSymbol.length() - 1)))
            return "Option symbol must end with digit";
        // Taking the rightmost C or P stops a C or P inside the underlying from being chosen as
        // the type character.
        int i = Math.max(optionSymbol.lastIndexOf('C'), optionSymbol.lastIndexOf('P'));
        if (i == -1)
            return "C or P expected";
        // The six characters just before the type character are the date, so the underlying runs
        // from index 1 to i - 6. With the type character at index 10, the date is indices 4 to 9
        // and the underlying is indices 1 to 3.
        underlyingSymbol = optionSymbol.substring(1, i - 6);
        String errorMessage = SymbolUtil.isValidUnderlyingSymbol(underlyingSymbol + namespace);
        if (errorMessage != null) {
            return "Underlying symbol is invalid. Reason: " + errorMessage;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        dateFormat.setTimeZone(EXPIRATION_TIMING.getTimeZone());
        String expirationDateString = optionSymbol.substring(i - 6, i);
        Date expirationDate;
        try {
            expirationDate = dateFormat.parse(expirationDateString);
        } catch (ParseException e) {
            return "Can't parse expiration";
        }
        // Formatting the parsed date back and comparing it rejects text that the lenient parser
        // would roll over, such as month 13.
        if (!(expirationDateString.equals(dateFormat.format(expirationDate))))
            return "Can't parse expiration date for symbol";
        this.expirationDay = EXPIRATION_TIMING.getByTime(expirationDate.getTime());
        this.callPut = CallPut.findByCharCode(optionSymbol.charAt(i));
        if (callPut == null)
            return "Couldn't get option type from symbol";
        String strikeString = optionSymbol.substring(i + 1);
        strike = DoubleFormat.STRIKE.parse(strikeString);
        // The strike must round-trip through STRIKE formatting, so only the text that
        // STRIKE.format itself produces is accepted.
        if (!strikeString.equals(DoubleFormat.STRIKE.format(strike)))
            return "Couldn't get strike from symbol";
        this.optionSymbol = optionSymbol + namespace;
        return null;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol + namespace;
    }

    public Timing.Day getExpirationDay() {
        return expirationDay;
    }

    /**
     * Converts a day id to noon GMT of that day; getExpirationTime uses it for the stored
     * expiration day.
     */
    public static long expirationDayIdToTime(int dayId) {
        return Timing.getGMTNoon(dayId);
    }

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
     * Built lazily for objects made by the component constructor. The day number drops its first
     * two digits so it matches the yyMMdd layout that parse reads.
     */
    public String getOptionSymbol() {
        if (optionSymbol == null) {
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

        // Double.compare tells +0.0 and -0.0 apart and treats NaN as equal to NaN, unlike the ==
        // operator.
        if (Double.compare(that.strike, strike) != 0) return false;
        if (callPut != that.callPut) return false;
        if (!expirationDay.equals(that.expirationDay)) return false;
        if (!underlyingSymbol.equals(that.underlyingSymbol)) return false;
        if (!namespace.equals(that.namespace)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = underlyingSymbol.hashCode();
        result = 31 * result + namespace.hashCode();
        result = 31 * result + expirationDay.hashCode();
        result = 31 * result + callPut.hashCode();
        // +0.0 and -0.0 both hash to 0.
        temp = strike != +0.0d ? Double.doubleToLongBits(strike) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
