/*
 * Base for managers that fetch cash-balance statements for a day range of the current account. It
 * listens to the current-account and display-currency properties and to DbPricesUpdate cache
 * messages. sendRequest runs a chain of guards (account, enabled flag, permissions, non-virtual
 * summary) and then hands a rebuilt account version to the subclass's doSendRequest.
 * requestCompleted keeps only replies for a recognised method and the current account. It applies
 * them in the display currency and records the range as the old start and end. Subclasses supply
 * the request itself, the permission check and method recognition.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.messages.PriceUpdateData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.CashPeriodManager;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.CashPeriodManagerListener;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleRequest;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrameProperty;
import com.fenvetro.tos.util.BaseValidationUtils;

import java.util.Collection;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

abstract class CashBalancePeriodManager extends CashPeriodManager implements PropertyListener, RequestListener<Request> {
	protected final SingleRequest statementRequest = new SingleRequest(this);

	protected CashBalancePeriodManager(@NotNull ContextDescriptor cd, @NotNull Comparator<Statement> comparator,
									   @NotNull CashPeriodManagerListener listener)
	{
		super(cd, comparator, listener);
		cd.addListener(CurrentAccountProperty.KEY, this);
		cd.addListener(DisplayCurrencyProperty.KEY, this);

		new AccountAgent(cd).setListener(this);

		MessageAgent messageAgent = new MessageAgent(cd);
		// A database price update notifies the listener and then passes the affected day to
		// onDbPriceChanged.
		messageAgent.setCacheSubscription("DbPricesUpdate", this::priceChanged);
	}

	@Override
	protected Account getAccount(int accountId) {
		return AccountAgent.getAccount(cd, accountId);
	}

	/**
	 * Current-account changes also arrive here but are not handled in this method. Only a
	 * display-currency change in a detached frame re-requests the current startDayId..endDayId
	 * range.
	 */
	public void propertyFired(PropertyKey<?> key) {
		if (key == DisplayCurrencyProperty.KEY) {
			// only a detached frame re-requests on display currency change
			boolean detachedFrame = DetachedFrameProperty.DETACHED_FRAME_ANCHOR.getValue(cd);
			if (!detachedFrame) {
				return;
			}
			sendRequest(startDayId, endDayId);
		}
	}

	/**
	 * valuesUpdated is cleared before any guard, so a request that is abandoned still leaves the
	 * values marked stale.
	 */
	@Override
	protected void sendRequest(int fromDayId, int toDayId) {
		// invalidate values
		valuesUpdated = false;

		if (currentAccount == null) {
			return;
		}
		// Account ids of zero or below are never requested.
		if (currentAccount.getAccountId() <= 0) {
			return;
		}
		if (!enabled) {
			return;
		}
		if (!hasSufficientPermissions(currentAccount.getAccountKey())) {
			return;
		}

		AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
		if (as == null || as.isVirtual()) {
			return;
		}

		LOG.debug("from: " + timing.getById(fromDayId) + " to: " + timing.getById(toDayId) + ", account: "
				+ BaseValidationUtils.mask(as.getAccountCode()));

		Currency currency = DisplayCurrencyProperty.KEY.getValue(cd);
		AccountVersion av = as.getAccountVersion();
		// The version sent is a copy whose key has been converted through AccountKey.toAccountKey;
		// a null version is passed on as null.
		AccountVersion toSend = av != null ? new AccountVersion(AccountKey.toAccountKey(av.getAccountKey()), av) : null;
		doSendRequest(fromDayId, toDayId, as, currency, toSend);
	}

	protected abstract void doSendRequest(int fromDayId, int toDayId, AccountSummary as, Currency currency, AccountVersion toSend);

	protected abstract boolean hasSufficientPermissions(AccountKey accountKey);

	/**
	 * Errors go to the listener without the account or method checks below.
	 */
	public void requestCompleted(Request request) {
		if (request.checkError()) {
			listener.requestFailed(request.getError());
			return;
		}

		if (currentAccount == null || !usesRequestMethod(request.getMethod())) {
			return;
		}

		// statements received for another account are not processed
		if (((AccountVersion) request.getParams()[0]).getAccountId() != currentAccount.getAccountId()) {
			return;
		}

		int paramStart = (Integer) request.getParams()[1];
		int paramEnd = (Integer) request.getParams()[2];
		@SuppressWarnings("unchecked")
		Collection<Statement> statements = (Collection<Statement>) request.getResult();
		Currency currency = DisplayCurrencyProperty.KEY.getValue(cd);
		updateValues(statements, currency, paramStart, paramEnd);
		// The old range is recorded only after updateValues has returned normally.
		oldStartDayId = paramStart;
		oldEndDayId = paramEnd;
		listener.requestCompleted();
	}

	protected abstract boolean usesRequestMethod(BeanMethod method);

	private void priceChanged(CacheMessage message) {
		listener.dbPriceChanged();
		int dayId = ((PriceUpdateData) message.getData()).getDayId();
		onDbPriceChanged(dayId);
	}

}
