/*
 * Ties a home-screen widget that shows chosen exchanges to a shared data model and to a
 * configurator that maps saved exchange names onto loaded exchange data. The model notifies this
 * widget first and the configurator second, because that is the order they register. When the
 * configurator's state changes, the preferences button is switched on or off. Once the
 * configuration is applied, the chosen list goes to both the display panel and the preferences
 * panel. currentExchanges is the one list both panels are reset from, and it changes only when a
 * configuration is applied or the user applies preferences.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;
import java.util.List;

public class WorldExchangesClockWidget
    extends ConfigurableWidget<WorldExchangesWidgetPanel, WorldExchangesPreferencesPanel>
{
    // ----- Model -----
    private final WorldExchangesWidgetModel model =
        new WorldExchangesWidgetModel(getContextDescriptor());
    private final WorldExchangesWidgetConfigurator configurator;

    // ----- Current state -----
    private List<ExchangeSummary> currentExchanges;

    public WorldExchangesClockWidget(ContextDescriptor parentCd, String guiName, ActionListener listener) {
        super(parentCd, guiName, listener);
        // This registers before the configurator adds its own listener, so on each model change
        // the panels refresh before the configurator tries to resolve the saved names.
        model.addListener(this::modelUpdated);
        // It stays disabled until the configurator reports its configuration as applied.
        setPreferencesButtonEnabled(false);

        configurator = new WorldExchangesWidgetConfigurator(model, this::configurationStateChanged);
        // applyDefaults calls back into configurationStateChanged, which needs the configurator
        // field assigned on the line above. If data is already loaded the defaults resolve at
        // once; otherwise the error card shows until the model notifies.
        configurator.applyDefaults();
        // This covers data the model loaded in its own constructor, before any listener was
        // registered.
        modelUpdated();
    }

    private void modelUpdated() {
        widgetContent.updateFrom(model, configurator);
        preferencesContent.updateFrom(model);
    }

    private void configurationStateChanged() {
        setPreferencesButtonEnabled(configurator.isConfigurationApplied());
        widgetContent.updateFrom(model, configurator);
        if (configurator.isConfigurationApplied()) {
            currentExchanges = configurator.getExchanges();
            applyToView();
            applyToPreferences();
        }
    }

    // ----- Overrides -----

    @Override
    protected WorldExchangesPreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
        return UIName.set(new WorldExchangesPreferencesPanel(), "WorldExchangesClockWidget.2");
    }

    @Override
    protected WorldExchangesWidgetPanel createWidgetContentView() {
        return UIName.set(new WorldExchangesWidgetPanel(), "WorldExchangesClockWidget.1");
    }

    @Override
    protected void applyChanges() {
        applyFromPreferences();
    }

    @Override
    protected void cancelChanges() {
        // Discards edits by resetting the preferences list to the last applied exchanges.
        applyToPreferences();
    }

    // ----- Internal -----

    private void applyFromPreferences() {
        currentExchanges = preferencesContent.getExchanges();
        // The configurator only records names here and does not notify, so
        // configurationStateChanged is not re-entered.
        configurator.setExchanges(currentExchanges);
        applyToView();
    }

    private void applyToView() {
        widgetContent.setExchanges(currentExchanges);
    }

    private void applyToPreferences() {
        preferencesContent.setExchanges(currentExchanges);
    }

    // ----- Config load/store -----

    @Override
    public void loadConfiguration(Preferences node) {
        configurator.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        configurator.storeConfiguration(node);
    }
}
