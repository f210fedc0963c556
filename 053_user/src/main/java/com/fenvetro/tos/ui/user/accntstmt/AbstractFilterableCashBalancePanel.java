/*
 * Adds a drop-down cash-balance filter to the securities panel. Subclasses supply the filter
 * items, and each action in the popup relabels the drop-down button and asks the subclass to
 * refilter its entity list. The filter model and controls are created inside createComponents,
 * which the base constructor calls before building the title panel, so they exist by the time
 * getLeftTitlePanelComponents is asked for them. Filter selections are stored and loaded right
 * after the base panel's column layout.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceFilterItem;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceFilterModel;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.CashBalanceFilterPanel;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.CashBalanceFilterText;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.awt.Component;
import java.util.Arrays;

import org.jetbrains.annotations.NonNls;

public abstract class AbstractFilterableCashBalancePanel<T> extends AbstractSecuritiesPanel<T> {
    /**
     * These fields are assigned while the superclass constructor is still running, so giving any
     * of them an initializer here would overwrite the value set during createComponents.
     */
    protected FlatDropDownButton filterSelector;
    protected BalanceFilterModel balanceFilterModel;
    private CashBalanceFilterText labelBuilder;
    protected CashBalanceFilterPanel filterPopupPanel;

    protected AbstractFilterableCashBalancePanel(ContextDescriptor cd,
                                                 String name,
                                                 ColumnListDesc<T> columnListDesc,
                                                 @NonNls String configName)
    {
        super(cd, name, columnListDesc, configName);
    }

    protected AbstractFilterableCashBalancePanel(ContextDescriptor cd,
                                                 String name,
                                                 ColumnListDesc<T> columnListDesc,
                                                 @NonNls String configName,
                                                 String nonRemovableColumns,
                                                 EntityFilter<Instrument> entityFilter)
    {
        super(cd, name, columnListDesc, configName, nonRemovableColumns, entityFilter);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        createFilterSelector();
        // Runs once at creation so the button text and the list filter match the model's initial
        // state; a subclass's updateEntityListFilter therefore executes while the base constructor
        // is still on the stack.
        applyFilterFromPopup();
    }

    protected void createFilterSelector() {
        // The model is built from whatever items the subclass returns, in that order.
        balanceFilterModel = new BalanceFilterModel(Arrays.asList(getFilterItems()));
        filterPopupPanel = UIName.set(new CashBalanceFilterPanel(cd, balanceFilterModel), "AbstractFilterableCashBalancePanel.3");

        // The label builder works from the same elements the model holds, so its text follows the
        // model's selection.
        labelBuilder = new CashBalanceFilterText(balanceFilterModel.getElements());
        // Every action fired by the popup panel reapplies the filter, keeping the button text and
        // the list in step with the selection.
        filterPopupPanel.addActionListener(e -> applyFilterFromPopup());

        filterSelector = UIName.set(new FlatDropDownButton(), "AbstractFilterableCashBalancePanel.1");
        // The popup panel is wrapped in a form popup menu so that clicking the drop-down button
        // shows the filter checkboxes.
        filterSelector.setPopupMenu(UIName.set(new FormPopupMenu(filterPopupPanel), "AbstractFilterableCashBalancePanel.2"));
    }

    @Override
    protected Component[] getLeftTitlePanelComponents() {
        // Replaces the base title components, the summary label and the manage panel, so only the
        // filter selector appears on the left of the title.
        return new Component[]{filterSelector};
    }

    protected abstract BalanceFilterItem[] getFilterItems();

    protected void applyFilterFromPopup() {
        // The button text is derived from the model's current selection; the list filter is
        // updated only after the label has been refreshed.
        filterSelector.setText(labelBuilder.getDescription((MultiSelectionModel) balanceFilterModel));
        updateEntityListFilter();
    }

    protected abstract void updateEntityListFilter();

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        // The column layout is written first, then the filter model stores its selection into the
        // same preferences node.
        balanceFilterModel.storeConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // The column layout is loaded first; the stored filter state is then read into the model
        // and passed to the popup panel, which applies it.
        filterPopupPanel.applyFilter((MultiSelectionModel) loadFilterConfiguration(node));
    }

    /**
     * Hook for subclasses that need to adjust loading; it returns the shared model after filling
     * it from the node rather than creating a new one.
     */
    protected BalanceFilterModel loadFilterConfiguration(Preferences node) {
        balanceFilterModel.loadConfiguration(node);
        return balanceFilterModel;
    }
}
