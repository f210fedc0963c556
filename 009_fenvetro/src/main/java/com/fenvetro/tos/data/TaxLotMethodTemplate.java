/*
 * Holds the tax lot method of each order leg, in leg order, with null standing for the default
 * method. It can be captured from an order or parsed from a '#'-separated string, packed back into
 * that string, and applied to another order's legs by index.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.TaxLotMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TaxLotMethodTemplate {
    private static final String TAX_LIST_SEPARATOR = "#";
    private static final Pattern PATTERN = Pattern.compile(TAX_LIST_SEPARATOR);
    private final List<TaxLotMethod> taxLotMethods;

    public TaxLotMethodTemplate(OrderData order) {
        List<OrderLeg> orderLegs = order.getLegs();
        taxLotMethods = new ArrayList<>(orderLegs.size());
        for (OrderLeg leg : orderLegs) {
            taxLotMethods.add(leg.getTaxLotMethod());
        }
    }

    public TaxLotMethodTemplate(String taxLotCell) {
        // Pattern.split drops trailing empty strings, so a packed value such as "A#B#" yields two
        // entries rather than three.
        String[] strings = PATTERN.split(taxLotCell);
        taxLotMethods = new ArrayList<>(strings.length);
        for (int i = 0; i < strings.length; i++) {
            TaxLotMethod taxLotMethod = TaxLotMethod.findByName(strings[i], null);
            // A parsed DEFAULT is stored as null, which puts it in the same form as a leg that has
            // no method set.
            taxLotMethods.add(taxLotMethod == TaxLotMethod.DEFAULT ? null : taxLotMethod);
        }
    }

    int getCount() {
        return taxLotMethods.size();
    }

    TaxLotMethod getMethod(int i) {
        return taxLotMethods.get(i);
    }

    public String packToString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getCount(); i++) {
            // Every entry, including the last one, is followed by the separator, and a null entry
            // is written as the text "null" by StringBuilder.
            sb.append(this.getMethod(i)).append(TAX_LIST_SEPARATOR);
        }
        return sb.toString();
    }

    public void adjustOrder(OrderData result) {
        for (int i = 0; i < result.getLegsCount(); i++) {
            // Only legs that have a matching entry are updated. With three legs and two entries,
            // leg 2 keeps its current method.
            if (this.getCount() > i) {
                result.getLeg(i).setTaxLotMethod(this.getMethod(i));
            }
        }
    }
}
