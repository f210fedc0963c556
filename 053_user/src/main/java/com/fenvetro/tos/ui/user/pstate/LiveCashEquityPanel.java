/*
 * Shows the complementary value of the current margin column for a regular account as a name label
 * plus an amount. The amount is converted and formatted in the account currency and colored by
 * sign.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class LiveCashEquityPanel extends CustomPanel {
	
	private static final int LEFT_MARGIN = 15;
	
	private final ContextDescriptor cd;
	private final JLabel labelName = UIName.set(new JLabel(), "LiveCashEquityPanel.2");
    private final StatusLabel labelValue = UIName.set(new StatusLabel(), "LiveCashEquityPanel.1");
    
    /**
     * Unmasked formatted amount that getValue returns, while the label may show asterisks instead.
     */
    private String exportYalue = "";
	
	public LiveCashEquityPanel(ContextDescriptor cd) {
		this.cd = cd;
        setBorder(BorderFactory.createEmptyBorder(0, LEFT_MARGIN, -1, 2));
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        add(labelName, gbc);
        gbc.weightx = 0;
        add(labelValue, gbc);
        
        // Populates both labels at construction, using a null account and USD.
        updateAccount(null);
	}
	
	public void updateAccount(Account account) {
		// USD is the fallback currency when no account is given.
		Currency bc = account != null ? account.getCurrency() : Currency.USD;
		MarginColumn margin_column = MarginColumn.getCurrent(cd);
		labelName.setText(margin_column.getComplementaryValueName() + ": ");
		// Unlike the forex panel, this value is computed with the context's currency converter.
		double value = margin_column.getComplementaryValue(account, CurrencyConverterProperty.getCurrencyConverter(cd));
        exportYalue = ExtCommonFormatters.convertAndFormatMoney(value, cd, bc);
        // Privacy mode is read only when updateAccount runs; nothing in this class listens for it,
        // so a change shows on the next update.
        labelValue.setText(PrivacyModeProperty.KEY.isPrivacy(cd) ? "**************" : exportYalue);
        // Only a strictly positive value gets OK; zero, negative and NaN show as UNKNOWN.
        labelValue.setStatus(value > 0 ? StatusLabel.Status.OK : StatusLabel.Status.UNKNOWN);
	}
	
	 public String getValue() {
		 return exportYalue;
	 }
}
