/*
 * Watch list requester that starts with id 0 and builds a spinner for choosing the list. If no
 * list is chosen yet, it falls back to the personal favorites list, but only when that list exists
 * and is not deleted. Choosing a list in the spinner updates the id and the subscription, and
 * setWatchListId keeps the spinner showing the current id.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tface.WatchListGadget;
import com.fenvetro.tos.ui.user.watchlist.WatchListSpinner;
import com.fenvetro.tos.widgets.AbstractSpinnerSelector;

public class CustomWatchListRequester extends WatchListRequester {
	private WatchListSpinner spinner;
	
	CustomWatchListRequester() {
		super(0);
	}
	
    WatchListSpinner createSpinner(ContextDescriptor cd) {
    	// The agents must be set up first, because wl_agent is read just below and inside the
    	// spinner listener.
    	initAgents(cd);

		if (watchListId == 0) {
			WatchList watchList = wl_agent.getPersonalWatchList(WatchListGadget.DEFAULT_FAVORITES_WL_NAME);
			if (watchList != null && !watchList.isDeleted())
				watchListId = watchList.getWatchListId();
		}
		
		spinner = UIName.set(new WatchListSpinner(cd, wl_agent, new AbstractSpinnerSelector.Listener<Integer>() {
			public void fireSelectionChanged(Integer value) {
				// Only resubscribes when the chosen id differs from the id the agent already has.
				if (value != wl_agent.getWatchListId()) {
					watchListId = value;
					wl_agent.setSubscription(watchListId);
				}
			}
		}), "CustomWatchListRequester.1");
		spinner.setSelectedEntity(watchListId);
		return spinner;
	}
    
    @Override
	protected void setWatchListId(int watchListId) {
		super.setWatchListId(watchListId);
		// The spinner is null until createSpinner has run, so early id changes only update the
		// requester.
		if (spinner != null)
			spinner.setSelectedEntity(watchListId);
	}
}
