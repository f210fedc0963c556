/*
 * Renders a four-label status strip for an account and keeps a plain-text copy of the status
 * detail and value for export. updateAccount stores buying power, whether TOS positions exist,
 * dollars to liquidation, currency and account status in protected fields. repaintTotals shows the
 * strip only for a FUNDED account and calls showStatus, which maps those fields to one of five
 * states. Subclasses such as the forex panel fill the same fields and override showStatus. A
 * privacy mode change reaches propertyFired and triggers a repaint, which masks the displayed
 * value but not the exported one.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Shows the account status; values are colored by their sign and hidden in Privacy Mode.
 */
public class LiveAccountStatusPanel extends CustomPanel implements PropertyListener {
	
	/**
	 * Detail exported for the states that show no amount, unfunded and not available.
	 */
	protected static final String AVAILABLE_DOLLARS = 
								LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel.ExportDetail",
                            											"Available dollars");
    protected static final String ACCOUNT_STATUS =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel.AccountStatus",
                                            "ACCOUNT STATUS: ");
    protected static final String NOT_AVAILABLE =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel.NotAvailable",
                                            "NOT AVAILABLE");
    protected static final String SUBJECT_TO_FUNDING =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel.SubjectToFunding",
                                            "SUBJECT TO FUNDING");
    protected static final String OK_TO_TRADE =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel.OkToTrade",
                                            "OK TO TRADE");
    protected static final String AVAILABLE_DOLLARS_UP =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel.AvailableDollarsUp",
                                            "AVAILABLE DOLLARS");
    protected static final String AVAILABLE_DOLLARS_UP_W_COLON =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel." +
                                            "AvailableDollarsUpWColon",
                                            "AVAILABLE DOLLARS: ");
    protected static final String CLOSING_ONLY =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel.ClosingOnly",
                                            "CLOSING ONLY");
    protected static final String DOLLARS_TO_LIQUIDATION =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel." +
                                            "DollarsToLiquidation",
                                            "DOLLARS TO LIQUIDATION");
    protected static final String DOLLARS_TO_LIQUIDATION_W_COLON =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel." +
                                            "DollarsToLiquidationWColon",
                                            "DOLLARS TO LIQUIDATION: ");
    protected static final String NO_BUYING_POWER =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel.NoBuyingPower",
                                            "THIS ACCOUNT HAS NO AVAILABLE BUYING POWER");
    protected static final String DOLLARS_TO_POSITIVE_STATUS =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel." +
                                            "DollarToPositiveStatus",
                                            "DOLLARS TO POSITIVE STATUS");
    protected static final String DOLLARS_TO_POSITIVE_STATUS_W_COLON =
                                LocalizerHook.getString_u("usermonitor.pstate.LiveAccountStatusPanel." +
                                            "DollarToPositiveStatusWColon",
                                            "DOLLARS TO POSITIVE STATUS: ");
    private static final int LEFT_MARGIN = 6;
	
    protected final JLabel title = UIName.set(new JLabel(), "LiveAccountStatusPanel.3");
    /**
     * statusText and statusValue are StatusLabels so each state can set their status; statusDetail
     * stays a plain JLabel.
     */
    protected final StatusLabel statusText = UIName.set(new StatusLabel(), "LiveAccountStatusPanel.1");
    protected final JLabel statusDetail = UIName.set(new JLabel(), "LiveAccountStatusPanel.4");
    protected final StatusLabel statusValue = UIName.set(new StatusLabel(), "LiveAccountStatusPanel.2");

    /**
     * Export copies of detail and value; they start as the not-available pair and only showStatus
     * rewrites them. While the account is not FUNDED, the getters keep returning what the last
     * shown state left.
     */
    protected String exportDetail = AVAILABLE_DOLLARS;
    protected String exportValue = Numeric.N_A;

    /**
     * Options buying power; NaN means unknown and leads showStatus to NOT AVAILABLE.
     */
    protected double optionsBp = Double.NaN;
    /**
     * True when the account holds positions in the relevant system, TOS here and GFT in the forex
     * subclass. False together with zero buying power means the account is treated as unfunded.
     */
    protected boolean hasBalances;
    /**
     * Drives the CLOSING ONLY state; only a value above zero selects it.
     */
    protected double dollarsToLiq;
    protected Currency currency;
    /**
     * Null until a usable account is passed; any value other than FUNDED hides the strip.
     */
    protected AccountStatus accountStatus;

    protected final ContextDescriptor cd;
    
    public LiveAccountStatusPanel(ContextDescriptor cd) {
        this.cd = cd;
        setBorder(BorderFactory.createEmptyBorder(0, LEFT_MARGIN, -1, 2));
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        title.setText(ACCOUNT_STATUS);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(title, gbc);
        gbc.weightx = 1;
        // weightx 1 on the status text takes up the spare width, pushing the detail and value
        // labels to the right edge.
        add(statusText, gbc);
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.weightx = 0;
        add(statusDetail, gbc);
        add(statusValue, gbc);

    }

    public void updateAccount(Account account) {
        // Needs both an account and a converter, since dollars to liquidation is computed through
        // the converter. If either is missing, every amount resets to NaN and the currency to USD.
        if (account != null && CurrencyConverterProperty.getCurrencyConverter(cd) != null) {
            optionsBp = account.getOptionBP();
            hasBalances = !account.getPositions(AccountSystem.TOS).isEmpty();
            dollarsToLiq = account.getDollarsToLiquidation(CurrencyConverterProperty.getCurrencyConverter(cd));
            this.currency = account.getCurrency();
            accountStatus = account.getStatus();
        } else {
            optionsBp = Double.NaN;
            hasBalances = false;
            dollarsToLiq = Double.NaN;
            // accountStatus is left unchanged on this path, so the FUNDED check in repaintTotals
            // still uses the last known status.
            this.currency = Currency.USD;
        }
        repaintTotals();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only privacy mode needs a repaint here, because masking is applied inside showStatus.
        if (key == PrivacyModeProperty.KEY) {
            repaintTotals();
        }
    }

    protected void repaintTotals() {
        
        // A null accountStatus counts as not funded.
        boolean isFunded = AccountStatus.FUNDED == accountStatus;
        
        if (isFunded) {
            title.setVisible(true);
            statusValue.setVisible(true);
            statusText.setVisible(true);
            statusDetail.setVisible(true);
            showStatus(PrivacyModeProperty.KEY.isPrivacy(cd));
        } else {
            title.setVisible(false);
            statusValue.setVisible(false);
            statusText.setVisible(false);
            statusDetail.setVisible(false);
        }
    }

    /**
     * Order matters: the unfunded test runs first, then the sign of buying power decides between
     * trading, closing only and no buying power.
     */
    protected void showStatus(boolean privacy) {
        // Example: optionsBp 0 with no TOS positions shows SUBJECT TO FUNDING and an empty value.
        // The same 0 with positions falls through to the closing-only or no-buying-power branch.
        if (optionsBp == 0.0 && !hasBalances) {
            statusText.setStatus(StatusLabel.Status.UNKNOWN);
            statusText.setText(SUBJECT_TO_FUNDING);
            statusDetail.setText("");

            exportDetail = AVAILABLE_DOLLARS;
            statusValue.setStatus(StatusLabel.Status.UNKNOWN);
            statusValue.setText("");
            exportValue = Numeric.N_A;

            return;
        } else if (optionsBp > 0) {
            statusText.setStatus(StatusLabel.Status.OK);
            statusValue.setStatus(StatusLabel.Status.OK);
            statusText.setText(OK_TO_TRADE);

            statusDetail.setText(AVAILABLE_DOLLARS_UP_W_COLON);

            exportDetail = AVAILABLE_DOLLARS_UP;
            // The real amount is formatted before masking, so getStatusValue stays usable in
            // privacy mode.
            exportValue = ExtCommonFormatters.convertAndFormatBP(optionsBp, cd, currency);
            statusValue.setText(privacy ? "**************" : exportValue);
        } else if (optionsBp <= 0 && dollarsToLiq > 0) {
            statusText.setStatus(StatusLabel.Status.UNKNOWN);
            statusValue.setStatus(StatusLabel.Status.UNKNOWN);
            statusText.setText(CLOSING_ONLY);
            statusDetail.setText(DOLLARS_TO_LIQUIDATION_W_COLON);

            exportDetail = DOLLARS_TO_LIQUIDATION;
            exportValue = ExtCommonFormatters.convertAndFormatMoney(dollarsToLiq, cd, currency);
            statusValue.setText(privacy ? "**************" : exportValue);
        } else if (optionsBp <= 0) {
            statusText.setStatus(StatusLabel.Status.ERROR);
            statusValue.setStatus(StatusLabel.Status.ERROR);
            statusText.setText(NO_BUYING_POWER);

            statusDetail.setText(DOLLARS_TO_POSITIVE_STATUS_W_COLON);

            exportDetail = DOLLARS_TO_POSITIVE_STATUS;
            // Negated to show the amount needed to return to a positive status: optionsBp -300
            // displays 300.
            exportValue = ExtCommonFormatters.convertAndFormatBP(-optionsBp, cd, currency);
            statusValue.setText(privacy ? "**************" : exportValue);
        } else {
            statusText.setStatus(StatusLabel.Status.NO_STATUS);
            statusText.setText(NOT_AVAILABLE);
            statusDetail.setText("");

            exportDetail = AVAILABLE_DOLLARS;
            statusValue.setStatus(StatusLabel.Status.NO_STATUS);
            statusValue.setText("");
            exportValue = Numeric.N_A;
        }
    }

    /**
     * Returns the last exported detail, the on-screen detail text without its colon.
     */
    public String getStatusDetail() {
        return exportDetail;
    }

    /**
     * Returns the unmasked value even in privacy mode, or Numeric.N_A when the state has no
     * amount.
     */
    public String getStatusValue() {
        return exportValue;
    }
}
