package com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance;

import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BalanceFilterModel extends MultiSelectionModel<BalanceFilterItem> implements Configurable {

    private static final String CONFIG_KEY = "CashBalanceFilter";
    private static final String CONFIG_SEPARATOR = ",";

    /**
     * Initial selection is every item whose default state is true.
     */
    public BalanceFilterModel(Collection<BalanceFilterItem> allFilters) {
        super(allFilters);
        setSelectedItems(
            allFilters.stream()
                .filter(BalanceFilterItem::getDefaultState)
                .collect(Collectors.toSet()));
    }

    /**
     * One predicate per unselected item.
     */
    public Set<Predicate<BalanceStatementDetails>> getPredicatesOfNotSelectedFilters() {
        return getElements().stream()
            .filter(element -> !isSelected(element))
            .map(BalanceFilterItem::getPredicate)
            .collect(Collectors.toSet());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // An absent value leaves the constructor defaults in place. Storing writes an empty value
        // when every filter is selected.
        String config = node.get(CONFIG_KEY, null);
        if (config != null) {
            // The names of the disabled filters are stored in the configuration
            Set<String> disabled = new HashSet<>(Arrays.asList(config.split(CONFIG_SEPARATOR)));
            Set<BalanceFilterItem> selected = getElements().stream()
                .filter(element -> !disabled.contains(element.name()))
                .collect(Collectors.toSet());
            setSelectedItems(selected);
        }
    }

    /**
     * Must use the same separator that loadConfiguration splits on.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        // The names of the disabled filters are stored in the configuration
        node.put(CONFIG_KEY,
            getElements().stream()
                .filter(element -> !isSelected(element))
                .map(Enum::name)
                .collect(Collectors.joining(","))
        );
    }
}
