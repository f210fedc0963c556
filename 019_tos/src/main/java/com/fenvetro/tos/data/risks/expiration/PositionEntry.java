package com.fenvetro.tos.data.risks.expiration;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of {@link AccountEntry}.
 * Represents information about a single option contract position.
 * consists of
 * <ul>
 *     <li>an {@link Instrument} defining a position</li>
 *     <li>result from the risks evaluation:</li>
 *     <ul>
 *         <li>Stress-price</li>
 *         <li>Loss to the contract</li>
 *     </ul>
 *     <li>stock balance</li>
 *     <li>and a list of individual {@link Balance}s sharing the same expiration and underlying but with different strikes
 *
 *</ul>
 *
 */
public class PositionEntry implements Serializable {

	private static final long serialVersionUID = 6892857844608745032L;

	@NotNull
	private final Instrument instrument;

	@NotNull
	private final List<Balance> balances;
	private final double stock;
	/**
	 * stressPrice and loss stay 0 until reRiskIt runs and are the only state it changes.
	 */
	private double stressPrice;
	private double loss;

	/**
	 * Not serialized; it is rebuilt on first use after deserialization. Built once with the first
	 * calculator passed in, and later calls get that cached list whatever calculator they pass.
	 */
	transient private ArrayList<StrikeEntry> strikes;

	public PositionEntry(
		@NotNull Instrument instrument,
		@NotNull Balance stock,
		List<Balance> balances) {
		this.instrument = instrument;

		// Only the numeric stock quantity is kept, not the Balance.
		this.stock = stock.getBalance();
		this.balances = Collections.unmodifiableList(balances);
	}

	@NotNull
	public Instrument getInstrument() {
		return instrument;
	}

	@NotNull
	public List<Balance> getBalances() {
		return balances;
	}

	public double getStressPrice() {
		return stressPrice;
	}

	public double getLoss() {
		return loss;
	}

	public double getStock() {
		return stock;
	}

	@Nullable
	public List<StrikeEntry> getStrikes(CoercedStrikeCalculator coercedStrikeCalculator) {
		if (strikes == null) {
			strikes = new ArrayList<StrikeEntry>();
			for (Balance b : balances) {
				strikes.add(new StrikeEntry(b, coercedStrikeCalculator));
			}
		}
		return strikes;
	}

	/**
	 * Perform risks recalculation with new parameters.
	 * Modifies the current position "risks" view results (stress-price and loss)
	 * @param params new parameters to risk the position with.
	 */
	public void reRiskIt(@NotNull ExpirationReportParameters params, CoercedStrikeCalculator coercedStrikeCalculator) {
		// A new simulator per call; the parameters' price range percentage becomes its delta.
		RiskSimulator risks = new RiskSimulator(this, params.getEvaluationPointsNumber(), params.getPriceRangePercentage(), coercedStrikeCalculator);
		// Uses the instrument's current price; a NaN price gives a stress price and loss of 0.
		risks.evaluate(instrument.getPrice(), params.getLossPercentage());
		stressPrice = risks.getStressPrice();
		loss = risks.getLoss();
	}
}
