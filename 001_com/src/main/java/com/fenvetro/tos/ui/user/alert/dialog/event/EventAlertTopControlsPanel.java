/*
 * Builds two stacked rows. The first is a horizontal row with the notify offset, the event type,
 * the symbol or event-name area and the date-type combo; the second is the subtype panel. Its
 * static helpers are also used by EventAlertTopCenterPanel, so every control gets the same
 * caption-above layout and spacing. autoHiddenByComponentPanel ties a wrapper's visibility to one
 * child's, so the "at" label disappears along with the date-type combo.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class EventAlertTopControlsPanel extends JPanel {
    public EventAlertTopControlsPanel(ContextDescriptor cd, EventAlertModel alertModel) {
        super(new SeahorseVerticalLineLayout(GAP));

        add(getMainPanel(cd, alertModel));
        add(UIName.set(new EventAlertSubtypePanel(alertModel), "EventAlertTopControlsPanel.1"));
    }

    private static JPanel getMainPanel(ContextDescriptor cd, EventAlertModel alertModel) {
        JPanel mainPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(GAP)), "EventAlertTopControlsPanel.7");
        mainPanel.add(getLabeledComponentPanel(
            UIName.set(new EventAlertOffsetComboBox(cd, alertModel), "EventAlertTopControlsPanel.4"), OCCURS_IN));
        mainPanel.add(getLabeledComponentPanel(
            UIName.set(new CalendarCategoryComboBox(alertModel), "EventAlertTopControlsPanel.6"), EVENT_TYPE));
        mainPanel.add(UIName.set(new EventAlertTopCenterPanel(cd, alertModel), "EventAlertTopControlsPanel.2"));

        // the date type panel is shown or hidden together with its combo box
        JPanel comboBoxPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(GAP)), "EventAlertTopControlsPanel.12");

        // Showing or hiding this combo shows or hides comboBoxPanel, label included, through the
        // listener added below.
        JComponent comboBox =
            UIName.set(new CorporateEventDateTypeComboBox(alertModel), "EventAlertTopControlsPanel.16");
        comboBoxPanel.add(createLabel(AT));
        comboBoxPanel.add(getLabeledComponentPanel(
            comboBox, DATE));
        mainPanel.add(comboBoxPanel);

        autoHiddenByComponentPanel(
            comboBox,
            comboBoxPanel);

        return mainPanel;
    }

    private static final String OCCURS_IN =
        LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertTopControlsPanel.OccursIn", "Notify:");

    private static final String EVENT_TYPE =
        LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertTopControlsPanel.EventType", "Event type:");
    private static final String DATE =
        LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertTopControlsPanel.Date", "Date:");
    private static final String AT =
        LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertTopControlsPanel.AT", "at");

    /**
     * Spacing passed to the line layouts here and in EventAlertTopCenterPanel.
     */
    static final float GAP = 1;

    /**
     * Component show and hide events fire when visibility changes, and each is mirrored on toHide;
     * toHide keeps its current visibility until the first such event. Returns toHide.
     */
    static JComponent autoHiddenByComponentPanel(JComponent component, JComponent toHide) {
        component.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                toHide.setVisible(true);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                toHide.setVisible(false);
            }
        });
        return toHide;
    }

    /**
     * Caption in NORTH and control in CENTER, so the label sits above the control.
     */
    static JPanel getLabeledComponentPanel(JComponent component, String labelText) {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "EventAlertTopControlsPanel.5");
        panel.add(UIName.set(new JLabel(labelText), "EventAlertTopControlsPanel.3"),
            BorderLayout.NORTH);
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Bottom alignment plus a small bottom border line the text up with captioned controls,
     * matching the FOR label in EventAlertTopCenterPanel.
     */
    static JLabel createLabel(String labelTest) {
        JLabel label = new JLabel(labelTest);
        label.setVerticalAlignment(SwingConstants.BOTTOM);
        float bottom = 0.75f; // adjust to layout

        label.setBorder(new SeahorseEmptyBorder(0, 0, bottom, 0));
        return label;
    }
}
