/*
 * Lets the user limit options time-and-sales data to chosen exchanges, keeping the selection in a
 * shared OTSFilter. A checkbox and a popup with one checkable item per option exchange each get an
 * ExchangeItemListener. That listener turns Exchange values into their char codes before writing
 * them to the filter.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.filter.AbstractComboboxFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OTSFilter;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public class ExchangeFilterControl extends AbstractComboboxFilterControl {
    public static final String TITLE = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ExchangeFilterControl.Title", "Exchange");

    private static final String SELECTED_EXCHANGES = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ExchangeFilterControl.SelectedExchanges", "Exchanges...");
    private static final String ALL_EXCHANGES = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ExchangeFilterControl.AllExchanges", "All exchanges");

    private final OTSFilter dataFilter;

    public ExchangeFilterControl(ActionListener listener, OTSFilter dataFilter) {
        super(TITLE, SELECTED_EXCHANGES, ALL_EXCHANGES);
        // Set before createContent() because initCheckbox and getPopupMenu both read dataFilter.
        this.dataFilter = dataFilter;
        createContent();
        addActionListener(listener);
    }

    @Override
    public void reset() {
        // Empties the filter's exchange selection, then lets the base class reset the control.
        dataFilter.clearSelectedExchanges();
        super.reset();
    }

    @Override
    protected void initCheckbox() {
        // The checkbox listener carries no exchange (null), unlike the per-item listeners.
        checkbox.addItemListener(new ExchangeItemListener(null));
        // Checked only while the filter is not in all-exchanges mode.
        checkbox.setSelected(!dataFilter.isAllExchanges());
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        JPopupMenu exchangeMenu = UIName.set(new JPopupMenu(), "ExchangeFilterControl.1");
        // Only Exchange.OPTION_VALUES are offered. Labels use toString(), while the filter stores
        // and matches charCode(), so an item starts checked when its exchange's char code is in
        // the selection.
        for (Exchange exchange : Exchange.OPTION_VALUES) {
            JCheckBoxMenuItem item = UIName.set(new JCheckBoxMenuItem(exchange.toString(),
                dataFilter.getSelectedExchanges().contains(exchange.charCode())), "ExchangeFilterControl.2");
            item.addItemListener(new ExchangeItemListener(exchange));
            exchangeMenu.add(item);
        }
        return exchangeMenu;
    }

    /**
     * Bridges the base listener's hooks to the filter. Every add and remove converts the Exchange
     * to its charCode, matching how getPopupMenu checks items.
     */
    private class ExchangeItemListener extends ComboboxItemListener<Exchange> {

        private ExchangeItemListener(Exchange exchange) {
            super(exchange);
        }

        @Override
        protected void addSelectedItem(Exchange item) {
            dataFilter.addSelectedExchange(item.charCode());
        }

        @Override
        protected void removeSelectedItem(Exchange item) {
            dataFilter.removeSelectedExchange(item.charCode());
        }

        @Override
        protected void setAllItemsSelected(boolean all) {
            dataFilter.setAllExchanges(all);
        }
    }
}
