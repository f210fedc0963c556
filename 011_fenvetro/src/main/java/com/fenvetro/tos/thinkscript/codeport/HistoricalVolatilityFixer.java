/*
 * Ports an old HistoricalVolatility call by keeping only its second input. The loop stops at the
 * first argument found at position 1, or named Shortlength or ShortLength, and writes that value
 * alone after the opening bracket.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

public final class HistoricalVolatilityFixer extends AbstractFunctionFixer {

    private static final String OLD_INPUT_2 = "Shortlength";
    private static final String OLD_INPUT_2_WITH_SPACES = "ShortLength";

    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence result, String plotName) {
        result.append("HistoricalVolatility").append(BRACKET);

        for (int i = 0; i < args.getSize(); i++) {
            String value = args.getValue(i);

            if (value == null) {
                continue;
            }

            // Example: (20, 10) appends "HistoricalVolatility(10"; if no argument qualifies, only
            // "HistoricalVolatility(" is written.
            if (i == 1 || args.isName(i, OLD_INPUT_2) || args.isName(i, OLD_INPUT_2_WITH_SPACES)) {
                result.append(value.trim());
                return;
            }
        }
    }

    @Override
    public int getSize() {
        return 2;
    }
}
