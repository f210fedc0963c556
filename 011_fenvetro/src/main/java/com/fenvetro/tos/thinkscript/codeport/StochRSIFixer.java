/*
 * Rewrites a StochRSI call. It renames length to RSI_length, RSI_choice to RSI_average_type and
 * smoothingType to averageType, and the two average type arguments are converted to AverageType
 * constant names. Every other argument is copied positionally or as name = value.
 * AddCloudFixer.truncEndingToken then handles the trailing separator.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.functions.AverageType;
import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

public class StochRSIFixer extends AbstractFunctionFixer {
    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence buffer, String plotName) {
        buffer.append("StochRSI").append("(");
        for (int i = 0; i < args.getSize(); i++) {
            // Empty slots are skipped, so later positional values shift left in the output.
            if (args.getValue(i) == null) {
                continue;
            }
            if (args.isName(i, "length")) {
                buffer.append("RSI_length = ").append(args.getValue(i)).append(", ");
            } else if (args.isName(i, "RSI_choice")) {
                buffer.append("RSI_average_type = ").append(changeValue(args.getValue(i))).append(", ");
            } else if (args.isName(i, "smoothingType")) {
                buffer.append("averageType = ").append(changeValue(args.getValue(i))).append(", ");
            } else {
                if (args.getName(i) != null) {
                    buffer.append(args.getName(i)).append(" = ");
                }
                buffer.append(args.getValue(i)).append(", ");
            }
        }
        AddCloudFixer.truncEndingToken(buffer);
    }

    private static String changeValue(String value) {
        // Quotes and surrounding spaces are removed before the lookup. A value that matches no
        // AverageType is returned untouched, spaces included.
        AverageType averageType = AverageType.findByName(value.trim().replace("\"", ""));
        if (averageType != null) {
            return averageType.getConstantName();
        }
        return value;
    }

    @Override
    public int getSize() {
        return 9;
    }
}
