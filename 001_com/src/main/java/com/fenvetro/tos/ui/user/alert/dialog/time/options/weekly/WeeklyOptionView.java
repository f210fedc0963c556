/*
 * Shows one checkbox per day of week, keeps at least one of them ticked, and turns the ticked
 * boxes into weekday entries of a recurrence rule. Every box reports to this view. The view keeps
 * a running count of ticked boxes and notifies option listeners on each change. A rule can be
 * loaded back into the boxes through configureFromRule.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options.weekly;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.DayOfWeekWrapper;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOptionView;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;

/**
 * The view for the weekly recurrence option.
 * Contains checkboxes for each day of week.
 */
public class WeeklyOptionView extends RecurrenceOptionView implements ItemListener {
    private final Map<DayOfWeekWrapper, JCheckBox> checkBoxes;
    /**
     * Number of ticked boxes. It is kept only by itemStateChanged and starts at zero.
     */
    private int checked;

    public WeeklyOptionView() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        checkBoxes = createCheckBoxes();
    }

    private Map<DayOfWeekWrapper, JCheckBox> createCheckBoxes() {
        Map<DayOfWeekWrapper, JCheckBox> result = new EnumMap<>(DayOfWeekWrapper.class);
        for (DayOfWeekWrapper dayOfWeekWrapper : DayOfWeekWrapper.values()) {
            JCheckBox checkBox = UIName.set(new JCheckBox(dayOfWeekWrapper.getShortName()), "WeeklyOptionView.1");
            checkBox.addItemListener(this);
            // Only the first box is ticked here. Its selection fires itemStateChanged, which
            // raises checked to 1 before the next box is made, so the later boxes start unticked.
            if (checked == 0) {
                checkBox.setSelected(true);
            }
            add(checkBox);
            result.put(dayOfWeekWrapper, checkBox);
        }
        return result;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        JCheckBox checkBox = (JCheckBox) e.getSource();
        if (checkBox.isSelected()) {
            checked++;
        } else {
            checked--;
        }
        // Unticking the last box drops the count to 0. Re-ticking it fires a second event that
        // brings the count back to 1.
        if (checked == 0) {
            checkBox.setSelected(true);// at least one box must stay checked
        }
        fireOptionChanged();
    }

    @Override
    public void updateBuilder(RecurrenceRule.Builder builder) {
        for (JCheckBox checkBox : checkBoxes.values()) {
            if (!checkBox.isSelected()) {
                continue;
            }
            // The day is recovered from the box label through its short name, one day per call.
            builder.addWeekdays(new DayOfWeek[]{DayOfWeekWrapper.getDayOfWeekByShortName(checkBox.getText())});
        }
    }

    @Override
    public void configureFromRule(RecurrenceRule rule) {
        Set<DayOfWeek> daysOfWeek = rule.getDaysOfWeek();
        // A rule with no days leaves the current ticks unchanged.
        if (daysOfWeek.isEmpty()) {
            return;
        }
        // select a day of the rule first, so that unchecking the others never leaves all boxes unchecked
        checkBoxes.get(DayOfWeekWrapper.getByDayOfWeek(daysOfWeek.iterator().next())).setSelected(true);
        for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
            boolean selected = daysOfWeek.contains(dayOfWeek);
            checkBoxes.get(DayOfWeekWrapper.getByDayOfWeek(dayOfWeek)).setSelected(selected);
        }
    }
}
