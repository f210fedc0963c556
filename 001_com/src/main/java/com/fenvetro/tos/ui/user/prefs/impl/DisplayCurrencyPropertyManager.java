/*
 * Offers the display currencies allowed for the given accounts in a combo box and stores the
 * chosen one in DISPLAY_CURRENCY as the currency's symbol. setValue rebuilds the items from
 * DisplayCurrencyProperty and preselects the item whose symbol matches the stored string.
 * isChanged and saveValue read the selection through getPropertyValue, which falls back to USD
 * when nothing is selected.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.user.actaccnt.CurrencyItem;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;

/**
 * This property manager provide work with DISPLAY_CURRENCY property
 * and shows the allowed display currencies in a combo box.
 */
public class DisplayCurrencyPropertyManager extends CustomComboBoxPropertyManager<CurrencyItem> {

    public DisplayCurrencyPropertyManager() {
        super(AccountUserProperty.DISPLAY_CURRENCY);
    }

    @Override
    public void setValue(final Map<String, String> properties, final Collection<? extends AccountSummary> accounts) {
        String currency = AccountUserProperty.DISPLAY_CURRENCY.getValue(properties);
        CurrencyItem newValue = null;
        // The set drops duplicate items, as judged by CurrencyItem's equals and hashCode, before
        // the list is built.
        Set<CurrencyItem> currencyItems = new HashSet<>();
        for (Currency c : DisplayCurrencyProperty.getAllowedDisplayCurrencies(accounts)) {
            CurrencyItem currencyItem = CurrencyItem.getInstance(c);
            currencyItems.add(currencyItem);
            // If no allowed currency has the stored symbol, newValue stays null and null is passed
            // to the selector.
            if (currencyItem.getCurrency().getSymbol().equals(currency)) {
                newValue = currencyItem;
            }
        }
        List<CurrencyItem> currencyItemList = new ArrayList<>(currencyItems);
        // Sorted by CurrencyItem's natural order, since a HashSet gives no fixed order.
        Collections.sort(currencyItemList);
        selector.getControl().removeAllItems();
        currencyItemList.forEach(selector.getControl()::addItem);
        selector.setSelectedItem(newValue);
    }

    @Override
    public boolean isChanged(final Map<String, String> properties) {
        // With nothing selected this compares USD's symbol, so an empty selection counts as
        // unchanged when USD's symbol is stored.
        return !(getPropertyValue()).getSymbol().equals(AccountUserProperty.DISPLAY_CURRENCY.getValue(properties));
    }

    @Override
    public void saveValue(final Map<String, String> properties) throws ParsePropertyException {
        AccountUserProperty.DISPLAY_CURRENCY.setValue(properties, getPropertyValue().getSymbol());
    }

    private Currency getPropertyValue() {
        Object currencyItem = selector.getSelectedItem();
        // No selection maps to USD, so saveValue then writes USD's symbol.
        return currencyItem == null ? Currency.USD : ((CurrencyItem) currencyItem).getCurrency();
    }
}
