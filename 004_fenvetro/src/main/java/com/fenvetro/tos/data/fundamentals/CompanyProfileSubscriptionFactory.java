/*
 * Builds and parses subscription strings of the form symbol;FIELD, where FIELD is the name of a
 * CompanyProfileField constant. A string made by getSubscriptionString parses back to the same
 * symbol and field when the symbol itself contains no separator.
 */
package com.fenvetro.tos.data.fundamentals;

import com.fenvetro.tos.data.fundamental.CompanyProfileField;

public class CompanyProfileSubscriptionFactory {
    private static final String SEPARATOR = ";";

    /**
     * Utility class cannot have public constructor
     */
    private CompanyProfileSubscriptionFactory() {
    }

    public static Data getDataFromSubscription(String subscription) {
        // valueOf throws IllegalArgumentException for an unknown field name. A string without a
        // separator fails with ArrayIndexOutOfBoundsException on values[1].
        String[] values = subscription.split(SEPARATOR);
        return new Data(values[0], CompanyProfileField.valueOf(values[1]));
    }

    public static String getSymbol(String subscription) {
        // A limit of 2 splits only at the first separator, so the symbol comes back without the
        // field part being checked.
        return subscription.split(SEPARATOR, 2)[0];
    }

    public static String getSubscriptionString(String symbol, CompanyProfileField field) {
        return symbol + SEPARATOR + field.name();
    }

    public static class Data {

        private final String symbol;
        private final CompanyProfileField field;

        private Data(String symbol, CompanyProfileField field) {
            this.symbol = symbol;
            this.field = field;
        }

        public String getSymbol() {
            return symbol;
        }

        public CompanyProfileField getField() {
            return field;
        }
    }
}
