/*
 * Forex variant of the account summary panel: it passes the localized "Forex Account Summary"
 * title and a fixed key to the base panel and creates a ForexSummaryModel for its context.
 */
package com.fenvetro.tos.ui.user.accntstmt.forex;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.accntstmt.AbstractSummaryModel;
import com.fenvetro.tos.ui.user.accntstmt.AbstractSummaryPanel;

public class ForexSummaryPanel extends AbstractSummaryPanel {

    public ForexSummaryPanel(ContextDescriptor cd) {
        super(cd, FOREX_ACCOUNT_SUMMARY, "FOREX_ACCOUNT_SUMMARY");
    }

    @Override
    protected AbstractSummaryModel createSummaryModel() {
        return new ForexSummaryModel(cd);
    }

    /**
     * Static, so it is set during class initialization, before any constructor hands it to super.
     */
    private static final String FOREX_ACCOUNT_SUMMARY = LocalizerHook.getString_u(
        "usermonitor.accntstmt.ForexSummaryPanel.ForexAccountSummary", "Forex Account Summary");
}
