/*
 * Pairs a numeric value with its text form for the ThinkScript engine, which calls the two static
 * converters named by the MN_ constants.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;

@SuppressWarnings("UnusedDeclaration")
// functions are used from ThinkScript engine
public class Any {
    public static final String MN_STRING_2_ANY = "string2any";
    public static final String MN_DOUBLE_2_ANY = "double2any";
    private final String string;
    private final double value;

    public Any(double value, String string) {
        this.string = string;
        this.value = value;
    }

    public String getString() {
        return string;
    }

    public static Any string2any(String value) {
        // Values built from a string carry NaN as their number.
        return new Any(Double.NaN, value);
    }

    public static Any double2any(double value, ScriptCoreApi core) {
        // The text form comes from the core API's rounding of the value.
        return new Any(value, core.round(value));
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getString();
    }
}
