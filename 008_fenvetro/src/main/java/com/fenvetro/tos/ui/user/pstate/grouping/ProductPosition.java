/*
 * Groups several positions under one root instrument and account, and presents them as a single
 * position. addPosition records each member and copies the balances it keeps into the inherited
 * balance store through putBalance. Margin, year value cost, BP and DTBP effects are member values
 * summed by CurrencySumCalculator in this position's currency. getActivePositions lazily caches
 * the members whose underlying symbol appears among the stored balances, and both add methods
 * clear that cache.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.user.util.multicurrency.CurrencySumCalculator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holder class for future positions
 */
public class ProductPosition extends Position {
	private static final long serialVersionUID = 8577000411488073456L;

	private final CurrencyConverter currencyConverter;
	private final List<Position> positions = new ArrayList<Position>();
	private List<Position> cachedActivePositions;

	public ProductPosition(CurrencyConverter currencyConverter, Instrument rootInstrument, AccountKey accountKey,
			CoercedStrikeCalculator coercedStrikeCalculator) {
		super(rootInstrument);
		this.currencyConverter = currencyConverter;
		setAccountKey(accountKey);
		setCoercedStrikeCalculator(coercedStrikeCalculator);
	}

	/**
	 * Empty balances are skipped unless they are future balances of a non-empty
	 * position that has more than one balance.
	 */
	public ProductPosition addPosition(Position position) {
		positions.add(position);
		cachedActivePositions = null;
		List<Balance> balances = position.getAllBalances();
		for (Balance balance : balances) {
			// Because && binds tighter than ||, a non-empty balance is always kept. An empty one
			// is kept only if it is a future, its position has at least two balances and the
			// position is not empty.
			if (!balance.isEmpty() || (balance.getInstrument().isFuture() && balances.size() > 1) && !position.isEmpty()) {
				putBalance(balance);
			}
		}
		return this;
	}

    @Override
    public ProductPosition putBalance(Balance balance)
    {
        super.putBalance(balance);
        // The active-position set is derived from the stored balances, so it must be rebuilt after
        // any balance change.
        cachedActivePositions = null;
        return this;
    }

	@Override
	public boolean isEmpty() {
		// A product with no members counts as empty.
		for (Position position : positions) {
			if (!position.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public double getMargin() {
		// Margin, BP effect and DTBP effect use the same pattern as year value cost, with one add
		// per member passing the member for its currency.
		CurrencySumCalculator calculator = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
		for (Position position : positions) {
			calculator.add(position.getMargin(), position);
		}
		return calculator.getResult();
	}

	@Override
	public double getYearValueCost() {
		// Each member's value is converted into this position's currency before summing.
		CurrencySumCalculator calculator = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
		for (Position position : positions) {
			calculator.add(position.getYearValueCost(), position);
		}
		return calculator.getResult();
	}

	/**
	 * @see Position#getProjectedMargining()
	 * @return all PositionMargining objects from included positions
	 */
	public Collection<PositionMargining> getPositionMarginings() {
		List<PositionMargining> marginings = new ArrayList<PositionMargining>();
		for (Position position : positions) {
			// Each member contributes one projected margining, in the order it was added, with no
			// currency conversion.
			marginings.add(position.getProjectedMargining());
		}
		return marginings;
	}

	@Override
	public double getBPEffect() {
		CurrencySumCalculator calculator = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
		for (Position position : positions) {
			calculator.add(position.getBPEffect(), position);
		}
		return calculator.getResult();
	}

	@Override
	public double getDTBPEffect() {
		CurrencySumCalculator calculator = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
		for (Position position : positions) {
			calculator.add(position.getDTBPEffect(), position);
		}
		return calculator.getResult();
	}

	@Override
	public Balance getSingleBalance() {
		String refSymbol = getUnderlying().getInstrument().getRefSymbol();
		List<Position> activePositions = getActivePositions();
		// A balance is returned only when exactly one member is active and its underlying symbol
		// matches the root's reference symbol. With two active members, or a null reference
		// symbol, the result is null.
		if (refSymbol != null && activePositions.size() == 1) {
			Position p = activePositions.get(0);
			if (TosMath.equals(refSymbol, p.getUnderlyingSymbol())) {
				return p.getSingleBalance();
			}
		}
		return null;
	}

	public List<Position> getFuturesPositions() {
		// This is a read-only view over all members, including inactive ones, so later additions
		// show through it.
		return Collections.unmodifiableList(positions);
	}

	public List<Position> getActivePositions() {
        List<Position> cachedActivePositions;
        // This local shadows the field; a null field means addPosition or putBalance has
        // invalidated the cache.
        if (this.cachedActivePositions != null)
            cachedActivePositions = this.cachedActivePositions;
        else
            this.cachedActivePositions = cachedActivePositions = calculateActivePositions();
		return cachedActivePositions;
	}

	private List<Position> calculateActivePositions() {
		Set<String> activeSymbols = new HashSet<String>();
		for (Balance balance : getAllBalances()) {
			activeSymbols.add(balance.getInstrument().getUnderlyingSymbol());
		}

		List<Position> result = new ArrayList<Position>();
		for (Position position : positions) {
			if (activeSymbols.contains(position.getUnderlyingSymbol())) {
				result.add(position);
			}
		}
		// The list is returned read-only because the same cached instance is handed to every
		// caller until it is invalidated.
		return Collections.unmodifiableList(result);
	}
}
