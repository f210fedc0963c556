/*
 * Tracks which accounts need user notes and how far back to fetch them, driven by property events
 * from the context descriptor. A user-property event reads the show-notes setting, and if that
 * interval is longer than the current one, it widens the interval and re-requests notes for every
 * subscribed account. A current-account event adds that account to the subscription set and
 * fetches its notes once. Id -1 in the set stands for all accounts and stops any further
 * per-account subscriptions.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.props.ShowNotesProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.util.IntHashSet;
import com.fenvetro.util.IntSet;

public class UserNotesSubscriptionCentral implements PropertyListener {
	private final IntSet subscription = new IntHashSet();
	private final UserNoteAgent unAgent;
	private final ContextDescriptor cd;
	/**
	 * Starts at one day and only ever grows, because propertyFired replaces it only with a longer
	 * interval.
	 */
	private ShowNotesProperty.ShowNotesInterval subscriptionInterval = ShowNotesProperty.ShowNotesInterval.ONE_DAY;
	
	public UserNotesSubscriptionCentral(ContextDescriptor cd) {
		this.cd = cd;
		unAgent = new UserNoteAgent(cd);
		// Both the user-properties key and its loading key are watched, so a settings change is
		// seen whether it arrives before or after loading finishes.
		cd.addListener(UserProperties.KEY, this);
		cd.addListener(UserProperties.LOADING_KEY, this);
		cd.addListener(CurrentAccountProperty.KEY, this);
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		if (key == UserProperties.KEY || key == UserProperties.LOADING_KEY) {
			// Until the properties are loaded the show-notes value can't be read, so the event is
			// ignored and a later one will finish the work.
			if (!UserProperties.KEY.isLoaded(cd))
				return;
			ShowNotesProperty.ShowNotesInterval currentInterval = ShowNotesProperty.ShowNotesInterval.getByName(
					UserProperties.get(cd, UserProperty.SHOW_NOTES));
			// Only a wider interval triggers a new request. For example, going from ONE_DAY to a
			// longer interval re-requests notes, while going back to a shorter one keeps the wider
			// interval and sends no request.
			if (subscriptionInterval.isLessThen(currentInterval)) {
				subscriptionInterval = currentInterval;
				resubscribe();
			}
		} else if (key == CurrentAccountProperty.KEY) {
			if (!CurrentAccountProperty.KEY.getAccountKey(cd).isDefined())
				return;
			subscribe(CurrentAccountProperty.KEY.getAccountId(cd));
		}
	}
	
	private void subscribe(int accountId) {
		// Once id -1 is subscribed, the notes for every account are already covered, so single
		// accounts are neither added nor fetched. An id that is already in the set is skipped,
		// which stops duplicate requests.
		if (!subscribedOnTotalAccount() && !subscription.contains(accountId)) {
			subscription.add(accountId);
			searchNotes(accountId);
		}
	}

	/**
	 * With id -1 subscribed, one request covers everything. Otherwise each subscribed account is
	 * asked again with the new interval.
	 */
	private void resubscribe() {
		if (subscribedOnTotalAccount())
			searchNotes(-1);
		else
			for (Integer accountId : subscription)
				searchNotes(accountId);
	}

	private void searchNotes(int accountId) {
		// The start is the current interval counted back from now. The last two arguments are the
		// largest long and int values.
		unAgent.requestNotes(accountId,
				subscriptionInterval.getTimeBeforeNow(),
				Long.MAX_VALUE,
				Integer.MAX_VALUE);
	}

	// account id -1 stands for the total account
	private boolean subscribedOnTotalAccount() {
		return subscription.contains(-1); 
	}
}
