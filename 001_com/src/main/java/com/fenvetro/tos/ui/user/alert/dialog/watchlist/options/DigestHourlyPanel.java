/*
 * Hourly digest options with no controls and no change listener: applying it sets the scheduled
 * time to zero and an hour-frequency rule, and reloading from the model does nothing.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist.options;

import com.fenvetro.tos.reccurence.EventFrequency;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertModel;

public class DigestHourlyPanel extends DigestOptionsPanel {

	public DigestHourlyPanel(WatchListAlertModel alertModel) {
		super(alertModel, null);
	}

	@Override
	public void updateFromModel() {
	}

	@Override
	protected void updateScheduledTime() {
		alertModel.setScheduledTime(0);
	}

	@Override
	protected void updateRecurrenceRule() {
		alertModel.setRecurrenceRule(RecurrenceRule.createBuilder(EventFrequency.HOUR).createRule());
	}
}
