/*
 * Connects a market events model to two views: the widget panel that shows events and the
 * preferences panel that edits which categories appear. The constructor creates the model, gives
 * the widget panel a back reference, fills the preferences panel, and subscribes both views to
 * model updates. It then sets today's date. Apply copies the edited check box state into the
 * model, while cancel and load rebuild the check boxes from the model.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.marketevents;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Market events widget.<br>
 * Contain widget application logic and content (main widget panel, widget preferences panel).
 */
public class MarketEventsWidget extends
    ConfigurableWidget<MarketEventsWidgetPanel, MarketEventsPreferencesPanel> {

    private final MarketEventsModel model;

    public MarketEventsWidget(ContextDescriptor cd, String guiName, ActionListener listener) {
        super(cd, guiName, listener);

        model = new MarketEventsModel(cd);
        // Gives the panel the back reference it uses to pass date picker changes to dateChanged.
        widgetContent.setParent(this);
        preferencesContent.setPreferences(model.getPreferences());

        model.addListener(widgetContent::marketEventsChanged);
        model.addPreferencesListener(preferencesContent::setPreferences);
        // Runs last, after both listeners are registered, so any update the model issues for the
        // initial date can reach the views.
        dateChanged(new Date());
    }

    /**
     * Date changed.
     * @param newDate date changed
     */
    void dateChanged(@NotNull Date newDate) {
        model.setDate(newDate);
    }

    @Override
    protected MarketEventsWidgetPanel createWidgetContentView() {
        return UIName.set(new MarketEventsWidgetPanel(getContextDescriptor()), "MarketEventsWidget.1");
    }

    @Override
    protected MarketEventsPreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
        return UIName.set(new MarketEventsPreferencesPanel(), "MarketEventsWidget.2");
    }

    @Override
    protected void applyChanges() {
        // Builds a fresh preferences object from the current check boxes and hands it to the
        // model.
        model.setPreferences(preferencesContent.getPreferences());
    }

    @Override
    protected void cancelChanges() {
        // Throws away edits that were not applied by rebuilding the check boxes from the model's
        // preferences.
        preferencesContent.setPreferences(model.getPreferences());
    }

    @Override
    public void loadConfiguration(@NotNull Preferences node) {
        model.loadConfiguration(node);
        // Refreshes the check boxes after loading, because the model's preferences may have
        // changed.
        preferencesContent.setPreferences(model.getPreferences());
    }

    @Override
    public void storeConfiguration(@NotNull Preferences node) {
        model.storeConfiguration(node);
    }
}
