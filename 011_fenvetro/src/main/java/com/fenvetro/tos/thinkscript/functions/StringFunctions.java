/*
 * Implements the script-level text functions: formatting a number as plain text, a price, dollars
 * or a percent, joining and measuring strings, and comparing strings with the result returned as a
 * double. The number formatters first pass the value to formatSpecial, which returns NaN and
 * infinities in Java's own spelling instead of sending them to a formatter. addFunctions describes
 * each method to a function collection by script name, Java method name and parameter types, and
 * sets its group and flags.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

import java.text.NumberFormat;
import java.util.IllegalFormatException;

import org.jetbrains.annotations.Nullable;

/**
 * The <b>StringFunctions</b> class contains functions that
 * work with text and convert values to text.
 */
public class StringFunctions {

    public static final String STRING_LENGTH = "stringLength";
    /**
     * Localized template whose single %s receives the formatter's exception message when asText
     * rejects a pattern.
     */
    public static final String FORMAT_ERROR = LocalizerHook.getString_u("toschart.thinkscript.functions.StringFunctions.FormatError", "format error: %s");
    public static final String IS_STRING_EQUAL = "IsStringEqual";
    public static final String IS_STRING_NOT_EQUAL = "IsStringNotEqual";

    /**
     * Built on the first asPercent call and reused by every later call; it is one static instance
     * shared by all callers of the class.
     */
    private static NumberFormat percentFormat;

    private StringFunctions() {}

    /**
     * Non-finite values return early as "NaN", "Infinity" or "-Infinity". Other values go to the
     * default-locale percent format, which scales by 100 and keeps at most two fraction digits, so
     * 0.1234 becomes "12.34%" in an English locale.
     */
    public static String asPercent(@FunctionParameterName("value") double x) {
        if (percentFormat == null) {
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(2);
        }
        String result = formatSpecial(x);
        if (result != null)
            return result;
        return percentFormat.format(x);
    }

    /**
     * Joins the string forms of both arguments with no separator, so "a" and "b" give "ab".
     */
    public static String concat(@FunctionParameterName("value1") Any s1, @FunctionParameterName("value2") Any s2) {
        return s1.getString() + s2.getString();
    }

    /**
     * Returns the character count as a double, so "abc" gives 3.0.
     */
    public static double stringLength(@FunctionParameterName("value1") Any param) {
        return param.getString().length();
    }

    /**
     * A null Any throws NullPointerException naming the argument, but null string contents are
     * allowed. Two null strings compare equal, and a null and a non-null string compare unequal.
     * Otherwise String.equals decides, case-sensitively, and boolean2double converts the result.
     */
    public static double isStringEqual(Any any1, Any any2) {
        if (any1 == null) {
            throw new NullPointerException("any1");
        }
        if (any2 == null) {
            throw new NullPointerException("any2");
        }
        String string1 = any1.getString();
        String string2 = any2.getString();

        if (string1 == null) {
            return InternalFunctions.boolean2double(string2 == null);
        }
        return InternalFunctions.boolean2double(string1.equals(string2));
    }

    /**
     * Exact negation of isStringEqual, with the same null checks; a null string differs from any
     * non-null one.
     */
    public static double isStringNotEqual(Any any1, Any any2) {
        if (any1 == null) {
            throw new NullPointerException("any1");
        }
        if (any2 == null) {
            throw new NullPointerException("any2");
        }
        String string1 = any1.getString();
        String string2 = any2.getString();

        if (string1 == null) {
            return InternalFunctions.boolean2double(string2 != null);
        }
        return InternalFunctions.boolean2double(!string1.equals(string2));
    }

    /**
     * Uses the price format that coreApi gives for its current symbol, so the same value can print
     * differently from one instrument to another.
     */
    public static String asPrice(ScriptCoreApi coreApi, @FunctionParameterName("value") double x) {
        return coreApi.getPriceFormat(coreApi.getSymbol()).format(x);
    }

    private static String fastTwoDecimals(double x) {
        if (x < 0)
            return "-" + fastTwoDecimals(-x);
        long v = (long) x;
        int dec = (int) Math.round((x - v) * 100);
        if (dec == 100) {
            v++;
            dec = 0;
        }
        return v + "." + (dec < 10 ? "0" : "") + dec;
    }

