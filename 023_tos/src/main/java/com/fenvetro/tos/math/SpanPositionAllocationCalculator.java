/*
 * Splits a position's balances across instruments using SPAN split-allocation records, producing
 * adjusted or new positions. getAllocatedBalances maps each balance of the position onto symbols
 * and quantities, using only its own underlying's records. createAllocation first rebuilds the
 * original position from that map, then creates a virtual position for each underlying still left
 * in it. The map is shared and consumed: each step removes the symbols it places, so the later
 * step sees only leftovers. Any symbol that cannot be resolved makes the whole call return the
 * original position.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.kit.span.splitallocation.ICESpanSplitAllocationRecord;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.ClearingFirm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpanPositionAllocationCalculator extends SpanAllocationCalculator<Position> {

	/**
	 * Created lazily with double-checked locking on the volatile field; the calculator passed on
	 * the first call is kept, and later arguments are ignored.
	 */
	public static volatile SpanPositionAllocationCalculator instance;

	public static SpanPositionAllocationCalculator getInstance(CoercedStrikeCalculator coercedStrikeCalculator) {
		if (instance == null) {
			synchronized (SpanPositionAllocationCalculator.class) {
				if (instance == null) {
					instance = new SpanPositionAllocationCalculator(coercedStrikeCalculator);
				}
			}
		}
		return instance;
	}

	private final CoercedStrikeCalculator coercedStrikeCalculator;

	protected SpanPositionAllocationCalculator(CoercedStrikeCalculator coercedStrikeCalculator) {
		this.coercedStrikeCalculator = coercedStrikeCalculator;
	}

	@Override
	protected Instrument getUnderlyingInstrument(Position position) {
		return position.getUnderlyingInstrument();
	}

	@Override
	protected boolean skipOriginal(Position original) {
		// Empty positions are skipped, unlike orders, which never are.
		return original.isEmpty();
	}

	@Override
	protected Map<String, Double> getAllocatedBalances(TOSSpanParameters span, Position originalPosition,
		ClearingFirm clearing)
	{
		// Records come only from the position's own underlying, whereas the order calculator
		// gathers them for every underlying in the order.
		Map<SpanAllocationKey, Set<ICESpanSplitAllocationRecord>> allocationRecords = createKeysForSpanRecords(span,
			originalPosition.getUnderlyingInstrument(), clearing);
		return resolveAllocatedQuantities(span, originalPosition, allocationRecords);
	}

	private Map<String, Double> resolveAllocatedQuantities(TOSSpanParameters span, Position originalPosition,
		Map<SpanAllocationKey, Set<ICESpanSplitAllocationRecord>> allocationRecords)
	{
		Map<String, Double> allocatedQuantities = new HashMap<>();

		int balanceCount = originalPosition.getBalanceCount();
		for (int i = 0; i < balanceCount; i++) {
			Balance originalBalance = originalPosition.getBalance(i);

			SpanAllocationKey key = new SpanAllocationKey(originalBalance.getInstrument());
			Set<ICESpanSplitAllocationRecord> records = allocationRecords.get(key);
			// A balance with no records keeps its own symbol and quantity.
			if (records == null || records.isEmpty()) {
				allocatedQuantities.put(originalBalance.getSymbol(), originalBalance.getBalance());
			} else {
				for (ICESpanSplitAllocationRecord record : records)
					updateQuantityForSymbol(allocatedQuantities, record, originalBalance.getBalance(), span);
			}
		}
		return allocatedQuantities;
	}

	@Override
	protected Collection<Position> createAllocation(Position originalPosition,
		Map<String, Double> allocatedQuantities, AccountKey accountKey, InstrumentSource instrumentSource)
	{
		List<Position> allocatedPositions = new ArrayList<>();

		// This order matters: adjustExistingPosition removes the symbols it places, so
		// addNonExistingPositions only builds positions from what remains.
		UpdateState adjustedState = adjustExistingPosition(originalPosition, allocatedPositions, allocatedQuantities, instrumentSource, coercedStrikeCalculator);
		UpdateState addedState = addNonExistingPositions(allocatedPositions, accountKey, allocatedQuantities, instrumentSource, coercedStrikeCalculator);

		// An error takes precedence over an update, and either error returns the original position
		// untouched.
		if (adjustedState == UpdateState.ERROR_ON_UPDATE || addedState == UpdateState.ERROR_ON_UPDATE)
			return Collections.singleton(originalPosition);
		if (adjustedState == UpdateState.UPDATED || addedState == UpdateState.UPDATED)
			return allocatedPositions;

		return Collections.singleton(originalPosition);
	}

	private static UpdateState adjustExistingPosition(Position originalPosition, List<Position> allocatedPositions,
		Map<String, Double> allocatedQuantities, InstrumentSource instrumentSource, CoercedStrikeCalculator coercedStrikeCalculator)
	{
		PositionWrapper wrapper = createAllocatedPosition(originalPosition, allocatedQuantities, instrumentSource, coercedStrikeCalculator);
		if (wrapper.getUpdateState() == UpdateState.ERROR_ON_UPDATE)
			return UpdateState.ERROR_ON_UPDATE;

		Position allocatedPosition = wrapper.getPosition();
		UpdateState updated = wrapper.getUpdateState();
		// An unchanged result, which is the original position itself, is always kept; a changed
		// one is kept only if it still holds something.
		if (updated == UpdateState.NOT_UPDATED || !allocatedPosition.isEmpty()) {
			allocatedPositions.add(allocatedPosition);
		}
		return updated;
	}

	private static UpdateState addNonExistingPositions(List<Position> allocatedPositions, AccountKey accountKey,
		Map<String, Double> allocatedQuantities, InstrumentSource instrumentSource,
		CoercedStrikeCalculator coercedStrikeCalculator)
	{
		boolean updated = false;
		// Each pass picks whichever key the iterator yields first. For example, {A1:3, A2:2, B1:5}
		// with A1 and A2 under A gives one position for A holding both symbols, then one for B.
		// The explicit remove below makes sure the loop ends even if no symbol matched.
		while (!allocatedQuantities.isEmpty()) {
			String instrumentSymbol = allocatedQuantities.keySet().iterator().next();
			Instrument underlyingInstrument = resolveUnderlyingInstrument(instrumentSource, instrumentSymbol);
			if (underlyingInstrument == null) {
				return UpdateState.ERROR_ON_UPDATE;
			}
			// The virtual position starts with no balances, so all of its balances come from
			// addNonExistingBalances for symbols under this underlying.
			Position virtualPosition = new Position(underlyingInstrument);
			virtualPosition.setAccountKey(accountKey);
			virtualPosition.setCoercedStrikeCalculator(coercedStrikeCalculator);
			PositionWrapper wrapper = createAllocatedPosition(virtualPosition, allocatedQuantities, instrumentSource, coercedStrikeCalculator);
			if (wrapper.getUpdateState() == UpdateState.ERROR_ON_UPDATE)
				return UpdateState.ERROR_ON_UPDATE;
			allocatedPositions.add(wrapper.getPosition());
			updated = true;
			allocatedQuantities.remove(instrumentSymbol);
		}

		return updated ? UpdateState.UPDATED : UpdateState.NOT_UPDATED;
	}

	private static PositionWrapper createAllocatedPosition(Position originalPosition,
		Map<String, Double> allocatedQuantities, InstrumentSource instrumentSource,
		CoercedStrikeCalculator coercedStrikeCalculator)
	{
		// The new position copies only the underlying and account key from the source; its
		// balances are filled in by the two steps below.
		Position allocatedPosition = new Position(originalPosition.getUnderlyingInstrument());
		allocatedPosition.setAccountKey(originalPosition.getAccountKey());
		allocatedPosition.setCoercedStrikeCalculator(coercedStrikeCalculator);

		UpdateState adjustedState = adjustExistingBalances(originalPosition, allocatedPosition, allocatedQuantities);
		UpdateState addedState = addNonExistingBalances(allocatedPosition, originalPosition, allocatedQuantities, instrumentSource);

		if (adjustedState == UpdateState.ERROR_ON_UPDATE || addedState == UpdateState.ERROR_ON_UPDATE)
			return new PositionWrapper(originalPosition, UpdateState.ERROR_ON_UPDATE);
		if (adjustedState == UpdateState.UPDATED || addedState == UpdateState.UPDATED)
			return new PositionWrapper(allocatedPosition, UpdateState.UPDATED);
		return new PositionWrapper(originalPosition, UpdateState.NOT_UPDATED);
	}

	private static UpdateState adjustExistingBalances(Position originalPosition, Position allocatedPosition,
				Map<String, Double> allocatedQuantities)
	{
		boolean updated = false;

		int balanceCount = originalPosition.getBalanceCount();
		for (int i = 0; i < balanceCount; i++) {
			Balance originalBalance = originalPosition.getBalance(i);
			// Removing the symbol claims it, so neither addNonExistingBalances nor
			// addNonExistingPositions adds it again.
			Double quantityWrapper = allocatedQuantities.remove(originalBalance.getSymbol());
			if (quantityWrapper != null) {
				Balance.Builder summaryBuilder = new Balance.Builder();
				// A changed quantity marks an update, but the balance is rebuilt from the scaled
				// original either way.
				updated |= !TosMath.equals(quantityWrapper, originalBalance.getBalance());
				summaryBuilder.add(originalBalance.scale(quantityWrapper));
				allocatedPosition.putBalance(summaryBuilder.build());
			} else {
				// A balance with no allocated quantity is left out of the allocated position,
				// which counts as a change.
				updated = true;
			}
		}
		return updated ? UpdateState.UPDATED : UpdateState.NOT_UPDATED;
	}

	private static UpdateState addNonExistingBalances(Position allocatedPosition, Position originalPosition,
		Map<String, Double> allocatedQuantities, InstrumentSource instrumentSource)
	{
		boolean updated = false;

		List<String> nonExistingBalancesSymbols = new ArrayList<>();
		for (Map.Entry<String, Double> entry : allocatedQuantities.entrySet()) {
			String instrumentSymbol = entry.getKey();
			String underlyingSymbol = getUnderlyingSymbol(instrumentSymbol);
			// Symbols under another underlying are left in the map for addNonExistingPositions.
			boolean correspondsToOriginalPosition = originalPosition.getUnderlyingSymbol().equals(underlyingSymbol);
			if (!correspondsToOriginalPosition)
				continue;

			double quantity = entry.getValue();
			Instrument instrument = resolveInstrument(instrumentSource, instrumentSymbol);
			if (instrument == null) {
				return UpdateState.ERROR_ON_UPDATE;
			}
			// New balances take the working-orders flag and cost calculation method from the
			// position they join.
			allocatedPosition.putBalance(createBalance(instrument, quantity, originalPosition.hasWorkingOrders(), originalPosition.getUnderlying().getCostCalcMethod()));
			nonExistingBalancesSymbols.add(instrumentSymbol);
			updated = true;
		}
		// Removal waits until after the loop because removing entries while iterating the entry
		// set would break the iteration.
		for (String symbol : nonExistingBalancesSymbols)
			allocatedQuantities.remove(symbol);

		return updated ? UpdateState.UPDATED : UpdateState.NOT_UPDATED;
	}

	/**
	 * On an error or no change it carries the original position; only UPDATED carries the newly
	 * built one.
	 */
	private static class PositionWrapper {
		private final Position position;
		private final UpdateState updateState;

		public PositionWrapper(Position position, UpdateState updateState) {
			this.position = position;
			this.updateState = updateState;
		}

		public Position getPosition() {
			return position;
		}

		public UpdateState getUpdateState() {
			return updateState;
		}
	}
}
