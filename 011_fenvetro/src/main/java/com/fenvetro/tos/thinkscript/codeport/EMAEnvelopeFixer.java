/*
 * Ports an old EMAEnvelope call to MovAvgEnvelope by writing a leading 0, then each old argument,
 * with percentShift and price each written twice. percentShift fills both pctAbove and pctBelow,
 * and price fills both priceH and priceL, whether the argument is named or sits at position 1 or
 * 2. Other arguments pass through, named ones as "name = value".
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

public class EMAEnvelopeFixer extends AbstractFunctionFixer {

    public static final String EMA_ENVELOPE_STUDY_NAME = "EMAEnvelope";

    public static final String PERCENT_SHIFT = "percentShift";
    public static final String PCT_ABOVE = "pctAbove";
    public static final String PCT_BELOW = "pctBelow";
    public static final String PRICE = "price";
    public static final String PRICE_H = "priceH";
    public static final String PRICE_L = "priceL";

    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence result, String plotName) {
        result.append("MovAvgEnvelope").append(BRACKET);
        // The leading "0, " is written only if some argument has a value, so a call with no values
        // gets only the name and bracket before truncEndingToken.
        boolean atLeastOneParamSet = false;
        for (int ind = 0; ind < args.getSize(); ind++) {
            if (args.getValue(ind) != null) {
                atLeastOneParamSet = true;
                break;
            }
        }
        if (atLeastOneParamSet) {
            result.append("0, ");
        }
        for (int i = 0; i < args.getSize(); i++) {
            boolean hasName = args.getName(i) != null;
            String value = args.getValue(i);
            if (value == null) {
                continue;
            }
            // Example: positional (10, 2.5, close) appends "MovAvgEnvelope(0, 10, 2.5, 2.5, close,
            // close, " before the ending token is handled.
            if (args.isName(i, PERCENT_SHIFT) || (!hasName && i == 1)) {
                if (hasName) {
                    result.append(PCT_ABOVE).append(" = ").append(value).append(", ")
                            .append(PCT_BELOW).append(" = ").append(value).append(", ");
                } else {
                    // A positional value is written twice so it fills both new slots in order.
                    result.append(value).append(", ").append(value).append(", ");
                }
            } else if (args.isName(i, PRICE) || (!hasName && i == 2)) {
                //put value into both associated parameters
                if (hasName) {
                    result.append(PRICE_H).append(" = ").append(value).append(", ")
                            .append(PRICE_L).append(" = ").append(value).append(", ");
                } else {
                    result.append(value).append(", ").append(value).append(", ");
                }
            } else {
                if (args.getName(i) != null) {
                    result.append(args.getName(i)).append(" = ");
                }
                result.append(value).append(", ");
            }
        }
        // Every branch above ends with ", ", so the buffer always ends with a separator here
        // whenever a value was written.
        AddCloudFixer.truncEndingToken(result);
    }

    @Override
    public int getSize() {
        return 3;
    }
}
