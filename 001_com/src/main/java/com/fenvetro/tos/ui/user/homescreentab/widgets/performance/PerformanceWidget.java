package com.fenvetro.tos.ui.user.homescreentab.widgets.performance;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberPanel;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * A dashboard widget that shows performance metrics as big numbers and offers a preferences panel
 * for choosing them. The content view builds the metric model that the preferences panel later
 * reads, and apply, cancel, load and store move the selection between panel and model.
 */
public class PerformanceWidget
    extends ConfigurableWidget<JComponent, PerformancePreferencesPanel> {

    /**
     * Set only by createWidgetContentView, which must run before createPreferencesContentView
     * reads it.
     */
    private PerformanceMetricModel model;

    public PerformanceWidget(ContextDescriptor cd, String guiName,
                             ActionListener settingsCallbackListener) {

        super(cd, guiName, settingsCallbackListener);
    }

    @Override
    protected JComponent createWidgetContentView() {
        return UIName.set(new BigNumberPanel<>(
            model = new PerformanceMetricModel(getContextDescriptor()),
            new ColorBigNumberRendererFactory()),
            "PerformanceWidget.2");
    }

    @Override
    protected PerformancePreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
        return UIName.set(new PerformancePreferencesPanel(model, validationListener),
            "PerformanceWidget.1");
    }

    @Override
    protected void applyChanges() {
        // Pushes the panel's selection to the model, which fires a keys change only if the list
        // differs.
        model.setMetrics(preferencesContent.getVisibleMetrics());
    }

    @Override
    protected void cancelChanges() {
        // Resets the panel to the metrics currently shown, discarding pending edits.
        preferencesContent.setVisibleMetrics(model.getMetrics());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        preferencesContent.loadConfiguration(node);
        // Applies at once so the loaded selection becomes the shown metrics.
        applyChanges();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Resets the panel first so the stored selection is the applied one, not unconfirmed
        // edits.
        cancelChanges();
        preferencesContent.storeConfiguration(node);
    }
}
