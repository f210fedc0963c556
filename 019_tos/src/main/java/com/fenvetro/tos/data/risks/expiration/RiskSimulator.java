/*
 * Finds the stress price and loss for one position by testing a grid of prices around the current
 * price. At each grid price it adds the underlying quantity of every in-the-money option to the
 * stock quantity. It keeps the point with the largest loss. Callers run evaluate first and then
 * read the two getters.
 */
package com.fenvetro.tos.data.risks.expiration;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionInstrument;

/**
 * Responsible for simulation of risks within the expiration risk report
 */
public class RiskSimulator {

	private static class SimulationResult {
		private final double dv;
		private final double totalQuantity;
		private final double price;

		public SimulationResult(double dv, double totalQuantity, double price) {
			this.dv = dv;
			this.totalQuantity = totalQuantity;
			this.price = price;
		}

		public double getStressPrice(double lossPercentage) {
			// The price moves against the net position. At price 100 and lossPercentage 0.1, a
			// long position gives 90, a short one gives 110 and a flat one stays at 100.
			double pricePercentage = 1 - Math.signum(totalQuantity) * lossPercentage;
			return price * pricePercentage;
		}

		public double getLoss(double lossPercentage) {
			// The absolute value makes short and long exposure count as positive loss.
			return Math.abs(totalQuantity * dv * price) * lossPercentage;
		}

		public boolean isFake() {
			return this == FAKE_RESULT;
		}
	}

	/**
	 * Stands for a NaN price; with zero quantity and price, both the stress price and the loss
	 * come out as 0.
	 */
	private static final SimulationResult FAKE_RESULT = new SimulationResult(0., 0., .0);
	private static final int MAX_EVALUATION_POINTS_NUMBER = 500;

	private final PositionEntry entry;
	private final int pointNumber;
	private final double delta;
	private final CoercedStrikeCalculator coercedStrikeCalculator;
	private double stressPrice;
	private double loss;

	public RiskSimulator(PositionEntry entry, int pointNumber, double delta, CoercedStrikeCalculator coercedStrikeCalculator) {
		this.pointNumber = adjustPointsNumber(pointNumber);
		this.delta = delta;
		this.entry = entry;
		this.coercedStrikeCalculator = coercedStrikeCalculator;
	}


	private static int adjustPointsNumber(int pointsNumber) {
		if (pointsNumber > MAX_EVALUATION_POINTS_NUMBER) {
			pointsNumber = MAX_EVALUATION_POINTS_NUMBER;
		}

		if (pointsNumber < 1) {
			pointsNumber = 1;
		}

		return pointsNumber;
	}

	private SimulationResult getEvaluationPointWithMaximumLoss(double price, double lossPercentage) {
		if (Double.isNaN(price)) {
			return FAKE_RESULT;
		}
		// With 5 points, price 100 and delta 0.2, the step is 100*2*0.2/4 = 10 and the start is
		// 80, so the points are 80, 90, 100, 110 and 120.
		final double step = pointNumber == 1 ? 0 : price * 2 * delta / (pointNumber - 1);
		final double startPrice = pointNumber == 1 ? price : price * (1.0 - delta);
		SimulationResult maximum = FAKE_RESULT;
		// Starting below zero lets a point with zero loss still replace FAKE_RESULT. Because the
		// test is strict, ties keep the lowest price.
		double maxLoss = -0.1;
		for (int i = 0; i < pointNumber; i++) {
			double evaluationPrice = startPrice + i * step;
			SimulationResult result = getEvaluationBalance(evaluationPrice);
			double resultLoss = result.getLoss(lossPercentage);
			if (maxLoss < resultLoss) {
				maximum = result;
				maxLoss = resultLoss;
			}
		}
		return maximum;
	}

	private SimulationResult getEvaluationBalance(double atPrice) {
		double totalQuantity = entry.getStock();
		for (Balance balance : entry.getBalances()) {
			Instrument option = balance.getInstrument();
			// The in-the-money test uses the coerced strike at the simulated price, not at the
			// current price.
			if (option.getOptionType().isInTheMoney(option.getCoercedStrike(coercedStrikeCalculator), atPrice)) {
				totalQuantity += OptionInstrument.getUnderlyingQuantity(option, balance.getBalance());
			}
		}
		return new SimulationResult(entry.getInstrument().getDV(), totalQuantity, atPrice);
	}

	public void evaluate(double price, double lossPercentage) {
		SimulationResult result = getEvaluationPointWithMaximumLoss(price, lossPercentage);
		stressPrice = result.getStressPrice(lossPercentage);
		loss = result.getLoss(lossPercentage);
	}

	public double getStressPrice() {
		return stressPrice;
	}

	public double getLoss() {
		return loss;
	}

}
