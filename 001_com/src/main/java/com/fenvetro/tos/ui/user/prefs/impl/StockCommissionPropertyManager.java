/*
 * Binds the account billing plan property to a StockCommissionPropertyPanel, which holds the
 * current BillingPlan. setValue pushes the stored plan into the panel, isChanged compares the
 * stored plan with the panel's, and saveValue writes the panel's plan id back. Stored text is
 * turned into a BillingPlan through BillingPlan.lookup in every case.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.user.prefs.StockCommissionPropertyPanel;

import java.util.Collection;
import java.util.Map;

public class StockCommissionPropertyManager extends DefaultComboBoxPropertyManager {
    private final StockCommissionPropertyPanel stockCommissionPanel;

    public StockCommissionPropertyManager(StockCommissionPropertyPanel stockCommissionPanel) {
        super(AccountUserProperty.BILLING_PLAN);
        this.stockCommissionPanel = stockCommissionPanel;
    }

    @Override
    public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accounts) {
        BillingPlan newValue = getNewPropertyValue(properties);
        stockCommissionPanel.setBillingPlan(newValue);
    }

    @Override
    public boolean isChanged(Map<String, String> properties) {
        BillingPlan newValue = getNewPropertyValue(properties);
        BillingPlan oldValue = getPropertyValue();

        // Null-aware comparison: if the panel holds no plan, it counts as changed only when the
        // stored text resolves to a plan.
        return oldValue == null ? newValue != null : !oldValue.equals(newValue);
    }

    @Override
    public void saveValue(Map<String, String> properties) throws ParsePropertyException {
        // Expects the panel to hold a plan; the plan's id, not its name, is what gets stored.
        AccountUserProperty.BILLING_PLAN.setValue(properties, getPropertyValue().getId());
    }

    private static BillingPlan getNewPropertyValue(Map<String, String> properties) {
        return BillingPlan.lookup(AccountUserProperty.BILLING_PLAN.getValue(properties));
    }

    private BillingPlan getPropertyValue() {
        return stockCommissionPanel.getBillingPlan();
    }

}
