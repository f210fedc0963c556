/*
 * Shows the chosen exchanges as big-number tiles on one card of a CardLayout. While the
 * configuration is unapplied, it shows an error message on the other card instead. The tile model
 * is created during construction, before setExchanges or updateFrom can reach it.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetErrorPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberPanel;

import java.awt.CardLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

class WorldExchangesWidgetPanel extends JPanel {

    private static final String COULDNT_LOAD_DATA = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.worldexchanges.WorldExchangesWidgetPanel.CouldntLoadAccountData",
        "Couldn't load exchanges data");

    private final CardLayout layout = new CardLayout();

    private WorldExchangesBigNumberModel bigNumberModel;

    public WorldExchangesWidgetPanel() {
        setLayout(layout);
        // CardLayout initially shows the first card added.
        add(createMetricsView(), "metrics");
        add(UIName.set(new WidgetErrorPanel(COULDNT_LOAD_DATA), "WorldExchangesWidgetPanel.2"), "error");
    }

    public void setExchanges(List<ExchangeSummary> exchanges) {
        bigNumberModel.setExchanges(exchanges);
    }

    private JComponent createMetricsView() {
        bigNumberModel = new WorldExchangesBigNumberModel();
        return UIName.set(new BigNumberPanel<>(bigNumberModel, new WorldExchangesBigNumberRendererFactory()), "WorldExchangesWidgetPanel.1");
    }

    // ----- Model updates -----

    public void updateFrom(WorldExchangesWidgetModel model, WorldExchangesWidgetConfigurator configurator) {
        // Refreshes the displayed exchanges to the model's current objects before choosing a card,
        // dropping exchanges that have disappeared from the data.
        setExchanges(model.resolve(bigNumberModel.getExchanges()));
        // The error card stays up for as long as the configurator is waiting for data to resolve
        // its names.
        layout.show(this, configurator.isConfigurationApplied() ? "metrics" : "error");
    }
}
