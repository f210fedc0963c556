/*
 * Builds the portfolio alert dialog panel from condition, notification and options sections over a
 * shared PortfolioAlertModel. The condition section is a PortfolioAlertConditionPanel bound to
 * that model and the note panel. The options section is wrapped so it follows
 * PortfolioAlertModel.CONTEXT_KEY, which the model sets when an existing alert is loaded.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.ContextAlertListenerWrapper;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PortfolioAlertPanel extends CreateAlertPanel<PortfolioAlertModel> {
    public PortfolioAlertPanel(ContextDescriptor cd, PortfolioAlertModel portfolioAlertModel,
                               ComboBoxModel<AlertType> comboBoxModel, AlertOptionsModel alertOptionsModel) {
        super(cd, comboBoxModel, alertOptionsModel, portfolioAlertModel);
    }

    @Override
    protected JComponent[] getSections() {
        // Sections are returned in the order condition, notification, options.
        return new JComponent[]{getConditionDDPanel(), getNotificationDDPanel(), getOptionsDDPanel()};
    }

    @Override
    protected JPanel getConditionPanelContent() {
        // Tags the condition panel with a fixed UI name so it can be found by that name.
        return UIName.set(new PortfolioAlertConditionPanel(cd, alertModel, alertNotePanel), "PortfolioAlertPanel.2");
    }

    @Override
    protected DropDownPanel getOptionsDDPanel() {
        return UIName.set(new AlertOptionsPanel(cd, alertOptionsModel,
                new ContextAlertListenerWrapper(cd, PortfolioAlertModel.CONTEXT_KEY)), "PortfolioAlertPanel.1");
    }
}
