/*
 * Keeps a checkbox and an exchange combo box in step with the exchange selection of a shared
 * MixedOCFilter. A combo choice checks the box and stores the exchange, firing only when the
 * stored exchange changes. Toggling the box sets the all-exchanges flag to the opposite of the box
 * and, when the box is checked, re-stores the combo's current exchange. The control is built in
 * the order content, internal listeners, outside listener.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.filter.AbstractFilterControl;
import com.fenvetro.tos.ui.user.qsheet.ExchangeItem;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class ExchangeListFilterControl extends AbstractFilterControl {
    private final MixedOCFilter dataFilter;
    private JComboBox<ExchangeItem> exchangeSelector;

    public ExchangeListFilterControl(ActionListener exchangeChangedListener, MixedOCFilter dataFilter) {
        super(TITLE);
        this.dataFilter = dataFilter;
        createContent();
        createInternalListeners();
        addActionListener(exchangeChangedListener);
    }

    private void createInternalListeners() {
        exchangeSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Choosing an exchange enables the filter. If the box was unchecked, this also
                // runs the checkbox listener, which notifies separately.
                checkbox.setSelected(true);
                ExchangeItem newExchange = (ExchangeItem) exchangeSelector.getSelectedItem();
                // Identity comparison against the stored exchange, so selecting the already stored
                // item sends no notification.
                if (newExchange != dataFilter.getSelectedExchange()) {
                    dataFilter.setSelectedExchange(newExchange);
                    fireActionListeners();
                }
            }
        });
        checkbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean allSelectedNow = checkbox.isSelected();
                // A checked box means the filter is limited to one exchange, so the all-exchanges
                // flag gets the opposite value.
                dataFilter.setAllExchanges(!allSelectedNow);
                if (allSelectedNow) {
                    ExchangeItem newExchange = (ExchangeItem) exchangeSelector.getSelectedItem();
                    dataFilter.setSelectedExchange(newExchange);
                }
                fireActionListeners();
            }
        });
    }

    @Override
    public void reset() {
        // Selection and checkbox are reset first, and the filter is set to all exchanges last so
        // it ends unrestricted after any listener side effects.
        getComboBox().setSelectedIndex(0);
        getCheckbox().setSelected(false);
        super.reset();
        dataFilter.setAllExchanges(true);
    }

    @Override
    protected void createControls() {
        exchangeSelector = UIName.set(new JComboBox<>(ExchangeItem.EXCHANGES),
                "ExchangeListFilterControl.1");
        // Caps the visible drop-down rows at 15. For example, 20 exchanges show 15 rows with
        // scrolling, while 8 exchanges show all 8.
        exchangeSelector.setMaximumRowCount(Math.min(exchangeSelector.getItemCount(), 15));
    }

    private static final String TITLE = LocalizerHook
            .getString_u("userbase.qsheet.optionchain.ExchangeListFilterControl.Title", "Exchange:");

    @Override
    protected void initControls() {
        exchangeSelector.setSelectedItem(dataFilter.getSelectedExchange());
    }

    @Override
    protected void initCheckbox() {
        checkbox.setSelected(!dataFilter.isAllExchanges());
    }

    public JComboBox<ExchangeItem> getComboBox() {
        return exchangeSelector;
    }
}
