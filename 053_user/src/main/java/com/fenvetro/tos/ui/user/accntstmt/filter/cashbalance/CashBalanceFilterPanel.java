/*
 * Builds a Swing panel with a "Show Transactions" title, a reset button and one checkbox per
 * balance filter item. Changes flow from the checkboxes into the shared BalanceFilterModel, and
 * the model's selection callback makes this panel fire its own action listeners. Resetting,
 * whether from the button or from a context-wide ResetAllFiltersKey signal, puts the checkboxes
 * back to their default states and then notifies the listeners.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.listener.CollapseActionEventController;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.user.accntstmt.filter.ResetAllFiltersKey;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.SelectionChangedListener;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CashBalanceFilterPanel extends JPanel implements SelectionChangedListener {

    private static final String TEXT_SHOW_TRANSACTIONS =
            LocalizerHook.getString_u("usermonitor.accntstmt.filter.cashbalance.CashBalanceFilterPanel.TextShowTransactions",
                    "Show Transactions");
    private static final float GAP = 1;
    private final CollapseActionEventController actionEventController = new CollapseActionEventController(this);

    private final FilterCheckBoxes filterPanel;

    public CashBalanceFilterPanel(ContextDescriptor cd, BalanceFilterModel model) {
        super(new BorderLayout());

        // Every filter panel on the same context resets when ResetAllFiltersKey is fired, not only
        // when this panel's own reset button is used.
        cd.addListener(ResetAllFiltersKey.KEY, key -> resetFilter());

        JPanel eastPanel = UIName.set(new JPanel(new SeahorseBorderLayout(GAP, GAP)),
                "CashBalanceFilterPanel.2");
        eastPanel.setBorder(new SeahorseEmptyBorder(GAP));

        eastPanel.add(createTitle(), BorderLayout.NORTH);
        // The checkboxes write every toggle straight into the model, so this panel never copies
        // the selection itself.
        eastPanel.add(filterPanel = UIName.set(new FilterCheckBoxes(model), "CashBalanceFilterPanel.5"),
                BorderLayout.CENTER);

        // When the model's selection changes, selectionChanged runs and action listeners are
        // notified through the collapsing controller.
        model.addSelectionChangeListener(this);

        add(eastPanel, BorderLayout.CENTER);
    }

    public void addActionListener(ActionListener listener) {
        actionEventController.addListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        actionEventController.removeListener(listener);
    }

    @Override
    public void selectionChanged() {
        actionEventController.fireListeners();
    }

    /**
     * Only the checkbox states are copied from the given selection; each checkbox that actually
     * changes writes back into this panel's own model, which in turn triggers selectionChanged.
     */
    public void applyFilter(MultiSelectionModel<BalanceFilterItem> filter) {
        filterPanel.setModel(filter);
    }

    protected JPanel createTitle() {
        JPanel title = UIName.set(new JPanel(new SeahorseBorderLayout(GAP, GAP)), "CashBalanceFilterPanel.3");
        title.add(UIName.set(new JLabel(TEXT_SHOW_TRANSACTIONS), "CashBalanceFilterPanel.1"), BorderLayout.WEST);

        JButton resetButton = UIName.set(new JButton(Buttons.RESET), "CashBalanceFilterPanel.4");
        resetButton.addActionListener(e -> resetFilter());
        title.add(resetButton, BorderLayout.EAST);
        return title;
    }

    /**
     * The reset toggles checkboxes first, which already reaches listeners through the model. The
     * controller is then asked to deliver any pending notification at once instead of waiting.
     */
    public void resetFilter() {
        filterPanel.reset();
        actionEventController.fireListenersImmediatelyIfNeeded();
    }
}
