/*
 * Swing panel that picks which day of the month a monthly rule uses: a numbered day set with a
 * spinner, or the first or last day. The widgets and a DayOfMonthPanelModel stay in step both
 * ways. User edits flow into the model and then to the onChange callback, while values loaded by
 * configureFromRule flow back to the widgets through the model's listener. Building and loading a
 * rule are left to the model.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options.monthly;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DayOfMonthPanel extends JPanel {

    /**
     * The listener reads widget fields that are assigned only later in the constructor, so it must
     * not fire before then; nothing calls the model's setters until construction ends.
     */
    private final DayOfMonthPanelModel model = new DayOfMonthPanelModel(
            new DayOfMonthPanelModel.Listener() {
                @Override
                public void onMonthTimeChanged() {
                    monthTimeCombo.setSelectedItem(model.getMonthTime());
                }

                @Override
                public void onDayNumberChanged() {
                    dayNumberSpinner.setValue(model.getDayNumber());
                }
            });

    private final JComboBox<String> monthTimeCombo;
    private final JSpinner dayNumberSpinner;

    public DayOfMonthPanel(Runnable onChange) {
        super(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, 1, 0));

        monthTimeCombo = UIName.set(new CustomComboBox<>(model.getMonthTimeList()), "DayOfMonthPanel.2");
        dayNumberSpinner = UIName.set(new JSpinner(new SpinnerNumberModel(
                DayOfMonthPanelModel.MIN,
                DayOfMonthPanelModel.MIN,
                DayOfMonthPanelModel.MAX,
                DayOfMonthPanelModel.STEP)), "DayOfMonthPanel.1");

        // Setting the spinner from the model fires this listener again, but the model's setter
        // ignores an unchanged value, so the echo stops after one round.
        dayNumberSpinner.addChangeListener(e -> {
            model.setDayNumber((int) dayNumberSpinner.getValue());
            onChange.run();
        });

        // When configureFromRule changes the combo selection, this listener also runs, so the
        // spinner's visibility follows loaded rules as well as clicks.
        monthTimeCombo.addActionListener(e -> {
            model.setMonthTime((String) monthTimeCombo.getSelectedItem());
            // The spinner is shown only for the numbered-day choice; first and last day need no
            // number.
            dayNumberSpinner.setVisible(model.isDayNumberVisible());
            onChange.run();
        });

        add(monthTimeCombo);
        add(dayNumberSpinner);
    }

    public void updateBuilder(RecurrenceRule.Builder builder) {
        model.updateBuilder(builder);
    }

    public void configureFromRule(RecurrenceRule rule) {
        model.configureFromRule(rule);
    }
}
