/*
 * Lays out the think-script condition row, with the model's expression as a width-limited label on
 * the west and a threshold table on the east. The table edits the model's shared entity agent
 * through its data provider. Each committed cell edit then fires the model's condition-changed
 * listeners.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.thinkscript;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioThresholdTable;
import com.fenvetro.tos.ui.user.util.LimitedWidthLabel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

public class ThinkScriptConditionPanel extends JPanel {
  public ThinkScriptConditionPanel(ContextDescriptor cd, ThinkScriptAlertModel alertModel) {
    super(new BorderLayout());
    setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);

    add(UIName.set(new LimitedWidthLabel(alertModel.getExpression(), 31f), "ThinkScriptConditionPanel.2"),
        BorderLayout.WEST);

    PortfolioThresholdTable thresholdTable = UIName.set(new PortfolioThresholdTable(cd, alertModel.getEntityAgent(),
        alertModel.getDataProvider()) {
      @Override
      public void editingStopped(ChangeEvent e) {
        // Base handling runs first so the edited value is stored before listeners read the entity.
        super.editingStopped(e);

        alertModel.fireConditionsChanged();
      }
    }, "ThinkScriptConditionPanel.1");
    add(thresholdTable, BorderLayout.EAST);
  }
}
