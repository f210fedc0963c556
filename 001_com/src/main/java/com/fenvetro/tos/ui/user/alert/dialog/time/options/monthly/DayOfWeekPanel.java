/*
 * Three combos pick an offset, an order from 1st to last, and a weekday for a monthly rule such as
 * "last Friday". Any selection change in any of them runs the shared onChange callback through
 * actionPerformed. updateBuilder copies the three selections into a RecurrenceRule builder.
 * configureFromRule sets them back from a rule that must name a day order and exactly one weekday.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options.monthly;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.reccurence.DayOfWeekOffset;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.DayOfWeekWrapper;
import com.fenvetro.tos.ui.user.controls.combo.UiNameComboBox;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class DayOfWeekPanel extends JPanel implements ActionListener {

    private final UiNameComboBox<DayOfWeekOffset> offsetCombo = UIName.set(new UiNameComboBox<>(DayOfWeekOffset.values()), "DayOfWeekPanel.3");
    private final UiNameComboBox<DayOfWeekOrderWrapper> dayOfWeekOrderCombo =
            UIName.set(new UiNameComboBox<>(DayOfWeekOrderWrapper.values()), "DayOfWeekPanel.1");
    private final UiNameComboBox<DayOfWeekWrapper> dayOfWeekCombo = UIName.set(new UiNameComboBox<>(DayOfWeekWrapper.values()), "DayOfWeekPanel.2");
    private final Runnable onChange;

    public DayOfWeekPanel(Runnable onChange) {
        super(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, 1, 0));
        offsetCombo.addActionListener(this);
        dayOfWeekCombo.addActionListener(this);
        dayOfWeekOrderCombo.addActionListener(this);

        this.onChange = onChange;

        add(offsetCombo);
        add(dayOfWeekOrderCombo);
        add(dayOfWeekCombo);
    }

    /**
     * Calls from setSelectedItem in configureFromRule also come here, so loading a rule runs
     * onChange for each combo whose selection changes.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        onChange.run();
    }

    /**
     * Writes a single weekday, matching the one-weekday form that configureFromRule accepts.
     */
    public void updateBuilder(RecurrenceRule.Builder builder) {
        builder.setOffset(offsetCombo.getSelectedItem().getOffset());
        builder.addWeekdays(dayOfWeekCombo.getSelectedItem().getDayOfWeek());
        builder.setDayOrder(dayOfWeekOrderCombo.getSelectedItem().getDayOfWeekOrder());
    }

    public void configureFromRule(RecurrenceRule rule) {
        offsetCombo.setSelectedItem(DayOfWeekOffset.getByOffset(rule.getOffset()));
        // Throws IllegalArgumentException through getByDayOrder when the rule's day order has no
        // wrapper, such as a null order.
        dayOfWeekOrderCombo.setSelectedItem(DayOfWeekOrderWrapper.getByDayOrder(rule.getDayOrder()));
        // A set of two or more weekdays gives an array longer than one and ends in the exception
        // below.
        DayOfWeek[] daysOfWeek = rule.getDaysOfWeek().toArray(new DayOfWeek[1]);
        if (daysOfWeek.length == 1){
            dayOfWeekCombo.setSelectedItem(DayOfWeekWrapper.getByDayOfWeek(daysOfWeek[0]));
        } else {
            throw new IllegalArgumentException("Monthly configured alerts by day of week can't have more and less than one day of week.");
        }
    }
}
