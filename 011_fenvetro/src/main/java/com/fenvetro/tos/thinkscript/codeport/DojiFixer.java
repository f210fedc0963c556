/*
 * Ports an old Doji call, passing positional and named arguments through and converting a named
 * percent into a bodyFactor fraction.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

public class DojiFixer extends AbstractFunctionFixer {

    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence result, String plotName) {
        result.append("Doji").append(BRACKET);

        for (int i = 0; i < args.getSize(); i++) {
            // Arguments with no value are skipped entirely.
            String value = args.getValue(i);
            if (value == null)
                continue;

            String name = args.getName(i);
            if (name == null) {
                // A positional value is appended with a trailing ", ", so the buffer ends with a
                // separator until truncEndingToken runs after the loop.
                result.append(value).append(LAST_COMMA);
            } else if (args.isName(i, "percent")) {
                Integer percent;
                try {
                    // Only a whole number converts; "10.5" or "x" throws, and the argument is
                    // passed through under its original name.
                    percent = Integer.valueOf(value.trim());
                } catch (NumberFormatException e) {
                    AddCloudFixer.appendArg(result, args.getName(i), value);
                    continue;
                }

                // Example: percent = 25 becomes bodyFactor 0.25 (25 / 100.0).
                AddCloudFixer.appendArg(result, "bodyFactor", Double.toString(percent.doubleValue() / 100.0));
            } else if (args.getName(i) != null) {
                AddCloudFixer.appendArg(result, args.getName(i), value);
            }
        }
        AddCloudFixer.truncEndingToken(result);
    }

    @Override
    public int getSize() {
        return 2;
    }
}
