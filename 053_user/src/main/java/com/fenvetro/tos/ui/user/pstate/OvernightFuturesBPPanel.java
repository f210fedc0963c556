/*
 * Shows overnight futures buying power as a caption and a status label. updateAccount turns a
 * missing account into NaN in USD, converts and formats the amount with its sign through the
 * context, and masks only the displayed text in privacy mode. The label status is OK only for a
 * positive value. The constructor starts the panel in the no-account state.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel to display overnight futures buying power.
 */
public class OvernightFuturesBPPanel extends JPanel {
    private static final int LEFT_MARGIN = 15;
    private static final String OVERNIGHT_FUTURES_BP = LocalizerHook.getString_u(
        "usermonitor.pstate.OvernightFuturesBPPanel.OvernightFuturesBp", "Overnight futures BP: ");
    private final ContextDescriptor cd;

    // panel controls
    private final StatusLabel labelValue;
    /**
     * Unmasked formatted value from the last update, returned by getValue.
     */
    private String exportValue = "";

    public OvernightFuturesBPPanel(ContextDescriptor cd) {
        this.cd = cd;
        labelValue = UIName.set(new StatusLabel(), "OvernightFuturesBPPanel.1");
        // Left inset LEFT_MARGIN, matching the 15-pixel left inset of the year P/L panel.
        setBorder(BorderFactory.createEmptyBorder(0, LEFT_MARGIN, -1, 2));
        setLayout(new EnhancedGridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        JLabel labelName = UIName.set(new JLabel(OVERNIGHT_FUTURES_BP), "OvernightFuturesBPPanel.2");
        // Weight 1.0 lets the caption take spare width, which pushes the value to the right; the
        // value label reuses these constraints and keeps the NORTHEAST anchor.
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        add(labelName, gbc);

        gbc.weightx = 0.0;
        add(labelValue, gbc);

        updateAccount(null);
    }

    /**
     * Updates the balance value
     */
    public void updateAccount(Account account) {
        // NaN marks "no account"; the formatter receives it like any other value.
        double value = account == null ? Double.NaN : account.getOvernightFuturesBP();
        // USD is the fallback currency only when there is no account.
        Currency currency = account != null ? account.getCurrency() : Currency.USD;

        exportValue = ExtCommonFormatters.convertAndFormatMoneyWithSign(value, cd, currency);
        labelValue.setText(PrivacyModeProperty.KEY.isPrivacy(cd) ? "**************" : exportValue);
        // Strictly positive means OK: 1500 is OK, while 0, a negative value, or NaN (no account,
        // since NaN > 0 is false) is ERROR.
        labelValue.setStatus(value > 0 ? StatusLabel.Status.OK : StatusLabel.Status.ERROR);
    }

    public String getValue() {
        return exportValue;
    }
}
