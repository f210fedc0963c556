/*
 * Shows one margin-column value for a forex account as a name label plus a colored amount, both
 * rebuilt on each updateAccount call from the column currently selected in the context.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Shows the forex complementary margin value of the current margin column
public class ForexCashEquityPanel extends JPanel {
	
	private static final int LEFT_MARGIN = 15;
	
	private final ContextDescriptor cd;
	private final JLabel labelName = UIName.set(new JLabel(), "ForexCashEquityPanel.2");
    private final StatusLabel labelValue = UIName.set(new StatusLabel(), "ForexCashEquityPanel.1");
    
    /**
     * Unmasked formatted amount that getValue returns, even while the label shows asterisks.
     */
    private String exportValue = "";
	
	public ForexCashEquityPanel(ContextDescriptor cd) {
		this.cd = cd;
        setBorder(BorderFactory.createEmptyBorder(0, LEFT_MARGIN, -1, 2));
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        add(labelName, gbc);
        gbc.weightx = 0;
        add(labelValue, gbc);
        
        // Fills the name and value before any account arrives, using a null account and FX_USD.
        updateAccount(null);
	}
	
	public void updateAccount(Account account) {
		Currency fx_bc = account != null ? account.getForexCurrency() : Currency.FX_USD;
		// The current column is looked up on every update, so a change of margin column shows only
		// after the next updateAccount.
		MarginColumn margin_column = MarginColumn.getCurrent(cd);
		labelName.setText(margin_column.getForexComplementaryValueName() + ": ");
		double value = margin_column.getForexComplementaryValue(account);
        exportValue = ExtCommonFormatters.convertAndFormatMoney(value, cd, fx_bc);
        // Privacy mode is read only here; the class registers no listener, so toggling it takes
        // effect on the next update.
        labelValue.setText(PrivacyModeProperty.KEY.isPrivacy(cd) ? "**************" : exportValue);
        // Zero, negative and NaN values all get UNKNOWN, because value > 0 is false for each.
        labelValue.setStatus(value > 0 ? StatusLabel.Status.OK : StatusLabel.Status.UNKNOWN);
	}
	
	 public String getValue() {
		 return exportValue;
	 }
}
