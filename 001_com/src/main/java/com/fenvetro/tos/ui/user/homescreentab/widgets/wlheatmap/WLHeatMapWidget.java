/*
 * Ties a shared WLHeatMapModel to a heat map view and a settings panel. Apply copies the panel's
 * pending id into the model, and cancel copies the model back into the panel. Loading preferences
 * updates the model first and then the panel.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.wlheatmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;

public class WLHeatMapWidget extends ConfigurableWidget<WLHeatMapWrapperComponent, WLHeatMapSettings> {

    private final WLHeatMapModel model;


    public WLHeatMapWidget(ContextDescriptor parentCd, String guiName, ActionListener listener) {
        super(parentCd, guiName, listener);
        this.model = new WLHeatMapModel(getContextDescriptor());
        // widgetContent is used right after super returns, so the base constructor must already
        // have built the content view.
        widgetContent.setModel(model);
    }

    @Override
    protected WLHeatMapWrapperComponent createWidgetContentView() {
        return UIName.set(new WLHeatMapWrapperComponent(getContextDescriptor()), "WLHeatMapWidget.2");
    }

    @Override
    protected WLHeatMapSettings createPreferencesContentView(ValidationListener validationListener) {
        return UIName.set(new WLHeatMapSettings(getContextDescriptor()), "WLHeatMapWidget.1");
    }

    @Override
    protected void cancelChanges() {
        preferencesContent.updateFrom(model);
    }

    @Override
    protected void applyChanges() {
        preferencesContent.updateModel(model);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        model.loadConfiguration(node);
        // Without this step the settings panel would keep its earlier pending id and could later
        // apply it over the loaded one.
        preferencesContent.updateFrom(model);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        model.storeConfiguration(node);
    }
}
