/*
 * Monthly recurrence option with two mutually exclusive modes, day of the month and day of the
 * week. Each mode has a radio button beside its own sub-panel. Only the selected mode's sub-panel
 * is visible, and updateBuilder uses that visibility to decide which sub-panel writes into the
 * rule builder. configureFromRule picks the mode from the rule, where any weekdays mean the
 * day-of-week mode. The view passes itself to both sub-panels as their Runnable, so their edits
 * and the radio clicks all end in fireOptionChanged.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options.monthly;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOptionView;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MonthlyOptionView extends RecurrenceOptionView implements ActionListener, Runnable {

    private static final String DAY_OF_THE_MONTH = LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.MonthlyOptionView.DayOfTheMonth",
            "day of the month");
    private static final String DAY_OF_THE_WEEK = LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.MonthlyOptionView.DayOfTheWeek",
            "day of the week");

    private final JRadioButton dayOfTheMonthRadio;
    private final JRadioButton dayOfTheWeekRadio;

    private final DayOfMonthPanel dayOfMonthPanel;
    private final DayOfWeekPanel dayOfWeekPanel;

    public MonthlyOptionView() {
        // Two rows filled in add order: day of month on top, day of week below.
        setLayout(new GridLayout(2, 1));

        dayOfTheMonthRadio = UIName.set(new JRadioButton(DAY_OF_THE_MONTH), "MonthlyOptionView.1");
        dayOfTheWeekRadio = UIName.set(new JRadioButton(DAY_OF_THE_WEEK), "MonthlyOptionView.3");

        dayOfMonthPanel = UIName.set(new DayOfMonthPanel(this), "MonthlyOptionView.2");
        dayOfWeekPanel = UIName.set(new DayOfWeekPanel(this), "MonthlyOptionView.6");


        // The group lets only one of the two radios be selected at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(dayOfTheMonthRadio);
        group.add(dayOfTheWeekRadio);

        dayOfTheWeekRadio.addActionListener(this);
        dayOfTheMonthRadio.addActionListener(this);

        // Starts in day-of-month mode, showing that panel and hiding the weekday panel.
        updatePanelsSelection(true);

        JPanel dayOfWeek = UIName.set(new JPanel(new HorizontalLineLayout()), "MonthlyOptionView.4");
        dayOfWeek.add(dayOfTheWeekRadio);
        dayOfWeek.add(dayOfWeekPanel);

        JPanel dayOfMonth = UIName.set(new JPanel(new HorizontalLineLayout()), "MonthlyOptionView.5");
        dayOfMonth.add(dayOfTheMonthRadio);
        dayOfMonth.add(dayOfMonthPanel);

        add(dayOfMonth);
        add(dayOfWeek);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        final Object source = event.getSource();
        // Only the radios are registered here, but fireOptionChanged runs for any source.
        if (source == dayOfTheMonthRadio) {
            updatePanelsSelection(true);
        } else if (source == dayOfTheWeekRadio) {
            updatePanelsSelection(false);
        }
        fireOptionChanged();
    }

    @Override
    public void run() {
        fireOptionChanged();
    }

    /**
     * Keeps each radio's selection matched to its panel's visibility; updateBuilder relies on this
     * pairing.
     */
    private void updatePanelsSelection(boolean dayOfTheMonthVisible) {
        dayOfMonthPanel.setVisible(dayOfTheMonthVisible);
        dayOfTheMonthRadio.setSelected(dayOfTheMonthVisible);
        dayOfWeekPanel.setVisible(!dayOfTheMonthVisible);
        dayOfTheWeekRadio.setSelected(!dayOfTheMonthVisible);
    }

    @Override
    public void updateBuilder(RecurrenceRule.Builder builder) {
        // isVisible reads the panel's own visibility flag, set by updatePanelsSelection, so this
        // works even before the view is on screen.
        if (dayOfMonthPanel.isVisible()){
            dayOfMonthPanel.updateBuilder(builder);
        } else {
            dayOfWeekPanel.updateBuilder(builder);
        }
    }

    @Override
    public void configureFromRule(RecurrenceRule rule) {
        // The sub-panel is configured before the mode switches, so if DayOfWeekPanel throws for a
        // rule without exactly one weekday, the current mode stays unchanged.
        if (!rule.getDaysOfWeek().isEmpty()){
            dayOfWeekPanel.configureFromRule(rule);
            updatePanelsSelection(false);
        } else {
            dayOfMonthPanel.configureFromRule(rule);
            updatePanelsSelection(true);
        }
    }
}
