/*
 * Panel with a single "Beta symbol:" label whose visibility follows the analysis mode: on each
 * hard reset of the given model it is shown only when the mode is beta weighted. With the
 * no-argument constructor the label stays visible until setAnalysisModel is called and a hard
 * reset arrives.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class BetaSymbolModePanel extends JPanel {

    public BetaSymbolModePanel(AnalysisModel analysisModel) {
        this();
        setAnalysisModel(analysisModel);
    }

    public BetaSymbolModePanel() {
        super(new BorderLayout());
        add(symbolLabel, BorderLayout.CENTER);
    }

    public void setAnalysisModel(final AnalysisModel analysisModel) {
        // Soft resets are ignored; each call adds one more listener, and none are removed here.
        analysisModel.addAnalysisModelListener(hardReset -> {
            if (hardReset)
                symbolLabel.setVisible(analysisModel.getAnalyseMode().isBetaWeighted());
        });
    }

    private static final String BETA_SYMBOL = LocalizerHook.getString_u("userbase.simeditor.chart.BetaSymbolModePanel.BetaSymbol",
        "Beta symbol:");

    /**
     * Instance initializers run after super() and before the constructor body, so the label exists
     * when it is added.
     */
    private final JLabel symbolLabel = UIName.set(new FlatLabel(BETA_SYMBOL), "BetaSymbolModePanel.1");

}
