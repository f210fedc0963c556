/*
 * Stacks four rows vertically, one for each margin call kind: maintenance, Regulation T, day
 * trading and day equity. updateAccount pushes the matching TDAMarginCallData from the account's
 * TDA data into each row, or null into every row when there is no account or no TDA data. A row
 * reports itself invisible while it holds no call; otherwise it shows the description and
 * formatted amount, prefixed and colored differently when the call is only potential.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.data.tda.TDACallEssence;
import com.fenvetro.tos.data.tda.TDACallSeverity;
import com.fenvetro.tos.data.tda.TDAMarginCallData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Shows possible TDA account margin calls.
 */
public class TDAMarginCallsPanel extends JPanel {
    private static final String POTENTIAL = LocalizerHook.getString_u("usermonitor.pstate.TDASingleCallPanel.Potential", "POTENTIAL ");
    private static final String MAINTENANCE_CALL = LocalizerHook.getString_u("usermonitor.pstate.TDAMarginCallsPanel.MaintenanceCall","MAINTENANCE CALL");
    private static final String REGULATION_T_CALL = LocalizerHook.getString_u("usermonitor.pstate.TDAMarginCallsPanel.RegulationTCall","REGULATION-T CALL");
    private static final String DAY_TRADING_CALL = LocalizerHook.getString_u("usermonitor.pstate.TDAMarginCallsPanel.DayTradingCall","DAY TRADING CALL");
    private static final String DAY_EQUITY_CALL = LocalizerHook.getString_u("usermonitor.pstate.TDAMarginCallsPanel.DayEquityCall", "DAY EQUITY CALL");

    /**
     * Indexed by the four index constants below, so its size must match their count.
     */
    private final TDASingleCallPanel[] callPanels = new TDASingleCallPanel[4];

    private static final int MAINTENANCE_CALL_INDEX = 0;
    private static final int REGULATION_CALL_INDEX = 1;
    private static final int DAY_TRADE_CALL_INDEX = 2;
    private static final int EQUITY_CALL_INDEX = 3;

    public TDAMarginCallsPanel() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        callPanels[MAINTENANCE_CALL_INDEX] = new TDASingleCallPanel(null, MAINTENANCE_CALL);
        callPanels[REGULATION_CALL_INDEX] = new TDASingleCallPanel(null, REGULATION_T_CALL);
        callPanels[DAY_TRADE_CALL_INDEX] = new TDASingleCallPanel(null, DAY_TRADING_CALL);
        callPanels[EQUITY_CALL_INDEX] = new TDASingleCallPanel(null, DAY_EQUITY_CALL);

        for (TDASingleCallPanel panel : callPanels) {
            add(panel);
        }
    }

    public void updateAccount(Account account) {
        // Passing null clears every row's text and hides it.
        if (account == null || account.getTdaAccountData() == null) {
            callPanels[MAINTENANCE_CALL_INDEX].updateCallData(null);
            callPanels[REGULATION_CALL_INDEX].updateCallData(null);
            callPanels[DAY_TRADE_CALL_INDEX].updateCallData(null);
            callPanels[EQUITY_CALL_INDEX].updateCallData(null);
        } else {
            final TDAAccountData tdaData = account.getTdaAccountData();

            callPanels[MAINTENANCE_CALL_INDEX].updateCallData(tdaData.getMaintenanceCall());
            callPanels[REGULATION_CALL_INDEX].updateCallData(tdaData.getRegulationCall());
            callPanels[DAY_TRADE_CALL_INDEX].updateCallData(tdaData.getDayTradingCall());
            callPanels[EQUITY_CALL_INDEX].updateCallData(tdaData.getDayEquityCall());
        }
    }

    private static class TDASingleCallPanel extends JPanel {
        private final JLabel text = UIName.set(new JLabel(), "TDAMarginCallsPanel.1");
        private TDAMarginCallData callData;
        private final String description;

        private boolean initialized = false;

        /**
         * Every caller here passes null call data; the real data arrives later through
         * updateCallData.
         */
        private TDASingleCallPanel(TDAMarginCallData callData, String description) {
            this.callData = callData;
            this.description = description;

            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(0, 6, -1, 2));

            // Placing the text in the EAST region right-aligns it within the row.
            add(text, BorderLayout.EAST);
            updateCallData(callData);
            // Set only after the first update, because updateUI can run before the fields are
            // ready.
            initialized = true;
        }

        @Override
        public void updateUI() {
            super.updateUI();
            setBackground(UIManager.getColor("Table.background"));
            if (initialized) {
                updateCallData(callData);
            }
        }

        private void updateCallData(TDAMarginCallData data) {
            callData = data;
            text.setText(getCallString());
            text.setForeground(getCallColor());
        }

        @Override
        public boolean isVisible() {
            // The outer BoxLayout gives invisible rows no space, so rows without a call collapse
            // regardless of setVisible.
            if (callData == null || !callData.hasCall()) {
                return false;
            }
            return super.isVisible();
        }

        private String getCallString() {
            if (callData != null && callData.hasCall()) {
                final TDACallEssence call = callData.getCall();
                // For example, a maintenance call gives "MAINTENANCE CALL: " plus the formatted
                // amount, and a potential one gets "POTENTIAL " in front.
                String callString = description + ": " + InstrumentFormatters.formatMoney(call.getAmount());
                if (call.getSeverity() == TDACallSeverity.POTENTIAL) {
                    return POTENTIAL + callString;
                }
                return callString;
            } else {
                return "";
            }
        }

        /**
         * Potential and current calls take their colors from separate UIManager keys; black is
         * used only when there is no call, when the row is hidden anyway.
         */
        private Color getCallColor() {
            if (callData != null && callData.hasCall()) {
                final TDACallEssence call = callData.getCall();
                if (call.getSeverity() == TDACallSeverity.POTENTIAL) {
                    return UIManager.getColor("TDAMarginCall.potential");
                } else {
                    return UIManager.getColor("TDAMarginCall.current");
                }
            } else {
                return Color.BLACK;
            }
        }
    }
}
