/*
 * Widget body that uses a CardLayout to switch between the big-number metrics view and an error
 * message. It owns the widget model and re-evaluates which card to show on account changes and on
 * connection-status changes. The metrics card shows only while an account is present and the
 * context is connected. A metric selection is passed through to the big-number model.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.bpcash;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetErrorPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberPanel;

import java.awt.CardLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

class BPCashWidgetPanel extends JPanel {
    private static final String COULDNT_LOAD_ACCOUNT_DATA =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.bpcash.BPCashWidgetPanel.CouldntLoadAccountData",
                    "Couldn't load account data");

    private final ContextDescriptor cd;
    private final BPCashWidgetModel model;
    private final CardLayout layout;

    /**
     * Assigned inside createMetricsView during construction, so setMetrics is usable only after
     * the constructor has run.
     */
    private BPCashBigNumberModel bigNumberModel;

    public BPCashWidgetPanel(ContextDescriptor cd) {
        this.cd = cd;
        model = new BPCashWidgetModel(cd);
        model.addChangeListener(this::updateLayout);

        layout = new CardLayout();
        setLayout(layout);
        add(createMetricsView(cd), "metrics");
        add(UIName.set(new WidgetErrorPanel(COULDNT_LOAD_ACCOUNT_DATA), "BPCashWidgetPanel.1"), "error");
        // Until updateLayout runs, CardLayout shows the first card added, which is the metrics
        // view.
        cd.addAndFireListener(ConnectionStatus.KEY, key -> updateLayout());
    }

    public void setMetrics(List<AccountDisplayingRule> metrics) {
        bigNumberModel.setMetrics(metrics);
    }

    private JComponent createMetricsView(ContextDescriptor cd) {
        bigNumberModel = new BPCashBigNumberModel(cd, model);
        return UIName.set(new BigNumberPanel<>(bigNumberModel, new BPCashBigNumberRendererFactory()),
                "BPCashWidgetPanel.2");
    }

    private void updateLayout() {
        // For example, with the account loaded but the connection down, the error card is shown.
        layout.show(this, model.isAccountReceived() && ConnectionStatus.isConnected(cd) ? "metrics" : "error");
    }
}
