/*
 * Builds and parses subscription strings of the form symbol;FIELD, where FIELD is the name of an
 * InfoField constant.
 */
package com.fenvetro.tos.data.fundamentals;

import com.fenvetro.tos.data.fundamental.InfoField;

public class InfoSubscriptionFactory {
    private static final String SEPARATOR = ";";

    /**
     * Don't allow instantiation of this utility class.
     */
    private InfoSubscriptionFactory() {
    }

    public static Data getDataFromSubscription(String subscription) {
        // An unknown field name makes valueOf throw IllegalArgumentException. A string with no
        // separator fails on values[1].
        String[] values = subscription.split(SEPARATOR);
        return new Data(values[0], InfoField.valueOf(values[1]));
    }

    public static String getSymbol(String subscription) {
        return subscription.split(SEPARATOR, 2)[0];
    }

    public static String getSubscriptionString(String symbol, InfoField field) {
        return symbol + SEPARATOR + field.name();
    }

    public static class Data {

        private final String symbol;
        private final InfoField field;

        /**
         * This constructor is public, so callers can create a Data directly without going through
         * a subscription string.
         */
        public Data(String symbol, InfoField field) {
            this.symbol = symbol;
            this.field = field;
        }

        public String getSymbol() {
            return symbol;
        }

        public InfoField getField() {
            return field;
        }
    }
}
