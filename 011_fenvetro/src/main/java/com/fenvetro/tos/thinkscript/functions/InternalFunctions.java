/*
 * Supplies the scalar operations that script expressions call: conditional selection, comparisons
 * and logic on doubles, case-insensitive string equality, NaN and infinity tests, default chart
 * number formatting, and the cast of a double to a bar index. Truth values are carried as doubles,
 * converted with the double2boolean and boolean2double helpers inherited from PublicUtils. The
 * comparison and logic operators return NaN as soon as an operand is NaN, so an unknown value
 * carries through a whole expression. The only state is the per-thread formatter, and every member
 * is static.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeStatic;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class InternalFunctions extends PublicUtils {
    /**
     * Message text for the exception indexerCast throws. It is looked up once, at class load,
     * through LocalizerHook.
     */
    public static final String NAN_INDEX = LocalizerHook.getString_u("toschart.thinkscript.functions.InternalFunctions.NanIndex", "NaN index");

    /**
     * Text that formatDefault returns for NaN instead of handing the value to the formatter.
     */
    public static final String NAN_STRING = "N/A";

    /**
     * Refers to indexerCast by name, with double.class as the last argument. Renaming that method
     * or changing its signature must be mirrored here.
     */
    public static final ASMInvokeStatic INDEXER_CAST = new ASMInvokeStatic(
            InternalFunctions.class,
            "indexerCast",
            ASMHelper.EMPTY_PARAMETERS,
            double.class
    );


    /**
     * DecimalFormat is not thread-safe, so each thread gets its own instance. The pattern groups
     * thousands and keeps at most four fraction digits, so 1234.56789 becomes "1,234.5679".
     */
    private static final ThreadLocal<DecimalFormat> CHART_FORMATTER = ThreadLocal.withInitial(() -> new DecimalFormat("#,##0.####") {
        /**
         * The serial version UID for serialization
         */
        private static final long serialVersionUID = 6327801237401927271L;

        {
            // The symbols are set explicitly so output always uses '.' for decimals and ',' for
            // grouping, whatever the default locale.
            DecimalFormatSymbols dot_separator = new DecimalFormatSymbols();
            dot_separator.setDecimalSeparator('.');
            dot_separator.setGroupingSeparator(',');
            setDecimalFormatSymbols(dot_separator);
        }
    });

    private InternalFunctions() {
    }

    public static double _if(
            @FunctionParameterName("condition") boolean value,
            @FunctionParameterName("true value") double trueValue,
            @FunctionParameterName("false value") double falseValue
    ) {
        return value ? trueValue : falseValue;
    }

    /**
     * Compares the exact runtime class, so a subclass of CustomColor gives false, and null gives
     * false.
     */
    private static boolean isCustomColorClass(Object value) {
        return value != null && value.getClass() == CustomColor.class;
    }

    public static Object ifObject(
            double value,
            Object trueValue,
            Object falseValue
    ) {
        // A NaN condition returns CustomColor.DEFAULT only when a branch is exactly a CustomColor.
        // Any other NaN condition falls through to double2boolean and picks a branch.
        if((isCustomColorClass(trueValue) || isCustomColorClass(falseValue)) && Double.isNaN(value))
            return CustomColor.DEFAULT;
        else
            return double2boolean(value) ? trueValue : falseValue;
    }

    /**
     * Returns the calling thread's instance, so changing its settings affects every later call on
     * that thread, including formatDefault.
     */
    public static DecimalFormat getDefaultChartFormat() {
        return CHART_FORMATTER.get();
    }

    public static String formatDefault(double v) {
        // Negative values from -5e-09 up to, but not including, zero print as "0". Zero and
        // everything else go to the formatter.
        if (Double.isNaN(v)) {
            return NAN_STRING;
        } else if (-5e-09 <= v && v < 0.0) {
            // omit "-" sign
            return "0";
        } else {
            return CHART_FORMATTER.get().format(v);
        }
    }

    public static String double2String(double d) {
        return formatDefault(d);
    }

    public static Boolean Boolean(boolean b) {
        return b;
    }

    public static boolean int2boolean(int i) {
        return i != 0;
    }

    public static double _if(
            @FunctionParameterName("condition") double value,
            @FunctionParameterName("true value") double trueValue,
            @FunctionParameterName("false value") double falseValue
    ) {
        // Unlike the boolean overload, a NaN condition yields NaN rather than either branch.
        if (Double.isNaN(value)) {
            return Double.NaN;
        }
        return double2boolean(value) ? trueValue : falseValue;
    }

    /**
     * These comparisons return NaN if either side is NaN. Otherwise they return the double form of
     * the sign test on TosMath.compare.
     */
    public static double isG(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        return boolean2double(TosMath.compare(a, b) > 0);
    }

    public static double isGE(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        return boolean2double(TosMath.compare(a, b) >= 0);
    }

    public static double isL(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        return boolean2double(TosMath.compare(a, b) < 0);
    }

    public static double isLE(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        return boolean2double(TosMath.compare(a, b) <= 0);
    }

    /**
     * Equality goes through TosMath.equals rather than ==, and isNE negates that same test.
     */
    public static double isEq(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        return boolean2double(TosMath.equals(a, b));
    }

    /**
     * Does not ignore NaN, because it works on strings and is case-insensitive. a must be
     * non-null; a null b gives the false value.
     */
    public static double isStrEq(String a, String b) {
        return boolean2double(a.equalsIgnoreCase(b));
    }

    public static double isNE(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        return boolean2double(!TosMath.equals(a, b));
    }

    /**
     * NaN in either operand gives NaN even when the other operand alone would settle the result,
     * so and(0, NaN) is NaN and or(1, NaN) is NaN.
     */
    public static double and(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        return boolean2double(double2boolean(a) && double2boolean(b));
    }

    public static double or(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.NaN;
        }
        return boolean2double(double2boolean(a) || double2boolean(b));
    }

    public static double not(double a) {
        if (Double.isNaN(a)) {
            return Double.NaN;
        }
        return boolean2double(!double2boolean(a));
    }

    public static boolean isNaN(@FunctionParameterName("value") double a) {
        return Double.isNaN(a);
    }

    public static boolean isInfinite(@FunctionParameterName("value") double a) {
        return Double.isInfinite(a);
    }

    /**
     * NaN throws. Other values truncate toward zero by Java's narrowing rule, so 3.9 gives 3 and
     * -2.7 gives -2. Values beyond the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public static int indexerCast(double arg) throws ThinkScriptArgumentException {
        if (Double.isNaN(arg)) {
            throw new ThinkScriptArgumentException(NAN_INDEX);
        }
        return (int) arg;
    }
}
