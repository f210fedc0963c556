/*
 * Ports an old Hammer_HangingMan call to either Hammer or HangingMan, depending on the plot being
 * referenced. The old length and factor inputs, defaulting to 14 and 2, are mapped onto four named
 * arguments: length feeds both length and trendSetup, bodyFactor is fixed at 1, and factor becomes
 * shadowFactor.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

public class HammerHangingManFixer extends AbstractFunctionFixer {

    public static final String OLD_LENGTH = "length";
    public static final String OLD_FACTOR = "factor";
    public static final String NEW_LENGTH = "length";
    public static final String NEW_TREND_SETUP = "trendSetup";
    public static final String NEW_BODY_FACTOR = "bodyFactor";
    public static final String NEW_SHADOW_FACTOR = "shadowFactor";

    /**
     * These indices match the old positional order, so a positional argument at index i lands in
     * inputs[i].
     */
    private static final int LENGTH = 0;
    private static final int FACTOR = 1;

    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence result, String plotName) {
        // A null plot name, or any plot name other than HangingMan, produces Hammer.
        if (plotName != null && IdentifierUtils.isSameName(plotName, "HangingMan")) {
            result.append("HangingMan");
        } else {
            result.append("Hammer");
        }
        result.append(BRACKET);
        // Defaults used when the old call omits an input.
        String[] inputs = new String[] {"14", "2"};

        for (int i = 0; i < args.getSize(); i++) {
            String value = args.getValue(i);

            if (value == null) {
                continue;
            }

            if (args.isName(i, OLD_LENGTH)) {
                inputs[LENGTH] = value;
            } else if (args.isName(i, OLD_FACTOR)) {
                inputs[FACTOR] = value;
            } else { //positional argument
                inputs[i] = value;
            }
        }

        AddCloudFixer.appendArg(result, NEW_LENGTH, inputs[LENGTH]);
        // Example: a call of (20) on plot HangingMan yields length 20, trendSetup 20, bodyFactor 1
        // and shadowFactor 2.
        AddCloudFixer.appendArg(result, NEW_TREND_SETUP, inputs[LENGTH]);
        AddCloudFixer.appendArg(result, NEW_BODY_FACTOR, "1");
        AddCloudFixer.appendArg(result, NEW_SHADOW_FACTOR, inputs[FACTOR]);
        AddCloudFixer.removeEndingToken(result, LAST_COMMA);
    }

    @Override
    public int getSize() {
        return 2;
    }
}
