/*
 * A simulation panel action that synchronizes the chart model with a fixed list of price rules
 * given at construction, and offers no menu item.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.math.analysis.AnalysisPriceRule;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;

import java.util.List;

import javax.swing.JMenuItem;

public class MultiRowActionItem extends SimulationPanelActionItem {
    private final List<AnalysisPriceRule> rules;

    public MultiRowActionItem(String name, ChartModel chart_model, List<AnalysisPriceRule> rules) {
        super(name, chart_model);
        this.rules = rules;
    }

    @Override
    public void executeAction(ActionContext action_context) {
        // The same rule list is applied on every run, and the action context is ignored.
        chart_model.synchronizeWithRules(rules);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        return null;
    }
}
