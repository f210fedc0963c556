/*
 * Daily digest options: a time spinner under an "at" label writes the picked time of day into the
 * shared alert model and notifies the owning panel. The base class updateModel also stamps a daily
 * recurrence rule, and updateFromModel pushes the stored time back into the spinner.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist.options;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.EventFrequency;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.TimeSpinnerControl;

import java.util.Date;

import javax.swing.JLabel;

public class DigestDailyPanel extends DigestOptionsPanel {

	public static final String AT_LABEL = LocalizerHook.getString_u(
				"userbase.alert.dialog.watchlist.options.DigestDailyPanel.AtLabel", "at");

	private final TimeSpinnerControl timeSpinner;

	public DigestDailyPanel(ContextDescriptor cd, WatchListAlertModel alertModel,
			OptionChangeListener changeListener) {

		super(alertModel, changeListener);

		timeSpinner = UIName.set(new DigestTimeSpinner(cd), "DigestDailyPanel.1");
		// Each spinner change stores the new time before notifying, so the owner's description
		// reads the updated time.
		timeSpinner.addChangeListener(e -> {
			updateScheduledTime();
			fireOptionPanelChanged();
		});
		timeSpinner.setLayoutSizeSchemeGetter(TIME_WIDTH);

		add(UIName.set(new JLabel(AT_LABEL), "DigestDailyPanel.2"));
		add(timeSpinner);

	}

	@Override
	public void updateFromModel() {
		timeSpinner.setTime(new Date(alertModel.getScheduledTime()));
	}

	@Override
	protected void updateScheduledTime() {
		alertModel.setScheduledTime(timeSpinner.getTime().getTime());
	}

	@Override
	protected void updateRecurrenceRule() {
		// The rule carries only the day frequency; the time of day lives in the model's scheduled
		// time.
		alertModel.setRecurrenceRule(RecurrenceRule.createBuilder(EventFrequency.DAY).createRule());
	}
}
