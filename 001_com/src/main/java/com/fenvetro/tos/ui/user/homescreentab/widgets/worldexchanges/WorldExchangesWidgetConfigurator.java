/*
 * Keeps a widget's chosen exchanges in two forms: names that are saved to and loaded from
 * preferences, and ExchangeSummary objects resolved from the model's loaded data. Setting a new
 * name list marks it unapplied and notifies the listener. Resolution happens once the model has
 * data, either immediately or on the model's next change, and then marks the list applied and
 * notifies again. Objects the user picks go the other way and are turned back into names without
 * any notification.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

class WorldExchangesWidgetConfigurator implements Configurable {

    // ----- Constants -----

    @NonNls
    private static final List<String> DEFAULT_CONFIGURATION = Arrays.asList("CBOE", "FWB", "HKEX", "NYSE");

    private static final Node<List<String>> ITEMS_KEY =
        Node.list(Node.ofString("WORLD_EXCH_WIDGET_ITEMS"), DEFAULT_CONFIGURATION, ";");

    // ----- Fields -----

    private final WorldExchangesWidgetModel model;
    private final Listener listener;

    private List<ExchangeSummary> exchanges;
    private List<String> configuration;
    /**
     * Starts true so that nothing is resolved until a configuration has been set;
     * applyConfigurationIfReady returns early while it is true.
     */
    private boolean configurationApplied = true;

    // ----- Construction -----

    public WorldExchangesWidgetConfigurator(WorldExchangesWidgetModel model, Listener listener) {
        this.model = model;
        this.listener = listener;
        model.addListener(this::applyConfigurationIfReady);
    }

    // ----- Getters/Setters -----

    public List<ExchangeSummary> getExchanges() {
        return exchanges;
    }

    public boolean isConfigurationApplied() {
        return configurationApplied;
    }

    public void setExchanges(List<ExchangeSummary> newExchanges) {
        // Identical lists are ignored, so applying unchanged preferences leaves the stored names
        // untouched.
        if (Objects.equals(exchanges, newExchanges)) {
            return;
        }
        exchanges = newExchanges;
        // Names are derived from the objects, so after this only exchanges that are actually
        // selected are stored.
        configuration = exchanges.stream()
            .map(WorldExchangesWidgetConfigurator::extractConfigValue)
            .collect(Collectors.toList());
    }

    public void applyDefaults() {
        setConfiguration(DEFAULT_CONFIGURATION);
    }

    private void setConfiguration(List<String> newConfiguration) {
        // An equal list is a no-op, so loading the current names neither notifies nor re-resolves.
        if (Objects.equals(configuration, newConfiguration)) {
            return;
        }
        configuration = newConfiguration;
        configurationApplied = false;
        listener.stateChanged();
        // Resolves now if data is present; otherwise the model listener registered in the
        // constructor retries when the model next changes.
        applyConfigurationIfReady();
    }

    // ----- Config load/store -----

    @Override
    public void loadConfiguration(Preferences node) {
        setConfiguration(node.get(ITEMS_KEY));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(ITEMS_KEY, configuration);
    }

    // ----- Internal -----

    private void applyConfigurationIfReady() {
        // Once the configuration is applied, later model updates do not re-resolve the names.
        if (configurationApplied || !model.isDataLoaded()) {
            return;
        }
        // Unknown names are dropped here but kept in configuration. With names CBOE and XYZ and
        // only CBOE loaded, exchanges holds CBOE while storeConfiguration still writes both names.
        exchanges = configuration.stream()
            .map(this::findInAllExchanges)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
        configurationApplied = true;
        listener.stateChanged();
    }

    private ExchangeSummary findInAllExchanges(String configValue) {
        // Matches by name, and the first loaded exchange with that name wins.
        return model.getAllExchanges().stream()
            .filter(ex -> extractConfigValue(ex).equals(configValue))
            .findFirst()
            .orElse(null);
    }

    private static String extractConfigValue(ExchangeSummary exchange) {
        return exchange.getName();
    }

    // ----- Nested types -----

    public interface Listener {
        void stateChanged();
    }
}
