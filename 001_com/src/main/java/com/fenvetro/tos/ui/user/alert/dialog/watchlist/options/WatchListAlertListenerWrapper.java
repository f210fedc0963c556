/*
 * Bridges the watch-list model's alert events into the AlertListenerWrapper base by passing each
 * one to fireAlertSetted.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist.options;

import com.fenvetro.tos.ui.user.alert.dialog.common.AlertListenerWrapper;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertModel;

public class WatchListAlertListenerWrapper extends AlertListenerWrapper {

	public WatchListAlertListenerWrapper(WatchListAlertModel model) {
		model.addAlertListener(this::fireAlertSetted);
	}
}
