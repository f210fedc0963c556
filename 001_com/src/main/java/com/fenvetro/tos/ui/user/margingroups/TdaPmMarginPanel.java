/*
 * Margin explanation panel for portfolio-margin results, built on ScenarioBasedMarginPanel. create
 * gives the panel a UI name and then calls init with the entities. When the base class asks for
 * footnotes, the panel adds a disclaimer only in detailed mode and only when the scenario grid
 * reaches an EPR bound.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;

public class TdaPmMarginPanel extends ScenarioBasedMarginPanel {
    protected TdaPmMarginPanel(ContextDescriptor cd, ExplainMarginType type, boolean isDetailed) {
        super(cd, type, isDetailed);
    }

    public static TdaPmMarginPanel create(ContextDescriptor parentCD,
                                          Collection<ExplainMarginEntity> entities,
                                          ExplainMarginType type, boolean isDetailed) {
        TdaPmMarginPanel instance = UIName.set(new TdaPmMarginPanel(parentCD, type, isDetailed),
                "TdaPmMarginPanel.1");
        instance.init(entities);
        return instance;
    }

    @Override
    protected void addFootnoteLabels(List<JLabel> footnotes, Account account, TosMarginingContext marginingContext,
                                     PositionMargining result,
                                     AbstractScenariosTableModel<? extends MarginingResult> scenariosModel) {
        // Only the first and last scenarios are compared with the EPR bounds. The last scenario
        // index is the column count minus 2, because column 0 is not a scenario; for example, 11
        // columns give index 9.
        boolean eprScenariosPresent = TosMath.equals(scenariosModel.getEpr().getLower(),
                scenariosModel.getPriceMove(0)) ||
                TosMath.equals(scenariosModel.getEpr().getUpper(),
                        scenariosModel.getPriceMove(scenariosModel.getColumnCount() - 2));
        // Without the detail flag, no footnote is added even when an EPR bound is matched.
        if (isDetailed && eprScenariosPresent) {
            CustomLabel label = UIName.set(new CustomLabel(MarginPanelConstants.ANALYZE_SPECIAL_RULE_DISCLAIMER,
                    2), "TdaPmMarginPanel.2");
            footnotes.add(label);
        }
    }
}
