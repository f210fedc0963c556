/*
 * Computes futures buying power and futures initial margin before and after the orders, and adds
 * the futures change into the option buying-power delta. Each value comes from the FUTURES margin
 * result of the original or resulting wrapper of the position marginer, which must be a
 * TDAValidationPositionMarginer. Each value is cached in an inherited field on first use. A NaN
 * resulting position margin on any future makes the value NaN and records a problem on the shared
 * issues collector.
 */
package com.fenvetro.tos.math.validation.impl.data;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.positionmargining.TDAValidationPositionMarginer;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.tda.margin.mapping.MLMappingHelper;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FullTDAValidationData extends TDAValidationData {

	public FullTDAValidationData(Account account, Collection<OrderData> originalOrders,
								 Map<String, Position> affectedPositions, Map<String, Instrument> instruments,
								 TDAValidationPositionMarginer positionMarginer,
								 CurrencyConverter conv,
								 Set<OrderFeature> orderFeatures,
								 IssuesCollector issuesCollector,
								 TosMarginingContext marginingContext,
								 CoercedStrikeCalculator coercedStrikeCalculator,
								 List<OrderData> newOrders) {
		super(account, originalOrders, affectedPositions, instruments, positionMarginer, conv, orderFeatures, issuesCollector,
			marginingContext, coercedStrikeCalculator, newOrders);
	}

	@Override
	protected MarginingBPNumber getOriginalFuturesBPNumber() {
		if (originalFuturesBp != null) {
			return originalFuturesBp;
		}
		originalFuturesBp = new MarginingBPNumber(extractBuyingPowerFromWrapper(
			((TDAValidationPositionMarginer)this.positionMarginer).getOriginalMarginWrapper()));
		// The NaN scan uses resulting position margins even here. No node is opened, so a recorded
		// problem is kept only if a caller such as getFuturesBPEffect already has a node open.
		if (checkInstrumentsNan(issuesCollector)) {
			originalFuturesBp = new MarginingBPNumber(Double.NaN);
		}
		return originalFuturesBp;
	}

	@Override
	protected MarginingBPNumber getResultingFuturesBPNumber() {
		if (resultingFuturesBp != null) {
			return resultingFuturesBp;
		}
		resultingFuturesBp = new MarginingBPNumber(extractBuyingPowerFromWrapper(
			((TDAValidationPositionMarginer)this.positionMarginer).getResultingMarginWrapper()));
		if (checkInstrumentsNan(issuesCollector)) {
			resultingFuturesBp = new MarginingBPNumber(Double.NaN);
		}
		return resultingFuturesBp;
	}

	@Override
	protected MarginingBPNumber getOriginalFuturesMargin() {
		if (originalFuturesMargin == null) {
			// Opens a node named after the value so a NaN problem is filed under it; if a node is
			// already open this only nests, and the problem goes to the outer name.
			try (IssuesCollector nd = issuesCollector.tryNode("OriginalFuturesMargin")) {
				originalFuturesMargin = new MarginingBPNumber(extractFuturesInitialMarginFromWrapper(
					((TDAValidationPositionMarginer) this.positionMarginer).getOriginalMarginWrapper()));
				if (checkInstrumentsNan(issuesCollector)) {
					originalFuturesMargin = new MarginingBPNumber(Double.NaN);
				}
			}
		}
		return originalFuturesMargin;
	}

	@Override
	protected MarginingBPNumber getResultingFuturesMargin() {
		if (resultingFuturesMargin == null) {
			try (IssuesCollector nd = issuesCollector.tryNode("ResultingFuturesMargin")) {
				resultingFuturesMargin = new MarginingBPNumber(extractFuturesInitialMarginFromWrapper(
					((TDAValidationPositionMarginer) this.positionMarginer).getResultingMarginWrapper()));
				if (checkInstrumentsNan(issuesCollector)) {
					resultingFuturesMargin = new MarginingBPNumber(Double.NaN);
				}
			}
		}
		return resultingFuturesMargin;
	}

	@Override
	public double getRegularFuturesBPEffect() {
		if (regularFuturesBpEffect == null) {
			// With this node opened first, the node in getFuturesBPEffect only nests, so its
			// problems are filed under RegularFuturesBPEffect.
			try (IssuesCollector nd = issuesCollector.tryNode("RegularFuturesBPEffect")) {
				regularFuturesBpEffect = getFuturesBPEffect();
			}
		}
		return regularFuturesBpEffect;
	}

	@Override
	public double getFuturesBPEffect() {
		if (futuresBpEffect == null) {
			// Without the FUTURES feature a zero effect is cached, and the wrappers and NaN scan
			// are skipped.
			if (!orderFeatures.contains(OrderFeature.FUTURES)) {
				futuresBpEffect = 0d;
				return futuresBpEffect;
			}
			try (IssuesCollector nd = issuesCollector.tryNode("FuturesBPEffect")) {
				// Resulting minus original: BP effects of -500 and -200 give -300. A NaN on either
				// side carries through.
				futuresBpEffect = getResultingFuturesBPNumber().getBPEffect() - getOriginalFuturesBPNumber().getBPEffect();
			}
		}
		return futuresBpEffect;
	}

	@Override
	protected MarginingBPNumber getDeltaOptionBP() {
		if (optionDeltaBp == null) {
			// Option BP going from 1000 to 800 with a futures effect of -300 gives -500. The
			// inherited resultingMargin and originalMargin must be set before this runs.
			optionDeltaBp = new MarginingBPNumber(resultingMargin.getOptionBP() - originalMargin.getOptionBP() + getFuturesBPEffect());
			addIllegalSharesIfNeeded(optionDeltaBp, resultingMargin);
		}
		return optionDeltaBp;
	}

	private double extractBuyingPowerFromWrapper(TDAMarginWrapper wrapper) {
		// Takes the wrapper's FUTURES margin result with the coerced strike calculator and two
		// fixed flags; the margin variant below differs only in the final mapping.
		MarginResult futuresMR = wrapper.getMarginResult(MLTradingType.FUTURES,
			coercedStrikeCalculator, true, false);
		return MLMappingHelper.getFuturesBP(futuresMR);
	}

	private double extractFuturesInitialMarginFromWrapper(TDAMarginWrapper wrapper) {
		MarginResult futuresMR = wrapper.getMarginResult(MLTradingType.FUTURES,
			coercedStrikeCalculator, true, false);
		return MLMappingHelper.getFuturesMargin(futuresMR);
	}

	private boolean checkInstrumentsNan(IssuesCollector issuesCollector) {
		// Sums the resulting margins of FUTURE instruments only. NaN survives addition, so the
		// running sum turns NaN at the first NaN position: with 100 then NaN, it stops at the
		// second future and names that symbol.
		double value = 0d;
		for (Instrument instrument : instruments.values()) {
			if (instrument.getType() == InstrumentType.FUTURE) {
				value += positionMarginer.getResultingMargining(instrument.getSymbol()).
					getMargin(coercedStrikeCalculator);
				if (Double.isNaN(value)) {
					issuesCollector.recordProblem("BP is NaN after the position:" + instrument.getSymbol());
					return true;
				}
			}
		}
		return false;
	}

}
