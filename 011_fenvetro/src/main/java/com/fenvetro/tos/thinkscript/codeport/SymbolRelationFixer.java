/*
 * Rewrites a call with at most two arguments, keeping its function name and quoting the price
 * argument when it names a FundamentalType. If the first value is missing, only the name and "("
 * are written. The price argument is the one named price, or the first argument when it is
 * positional.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

public class SymbolRelationFixer extends AbstractFunctionFixer {

    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence result, String plotName) {
        result.append(args.getFunction()).append("(");
        String firstValue = args.getValue(0);
        if (firstValue == null) {
            return;
        }
        handleParameter(result, args.getName(0), firstValue, 0);
        if (args.getValue(1) != null) {
            result.append(", ");
            handleParameter(result, args.getName(1), args.getValue(1), 1);
        }
    }

    private static void handleParameter(MutableCharSequence result, String name, String rawValue, int index) {
        // A trimmed value that getFundamentalTypeOrNull recognizes is written inside quotes. Any
        // other value is written as is.
        if ("price".equalsIgnoreCase(name) || (name == null && index == 0)) {
            String value = rawValue.trim();
            FundamentalType type = FundamentalType.getFundamentalTypeOrNull(value);
            if (type != null) {
                append(name, "\"" + value + "\"", result);
            } else {
                append(name, value, result);
            }
        } else {
            append(name, rawValue, result);
        }
    }

    /**
     * The value is trimmed on every path, so the raw branch loses its surrounding spaces here as
     * well.
     */
    private static void append(String name, String value, MutableCharSequence result) {
        assert value != null;
        if (name != null) {
            result.append(name).append(" = ");
        }
        result.append(value.trim());
    }

    @Override
    public int getSize() {
        return 2;
    }
}
