/*
 * Supplies per-instrument pricing inputs read from the context's full-quote central and margining
 * context. These are volatility, implied volatility, interest, dividend yield, expected price
 * range and series volatility. Quote values are evaluated for the order management system of the
 * current account. getParameters and getInterestRate defer to the context's AnalysisModel, using
 * the interned series key from AnalysisModelCache to address per-series parameters.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.math.analysis.ParametersProvider;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.epr.EprCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.simeditor.ExpirationSeriesKey;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NotNull;

@NotThreadSafe
public class AnalysisParametersProvider implements ParametersProvider {

	private final ContextDescriptor cd;
	private OrderManagementSystem oms;
	private FullQuoteCentral central;

	/**
	 * The two listeners refresh oms and central when the current account or the full-quote central
	 * changes, so later lookups use the new values.
	 */
	public AnalysisParametersProvider(ContextDescriptor cd) {
		this.cd = cd;
		cd.addAndFireListener((PropertyKey) CurrentAccountProperty.KEY, key -> this.oms = Utils.getOms(cd));
		cd.addAndFireListener(FullQuoteCentral.KEY, key -> this.central = FullQuoteCentral.getValue(cd));
	}

	public double getVolatility(@NotNull Instrument instrument) {
		return FullQuoteAgent.getSimpleFullQuote(cd, central, instrument.getSymbol()).getVolatility(oms);
	}

	public double getImpliedVolatility(Instrument instrument) {
		return FullQuoteAgent.getSimpleFullQuote(cd, central, instrument.getSymbol()).getImpliedVolatility(oms);
	}

	public double getTheoInterest(@NotNull Instrument instrument) {
		return FullQuoteAgent.getSimpleFullQuote(cd, central, instrument.getSymbol()).getArbFreeContext().getTheoInterest();
	}

	public double getTheoYield(@NotNull Instrument instrument) {
		final FullQuote fullQuote = FullQuoteAgent.getSimpleFullQuote(cd, central, instrument.getSymbol());
		// implied or root yield
		final FullQuote rootFQ = FullQuoteAgent.getSimpleFullQuote(cd, central, instrument.getUnderlyingSymbol());
		// The underlying's yield serves as the fallback for the instrument's own implied yield,
		// and the result is then passed through the OMS-specific dividend-yield calculation.
		return VolatilityClientSideUtil.getDividendYield(oms, fullQuote, fullQuote.getImpliedOrRootYield(rootFQ.getYield()));
	}

	/**
	 * Decided by the calculation strategy of the underlying's instrument, not of the instrument
	 * passed in.
	 */
	public boolean isArbFree(@NotNull Instrument instrument) {
		final FullQuote fullQuote = FullQuoteAgent.getSimpleFullQuote(cd, central, instrument.getUnderlyingSymbol());
		return VolatilityClientSideUtil.getVolatilityCalculationStrategy(oms, fullQuote.getInstrument()).isArbFree();
	}

	public double getEprUpper(@NotNull Instrument instrument) {
		return getEpr(instrument).getUpper();
	}

	public double getEprLower(@NotNull Instrument instrument) {
		return getEpr(instrument).getLower();
	}

	public OptionSeriesVolatility getOptionSeriesVolatility(@NotNull Instrument instrument) {
		return MarginingUtil.getOptionSeriesVolatility(MarginingContextProperty.getMarginingContext(cd), instrument);
	}

	/**
	 * Without an EPR central, both bounds come from ExpectedPriceRange.EMPTY_EPR.
	 */
	private ExpectedPriceRange getEpr(@NotNull Instrument instrument) {
		EprCentral central = EprCentral.KEY.getValue(cd);
		return central == null ? ExpectedPriceRange.EMPTY_EPR : central.getActualEpr(instrument);
	}

	/**
	 * For a non-option, the series and details are null, which addresses the underlying's root
	 * parameters. For an option, its series text and GUI description address per-contract
	 * parameters.
	 */
	@Override
	public AnalysisParameters getParameters(@NotNull Instrument instrument) {
		final ExpirationSeriesKey expirationSeriesKey = AnalysisModelCache.composeOptionSeries(instrument);
		final String seriesText = expirationSeriesKey == null ? null : expirationSeriesKey.getSeriesText();
		final String contractDetails = expirationSeriesKey != null ? instrument.getGUIDescription() : null;
		return AnalysisModel.KEY.getValue(cd)
				.getParameters(instrument.getUnderlyingSymbol(), seriesText, contractDetails);
	}

	/**
	 * Uses the quote's theoretical interest only for a European option under an arb-free strategy
	 * when the model's interest is not fixed; otherwise it uses the model's interest.
	 */
	public double getInterestRate(Instrument instrument) {
		if (isArbFree(instrument) && instrument.isEuropeanOption() && !AnalysisModel.KEY.getValue(cd).isInterestFixed())
			return getTheoInterest(instrument);
		return AnalysisModel.KEY.getValue(cd).getInterest();
	}
}
