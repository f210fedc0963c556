/*
 * Shows an account's overall year-to-date profit and loss as a caption and a value label, and
 * keeps the formatted total for export through getValue. updateAccount adds each position's year
 * P/L into a currency sum calculator taken from the context. It formats the sum in the
 * calculator's target currency and masks only the displayed text in privacy mode. The constructor
 * calls updateAccount(null), so the panel starts blank until an account is supplied.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.multicurrency.CurrencySumCalculator;

import java.awt.GridBagConstraints;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel to display overall year-to-date P&amp;L.
 */
public class LivePLYearPanel extends JPanel {
    private static final String OVERALL_P_L_YTD = LocalizerHook.getString_u(
        "usermonitor.pstate.LivePLYearPanel.OverallPLYtd", "OVERALL P/L YTD: ");
    private final ContextDescriptor cd;
    private final JLabel labelName;
    private final StatusLabel labelValue;
    /**
     * Unmasked formatted total from the last updateAccount call; it is reset to empty when there
     * is no account or no currency converter.
     */
    private String exportValue = "";

    public LivePLYearPanel(ContextDescriptor cd) {
        this.cd = cd;
        setLayout(new EnhancedGridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 15, -1, 2));
        GridBagConstraints gbc = new GridBagConstraints();
        labelName = UIName.set(new JLabel(OVERALL_P_L_YTD), "LivePLYearPanel.1");
        gbc.weightx = 1.0;
        // Weight 1.0 gives the caption all spare width, which pushes the value label to the right
        // edge.
        gbc.anchor = GridBagConstraints.NORTHEAST;
        add(labelName, gbc);

        labelValue = UIName.set(new StatusLabel(), "LivePLYearPanel.2");
        labelValue.setStatus(StatusLabel.Status.OK);
        // The same constraints object is reused with only the weight changed, so the value label
        // keeps the NORTHEAST anchor.
        gbc.weightx = 0.0;
        add(labelValue, gbc);

        updateAccount(null);
    }

    public void updateAccount(Account account) {
        // Both an account and a currency converter in the context are required; if either is
        // missing, the label and export text are cleared.
        if (account != null && CurrencyConverterProperty.getCurrencyConverter(cd) != null) {
            Collection<Position> positions = account.getTosPositions();
            CurrencySumCalculator calc = CurrencySumCalculator.getInstance(cd);
            for (Position position : positions) {
                calc.add(position.getPLYear(), position);
            }
            double plYear = calc.getResult();
            // Formatted in calc.getTarget() rather than the account currency, because the sum is
            // produced in the calculator's target currency.
            exportValue = ExtCommonFormatters.formatMoney(plYear, calc.getTarget());

            // Privacy mode hides only the label; exportValue still holds the real amount.
            labelValue.setText(PrivacyModeProperty.KEY.isPrivacy(cd) ? "**************" : exportValue);
        } else {
            exportValue = "";
            labelValue.setText("");
        }
    }

    public String getValue() {
        return exportValue;
    }
}
