/*
 * Keeps a snapshot of the current user id and the set of selected account ids for the chart, built
 * from the context descriptor. The snapshot is computed once in the constructor and rebuilt
 * whenever the current-account property changes. After each rebuild, registered listeners get
 * SELECTED_ACCOUNT_CHANGED. Readers only ever see a whole UserInfo object, because each rebuild
 * swaps in a new instance.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.TotalAccountSummary;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.toschart.base.UserInfo;
import com.fenvetro.toschart.base.UserInfoEvent;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class UserInfoProviderImpl implements UserInfoProvider {

	private final ListenersHandler<UserInfoEvent> listeners;
	private final ContextDescriptor cd;
	/**
	 * Replaced as a whole rather than mutated, and volatile so that getUserInfo on any thread sees
	 * the latest instance; VOID is only visible until the constructor's first update.
	 */
	private volatile UserInfo currentUserInfo = UserInfo.VOID;

	public UserInfoProviderImpl(ContextDescriptor cd) {
		this.cd = cd;
		listeners = new ListenersHandler<>();
		// The property listener is registered before the first computation, so an account change
		// that lands between the two steps still triggers a rebuild.
		initListeners();
		updateCurrentUserInfo();
	}

	@Override
	public UserInfo getUserInfo() {
		return currentUserInfo;
	}

	@Override
	public Closeable addListener(ModelListener<UserInfoEvent> listener) {
		return listeners.addListener(listener);
	}

	private void updateCurrentUserInfo() {
		int userId = CurrentUserProperty.KEY.getUserId(cd);
		Set<Integer> selectedAccountIds = getSelectedAccountIds();
		currentUserInfo = new UserInfo(userId, selectedAccountIds);
	}

	/**
	 * In on-demand mode the result is always empty. Account -1 expands to every defined id of the
	 * total summary. Any other id is returned alone unless it is 0; for example, account 0 gives
	 * an empty set.
	 */
	private Set<Integer> getSelectedAccountIds() {
		Set<Integer> result = new HashSet<>();
		AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
		int accountId = accountKey.getAccountId();

		// On-demand mode wins over any selected account.
		if (OnDemandModeProperty.KEY.isOnDemand(cd)) {
			return result;
		}

		// -1 stands for the <TOTAL> account
		if (accountId == -1) {
			fetchAllIds(result);
		} else if (isDefinedId(accountId)) {
			result.add(accountId);
		}
		return result;
	}

	/**
	 * Throws IllegalStateException when the account is -1 but the current summary is not a
	 * TotalAccountSummary. Ids equal to 0 are dropped, and the HashSet collapses duplicates.
	 */
	private void fetchAllIds(Set<Integer> result) {
		AccountSummary summary = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
		if (summary instanceof TotalAccountSummary) {
			TotalAccountSummary totalAccountSummary = (TotalAccountSummary)summary;
			result.addAll(totalAccountSummary.getAccountIds().stream()
					.filter(UserInfoProviderImpl::isDefinedId)
					.collect(Collectors.toList()));
		} else {
			throw new IllegalStateException("account should be <TOTAL>");
		}
	}

	/**
	 * Id 0 counts as "no account" both for a single selection and inside the total list.
	 */
	private static boolean isDefinedId(Integer id) {
		return id != 0;
	}

	private void initListeners() {
		// The snapshot is rebuilt before the event fires, so listeners calling getUserInfo already
		// get the new accounts.
		cd.addListener(CurrentAccountProperty.KEY, key -> {
			updateCurrentUserInfo();
			listeners.fireEvent(UserInfoEvent.SELECTED_ACCOUNT_CHANGED);
		});
	}
}
