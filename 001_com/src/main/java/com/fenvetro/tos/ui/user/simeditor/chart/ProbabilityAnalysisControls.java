/*
 * Builds the title bar of a probability analysis section: on the left a beta symbol mode panel, a
 * symbol selector, the controls taken out of a ProbabilityControl and a line switch button, and a
 * symbol action menu on the right. Only the line switch button is kept, and the public methods
 * hand reset, listener registration and state queries to it.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.actions.SymbolActionMenuButton;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.Component;

public class ProbabilityAnalysisControls extends StaticSection {
    private final LineSwitchButton lineControl;

    public ProbabilityAnalysisControls(ContextDescriptor cd, AnalysisModel model) {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(true), "ProbabilityAnalysisControls.3");

        SymbolSelector symbolSelector = new SymbolSelector(cd);

        titlePanel.addToTheLeft(UIName.set(new BetaSymbolModePanel(model), "ProbabilityAnalysisControls.1"));
        titlePanel.addToTheLeft(symbolSelector.getSelectorComponent());

        ProbabilityControl probabilityControl = new ProbabilityControl(model, false);
        // Each child is moved into the title panel; getComponents returns a copy, so reparenting
        // inside the loop does not disturb the iteration.
        for (Component c : probabilityControl.getComponents()) {
            titlePanel.addToTheLeft(c);
        }

        lineControl = UIName.set(new LineSwitchButton(), "ProbabilityAnalysisControls.2");
        titlePanel.addToTheLeft(lineControl);

        titlePanel.addToTheRight(UIName.set(new SymbolActionMenuButton(cd), "ProbabilityAnalysisControls.4"));

        setTitle(titlePanel);
    }

    /**
     * Resets only the line switch button; the other title controls are left as they are.
     */
    public void resetControls() {
        lineControl.reset();
    }

    public void addLineControlListener(LineControlListener listener) {
        lineControl.addLineControlListener(listener);
    }

    public LineControlState getLineControlState() {
        return lineControl.getState();
    }
}
