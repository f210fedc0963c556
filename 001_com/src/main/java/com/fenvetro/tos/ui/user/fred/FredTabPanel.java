/*
 * Switches a card layout among three views: the chart, the category catalogue and the error panel.
 * Every change goes through switchState, so the state field always names the card on show. The tab
 * drives the panel with showChart, showError and the catalogue calls. Its state and its chart and
 * catalogue settings are saved to and restored from preferences, or copied from another panel on
 * rebuild.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.ui.FredPanel;
import com.fenvetro.toschart.fred.ui.chart.FredChart;

import java.awt.CardLayout;

import javax.swing.JPanel;

class FredTabPanel extends JPanel implements Configurable {

    private static final Node<State> FRED_STATE_CONFIG =
            Node.ofEnum("FRED_STATE", State.CATEGORIES, State.class);

    public enum State {
        CATEGORIES, CHART, ERROR
    }

    private final CardLayout layout = new CardLayout();

    private final FredPanel catalogue;
    private final FredErrorPanel errorPanel;
    private final FredChart chart;

    private State state;

    public FredTabPanel(FredChart chart, JPanel cataloguePanel, FredPanel catalogue, FredErrorPanel errorPanel) {
        // The null layout is replaced right away by the card layout, whose card names are the
        // state names.
        super(null);
        this.chart = chart;
        this.catalogue = catalogue;
        this.errorPanel = errorPanel;
        setLayout(layout);
        add(this.chart.getView(), State.CHART.name());
        add(cataloguePanel, State.CATEGORIES.name());
        add(errorPanel, State.ERROR.name());
        switchState(State.CATEGORIES);
    }

    private void switchState(State state) {
        this.state = state;
        layout.show(this, state.name());
    }

    public State getState() {
        return state;
    }

    public FredChart getChart() {
        return chart;
    }

    public void showChart(FredInstrument instrument) {
        FredInstrument currentInstrument = getInstrument();
        // Re-selecting the instrument already on the chart returns early, so the subscription is
        // not reset. In any other case a new default subscription key is set.
        if (state == State.CHART && currentInstrument.equals(instrument)) {
            return;
        }

        chart.getSubscriptionModel().setSubscriptionKey(FredSubscriptionKey.createDefaultKey(instrument));
        switchState(State.CHART);
    }

    public void showError(String symbol) {
        errorPanel.setErrorForSymbol(symbol);
        switchState(State.ERROR);
    }

    public FredInstrument getInstrument() {
        // The instrument is read from the chart's subscription key, so it reflects the last
        // showChart even after the panel leaves the chart state.
        return chart.getSubscriptionModel().getSubscriptionKey().getInstrument();
    }

    public void showCatalogueFirstLevel() {
        catalogue.toFirstLevel();
        showCatalogue();
    }

    public void showCatalogue() {
        switchState(State.CATEGORIES);
    }

    public String getCataloguePageName() {
        return catalogue.getPageName();
    }

    public void reset() {
        chart.reset();
        showCatalogueFirstLevel();
    }

    public void copyConfiguration(FredTabPanel panel) {
        chart.copySettings(panel.chart);
        catalogue.initFromPanelsState(panel.catalogue.getPanelsState());
        // Uses the persisted state, so a source panel that is showing an error comes up on the
        // catalogue.
        switchState(panel.getPersistedState());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        applyNodeState(node, chart);
        applyNodeState(node, catalogue);
        switchState(node.get(FRED_STATE_CONFIG));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(FRED_STATE_CONFIG, getPersistedState());
        node.put(chart.getId(), chart.getState());
        node.put(catalogue.getId(), catalogue.getState());
    }

    private static void applyNodeState(Preferences node, Storable storable) {
        // An absent entry reads as the empty string and is skipped, so applyState is never handed
        // an empty state.
        String state = node.get(storable.getId(), "");
        if (!state.isEmpty()) {
            storable.applyState(state);
        }
    }

    private State getPersistedState() {
        // The error view is never saved; it maps to CATEGORIES, so a restored tab opens on the
        // catalogue rather than on an error for a symbol it no longer shows.
        return state == State.ERROR ? State.CATEGORIES : state;
    }
}
