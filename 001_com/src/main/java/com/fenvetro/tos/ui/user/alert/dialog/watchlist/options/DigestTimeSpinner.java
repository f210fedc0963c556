/*
 * Time spinner for the digest panels that steps in 10-minute increments, starts at the current
 * time and formats values with the server-time-zone "hh:mm a" format.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist.options;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.TimeSpinnerControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.TimeUpDownSpinnerModel;

import java.util.Date;

public class DigestTimeSpinner extends TimeSpinnerControl {

	private static final int STEP_MINS = 10;

	DigestTimeSpinner(ContextDescriptor cd) {
		super(new TimeUpDownSpinnerModel(STEP_MINS, null, null,
			new Date(), WatchListOptionFormatter.getDateFormat(cd)));
	}
}
