/*
 * Ports an old LinearRegrIndicator call to LinearRegCurve. Positional arguments 0 and 1 become
 * named length and price, while named arguments keep their trimmed names; each is written as
 * "name= value".
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

public final class LinearRegrIndicatorFixer extends AbstractFunctionFixer {

    public static final String LENGTH_PROPERTY = "length";
    public static final String PRICE_PROPERTY = "price";

    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence result, String plotName) {
        result.append("LinearRegCurve").append(BRACKET);

        for (int i = 0; i < args.getSize(); i++) {
            String value = args.getValue(i);

            if (value == null) {
                continue;
            }

            String paramName = args.getName(i);
            if (paramName != null) {
                // Only the argument at position 1 is preceded by ", ", so the output joins two
                // arguments at most.
                if (i == 1) {
                    result.append(LAST_COMMA);
                }
                result.append(paramName.trim()).append("= ").append(value.trim());
                continue;
            }

            switch (i) {
                case 0: {
                    // Example: positional (20, close) appends "LinearRegCurve(length= 20, price=
                    // close".
                    result.append(LENGTH_PROPERTY).append("= ").append(value.trim());
                    break;
                }
                case 1: {
                    result.append(LAST_COMMA).append(PRICE_PROPERTY).append("= ").append(value.trim());
                    break;
                }
            }
        }
    }

    @Override
    public int getSize() {
        return 2;
    }
}
