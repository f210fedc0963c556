/*
 * Event alert creation panel that supplies the shared create-alert layout with its event-specific
 * parts. The condition panel is built once, using the inherited alert note panel, and is the only
 * child disposed here. The options section wraps an additional-notification panel and a listener
 * wrapper around the alert model. An extra user-options section is added only when the context
 * holds a data provider.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsPanel;
import com.fenvetro.tos.ui.user.alert.dialog.event.options.AdditionalNotificationPanel;
import com.fenvetro.tos.ui.user.alert.dialog.event.options.EventAlertUserOptionsPanel;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class EventAlertPanel extends CreateAlertPanel<EventAlertModel> {

    private final EventAlertConditionPanel conditionPanel;

    public EventAlertPanel(ContextDescriptor cd, EventAlertModel alertModel, ComboBoxModel<AlertType> comboBoxModel, AlertOptionsModel alertOptionsModel) {
        super(cd, comboBoxModel, alertOptionsModel, alertModel);
        conditionPanel = UIName.set(new EventAlertConditionPanel(cd, alertModel, alertNotePanel), "EventAlertPanel.1");
    }

    @Override
    protected JPanel getConditionPanelContent() {
        return conditionPanel;
    }

    @Override
    protected DropDownPanel getOptionsDDPanel() {
        // Each call builds a new options panel, so every run of getSections gets a fresh one.
        return (DropDownPanel) UIName.set(new AlertOptionsPanel(cd,
                alertOptionsModel,
                (JComponent) UIName.set(new AdditionalNotificationPanel(alertOptionsModel, alertModel), "EventAlertPanel.3"),
                null,
                new EventAlertListenerWrapper(alertModel)),
            "EventAlertPanel.2");
    }

    @Override
    protected JComponent[] getSections() {
        // A null data provider in the context gives three sections; otherwise the user options
        // panel is appended as a fourth.
        if (EventAlertUserOptionsPanel.DATA_PROVIDER_KEY.getValue(cd) != null) {
            return new JComponent[]{
                getConditionDDPanel(),
                getNotificationDDPanel(),
                getOptionsDDPanel(),
                (JComponent) UIName.set(new EventAlertUserOptionsPanel(alertModel, cd), "EventAlertPanel.4")};
        }
        return new JComponent[]{
            getConditionDDPanel(),
            getNotificationDDPanel(),
            getOptionsDDPanel()};

    }

    @Override
    public void dispose() {
        conditionPanel.dispose();
    }
}
