/*
 * Builds FX financing calculators for each account and day, caches them, and hands them to a
 * single listener. A request is either answered at once from the cache, or builds a calculator
 * when the FinancingDataAgent already has that day's data, or delivers nothing yet. When financing
 * data arrives or profiles change, the whole cache is dropped and the listener is told to request
 * again. Calculators therefore reach callers only through the listener, never as a return value.
 */
package com.fenvetro.tos.ui.user.forex.rollover;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.forex.financing.FXFinancingCalculator;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataAgent;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FinancingCalculatorProvider implements FinancingDataListener {

	private final Map<Key, FXFinancingCalculator> cache = new ConcurrentHashMap<Key, FXFinancingCalculator>();
	private final FinancingDataAgent financingDataAgent;
	/**
	 * Volatile, so a listener set on one thread is seen by callbacks running on another.
	 */
	private volatile Listener listener;

	/**
	 * The interface that should be implemented to get notifications from the FinancingCalculatorProvider
	 */
	public static interface Listener {
		/**
		 * Called when new calculator is prepared
		 */
		void calculatorPrepared(FXFinancingCalculator fxFinancingCalculator);

		/**
		 * Called when all existing calculators became invalid.
		 * To get new data registered listener must call {@link FinancingCalculatorProvider#getFinancingCalculator(com.fenvetro.tos.data.Account, int)}
		 */
		void rebuildIsNeeded();
	}

	public FinancingCalculatorProvider(ContextDescriptor cd) {
		financingDataAgent = new FinancingDataAgent(cd);
		financingDataAgent.setListener(this);
	}

	/**
	 * Only one listener is held; setting another replaces it.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Prepare calculator for given account
	 */
	public void getFinancingCalculator(Account account, int dayId) {
		// A null account produces no callback at all.
		if (account == null) return;
		// On a cache hit the listener gets the cached calculator immediately, on the caller's
		// thread.
		if (cache.get(new Key(account, dayId)) != null) {
			invokeListener(account, dayId);
			return;
		}
		// If this returns false nothing is delivered now; a later financingDataReceived clears the
		// cache and calls rebuildIsNeeded so the listener asks again.
		boolean readyForCalculation = financingDataAgent.checkOrRequestDataForDay(dayId);
		if (readyForCalculation) {
			createCalculator(account, dayId);
		}
	}

	private void createCalculator(Account account, int dayId) {
		// The profile is the account's own one, else the agent's default for its clearing firm,
		// else DUMMY_FINANCING_PROFILE, so a calculator is always built with some profile.
		FinancingProfile financingProfile = account.getSummary().getFinancingProfile();
		if (financingProfile == null) {
			financingProfile = getDefaultProfile(account.getSummary());
		}
		FXFinancingCalculator fxFinancingCalculator = new FXFinancingCalculator(
				financingDataAgent.getOvernightRateDay(dayId),
				financingProfile,
				financingDataAgent.getConversionRateForDay(dayId),
				financingDataAgent.getPriceForDay(dayId),
				account.getForexCurrency());
		// Cached before notifying, because invokeListener reads the calculator back from the
		// cache.
		cache.put(new Key(account, dayId), fxFinancingCalculator);
		invokeListener(account, dayId);
	}

	private FinancingProfile getDefaultProfile(AccountSummary summary) {
		FinancingProfile profile = financingDataAgent.getDefaultProfile(summary.getClearingFirm());
		if (profile == null) {
			profile = FinancingProfile.DUMMY_FINANCING_PROFILE;
		}
		return profile;
	}

	private void invokeListener(Account account, int dayId) {
		if (listener != null) {
			listener.calculatorPrepared(cache.get(new Key(account, dayId)));
		}
	}

	@Override
	public void financingDataReceived(int dayId) {
		// The day argument is ignored: data for any day clears every cached calculator.
		clearAndNotify();
	}

	private void clearAndNotify() {
		// The cache is cleared before notifying so that the listener's new request misses it and
		// builds with fresh data.
		cache.clear();
		if (listener != null) {
			listener.rebuildIsNeeded();
		}
	}

	@Override
	public void profilesUpdated() {
		clearAndNotify();
	}

	/**
	 * Cache key that is equal when the days match and the accounts are equal by Account.equals.
	 */
	private final static class Key {
		public final Account account;
		public final int dayId;

		Key(Account account, int dayId) {
			this.account = account;
			this.dayId = dayId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Key key = (Key) o;

			if (dayId != key.dayId) return false;
			return account.equals(key.account);
		}

		@Override
		public int hashCode() {
			int result = account.hashCode();
			// Combines with the usual factor 31; for example, an account hash of 7 and day 20 give
			// 31 * 7 + 20 = 237.
			result = 31 * result + dayId;
			return result;
		}
	}
}
