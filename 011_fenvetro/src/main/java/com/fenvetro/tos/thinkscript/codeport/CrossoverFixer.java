/*
 * Rewrites an old crossover call as a Crosses call built from its direction and value arguments.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

public class CrossoverFixer extends AbstractFunctionFixer {
    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence result, String plotName) {
        // An unnamed argument at position 0, or one named "direction", is the direction; every
        // other argument becomes the value, and a later one overwrites an earlier one.
        String direction = null;
        String value = null;

        for (int i = 0; i < args.getSize(); i++) {
            String name = args.getName(i);

            if (name == null) {
                if (i == 0)
                    direction = args.getValue(i);
                else
                    value = args.getValue(i);
            } else {
                if (args.isName(i, "direction")) {
                    direction = args.getValue(i);
                } else {
                    value = args.getValue(i);
                }
            }
        }

        // With either argument missing, nothing is appended.
        if (direction == null || value == null)
            return;
        // Example: direction d and value a > b append "Crosses((a > b) != 0, 0.5, d", comparing
        // the value against 0.
        result
                .append("Crosses").append(BRACKET)
                .append("(").append(value).append(") != 0").append(LAST_COMMA)
                .append("0.5").append(LAST_COMMA)
                .append(direction);
    }

    @Override
    public int getSize() {
        return 2;
    }
}
