// Stand-in for the chart engine (com.fenvetro.toschart): the panel where the sensitivity of the
// pattern search is set.
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.PatternParametersBuilder;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * A slider from 1 (only clear patterns) to 10; every edit tells the listener.
 */
public class SensitivityPanel extends JPanel {
    private final JSlider sensitivity = new JSlider(PatternParametersBuilder.MIN_SENSITIVITY,
        PatternParametersBuilder.MAX_SENSITIVITY);

    /**
     * @param popupMsgUrl the page that explains the settings
     */
    public SensitivityPanel(ClassicPatternParameters parameters, PatternChangeListener listener,
            String popupMsgUrl, PatternsLafOwner lafOwner) {
        super(new BorderLayout(8, 4));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (popupMsgUrl != null) {
            setToolTipText(popupMsgUrl);
        }
        sensitivity.setMajorTickSpacing(1);
        sensitivity.setPaintTicks(true);
        sensitivity.setPaintLabels(true);
        sensitivity.setSnapToTicks(true);
        add(new JLabel("Sensitivity:"), BorderLayout.WEST);
        add(sensitivity, BorderLayout.CENTER);
        loadParameters(parameters);
        sensitivity.addChangeListener(e -> listener.onChange());
    }

    public void loadParameters(ClassicPatternParameters parameters) {
        sensitivity.setValue(parameters.getSensitivity());
    }

    public void applyToBuilder(PatternParametersBuilder builder) {
        builder.withSensitivity(sensitivity.getValue());
    }
}
