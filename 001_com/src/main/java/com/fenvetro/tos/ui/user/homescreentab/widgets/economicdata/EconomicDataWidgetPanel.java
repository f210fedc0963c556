/*
 * A card-layout panel that shows one of four views for an economic-data widget: symbol selector,
 * chart, big numbers, or a "couldn't load data" panel. It creates a child context descriptor that
 * binds the symbol and loaded-symbol properties, and forwards loaded-symbol changes to the
 * caller's consumer. One model is shared between the chart and number views. setPreferences writes
 * the symbol into the context, which drives the model's load, passes the color to the chart and
 * then picks the card. Connection-status changes also re-pick the card.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetErrorPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart.WidgetChartView;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.CardLayout;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;

class EconomicDataWidgetPanel extends JPanel {

    private static final String COULDNT_LOAD_DATA = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.economicdata.EconomicDataWidgetPanel.CouldntLoadData", "Couldn't load data");

    private enum View {SELECT_SYMBOL, CHART, NUMBERS, NO_CONNECTION}

    private final CardLayout layout = new CardLayout();
    private final ContextDescriptor cd;
    private final WidgetChartView chartView;
    private EconomicDataWidgetPreferences configuration;
    private final EconomicDataWidgetModel model;

    public EconomicDataWidgetPanel(ContextDescriptor parentCd, Consumer<String> symbolListener) {
        // The card layout is set after super because the layout field is only initialized once the
        // super constructor has returned.
        super(null);
        setLayout(layout);
        this.cd = new ContextDescriptor(parentCd, "EconomicDataWidgetPanel");
        cd.bind(SymbolProperty.KEY);
        cd.bind(EconomicDataSymbolSelectorView.LOADED_SYMBOL_PROPERTY_KEY);
        cd.addListener(EconomicDataSymbolSelectorView.LOADED_SYMBOL_PROPERTY_KEY, 
            pk -> symbolListener.accept(EconomicDataSymbolSelectorView.LOADED_SYMBOL_PROPERTY_KEY.getValue(cd)));
        // Built before the views because both the chart and the number view read from this one
        // model.
        model = new EconomicDataWidgetModel(cd);
        // NUMBERS is added first, so CardLayout shows it until updateView first picks a card.
        add(View.NUMBERS.name(), createNumbersView());
        add(View.SELECT_SYMBOL.name(), UIName.set(new EconomicDataSymbolSelectorView(cd), "EconomicDataWidgetPanel.2"));
        add(View.CHART.name(), chartView = new EconomicDataChartView(cd, model));
        add(View.NO_CONNECTION.name(), UIName.set(new WidgetErrorPanel(COULDNT_LOAD_DATA), "EconomicDataWidgetPanel.3"));
        // A change in connection re-evaluates the card; for example, losing the connection while a
        // chart is shown switches to the error panel.
        cd.addListener(ConnectionStatus.KEY, pk -> updateView());
    }

    /**
     * Preferences equal under EconomicDataWidgetPreferences.equals return early, so re-applying
     * the same settings neither rewrites the symbol nor re-shows the card.
     */
    public void setPreferences(EconomicDataWidgetPreferences configuration) {
        if (Objects.equals(configuration, this.configuration)) {
            return;
        }
        this.configuration = configuration;
        SymbolProperty.KEY.setValue(cd, configuration.getSymbol());
        chartView.setColor(configuration.getColor());
        updateView();
    }

    private void updateView() {
        layout.show(this, calcView().name());
    }

    /**
     * Check order matters: an empty symbol shows the selector even when offline, and the chart
     * flag is consulted only when a symbol is set and the connection is up; otherwise the numbers
     * view is shown.
     */
    private View calcView() {
        String symbol = configuration.getSymbol();
        if (Util.isEmpty(symbol)) {
            return View.SELECT_SYMBOL;
        }
        if (!ConnectionStatus.isConnected(cd)) {
            return View.NO_CONNECTION;
        }
        if (configuration.isChartView()) {
            return View.CHART;
        }
        return View.NUMBERS;
    }

    private JComponent createNumbersView() {
        return UIName.set(new BigNumberPanel<>(
            new EconomicDataBigNumberModel(cd, model), new EconomicDataBigNumberRendererFactory(cd)), "EconomicDataWidgetPanel.1");
    }
    
}
