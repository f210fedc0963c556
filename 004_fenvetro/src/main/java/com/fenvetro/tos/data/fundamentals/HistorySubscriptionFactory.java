/*
 * Builds and parses subscription strings of the form symbol;FIELD;PERIOD, holding a HistoryField
 * name and a HistoryPeriodType name. A string made by getSubscriptionString parses back to the
 * same three values when the symbol contains no separator.
 */
package com.fenvetro.tos.data.fundamentals;

import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;

public class HistorySubscriptionFactory {
    private static final String SEPARATOR = ";";

    /**
     * Don't allow instantiation of this utility class.
     */
    private HistorySubscriptionFactory() {
    }

    public static Data getDataFromSubscription(String subscription) {
        String[] values = subscription.split(SEPARATOR);
        // Both names go through valueOf, so an unknown name throws IllegalArgumentException. A
        // string with fewer than three parts throws ArrayIndexOutOfBoundsException, and parts
        // after the third are ignored.
        return new Data(values[0], HistoryField.valueOf(values[1]), HistoryPeriodType.valueOf(values[2]));
    }

    public static String getSymbol(String subscription) {
        // A limit of 2 splits only at the first separator, returning the symbol without parsing
        // the field or period.
        return subscription.split(SEPARATOR, 2)[0];
    }

    public static String getSubscriptionString(String symbol, HistoryField field, HistoryPeriodType periodType) {
        return symbol + SEPARATOR + field.name() + SEPARATOR + periodType.name();
    }

    public static class Data {

        private final String symbol;
        private final HistoryField field;
        private final HistoryPeriodType periodType;

        private Data(String symbol, HistoryField field, HistoryPeriodType periodType) {
            this.symbol = symbol;
            this.field = field;
            this.periodType = periodType;
        }

        public String getSymbol() {
            return symbol;
        }

        public HistoryField getField() {
            return field;
        }

        public HistoryPeriodType getPeriodType() {
            return periodType;
        }
    }
}
