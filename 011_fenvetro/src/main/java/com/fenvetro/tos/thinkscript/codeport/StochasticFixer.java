/*
 * Rewrites a stochastic-style call whose output name, slot count and average-type position come
 * from the constructor. A value named smoothingType, or a positional value at the configured
 * index, is converted by changeValue into an AverageType constant expression. Every other argument
 * is copied with its name when it has one, and AddCloudFixer.truncEndingToken handles the trailing
 * separator.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.functions.AverageType;
import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

import java.util.regex.Pattern;

public class StochasticFixer extends AbstractFunctionFixer {

    public static final String AVERAGE_TYPE_SIMPLE = AverageType.SIMPLE.getConstantName();
    public static final String AVERAGE_TYPE_EXPONENTIAL = AverageType.EXPONENTIAL.getConstantName();

    /**
     * Matches an expression already shaped like if (flag == 1) then "SMA" else "EMA", so its
     * strings are swapped for constants instead of being wrapped a second time.
     */
    private static final Pattern OLD_CODE_PORT_PATTERN = Pattern.compile(
            "if \\([a-zA-Z_][a-zA-Z0-9_]* == 1\\) then \"SMA\" else \"EMA\"");
    private final String name;
    private final int size;
    /**
     * The positional slot that carries the average type.
     */
    private final int index;

    public StochasticFixer(String stochastics, int size, int index) {
        this.name = stochastics;
        this.size = size;
        this.index = index;
    }

    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence buffer, String plotName) {
        buffer.append(name).append("(");
        for (int i = 0; i < args.getSize(); i++) {
            String value = args.getValue(i);
            if (value == null) {
                continue;
            }
            // smoothingType is renamed to averageType whatever its position.
            if (args.isName(i, "smoothingType")) {
                buffer.append("averageType").append(" = ").append(changeValue(value)).append(", ");
                continue;
            }

            // Only a positional value at this slot is converted. A named argument here falls
            // through and is copied as is.
            if (i == index && args.getName(i) == null) {
                buffer.append(changeValue(value)).append(", ");
                continue;
            }
            if (args.getName(i) != null) {
                buffer.append(args.getName(i)).append(" = ");
            }
            buffer.append(value).append(", ");
        }
        AddCloudFixer.truncEndingToken(buffer);
    }

    /**
     * Checks, in this order: a known AverageType name, then the matching if-expression, then an
     * integer, and finally any other expression. For example, "1" gives the simple constant, "3"
     * gives the exponential one, and "len" becomes if (len == 1) then SIMPLE else EXPONENTIAL.
     */
    private static String changeValue(String value) {
        // Try to convert an average type name, an old ported expression or a numeric flag.
        value = value.trim();
        AverageType averageType = AverageType.findByName(value.replace("\"", ""));
        if (averageType != null) {
            return averageType.getConstantName();
        }
        if (OLD_CODE_PORT_PATTERN.matcher(value).matches()) {
            return value
                    .replace("\"EMA\"", AVERAGE_TYPE_EXPONENTIAL)
                    .replace("\"SMA\"", AVERAGE_TYPE_SIMPLE);
        }
        try {
            int i = Integer.parseInt(value);
            return translateToEnum(i);
        } catch (NumberFormatException ignored) {
            return "if (" + value + " == 1) then " + AVERAGE_TYPE_SIMPLE + " else " + AVERAGE_TYPE_EXPONENTIAL;
        }
    }

    /**
     * Any integer other than 1, including 0 and negative values, maps to exponential.
     */
    public static String translateToEnum(int i) {
        if (i == 1) {
            return AVERAGE_TYPE_SIMPLE;
        }
        return AVERAGE_TYPE_EXPONENTIAL;
    }

    @Override
    public int getSize() {
        return size;
    }
}
