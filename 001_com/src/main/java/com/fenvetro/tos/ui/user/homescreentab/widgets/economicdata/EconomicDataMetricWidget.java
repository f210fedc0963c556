/*
 * Keeps a home-screen economic data widget and its preferences form in sync through the
 * preferences field, which holds the last applied settings. Applying copies the form's data into
 * that field and pushes it to the widget panel; cancelling resets the form from the field; saving
 * and loading go through a WIDGET node whose defaults come from the widget panel. The constructor
 * applies those defaults at once, so preferences is already set when setSymbol, called back by the
 * widget panel, derives a new value from it.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;

public class EconomicDataMetricWidget extends ConfigurableWidget<EconomicDataWidgetPanel,
	EconomicDataPreferencesPanel>
{

	// current confirmed preferences
	private EconomicDataWidgetPreferences preferences;

	public EconomicDataMetricWidget(ContextDescriptor cd, String guiName, ActionListener listener) {
		super(cd, guiName, listener);
		preferencesContent.setData(EconomicDataWidgetNode.getDefaultPreferences(widgetContent));
		applyChanges();
	}

	@Override
	public void loadConfiguration(Preferences node) {
		preferencesContent.setData(node.get(configurationNode()));
		applyChanges();
	}

	@Override
	public void storeConfiguration(Preferences node) {
		node.put(configurationNode(), preferences);
	}

	private EconomicDataWidgetNode configurationNode() {
		return new EconomicDataWidgetNode("WIDGET",
			EconomicDataWidgetNode.getDefaultPreferences(widgetContent));
	}

	@Override
	protected EconomicDataWidgetPanel createWidgetContentView() {
		return UIName.set(new EconomicDataWidgetPanel(getContextDescriptor(),
			this::setSymbol), "EconomicDataMetricWidget.2");
	}

	@Override
	protected EconomicDataPreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
		return UIName.set(new EconomicDataPreferencesPanel(getContextDescriptor()), "EconomicDataMetricWidget.1");
	}

	@Override
	protected void cancelChanges() {
		preferencesContent.setData(preferences);
	}

	@Override
	protected void applyChanges() {
		preferences = preferencesContent.getData();
		widgetContent.setPreferences(preferences);
	}

	/**
	 * Updates the field, the form and the widget together, so a symbol chosen in the widget panel
	 * takes effect without an apply and is kept by a later cancel.
	 */
	private void setSymbol(String symbol) {
		preferences = preferences.withSymbol(symbol);
		preferencesContent.setData(preferences);
		widgetContent.setPreferences(preferences);
	}
}
