// Stand-in for the chart engine (com.fenvetro.toschart): the panel where the length of the classic
// patterns searched for is set.
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.PatternParametersBuilder;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Two spinners, the shortest and the longest pattern in bars; every edit tells the listener.
 */
public class ClassicParametersPanel extends JPanel {
    private static final int MAX_BARS = 1000;

    private final JSpinner minBars = new JSpinner(new SpinnerNumberModel(1, 1, MAX_BARS, 1));
    private final JSpinner maxBars = new JSpinner(new SpinnerNumberModel(1, 1, MAX_BARS, 1));

    /**
     * @param popupMsgUrl the page that explains the settings
     */
    public ClassicParametersPanel(ClassicPatternParameters parameters, PatternChangeListener listener,
            String popupMsgUrl, PatternsLafOwner lafOwner) {
        super(new GridLayout(2, 2, 8, 4));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (popupMsgUrl != null) {
            setToolTipText(popupMsgUrl);
        }
        add(new JLabel("Minimum length, bars:"));
        add(minBars);
        add(new JLabel("Maximum length, bars:"));
        add(maxBars);
        loadParameters(parameters);
        minBars.addChangeListener(e -> listener.onChange());
        maxBars.addChangeListener(e -> listener.onChange());
    }

    public void loadParameters(ClassicPatternParameters parameters) {
        minBars.setValue(parameters.getMinBars());
        maxBars.setValue(parameters.getMaxBars());
    }

    public void applyToBuilder(PatternParametersBuilder builder) {
        builder.withMinBars((Integer) minBars.getValue()).withMaxBars((Integer) maxBars.getValue());
    }
}
