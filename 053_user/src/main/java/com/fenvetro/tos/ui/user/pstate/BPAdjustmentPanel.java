/*
 * Shows a labelled buying-power adjustment for an account, formatted in the account currency and
 * masked in privacy mode, while keeping the unmasked text for export through getValue.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class BPAdjustmentPanel extends CustomPanel {
    private static final int LEFT_MARGIN = 15;
    private static final String BP_ADJUSTMENT = LocalizerHook.getString_u(
        "usermonitor.pstate.BPAdjustmentPanel.BpAdjustment", "BP adjustment: ");
    private final ContextDescriptor cd;
    private final StatusLabel labelValue = UIName.set(new StatusLabel(), "BPAdjustmentPanel.2");
    private String exportValue = "";

    public BPAdjustmentPanel(ContextDescriptor cd) {
        this.cd = cd;

        setBorder(BorderFactory.createEmptyBorder(0, LEFT_MARGIN, -1, 2));
        setLayout(new EnhancedGridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        // The name label takes all extra width and is anchored northeast, which pushes both labels
        // to the right; the value label gets no extra width.
        gbc.weightx = 1d;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        JLabel labelName = UIName.set(new JLabel(BP_ADJUSTMENT), "BPAdjustmentPanel.1");
        add(labelName, gbc);
        gbc.weightx = 0d;
        add(labelValue, gbc);
        // Starts in the no-account state: a NaN value shown in USD.
        updateAccount(null);
    }

    public void updateAccount(Account account) {
        double value = account == null ? Double.NaN : account.getBPAdjustment();
        Currency bc = account != null ? account.getCurrency() : Currency.USD;
        exportValue = ExtCommonFormatters.convertAndFormatMoney(value, cd, bc);
        // Only the label is masked; exportValue keeps the formatted text.
        labelValue.setText(PrivacyModeProperty.KEY.isPrivacy(cd) ? "**************" : exportValue);
        // OK only for a positive value; zero, negative and NaN all give UNKNOWN, since NaN > 0 is
        // false.
        labelValue.setStatus(value > 0 ? StatusLabel.Status.OK : StatusLabel.Status.UNKNOWN);
    }

    public String getValue() {
        return exportValue;
    }

}
