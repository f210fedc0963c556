/*
 * Builds the human-readable text for a cash balance transaction filter selection. The inherited
 * builder decides which case applies, calling getLabel or getMultiple, and getDescription wraps
 * the result in the localized "Transactions: %s" pattern.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.selection.DefaultLabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public class CashBalanceFilterText extends DefaultLabelBuilder<BalanceFilterItem> {

    private final static String TRANSACTIONS =
            LocalizerHook.getString_u("usermonitor.accntstmt.filter.cashbalance.CashBalanceFilterText.Transactions",
                    "Transactions: %s");
    private static final String TYPES_OF =
            LocalizerHook.getString_u("usermonitor.accntstmt.filter.cashbalance.CashBalanceFilterText.TypesOf",
                    "%1$d types of %2$d");
    private static final int MAX_LISTED_ELEMENTS = 3;

    private final Collection<BalanceFilterItem> all;

    public CashBalanceFilterText(Collection<BalanceFilterItem> all) {
        this.all = all;
    }

    @Override
    public String getDescription(MultiSelectionModel<BalanceFilterItem> model) {
        return String.format(TRANSACTIONS, super.getDescription(model));
    }

    @Override
    public String getLabel(BalanceFilterItem element) {
        return element.getDisplayName();
    }

    /**
     * Up to three selections are listed by name in the order of the full item collection, not the
     * set's order, and any selected item missing from that collection is dropped. For example,
     * five selected out of eight gives "5 types of 8".
     */
    @Override
    public String getMultiple(Set<BalanceFilterItem> selected) {
        if (selected.size() <= MAX_LISTED_ELEMENTS)
            return all.stream()
                    .filter(selected::contains)
                    .map(BalanceFilterItem::getDisplayName)
                    .collect(Collectors.joining(SEPARATOR));
        return String.format(TYPES_OF, selected.size(), all.size());
    }
}
