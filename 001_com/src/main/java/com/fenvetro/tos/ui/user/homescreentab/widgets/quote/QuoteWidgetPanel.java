/*
 * Shows a quote widget as one of four cards in a CardLayout: big numbers, a symbol selector, a
 * chart, and an error panel. setPreferences stores the settings, writes the symbol into a child
 * context, and passes the period and color to the chart; it then picks the card. Connection-status
 * changes on that context pick the card again. The selector's loaded symbol is passed to the
 * caller through the listener given to the constructor.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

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

class QuoteWidgetPanel extends JPanel {
    private static final String COULDNT_LOAD_DATA = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.quote.QuoteWidgetPanel.CouldntLoadData", "Couldn't load data");

    private final CardLayout layout = new CardLayout();
    private final ContextDescriptor cd;
    private final WidgetChartView chartView;

    private QuoteWidgetPreferences configuration;

    public QuoteWidgetPanel(ContextDescriptor parentCd, Consumer<String> symbolListener) {
        super(null);
        setLayout(layout);
        // A child context for this panel. Both symbol keys are bound on it, and all four cards are
        // built on it, so the symbol written here is the one they see.
        cd = new ContextDescriptor(parentCd, "QuoteWidgetPanel");
        cd.bind(SymbolProperty.KEY);
        cd.bind(QuoteSymbolSelectorView.LOADED_SYMBOL_PROPERTY_KEY);
        // Each change of the loaded-symbol key passes that key's current value to symbolListener.
        cd.addListener(QuoteSymbolSelectorView.LOADED_SYMBOL_PROPERTY_KEY,
            key -> symbolListener.accept(QuoteSymbolSelectorView.LOADED_SYMBOL_PROPERTY_KEY.getValue(cd)));
        // Card names are the View constant names, which updateView later passes to layout.show.
        add(View.NUMBERS.name(), createNumbersView(cd));
        add(View.SELECT_SYMBOL.name(), UIName.set(new QuoteSymbolSelectorView(cd), "QuoteWidgetPanel.2"));
        add(View.CHART.name(), chartView = new QuoteWidgetChartView(cd));
        add(View.NO_CONNECTION.name(), UIName.set(new WidgetErrorPanel(COULDNT_LOAD_DATA), "QuoteWidgetPanel.3"));
        cd.addListener(ConnectionStatus.KEY, key -> updateView());
    }

    public void setPreferences(QuoteWidgetPreferences configuration) {
        // Equal preferences return early, so the chart is not reset and the card is not recomputed
        // when nothing changed. Equality covers all four fields of QuoteWidgetPreferences.
        if (Objects.equals(configuration, this.configuration))
            return;
        this.configuration = configuration;
        SymbolProperty.KEY.setValue(cd, configuration.getSymbol());
        chartView.setChartSettings(ChartSettingsValues.byAggregationPeriod(configuration.getAggregationPeriod()));
        chartView.setColor(configuration.getColor());
        updateView();
    }

    private void updateView() {
        layout.show(this, calcView().name());
    }

    @SuppressWarnings("RedundantIfStatement")
    private View calcView() {
        String symbol = configuration.getSymbol();
        if (Util.isEmpty(symbol))
            return View.SELECT_SYMBOL;
        if (!ConnectionStatus.isConnected(cd))
            return View.NO_CONNECTION;
        if (configuration.isChartView())
            return View.CHART;
        return View.NUMBERS;
    }

    private enum View {
        SELECT_SYMBOL,
        CHART,
        NUMBERS,
        NO_CONNECTION,
    }

    private static JComponent createNumbersView(ContextDescriptor cd) {
        return UIName.set(new BigNumberPanel<>(new QuoteBigNumberModel(cd), new QuoteBigNumberRendererFactory(cd)), "QuoteWidgetPanel.1");
    }
}