    /**
     * Returns Java's spelling of a non-finite value and null for a finite one; a null result tells
     * the caller to go on to its normal formatter.
     */
    @Nullable
    private static String formatSpecial(double x) {
        if (!Double.isNaN(x) && !Double.isInfinite(x))
            return null;
        return String.valueOf(x);
    }

    public static String asText(@FunctionParameterName("value") double x,
                                @DefaultThinkScriptConstantValue(family = StringFormat.FAMILY, name = "TWO_DECIMAL_PLACES")
                                @FunctionParameterName("format") String format) throws ThinkScriptArgumentException {
        String result = formatSpecial(x);
        if (result != null)
            return result;
        if (StringFormat.TWO_DECIMAL_PLACES.equals(format))
            return fastTwoDecimals(x);
        try {
            // x is the only argument, so the pattern can refer to it only as the first argument. A
            // pattern such as "%d" that does not fit a double raises an IllegalFormatException,
            // which is rethrown as a ThinkScriptArgumentException carrying the localized message.
            return String.format(format, x);
        } catch (IllegalFormatException e) {
            throw new ThinkScriptArgumentException(String.format(FORMAT_ERROR, e.getMessage()));
        }
    }

    /**
     * Formats through asText with the DOLLAR pattern, so 1234.5 becomes "$1,234.50" in a locale
     * that groups with commas, and NaN still comes back as "NaN".
     */
    public static String asDollars(@FunctionParameterName("value") double x) throws ThinkScriptArgumentException {
        return asText(x, StringFormat.DOLLAR.getId());
    }

    /**
     * Registers eight functions and marks every record range independent. The five public
     * formatting and joining functions go in the Others group. The two comparisons and
     * stringLength are marked hidden-system and are given no group.
     */
    static void addFunctions(IFunctionCollection fc) {
        FunctionRecord r;

        // AsPrice passes true where every other record passes false, and its Java method takes a
        // ScriptCoreApi ahead of the double listed here.
        r = BaseFunctions.getFunctionRecord(false, false, StringFunctions.class, "AsPrice", "asPrice", true, false, new Class[]{double.class});
        r.setRangeIndependent();
        r.setGroup(StudyFunctionSet.OTHER_GROUP);
        fc.addFunction(r);

        r = BaseFunctions.getFunctionRecord(false, false, StringFunctions.class, "AsText", "asText", false, false, new Class[]{double.class, String.class});
        r.setRangeIndependent();
        r.setGroup(StudyFunctionSet.OTHER_GROUP);
        fc.addFunction(r);

        r = BaseFunctions.getFunctionRecord(false, false, StringFunctions.class, "AsDollars", "asDollars", false, false, new Class[]{double.class});
        r.setRangeIndependent();
        r.setGroup(StudyFunctionSet.OTHER_GROUP);
        fc.addFunction(r);

        r = BaseFunctions.getFunctionRecord(false, false, StringFunctions.class, "AsPercent", "asPercent", false, false, new Class[]{double.class});
        r.setRangeIndependent();
        r.setGroup(StudyFunctionSet.OTHER_GROUP);
        fc.addFunction(r);

        // The script name "Concat" here matches StudyFunctionSet.FN_CONCAT, but it is written out
        // as a literal.
        r = BaseFunctions.getFunctionRecord(false, false, StringFunctions.class, "Concat", "concat", false, false, new Class[]{Any.class, Any.class});
        r.setRangeIndependent();
        r.setGroup(StudyFunctionSet.OTHER_GROUP);
        fc.addFunction(r);

        // The script name comes from IS_STRING_EQUAL, while the Java method name is a separate
        // literal; both must keep matching the method declared above.
        r = BaseFunctions.getFunctionRecord(false, false, StringFunctions.class, IS_STRING_EQUAL, "isStringEqual", false, false, new Class[]{Any.class, Any.class});
        r.setHiddenSystem(true);
        r.setRangeIndependent();
        fc.addFunction(r);

        r = BaseFunctions.getFunctionRecord(false, false, StringFunctions.class, STRING_LENGTH, STRING_LENGTH, false, false, new Class[]{Any.class});
        r.setHiddenSystem(true);
        r.setRangeIndependent();
        fc.addFunction(r);

        r = BaseFunctions.getFunctionRecord(false, false, StringFunctions.class, IS_STRING_NOT_EQUAL, "isStringNotEqual", false, false, new Class[]{Any.class, Any.class});
        r.setHiddenSystem(true);
        r.setRangeIndependent();
        fc.addFunction(r);
    }
}
