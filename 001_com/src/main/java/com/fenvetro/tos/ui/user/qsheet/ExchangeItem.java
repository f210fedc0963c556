/*
 * Builds a fixed, ordered list of exchange choices. The list starts with a "Composite" default
 * whose char code is zero, followed by one item for each Exchange.OPTION_VALUES entry. Items
 * compare and hash by char code only and display by name. They persist through
 * getConfigurationName, which getExchangeItem reverses; any unknown string maps back to the
 * default.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.enums.Exchange;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

/**
 * Filling names for exchange channel in different cases
 *
 */
public class ExchangeItem {

    public static final ExchangeItem[] EXCHANGES;

    private static final String DEFAULT_EXCHANGE_NAME = getString_u("userbase.qsheet.ExchangeItem.DefaultExchangeName", "Composite");

    private static final ExchangeItem DEFAULT_EXCHANGE;

    private final String name;
    private final char charCode;

    // used to init exchanges
    static {
        // The array has one slot more than OPTION_VALUES, and index 0 holds the default.
        EXCHANGES = new ExchangeItem[Exchange.OPTION_VALUES.size() + 1];
        int i = 0;

        DEFAULT_EXCHANGE = new ExchangeItem(DEFAULT_EXCHANGE_NAME, '\0');
        EXCHANGES[i++] = DEFAULT_EXCHANGE;

        for (Exchange exchange : Exchange.OPTION_VALUES) {
            EXCHANGES[i++] = new ExchangeItem(exchange);
        }
    }

    public static ExchangeItem getDefaultExchange() {
        return DEFAULT_EXCHANGE;
    }

    ExchangeItem(String name, char charCode) {
        this.name = name;
        this.charCode = charCode;
    }

    ExchangeItem(Exchange exchange) {
        this.charCode = exchange.charCode();
        this.name = exchange.getId();
    }

    /**
     * Returns exchange code which used save it as property.
     * Must be used ONLY in configurators
     * @return code
     */
    public String getConfigurationName() {
        // The default is stored as the literal "COMPOSITE", not its zero char. Any other item is
        // stored as its single char, so an item with code 'Q' is stored as "Q".
        return this == DEFAULT_EXCHANGE ? "COMPOSITE" : String.valueOf(charCode);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses the char code alone, so two items with the same code are equal even if
        // their names differ.
        return o == this ||
                (o != null && getClass() == o.getClass() &&
                        ((ExchangeItem)o).charCode == charCode);
    }

    @Override
    public int hashCode() {
        return charCode;
    }

    public char charCode() {
       return charCode;
    }

    public static ExchangeItem getExchangeItem(String charCode) {
        // A linear scan in array order, so the first match wins. A null or unknown string falls
        // through to DEFAULT_EXCHANGE.
        for (ExchangeItem item : EXCHANGES) {
            if (item.getConfigurationName().equals(charCode))
                return item;
        }
        return DEFAULT_EXCHANGE;
    }
}
