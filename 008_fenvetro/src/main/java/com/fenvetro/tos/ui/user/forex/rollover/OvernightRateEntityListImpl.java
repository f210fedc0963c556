/*
 * Keeps the rows of the overnight rate table for one account, day and position size. Each build or
 * recalculation asks the FinancingCalculatorProvider for a calculator. When the listener set here
 * receives one, it prices a long and a short position of the current quantity for every forex
 * instrument and replaces the unfiltered rows, which the filtered list exposes to the table. When
 * the provider drops its cache, the listener requests the same account and day again.
 */
package com.fenvetro.tos.ui.user.forex.rollover;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.FilteredEntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.forex.financing.FXFinancingCalculator;
import com.fenvetro.tos.forex.financing.FinancingCalculationException;
import com.fenvetro.tos.forex.financing.FinancingResult;
import com.fenvetro.tos.ui.user.forex.ForexInstrumentsProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class OvernightRateEntityListImpl implements OvernightRateEntityList {
	@NonNls private static final String TOTAL_ACCOUNTS_CODE = "<TOTAL>";
	protected final ArrayEntityList<OvernightRateEntity> data;
	protected final FilteredEntityList<OvernightRateEntity> filteredData;
	private final FinancingCalculatorProvider financingCalculatorProvider;
	protected double quantity;
	protected Account currentAccount;
	protected int currentDayId;

	public OvernightRateEntityListImpl(EntityFilter<OvernightRateEntity> filter, final FinancingCalculatorProvider financingCalculatorProvider, final ForexInstrumentsProvider instrumentsProvider,
									   double initialQuantity) {
		data = new ArrayEntityList<OvernightRateEntity>();
		filteredData = new FilteredEntityList<OvernightRateEntity>(data);
		filteredData.setFilter(filter);

		this.financingCalculatorProvider = financingCalculatorProvider;
		// Runs before the listener is registered and while currentAccount is still null, so any
		// request it triggers returns without a callback.
		setQuantity(initialQuantity);

		// Replaces any listener the provider already had, so on a shared provider only the list
		// built last receives calculators.
		financingCalculatorProvider.setListener(new FinancingCalculatorProvider.Listener() {
			@Override
			public void calculatorPrepared(FXFinancingCalculator fxFinancingCalculator) {
				processBuild(fxFinancingCalculator);
			}

			@Override
			public void rebuildIsNeeded() {
				// Asks again for the current account and day, which after a cache clear either
				// builds a fresh calculator or waits for data once more.
				financingCalculatorProvider.getFinancingCalculator(currentAccount, currentDayId);
			}

			private void processBuild(FXFinancingCalculator fxFinancingCalculator) {
				List<OvernightRateEntity> financingRateEntities = new ArrayList<OvernightRateEntity>();
				List<Instrument> fxInstruments = instrumentsProvider.getInstruments();
				// The quantity is read when the rows are built, so after a quantity change the
				// cached calculator is reused with new balances.
				for (Instrument fxInstrument : fxInstruments) {
					Balance longBalance = new Balance.Builder().setInstrument(fxInstrument).setBalance(quantity).build();
					// The short side is the same size with a negative sign; for example, quantity
					// 10000 gives balances of 10000 and -10000.
					Balance shortBalance = new Balance.Builder().setInstrument(fxInstrument).setBalance(-quantity).build();
					FinancingResult longFinancingResult;
					FinancingResult shortFinancingResult;
					try {
						longFinancingResult = fxFinancingCalculator.calculate(longBalance);
						shortFinancingResult = fxFinancingCalculator.calculate(shortBalance);
						int instrumentId = longFinancingResult.getInstrument().getInstrumentId();
						Double price = fxFinancingCalculator.getPrice(instrumentId);
						// Instruments without a price, or whose calculation throws, are left out
						// of the table rather than failing the whole build.
						if (price == null) continue;
						financingRateEntities.add(new FinancingRateEnity(longFinancingResult, shortFinancingResult, price));
					} catch (FinancingCalculationException e) {
						continue;
					}
				}
				// Replaces all rows at once, with an empty list if no instrument could be priced.
				data.setEntities(financingRateEntities);
			}
		});
	}


	private static boolean isTotalAccounts(Account account) {
		return account.getAccountCode().equals(TOTAL_ACCOUNTS_CODE);
	}

	@Override
	public void setAccount(Account account) {
		// The "<TOTAL>" aggregate account is ignored, and the previously selected account stays
		// current.
		if (!isTotalAccounts(account)) {
			this.currentAccount = account;
		}
	}

	@Override
	public void setDayId(int dayId) {
		// Only stored; nothing is rebuilt until buildEntityList or recalculate is called.
		this.currentDayId = dayId;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		// An unchanged value skips the request; for example, setting 10000 twice triggers only one
		// recalculation.
		if (getQuantity() != quantity) {
			this.quantity = quantity;
			recalculate();
		}
	}

	@Override
	public EntityList<OvernightRateEntity> getEntityList() {
		return filteredData;
	}

	@Override
	public void buildEntityList() {
		// Rows arrive through the provider listener, either immediately on a cache hit or later
		// once financing data is available; with no account selected nothing happens.
		financingCalculatorProvider.getFinancingCalculator(currentAccount, currentDayId);
	}

	public void recalculate() {
		// Makes the same request as buildEntityList; a cached calculator for the same account and
		// day is reused, so only the rows are recomputed with the current quantity.
		financingCalculatorProvider.getFinancingCalculator(currentAccount, currentDayId);
	}
}
