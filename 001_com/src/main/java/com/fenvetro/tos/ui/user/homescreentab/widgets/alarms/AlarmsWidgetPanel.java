package com.fenvetro.tos.ui.user.homescreentab.widgets.alarms;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertHelper;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberPanel;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Root panel of the "Alarms" home screen widget.
 *
 * It will switch between two views:
 * * When there is no active alerts - "No alarms are set" label and button for creating new alert.
 * * When there is at least one alert - {@link BigNumberPanel} with {@link AlarmsBigNumberModel} as the model.
 */
class AlarmsWidgetPanel extends JPanel implements PropertyListener {

    private static final String NO_ALARMS_ARE_SET = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.alarms.AlarmsWidgetPanel.NoAlarmsAreSet", "No alarms are set");
    private static final String CREATE_ALARM = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.alarms.AlarmsWidgetPanel.CreateAlarm", "Create alarm");

    private static final ResourceGetter<InsetsSizeScheme> ALARM_LIST_BORDER_INSETS_GETTER =
        new FixedResourceGetter<>(new InsetsSizeSchemeImpl(0.1f, 0f, 0f, 0f));

    private static final ResourceGetter<Color> ALARM_LIST_BORDER_COLOR_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getListColorScheme().getListBorderColor());

    private enum State { ALARMS_LIST, NO_ALARMS }

    private boolean showAlarms;
    private final ContextDescriptor cd;

    AlarmsWidgetPanel(ContextDescriptor cd) {
        // Cards are added under the State enum names, and switchPanel shows a card by
        // state.name(), so the two must stay in step.
        super(new CardLayout());
        this.cd = cd;
        // Cards are only created in propertyFired. Until it builds them, the panel is empty and
        // switchPanel has no card to show.
        cd.addAndFireListener(UserPassportProperty.KEY, this);

        AlertAgent agent = new AlertAgent(cd);
        // This agent is separate from the model's agent. Here it only decides which card is
        // visible.
        agent.setListener(this::switchPanel);

        // Select the correct state of this panel - either showing "No alarms are set" label or a list of alarms
        switchPanel(agent.getAlerts());
    }

    private void switchPanel(Collection<AlertData> alerts) {
        // This uses the same active time alert filter as AlarmsBigNumberModel.getKeys. With no
        // alerts, or only inactive ones, the "No alarms" card is shown.
        boolean alertsExist = alerts.stream().anyMatch(TimeAlertHelper::isActiveTimeAlert);
        State state = alertsExist ? State.ALARMS_LIST : State.NO_ALARMS;
        CardLayout cardLayout = (CardLayout) getLayout();
        cardLayout.show(this, state.name());
    }

    //---------- CREATION OF UI ELEMENTS (ALARM LIST PANEL OR THE "NO ALARMS" LABEL) =================================

    private JPanel createNoAlarmsPanel() {
        // create a simpler panel with just "No alarms are set" label and a button "Create alarm"
        JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "AlarmsWidgetPanel.1");
        GridBagConstraints gbc = new GridBagConstraints();

        panel.add(UIName.set(new JLabel(NO_ALARMS_ARE_SET), "AlarmsWidgetPanel.5"), gbc);
        // gridy 1 places the button panel in the row below the label.
        gbc.gridy = 1;
        panel.add(createAlarmButtonPanel(), gbc);

        return panel;
    }

    /**
     * Creates a {@link BigNumberPanel} which will show a list of alarms with the creation button if there are alarms set.
     * @see AlarmsBigNumberModel
     * @see BigNumberPanel
     */
    private JPanel createAlarmListPanel() {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "AlarmsWidgetPanel.3");

        panel.add(UIName.set(new BigNumberPanel<>(
            new AlarmsBigNumberModel(cd), new AlarmListRendererFactory()), "AlarmsWidgetPanel.6"),
            BorderLayout.CENTER);
        panel.add(createAlarmListBottomPanel(), BorderLayout.SOUTH);

        return panel;
    }

    private JPanel createAlarmListBottomPanel() {
        // This is the same button panel as the empty state, plus a thin top-only matte border in
        // the list border color.
        JPanel panel = createAlarmButtonPanel();
        // for the case when we have at least one alert - need to show a border and a button "Create alarm"
        panel.setBorder(new SeahorseMatteBorder(ALARM_LIST_BORDER_INSETS_GETTER, ALARM_LIST_BORDER_COLOR_GETTER));
        return panel;
    }

    private JButton createAlarmButton() {
        JButton button = UIName.set(new GreenButton(CREATE_ALARM), "AlarmsWidgetPanel.7");
        // The dialog opens without an alert to edit and is anchored to this button.
        button.addActionListener(e -> TimeAlertHelper.showTimeAlertEditDialog(cd, button));
        return button;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        AlertCentral central = AlertCentral.lookup(cd);
        // Without an AlertCentral the panel keeps its current cards, and the next property event
        // tries again.
        if (central == null)
            return;

        // Check if Alert creation permission has changed
        boolean changed = showAlarms != central.isEventAndTimeAlertCreationAllowed();
        // But if the panel is empty, panel must be initialized
        if (getComponentCount() == 0 || changed) {
            // This must be set before the cards are created, because createAlarmButtonPanel reads
            // it to decide whether to add the button.
            showAlarms = central.isEventAndTimeAlertCreationAllowed();
            // A permission change rebuilds both cards, including a new list model.
            removeAll();
            add(createAlarmListPanel(), State.ALARMS_LIST.name());
            add(createNoAlarmsPanel(), State.NO_ALARMS.name());

            // After removeAll no card is selected, so the visible card is chosen again from the
            // current alerts.
            switchPanel(AlertCentral.lookup(cd).getAlerts());
        }
    }

    private JPanel createAlarmButtonPanel() {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "AlarmsWidgetPanel.4");
        // Without creation permission the panel stays empty and no "Create alarm" button is shown.
        if (showAlarms) {
            JPanel centeringPanel = UIName.set(new JPanel(new GridBagLayout()), "AlarmsWidgetPanel.2");
            centeringPanel.setBorder(new SeahorseEmptyBorder(0.5f, 0f, 0.5f, 0f));
            centeringPanel.add(createAlarmButton());
            panel.add(centeringPanel, BorderLayout.CENTER);
        }
        return panel;
    }
}
