/*
 * Collects the aggregate figures for an account's analyzed positions, such as value, cost, P&L,
 * greeks, price and commissions. It also derives margin totals from a map of per-position
 * margining results. Most figures are package-private fields with no setter, so only code in this
 * package can write them. Margin, regular margin, BP effect and the position lists stay at their
 * defaults until setMarginingResultsMap is called. Every margin sum is computed with the coerced
 * strike calculator supplied at construction.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AnalysisCalculationResult implements MulticurrencyEntity {

	/**
	 * Associated account.
	 */
	private final Account account;
	private final CurrencyConverter currencyConverter;
	/**
	 * Passed to each PositionMargining getter in refreshMarginingResults, so all three margin
	 * totals depend on it.
	 */
	private final CoercedStrikeCalculator coercedStrikeCalculator;

	/**
	 * The sum of values of the analyzed positions in the account
	 */
    double value;

    double costOpen;

    /**
     * Absolute cost open, used only as the divisor in getPLPercent.
     */
    double absCostOpen;

	/**
	 * The sum of Day P&L's of the analyzed positions in the account
	 */
    double plDay;

	/**
     * P&L year
     */
    double plYear;


    /**
     * P&L Open
     */
    double plOpen;

    /**
     * Greeks of this portfolio.
     */
    GreekSet greeks = new GreekSet();

    /**
     * The sum of prices of the analyzed positions in the account
     */
    double price;

    /**
     * The sum of commissions of the analyzed positions.
     */
    double commissions;

    /**
     * Starts as an empty HashMap and is replaced by an unmodifiable view when set.
     */
    private Map<String, AnalysisEprPriceHolder> pnrAccomplishableUnderlyingToEprs = new HashMap<>();
	/**
	 * Starts empty, so until a map is set the derived lists stay null and the totals stay zero.
	 */
	private Map<Position, PositionMargining> marginingResultsMap = new HashMap<>();
	// derived
    private List<Position> positions;
    /**
     * Filled in the same loop and order as positions, so index i of each list refers to the same
     * map entry.
     */
    private List<PositionMargining> marginings;
	private double netLiq;
	private double margin;
	private double regularMargin;
	private double bpEffect;
	private AbstractInstrumentPricing pricing;
	private Currency currency;

	public AnalysisCalculationResult(Account account, CurrencyConverter currencyConverter, CoercedStrikeCalculator coercedStrikeCalculator) {
		this.account = account;
		this.currencyConverter = currencyConverter;
		this.coercedStrikeCalculator = coercedStrikeCalculator;
	}

	public Account getAccount() {
	    return account;
	}

	public CurrencyConverter getCurrencyConverter() {
		return currencyConverter;
	}

	@Override
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setPricing(AbstractInstrumentPricing pricing) {
		this.pricing = pricing;
	}

	public void setPrice(double price) {
		this.price = price;
    }

    public double getPrice() {
		return price;
    }

    public double getCommissions() {
        return commissions;
    }

    public GreekSet getGreeks() {
        return greeks;
    }

	public double getPLOpen() {
		return plOpen;
	}

	/**
	 * Returns p/l open percent (p/l/|cost open|).
	 */
	public double getPLPercent() {
		// Returns a fraction, not a percentage: plOpen -50 with absCostOpen 200 gives -0.25. A
		// zero cost returns 0.0 instead of dividing by zero.
		return absCostOpen == 0 ? 0.0 : getPLOpen() / absCostOpen;
	}

	public double getPLDay() {
		return plDay;
	}

    public double getPLYear() {
		return plYear;
	}

    /**
     * Returns net liquidity of the analyzed positions.
     */
    public double getNetLiq() {
        return netLiq;
    }

    public void setNetLiq(double netLiq) {
        this.netLiq = netLiq;
    }

	public AbstractInstrumentPricing getPricing() {
		return pricing;
	}

    /**
     * Returns maintanence requirements (margin impact) for analyzed positions.
     */
    public double getMargin() {
		return margin;
    }

    /**
     * Returns maintanence requirements (margin impact) for analyzed positions excluding house requirement.
     */
	public double getRegularMargin() {
		return regularMargin;
	}

	/**
     * Returns buying power effect (in currency) of the analyzed positions.
     */
    public double getBPEffect() {
		return bpEffect;
    }

	public void setMarginingResultsMap(Map<Position, PositionMargining> marginingResultsMap) {
		this.marginingResultsMap = marginingResultsMap;
		// Recomputes the derived totals at once, so the getters match the new map. The map is
		// stored by reference, so later changes to it are not reflected until it is set again.
		refreshMarginingResults();
	}

	private void refreshMarginingResults() {
        // Fresh lists and zeroed totals keep repeated calls from accumulating on earlier results.
        positions = new ArrayList<>(marginingResultsMap.size());
        marginings = new ArrayList<>(marginingResultsMap.size());
        margin = 0;
		regularMargin = 0;
		bpEffect = 0;

        for (Map.Entry<Position, PositionMargining> e : marginingResultsMap.entrySet()) {
            Position position = e.getKey();
            PositionMargining positionMargining = e.getValue();

            positions.add(position);
            marginings.add(positionMargining);

            // Totals are plain sums over the entries: margins of 300 and 150 give 450.
            margin += positionMargining.getMargin(coercedStrikeCalculator);
			regularMargin += positionMargining.getRegularMargin(coercedStrikeCalculator);
			bpEffect += positionMargining.getBPEffect(coercedStrikeCalculator);
		}
	}

	public Map<String, AnalysisEprPriceHolder> getPnrAccomplishableUnderlyings() {
		// Wraps the field again on every call. After a setter call the field is already an
		// unmodifiable view, so this adds a second read-only layer.
		return Collections.unmodifiableMap(pnrAccomplishableUnderlyingToEprs);
    }

	public void setPnrAccomplishableUnderlyingToEprs(Map<String, AnalysisEprPriceHolder> pnrUnderlyingsToEprs) {
		// The view still reflects later changes made to the caller's map, and a null argument
		// throws NullPointerException.
		this.pnrAccomplishableUnderlyingToEprs = Collections.unmodifiableMap(pnrUnderlyingsToEprs);
    }

    @NotNull
    public List<PositionMargining> getPositionMarginings() {
        // Null only before setMarginingResultsMap. Otherwise this returns the live internal list,
        // not a copy.
        return marginings == null ? Collections.<PositionMargining>emptyList() : marginings;
    }

    @NotNull
    public List<Position> getPositions() {
        return positions == null ? Collections.<Position>emptyList() : positions;
    }
}
