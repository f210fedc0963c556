/*
 * The time-alert form of the create-alert panel: it lays out a condition section, the base class's
 * notification section, and an options section that this class leaves empty. The condition section
 * is a TimeAlertConditionPanel bound to the shared TimeAlertModel.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class TimeAlertPanel extends CreateAlertPanel<TimeAlertModel> {
  public TimeAlertPanel(ContextDescriptor cd, TimeAlertModel alertModel,
                        ComboBoxModel<AlertType> comboBoxModel, AlertOptionsModel alertOptionsModel) {
    super(cd, comboBoxModel, alertOptionsModel, alertModel);
  }

  @Override
  protected JComponent[] getSections() {
    // The third entry comes from getOptionsDDPanel, which returns null here.
    return new JComponent[] {getConditionDDPanel(), getNotificationDDPanel(), getOptionsDDPanel()};
  }

  @Override
  protected JComponent getConditionDDPanel() {
    // The condition section is the content panel itself rather than one wrapped in a drop-down
    // panel.
    return getConditionPanelContent();
  }

  @Override
  protected JPanel getConditionPanelContent() {
    // Each call builds a new condition panel named "TimeAlertPanel.1".
    return (JPanel) UIName.set(new TimeAlertConditionPanel(cd, alertModel), "TimeAlertPanel.1");
  }

  @Override
  protected DropDownPanel getOptionsDDPanel() {
    return null;
  }
}
