/*
 * Base for the horizontally laid out digest option rows; each subclass writes its schedule into
 * the shared WatchListAlertModel and can reload its controls from that model.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist.options;

import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertModel;

import javax.swing.JPanel;

public abstract class DigestOptionsPanel extends JPanel {

	interface OptionChangeListener {
		void optionPanelChanged();
	}

	protected static final ResourceGetter<LayoutSizeScheme> TIME_WIDTH = 
				(ResourceGetter) new SimpleLayoutSizeSchemeGetter(8.0f, 0.0f);

	protected final WatchListAlertModel alertModel;
	private final OptionChangeListener optionChangeListener;

	protected DigestOptionsPanel(WatchListAlertModel alertModel, OptionChangeListener optionChangeListener) {
		super(new SeahorseHorizontalLineLayout(1.0f));
		this.alertModel = alertModel;
		this.optionChangeListener = optionChangeListener;
	}

	/**
	 * Writes the scheduled time before the recurrence rule; callers run this when a panel becomes
	 * active, so the model matches the controls shown.
	 */
	public void updateModel() {
		updateScheduledTime();
		updateRecurrenceRule();
	}

	public abstract void updateFromModel();

	protected abstract void updateScheduledTime();

	protected abstract void updateRecurrenceRule();

	/**
	 * The listener may be null, as for the hourly panel, and notification is then skipped.
	 */
	protected void fireOptionPanelChanged() {
		if (optionChangeListener != null) {
			optionChangeListener.optionPanelChanged();
		}
	}
}
