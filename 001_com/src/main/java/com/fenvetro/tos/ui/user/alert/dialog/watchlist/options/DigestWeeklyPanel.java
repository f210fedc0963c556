/*
 * Weekly digest options: a day-of-week combo box and a time spinner each write their part of the
 * schedule into the shared alert model on change and then notify the owning panel. The combo box
 * drives the recurrence rule and the spinner drives the scheduled time. updateFromModel copies
 * both back from the model.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist.options;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.reccurence.EventFrequency;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertModel;
import com.fenvetro.tos.ui.user.controls.combo.UiNameComboBox;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.TimeSpinnerControl;

import java.util.Date;

import javax.swing.JLabel;

public class DigestWeeklyPanel extends DigestOptionsPanel {


	public static final String ON_LABEL = LocalizerHook.getString_u(
				"userbase.alert.dialog.watchlist.options.DigestWeeklyPanel.OnLabel", "on");
	public static final String AT_LABEL = LocalizerHook.getString_u(
				"userbase.alert.dialog.watchlist.options.DigestWeeklyPanel.AtLabel", "at");

	private final TimeSpinnerControl timeSpinner;
	private final UiNameComboBox<DayOfWeek> weeklyComboBox =
		UIName.set(new UiNameComboBox<>(DayOfWeek.values()), "DigestWeeklyPanel.1");

	public DigestWeeklyPanel(ContextDescriptor cd, WatchListAlertModel alertModel,
			OptionChangeListener changeListener) {

		super(alertModel, changeListener);

		// Only the rule is rebuilt here, because changing the day leaves the scheduled time
		// untouched.
		weeklyComboBox.addActionListener(e -> {
			updateRecurrenceRule();
			fireOptionPanelChanged();
		});

		timeSpinner = UIName.set(new DigestTimeSpinner(cd), "DigestWeeklyPanel.2");
		timeSpinner.addChangeListener(e -> {
			updateScheduledTime();
			fireOptionPanelChanged();
		});
		timeSpinner.setLayoutSizeSchemeGetter(TIME_WIDTH);

		add(UIName.set(new JLabel(ON_LABEL), "DigestWeeklyPanel.3"));
		add(weeklyComboBox);
		add(UIName.set(new JLabel(AT_LABEL), "DigestWeeklyPanel.4"));
		add(timeSpinner);
	}

	@Override
	public void updateFromModel() {
		timeSpinner.setTime(new Date(alertModel.getScheduledTime()));
		// Takes the first weekday of the stored rule; the model must hold a rule with at least one
		// weekday, since iterator().next() on an empty set throws.
		weeklyComboBox.setSelectedItem(alertModel.getRecurrenceRule().getDaysOfWeek().iterator().next());
	}

	@Override
	protected void updateScheduledTime() {
		alertModel.setScheduledTime(timeSpinner.getTime().getTime());
	}

	@Override
	protected void updateRecurrenceRule() {
		// Reads the selection by index so the item comes typed as DayOfWeek. The rule holds
		// exactly that one weekday, which the formatter later shows as the day name.
		alertModel.setRecurrenceRule(RecurrenceRule.createBuilder(EventFrequency.WEEK)
				.addWeekdays(weeklyComboBox.getItemAt(weeklyComboBox.getSelectedIndex()))
				.createRule());
	}
}
