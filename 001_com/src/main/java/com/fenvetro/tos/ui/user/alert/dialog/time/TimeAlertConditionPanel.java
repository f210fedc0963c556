/*
 * Builds the time alert condition panel as three vertically stacked sections. The first has a
 * "Time of alarm" label above the time spinner and the day chooser. The second has a "Show
 * message" label and the notification text area, and the third holds the options panel. Every
 * child gets the same descriptor and alert model, so they stay in step through that model. Each
 * component is named through UIName.set.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.TimeAlertOptionsPanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeAlertConditionPanel extends JPanel {
    public TimeAlertConditionPanel(ContextDescriptor cd, TimeAlertModel alertModel) {
        // BORDER_GAP is a constant, so using it before its declaration below is allowed.
        super(new SeahorseVerticalLineLayout(BORDER_GAP));

        // The outer border uses the same gap as the spacing between sections.
        setBorder(new SeahorseEmptyBorder(BORDER_GAP));

        JPanel timeControlPanel = UIName.set(new JPanel(new OneLineFlowLayout()), "TimeAlertConditionPanel.2");

        timeControlPanel.add(UIName.set(new TimeAlertSpinnerControl(cd, alertModel), "TimeAlertConditionPanel.1"));
        timeControlPanel.add(UIName.set(new TimeAlertConditionDatePanel(cd, alertModel),
            "TimeAlertConditionPanel.9"));

        JPanel topPanel = UIName.set(new JPanel(new BorderLayout()), "TimeAlertConditionPanel.4");

        topPanel.add(UIName.set(new JLabel(TIME_OF_ALARM_TEXT), "TimeAlertConditionPanel.8"),
            BorderLayout.NORTH);
        // The WEST slot keeps the spinner and day chooser at their preferred width on the left,
        // with the label above them.
        topPanel.add(timeControlPanel, BorderLayout.WEST);

        JPanel messagePanel = UIName.set(new JPanel(new VerticalLineLayout()), "TimeAlertConditionPanel.3");

        messagePanel.add(UIName.set(new JLabel(MESSAGE_PANEL_TEXT), "TimeAlertConditionPanel.6"));
        messagePanel.add(UIName.set(new TimeAlertNotificationTextArea(alertModel),
            "TimeAlertConditionPanel.7"));

        add(topPanel);
        add(messagePanel);
        add(UIName.set(new TimeAlertOptionsPanel(cd, alertModel), "TimeAlertConditionPanel.5"));
    }

    /**
     * Each label has a localizer key and an English default.
     */
    private static final String TIME_OF_ALARM_TEXT = LocalizerHook.getString_u(
        "userbase.alert.dialog.time.TimeAlertConditionPanel.TimeOfAlarmText", "Time of alarm: ");
    private static final String MESSAGE_PANEL_TEXT = LocalizerHook.getString_u(
        "userbase.alert.dialog.time.TimeAlertConditionPanel.MessagePanelText", "Show message: ");

    private static final float BORDER_GAP = 1.5f;
}
