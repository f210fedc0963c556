/*
 * Adapts the account status strip to a forex account. updateAccount copies forex buying power, GFT
 * positions, risk level and forex currency into fields shared with LiveAccountStatusPanel. It then
 * calls the inherited repaintTotals, which runs the overridden showStatus only for a FUNDED
 * account. showStatus compares buying power and risk level to pick one of five states, and writes
 * both the visible labels and the export strings.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.CommonFormatters;

/**
 * Uses forex buying power and risk level where the parent uses options buying power and dollars to
 * liquidation. The parent's updateAccount is never called, so those inherited fields keep their
 * initial values here.
 */
public class ForexAccountStatusPanel extends LiveAccountStatusPanel {
	private static final String FOREX_ACCOUNT_STATUS =
                LocalizerHook.getString_u("usermonitor.pstate.ForexAccountStatusPanel.ForexAccountStatus",
                        "FOREX ACCOUNT STATUS ");


    private static final String RISK_LEVEL =
                LocalizerHook.getString_u("usermonitor.pstate.ForexAccountStatusPanel.RiskLevel",
                        "RISK LEVEL");

    private static final String RISK_LEVEL_W_COLON =
                LocalizerHook.getString_u("usermonitor.pstate.ForexAccountStatusPanel.RiskLevelWColon",
                        "RISK LEVEL: ");
	/**
	 * NaN until an account arrives and again whenever a null account is passed, which leads
	 * showStatus to NOT AVAILABLE.
	 */
	private double forexBp = Double.NaN;
	// at 0.25 or more with no buying power the account is closing only
    private double riskLevel; 
	
	public ForexAccountStatusPanel(ContextDescriptor cd) {
		super(cd);
		// Runs after the parent constructor has set ACCOUNT_STATUS, so the forex title replaces
		// it.
		title.setText(FOREX_ACCOUNT_STATUS);
	}
	
	@Override
	public void updateAccount(Account account) {
		if (account == null) {
            forexBp = Double.NaN;
            hasBalances = false;
            riskLevel = Double.NaN;
        } else {
            forexBp = account.getForexAccountData().getForexBp();
            hasBalances = !account.getPositions(AccountSystem.GFT).isEmpty();
            riskLevel = account.getForexAccountData().getRiskLevel();
            // accountStatus is refreshed only from a non-null account; a null account leaves it as
            // it was, so repaintTotals still gates on the previous status.
            accountStatus = account.getStatus();
        }		
        // Unlike the parent, no currency converter is needed; the forex currency is used as is,
        // with FX_USD as the fallback for a null account.
        this.currency = (account != null) ? account.getForexCurrency() : Currency.FX_USD;
		repaintTotals();
	}

	@Override
	protected void showStatus(boolean privacy) {
		// Checked first: zero buying power with no GFT positions means the account is treated as
		// unfunded. With forexBp 0 and positions present, control moves on to the risk-level test.
		if (forexBp == 0 && !hasBalances) {
			statusText.setStatus(StatusLabel.Status.UNKNOWN);
            statusText.setText(SUBJECT_TO_FUNDING);
            statusDetail.setText("");
			exportDetail = AVAILABLE_DOLLARS;
            statusValue.setText("");
            exportValue = Numeric.N_A;
            return;	
		} 
		if (forexBp > 0) {
			statusText.setStatus(StatusLabel.Status.OK);
			statusValue.setStatus(StatusLabel.Status.OK);
			statusText.setText(OK_TO_TRADE);
			statusDetail.setText(AVAILABLE_DOLLARS_UP_W_COLON);
			exportDetail = AVAILABLE_DOLLARS_UP;
			exportValue = ExtCommonFormatters.convertAndFormatBP(forexBp, cd, currency);
			statusValue.setText(privacy ? "**************" : exportValue);
		} else if (forexBp <= 0 && riskLevel >= 0.25) {
			statusText.setStatus(StatusLabel.Status.UNKNOWN);
			statusValue.setStatus(StatusLabel.Status.UNKNOWN);
			statusText.setText(CLOSING_ONLY);
			statusDetail.setText(RISK_LEVEL_W_COLON);
			exportDetail = RISK_LEVEL;
			exportValue = CommonFormatters.formatPercent(riskLevel);
			statusValue.setText(privacy ? "**************" : exportValue);
		} else if (forexBp <= 0) {
			statusText.setStatus(StatusLabel.Status.ERROR);
            statusValue.setStatus(StatusLabel.Status.ERROR);
            statusText.setText(NO_BUYING_POWER);
            statusDetail.setText(DOLLARS_TO_POSITIVE_STATUS_W_COLON);
            exportDetail = DOLLARS_TO_POSITIVE_STATUS;
            // Negated so the shortfall shows as a positive amount: forexBp -500 displays 500.
            exportValue = ExtCommonFormatters.convertAndFormatBP(-forexBp, cd, currency);
            statusValue.setText(privacy ? "**************" : exportValue);	
		} else {
			statusText.setStatus(StatusLabel.Status.NO_STATUS);
            statusText.setText(NOT_AVAILABLE);
            statusDetail.setText("");
            exportDetail = AVAILABLE_DOLLARS;
            statusValue.setText("");
            exportValue = Numeric.N_A;		
		}
	}
}
