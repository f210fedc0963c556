/*
 * Coordinates the content panel, the preferences panel and the configurator around one current
 * QuoteWidgetPreferences. Applying copies the panel into that field and pushes it to the content.
 * Cancelling writes the field back into the panel. Storing saves the field, never unapplied edits.
 * A symbol chosen inside the content updates the field, the panel and the content together.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;

/**
 * Quote widget implementation.
 */
public class QuoteWidget extends ConfigurableWidget<QuoteWidgetPanel, QuotePreferencesPanel> {
  /**
   * Field initializers run after the superclass constructor, so widgetContent must already exist
   * by then.
   */
  private final QuoteWidgetConfigurator configurator = new QuoteWidgetConfigurator(widgetContent);
  private QuoteWidgetPreferences preferences = configurator.getDefaultPreferences();

  public QuoteWidget(ContextDescriptor cd, String guiName, ActionListener actionListener) {
    super(cd, guiName, actionListener);
    // initially set the default preferences
    preferencesContent.setData(preferences);
    // Reading the panel back right away keeps the field and the content in sync from the start.
    applyChanges();
  }

  @Override
  public void loadConfiguration(Preferences node) {
    // Loaded values go through the panel and applyChanges rather than straight into the field, so
    // all three agree.
    preferencesContent.setData(configurator.loadPreferences(node));
    applyChanges();
  }

  @Override
  public void storeConfiguration(Preferences node) {
    configurator.storePreferences(node, preferences);
  }

  @Override
  protected QuoteWidgetPanel createWidgetContentView() {
    return UIName.set(new QuoteWidgetPanel(getContextDescriptor(), this::setSymbol), "QuoteWidget.2");
  }

  @Override
  protected QuotePreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
    return UIName.set(new QuotePreferencesPanel(getContextDescriptor()), "QuoteWidget.1");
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

  private void setSymbol(String symbol) {
    // The other fields are kept, and only the symbol is replaced.
    preferences = preferences.withSymbol(symbol);
    preferencesContent.setData(preferences);
    widgetContent.setPreferences(preferences);
  }
}
