/*
 * Checks that a balance filter model over the forex items, with every item selected, stores into a
 * layout preferences node. A fresh model over the same items must then read all of them back as
 * selected.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance;

import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class BalanceFilterModelTest {

    @Test
    void everyFilterSelectedStaysSelectedAfterStoreAndLoad() {
        BalanceFilterModel stored = new BalanceFilterModel(Arrays.asList(BalanceFilterItem.FOREX_ITEMS));
        stored.setAllSelected(true);
        Preferences node = new LayoutPreferences();
        stored.storeConfiguration(node);

        BalanceFilterModel loaded = new BalanceFilterModel(Arrays.asList(BalanceFilterItem.FOREX_ITEMS));
        loaded.loadConfiguration(node);

        assertTrue(loaded.isAllSelected(), "rollover and conversion orders stay selected");
    }
}
