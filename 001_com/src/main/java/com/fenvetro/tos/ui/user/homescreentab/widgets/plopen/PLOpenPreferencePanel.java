/*
 * Offers two check boxes for choosing which P/L Open metrics the widget shows. A change to either
 * box sends the model's validation result to the given listener, which gets an error when both
 * boxes are cleared. setPLOpenMetrics turns a metric list into box states, and getPLOpenMetrics
 * turns the box states back into a list. All of these rules live in PLOpenPreferencePanelModel.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class PLOpenPreferencePanel extends JPanel {
    public PLOpenPreferencePanel(final ValidationListener validationListener) {
        super(new SeahorseVerticalLineLayout(1));

        add(UIName.set(new JLabel(SHOW_METRICS), "PLOpenPreferencePanel.1"));

        plOpen = UIName.set(new JCheckBox(PL_OPEN), "PLOpenPreferencePanel.3");
        add(plOpen);
        new TruncatedValueTooltip(plOpen);
        fxPlOpen = UIName.set(new JCheckBox(FX_PL_OPEN), "PLOpenPreferencePanel.2");
        add(fxPlOpen);
        new TruncatedValueTooltip(fxPlOpen);

        // Both listeners check both boxes together, so toggling either one re-evaluates the whole
        // selection.
        plOpen.addChangeListener(e -> validationListener.validated(
                model.validateInput(plOpen.isSelected(), fxPlOpen.isSelected())));
        // Clearing the last checked box sends a one-message list. Any other state sends an empty
        // list.
        fxPlOpen.addChangeListener(e -> validationListener.validated(
                model.validateInput(plOpen.isSelected(), fxPlOpen.isSelected())));
    }

    /**
     * These static strings are declared after the constructor but are initialized when the class
     * is loaded, before any instance is built.
     */
    private static final String PL_OPEN = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.plopen.PLOpenPreferencePanel.PlOpen",
             "Overall P/L Open (except Forex)");
    private static final String FX_PL_OPEN = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.plopen.PLOpenPreferencePanel.FxPlOpen",
            "Forex P/L Open");
    private static final String SHOW_METRICS = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.plopen.PLOpenPreferencePanel.ShowMetrics",
            "Show metrics:");

    private final JCheckBox plOpen;
    private final JCheckBox fxPlOpen;

    /**
     * Instance field initializers run before the rest of the constructor body, so model is already
     * set when the listeners are added.
     */
    private final PLOpenPreferencePanelModel model = new PLOpenPreferencePanelModel();

    public void setPLOpenMetrics(List<PLOpenMetric> metrics) {
        // Changing a box's selection notifies its change listener, so loading metrics also re-runs
        // validation. When the first box changes, the second box still holds its earlier state.
        plOpen.setSelected(model.setPLOpenMetrics(metrics, false));
        fxPlOpen.setSelected(model.setPLOpenMetrics(metrics, true));
    }

    public List<PLOpenMetric> getPLOpenMetrics() {
        // Returns an empty list if neither box is checked.
        return model.getPLOpenMetrics(plOpen.isSelected(), fxPlOpen.isSelected());
    }
}
