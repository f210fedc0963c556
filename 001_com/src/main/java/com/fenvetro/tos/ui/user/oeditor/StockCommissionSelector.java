/*
 * Wraps a stock commission property panel, preset with flat-fee availability and a billing plan,
 * and forwards each action from that panel to the order confirmation panel as the panel's current
 * billing plan.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.ui.user.prefs.StockCommissionPropertyPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class StockCommissionSelector extends JPanel implements ActionListener {
    private final StockCommissionPropertyPanel stock_commission_panel;
    private final OrderConfirmationDialog.OCPanel cp;

    public StockCommissionSelector(Billing billing, OrderConfirmationDialog.OCPanel cp, BillingPlan billing_plan, boolean flat_fee_available) {
        setLayout(new BorderLayout());
        this.cp = cp;
		stock_commission_panel = UIName.set(new StockCommissionPropertyPanel(billing, false),
				"StockCommissionSelector.1");

        JPanel content = UIName.set(new JPanel(new BorderLayout()), "StockCommissionSelector.2");
        content.add(stock_commission_panel, BorderLayout.CENTER);
        stock_commission_panel.setFlatFeeEnabled(flat_fee_available);
        stock_commission_panel.setBillingPlan(billing_plan);
        // The listener is added only after both presets, so any action the presets might fire does
        // not reach cp.
        stock_commission_panel.addActionListener(this);

        add(stock_commission_panel, BorderLayout.CENTER);
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        // Reads the plan from the property panel at event time, so cp always receives the
        // selection current when the action fires.
        cp.setBillingPlan(stock_commission_panel.getBillingPlan());
    }
}
