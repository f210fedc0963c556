/*
 * A preference manager whose combo box, built from the property's GUI options, has a hint label
 * next to it. The label opens a balloon with a note about how often data on the Analyze tab is
 * recalculated.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.impl.radiobuttongroup.TextSectionsBalloon;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.ComboBoxPropertySelector;
import com.fenvetro.tos.ui.user.util.HintUtil;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class AnalyzeDataRecalculationManager extends DefaultPropertyManager<ComboBoxPropertySelector<String>> {

    public AnalyzeDataRecalculationManager(AbstractProperty property) {
        super(property, new Selector(property.getGuiOptions(), property.isGuiEditable(), property.getGuiName()));
    }

    /**
     * A combo selector that lays out its control together with a balloon hint label.
     */
    private static class Selector extends ComboBoxPropertySelector<String> {

        /**
         * The balloon is created once for each selector, when its fields are initialized.
         */
        private final JComponent balloonTip = createBalloon();

        public Selector(String[] initial, boolean editable, String description) {
            super(initial, editable, description, false);
        }

        private static JComponent createBalloon() {
            BalloonTip balloonTip = new TextSectionsBalloon("AnalyzeDataRecalculationManager.1",
                    null,
                    new TextSectionsBalloon.Section(null, ANALYZE_DATA_RECALCULATION_NOTE));
            return HintUtil.createLabelWithBalloon(balloonTip);
        }

        @Override
        public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
            // The label goes in the WEST of a BorderLayout panel, so it keeps its preferred width
            // within the row.
            JPanel wrapPanel = new JPanel(new BorderLayout());
            wrapPanel.add(balloonTip, BorderLayout.WEST);
            // Adds one row to the form: the description text, then the combo and the hint.
            fillHelper.addProperty(description, new Component[]{control, wrapPanel});
        }
    }

    private static final String ANALYZE_DATA_RECALCULATION_NOTE =
            LocalizerHook.getString_u("userbase.prefs.impl.AnalyzeDataRecalculationManager.AnalyzeDataRecalculationNote",
                    "Note: This option controls how often the data is recalculated on the Analyze tab. Setting this to " +
                            "Real-time or Fast may substantially increase the load on your machine.");
}
