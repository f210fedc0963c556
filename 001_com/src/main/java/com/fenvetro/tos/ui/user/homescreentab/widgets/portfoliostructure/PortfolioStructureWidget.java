/*
 * Keeps one PortfolioStructureModel shared between the widget's data view and its preferences
 * panel, and moves settings between them. The preferences panel is a scratch copy: apply writes it
 * into the model, cancel reloads it from the model. Saved configuration is read into the model and
 * then pushed to the panel. Only the model is written back, so panel edits that were never applied
 * are not stored.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;

/**
 * The PortfolioStructureWidget is a dashboard widget which provides visual statistics of the portfolio. <br/>
 * The widget could grouping by Asset Type, by Sector or by Symbol.
 */
@SuppressWarnings("ComponentNotRegistered")
public class PortfolioStructureWidget extends ConfigurableWidget<PortfolioDataController, PortfolioPreferencesPanel> {


    private final PortfolioStructureModel model;

    public PortfolioStructureWidget(ContextDescriptor cd, String guiName, ActionListener toggleAction) {
        super(cd, guiName, toggleAction);
        // The content views are used right after super returns, so they must already exist by
        // then; the panel is filled from the new model's defaults before any configuration is
        // loaded.
        model = new PortfolioStructureModel();
        preferencesContent.updateFrom(model);
        widgetContent.setModel(model);
    }

    @Override
    protected PortfolioDataController createWidgetContentView() {
        return UIName.set(new PortfolioDataController(getContextDescriptor()),
                "PortfolioStructureWidget.1");
    }

    @Override
    protected PortfolioPreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
        return UIName.set(new PortfolioPreferencesPanel(), "PortfolioStructureWidget.2");
    }

    @Override
    protected void cancelChanges() {
        // Discards unapplied edits by refilling the panel from the model.
        preferencesContent.updateFrom(model);
    }

    @Override
    protected void applyChanges() {
        // Copies the panel's edited values into the shared model, which the data view also holds.
        preferencesContent.updateModel(model);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        model.loadConfiguration(node);
        // The panel is refreshed after loading so it shows the loaded values rather than the
        // earlier defaults.
        preferencesContent.updateFrom(model);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        model.storeConfiguration(node);
    }

}
