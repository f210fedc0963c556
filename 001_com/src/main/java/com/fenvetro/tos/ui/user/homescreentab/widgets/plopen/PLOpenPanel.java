/*
 * Shows the account's open P/L as a widget, switching a MonocleLayout between the big-number view
 * and an error view. The panel fills an EnumMap with one PLOpenValue per metric and hands that
 * same map to the model. Each value's listener fires a change for its own metric. update sums open
 * P/L over all positions, split into forex and non-forex, and pushes both totals into the map. A
 * change of connection or active account triggers update. A change of current account resets the
 * history. A change of display currency rebuilds the values.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.MonocleLayout;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.PLOpenUtil;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetErrorPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberPanel;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

class PLOpenPanel extends JPanel {
    private static final String COULDNT_LOAD_ACCOUNT_DATA = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.plopen.PLOpenPanel.CouldntLoadAccountData",
            "Couldn't load account data");

    /**
     * The model stores this same map object, so the clear and put calls in updateValuesMap are
     * what the model's getValue reads.
     */
    private final Map<PLOpenMetric, PLOpenValue> values = new EnumMap<>(PLOpenMetric.class);
    private final ContextDescriptor cd;
    private final BigNumberPanel<PLOpenMetric, String, PLOpenValue> dataView;
    private final JComponent errorView;
    private final MonocleLayout layout;
    private final PLOpenBigNumberModel bigNumberModel;

    public PLOpenPanel(final ContextDescriptor cd) {
        super(null);

        this.cd = cd;
        layout = new MonocleLayout();
        setLayout(layout);

        // The model is created before the display-currency listener is registered, because
        // updateValuesMap calls into it.
        bigNumberModel = new PLOpenBigNumberModel(cd);

        // Each currency change replaces every value with a new one. The new values carry no
        // previous reading, so change figures start over.
        cd.addAndFireListener(DisplayCurrencyProperty.KEY, key -> updateValuesMap());

        dataView = UIName.set(new BigNumberPanel<>(
                bigNumberModel, new PLOpenBigNumberRendererFactory()), "PLOpenPanel.2");
        add(dataView);

        errorView = UIName.set(new WidgetErrorPanel(COULDNT_LOAD_ACCOUNT_DATA), "PLOpenPanel.1");
        add(errorView);

        // A reset clears the history but keeps the last amount. The next update then shows the
        // value as new, with no change figures.
        cd.addListener(CurrentAccountProperty.KEY, key -> reset());
        cd.addListener(ConnectionStatus.KEY, key -> update());

        new ActiveAccountAgent(cd).setListener(this::update);

        // Computes the first totals, or shows the error view if no account is connected.
        update();
    }

    private void updateValuesMap() {
        values.clear();
        // The loop variable is a fresh effectively-final variable on each pass, so each listener
        // fires for its own metric.
        for (PLOpenMetric metric : PLOpenMetric.values()) {
            values.put(metric, new PLOpenValue(
                    DisplayCurrencyProperty.KEY.getValue(cd),
                    () -> bigNumberModel.fireValueChanged(metric)));
        }
        bigNumberModel.setMetricToValue(values);
    }

    private void update() {
        Account account = AccountAgent.getCurrentAccount(cd);
        // In the error case the stored values are left unchanged, so reconnecting compares against
        // the last totals.
        if (account == null || !ConnectionStatus.isConnected(cd)) {
            layout.show(errorView);
            return;
        }
        layout.show(dataView);

        double nonForexPlOpen = 0;
        double forexPlOpen = 0;
        // Example: positions with open P/L 100 (stock), -30 (forex) and 20 (option) give
        // nonForexPlOpen 120 and forexPlOpen -30.
        for (Position p : account.getTotalAllPositions()) {
            double plOpen = PLOpenUtil.getPlOpen(cd, p, account);
            if (p.isForex()) {
                forexPlOpen += plOpen;
            } else {
                nonForexPlOpen += plOpen;
            }
        }

        // Relies on updateValuesMap having put an entry for both metrics.
        values.get(PLOpenMetric.PL_OPEN).update(nonForexPlOpen);
        values.get(PLOpenMetric.FX_PL_OPEN).update(forexPlOpen);
    }

    public void setPLOpenMetrics(List<PLOpenMetric> metrics) {
        bigNumberModel.setMetrics(metrics);
    }

    public List<PLOpenMetric> getPLOpenMetrics() {
        return bigNumberModel.getKeys();
    }

    private void reset() {
        values.values().forEach(PLOpenValue::reset);
    }
}
