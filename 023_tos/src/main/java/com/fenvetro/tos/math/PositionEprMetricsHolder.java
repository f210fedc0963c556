/*
 * Keeps the last PNR computed for a position and its net liquidation values at six expected price
 * range points. recalculatePnr picks a route by the type of the margining result. A result that is
 * already a PnrContainer is stored as is, and forex positions use a forex routine. TDAML SPAN
 * results use the margin subaccount balance, and the other listed result types use projected net
 * liq. updateNetLiqOnEprEdges prices the underlying at each EPR point and stores the net liq
 * values, and getPnrToEprRelation checks whether the stored PNR lies inside the current EPR.
 */
package com.fenvetro.tos.math;

import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.SubAccount;
import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingDissection;
import com.fenvetro.margining.MarginingPolynomial;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.analysis.Pricer;
import com.fenvetro.tos.math.netliq.EprPoint;
import com.fenvetro.tos.math.netliq.NetLiqAtEprsContainer;
import com.fenvetro.tos.math.netliq.NetLiqCalculator;
import com.fenvetro.tos.math.netliq.NetLiqResultDecorator;
import com.fenvetro.tos.math.netliq.TDANetLiqCalculator;
import com.fenvetro.tos.math.netliq.TOSNetLiqCalculator;
import com.fenvetro.tos.math.pnr.PnrCalculator;
import com.fenvetro.tos.math.pnr.PnrResult;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.tda.margin.span.TDAMLSpanMarginingResult;
import com.fenvetro.tos.util.CollectionUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PositionEprMetricsHolder implements Serializable {
    private static final long serialVersionUID = -8101332014955635170L;
    private static final Logging logging = Logging.getLogging(PositionEprMetricsHolder.class);

    /**
     * Returned by getPnr while nothing is stored, so callers get NaN for both sides instead of
     * null.
     */
    private static final PnrContainer EMPTY_PNR = new PnrResult(Double.NaN, Double.NaN);
    /**
     * The order matters: eprPrices is built in this order, and the same list is passed together
     * with the net liq values to CollectionUtils.asMap.
     */
    private static final List<EprPoint> EPR_POINTS = Arrays.asList(
            EprPoint.EPR_3DOWN,
            EprPoint.EPR_2DOWN,
            EprPoint.EPR_DOWN,
            EprPoint.EPR_UP,
            EprPoint.EPR_2UP,
            EprPoint.EPR_3UP);

    /**
     * Both fields start null, and each recalculation replaces the whole object rather than
     * updating it in place.
     */
    private PnrContainer lastCalculatedPnr;
    private NetLiqAtEprsContainer netLiqAtEprs;

    @NotNull
    public PnrContainer getPnr() {
        // Falls back to EMPTY_PNR, so the @NotNull contract holds before any recalculation.
        return lastCalculatedPnr == null ? EMPTY_PNR : lastCalculatedPnr;
    }

    public NetLiqAtEprsContainer getNetLiqAtEprs() {
        // Lazily creates and caches an empty container, so a holder that was never updated still
        // returns a non-null result.
        if (netLiqAtEprs == null) {
            netLiqAtEprs = new NetLiqAtEprsContainer(Collections.emptyMap());
        }
        return netLiqAtEprs;
    }

    /**
     * Store the last known {@link PnrContainer} for the given position and its {@link MarginingResult}.
     *
     * @param result               margining result of the position; stored directly if it is a {@link PnrContainer},
     * @param pricing              what pricing to use to calculate PNR,
     * @param pmc                  {@link PositionMarginContext context of margining},
     * @param coercedStrikeCalculator {@link CoercedStrikeCalculator}.
     */
    public void recalculatePnr(
            MarginingResult result,
            MarginablePricing pricing,
            PositionMarginContext pmc,
            CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Checked first: a result that already carries PNR values is stored as is, and neither the
        // position nor the context is consulted.
        if (result instanceof PnrContainer) {
            lastCalculatedPnr = (PnrContainer) result;
            return;
        }

        IPosition position = pmc.getPosition();
        // Without a position nothing is recalculated, and the previous PNR stays in place.
        if (position == null) {
            return;
        }
        // Forex positions are handled before any result-type check, so the margining result plays
        // no part for them.
        if (position.isForex()) {
            lastCalculatedPnr = PnrCalculator.executeSinglePositionForexPnr(
                    position,
                    pmc.getAccountSummary(),
                    pmc.getCurrencyConverter(),
                    pmc.getAccountMarginContext().getPositions(),
                    pmc.getPricing()
            );
            return;
        }

        if (result instanceof TDAMLSpanMarginingResult) {
            AccountBalance accountBalance = ((TDAMLSpanMarginingResult) result).getTdaMLAccountBalance();
            AccountSummary accountSummary = pmc.getAccountSummary();
            // The TDAML route needs both the balance and its account. If either is missing, the
            // method logs and falls back to the TOSML route instead of leaving the PNR unchanged.
            if (accountBalance != null && accountBalance.getAccount() != null) {
                recalculatePnrTDAML(result, pricing, pmc, coercedStrikeCalculator);
            } else {
                logging.error(String.format("Failed to retrieve Green account info when using TDAML SPAN margining method " +
                        "to calculate PNR of %s for TOS account %s, using TOSML SPAN margining method to calculate PNR instead",
                        position, accountSummary == null ? "Null" : accountSummary.getAccountCode()));
                recalculatePnrTOSML(result, pricing, pmc, coercedStrikeCalculator);
            }
        } else if ((result instanceof MarginingDissection)
                || (result instanceof MarginingPolynomial)
                || (result instanceof RBMarginingResult)
                || (result instanceof SpanMarginingResult))
        {
            // A result type that none of these branches matches leaves lastCalculatedPnr
            // unchanged.
            recalculatePnrTOSML(result, pricing, pmc, coercedStrikeCalculator);
        }
    }

    /**
     * Update net liquidation values at the EPR points for the given position.
     *
     * @param composite               margining composite
     * @param result                     {@link MarginingResult} used to choose the net liq calculator
     * @param pricing                 pricing to get the underlying price from
     * @param pmc                     {@link PositionMarginContext context of margining} to get the position from.
     * @param coercedStrikeCalculator {@link CoercedStrikeCalculator}.
     */
    public void updateNetLiqOnEprEdges(
            MarginableComposite composite,
            MarginingResult result,
            ExtendedMarginablePricing pricing,
            PositionMarginContext pmc,
            CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Returns without touching netLiqAtEprs when there is no position or, below, no EPR, so
        // the previous values stay in place.
        if (pmc.getPosition() == null) {
            return;
        }

        IPosition position = pmc.getPosition();
        ExpectedPriceRange epr = pmc.getMarginingContext().getEpr(pmc.getUnderlying(), true);
        if (epr == null) {
            return;
        }

        // For forex positions the price comes from a side chosen by the sign of the first balance;
        // see getUnderlyingPrice.
        final double currentPrice = getUnderlyingPrice(pricing, pmc);
        final Instrument underlyingInstrument = position.getUnderlyingInstrument();
        // The lower bound is clamped to no less than -1.0, so a lower bound of -1.5 becomes -1.0
        // while -0.4 passes through; the upper bound is used as given.
        double eprLower = Math.max(-1.0D, epr.getLower());
        double eprUpper = epr.getUpper();

        // Computes one price per EPR point, in EPR_POINTS order, from the current price, the
        // instrument, the point's offset and the two bounds.
        final List<Double> eprPrices = EPR_POINTS
                .stream()
                .map(eprPoint -> Pricer.calcEprPrice(
                        currentPrice,
                        underlyingInstrument,
                        eprPoint.getOffset(),
                        eprUpper,
                        eprLower))
                .collect(Collectors.toList());

        // The calculator is chosen by result type; for non-TOS results it adds the other
        // subaccount's net liq to each value.
        NetLiqCalculator netLiqCalculator = createNetLiqCalculator(result, pmc, coercedStrikeCalculator);
        List<Double> netliqValues = netLiqCalculator.calculateNetLiq(position, eprPrices);
        // Replaces the whole container, pairing each EPR point with the net liq at its price.
        netLiqAtEprs = new NetLiqAtEprsContainer(CollectionUtils.asMap(EPR_POINTS, netliqValues));
    }

    private void recalculatePnrTDAML(
            MarginingResult result,
            MarginablePricing pricing,
            PositionMarginContext pmc,
            CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Uses the same mapping and position-with-trades setup as recalculatePnrTOSML; only the
        // net liq passed to PnrCalculator differs.
        MarginableMappingFactory mapping = PositionMargining.createMapping(pmc);
        MarginablePosition positionWithTrades = PositionMargining.createPositionWithTrades(pmc, mapping);

        // The caller has already checked the balance and its account for null; the margin
        // subaccount itself is used without a check.
        SubAccount subAccount = ((TDAMLSpanMarginingResult) result).getTdaMLAccountBalance().getAccount()
                .getSubAccountByType(SubAccount.SubAccountType.Margin);

        // Adds the margin subaccount's cash and long value, subtracts its short value, then adds
        // the account's equity net liq: 1000 + 500 - 200 + 300 gives 1600.
        double tdamlNetLiq = subAccount.getTotalCashAmount()
                + subAccount.getLongMarketValue()
                - subAccount.getShortMarketValue()
                + pmc.getAccountSummary().getEquityNetLiq();

        lastCalculatedPnr = PnrCalculator.executeUnderlying(
                pmc.getAccountMarginContext().getParametersPreparer(),
                pmc.getMarginingContext(),
                tdamlNetLiq,
                positionWithTrades,
                pricing,
                coercedStrikeCalculator);
    }

    private void recalculatePnrTOSML(
            MarginingResult result,
            MarginablePricing pricing,
            PositionMarginContext pmc,
            CoercedStrikeCalculator coercedStrikeCalculator)
    {
        MarginableMappingFactory mapping = PositionMargining.createMapping(pmc);
        MarginablePosition positionWithTrades = PositionMargining.createPositionWithTrades(pmc, mapping);

        // Replaces the position's current net liq with its net liq at the context pricing: with
        // projected 10000, current position 2000 and repriced 2500, netLiq is 10000 - 2000 + 2500
        // = 10500.
        double currentNetLiq = pmc.getAccountMarginContext().getProjectedNetLiq(pmc);
        double currentPositionNetLiq = pmc.getPosition().getNetLiq();
        double netLiqWithoutPosition = currentNetLiq - currentPositionNetLiq;
        // The repricing uses pmc.getPricing(); the pricing argument goes only to PnrCalculator.
        double netLiq = netLiqWithoutPosition + pmc.getPosition().getNetLiq(pmc.getPricing());

        lastCalculatedPnr = PnrCalculator.executeUnderlying(
                pmc.getAccountMarginContext().getParametersPreparer(),
                pmc.getMarginingContext(),
                netLiq,
                positionWithTrades,
                pricing,
                coercedStrikeCalculator);
    }

    private static NetLiqCalculator createNetLiqCalculator(
            MarginingResult result,
            PositionMarginContext pmc,
            CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // TOS margin results get the TOS calculator alone; every other result gets the TDA
        // calculator wrapped in a decorator.
        if (PositionMargining.isTosMargin(result)) {
            return new TOSNetLiqCalculator(pmc, coercedStrikeCalculator);
        } else {
            TDAMarginWrapper tdaMarginWrapper = pmc.getWrapper();
            double otherSubAcc = 0;
            // An equity underlying adds the futures side's net liq, a future underlying adds the
            // securities side's, and any other underlying adds 0.
            if (pmc.getPosition().getUnderlyingInstrument().isEquity()) {
                otherSubAcc = getFuturesOthers(pmc, coercedStrikeCalculator, tdaMarginWrapper, otherSubAcc);
            } else if (pmc.getPosition().getUnderlyingInstrument().isFuture()) {
                otherSubAcc = getSecuritiesOthers(pmc, coercedStrikeCalculator, tdaMarginWrapper, otherSubAcc);
            }
            // Copied to an effectively final local so that the lambda below can capture it.
            double othersNetLiq = otherSubAcc;
            pmc.getGlobalParameters();
            TDANetLiqCalculator tdaCalculator = new TDANetLiqCalculator(pmc);
            // The decorator adds othersNetLiq to each value the TDA calculator returns; for
            // example, 5000 with others of 1200 becomes 6200.
            return new NetLiqResultDecorator(tdaCalculator, netLiq -> netLiq + othersNetLiq);
        }
    }

    @SuppressWarnings("deprecation")
    private static double getSecuritiesOthers(PositionMarginContext pmc, CoercedStrikeCalculator coercedStrikeCalculator, TDAMarginWrapper tdaMarginWrapper, double resultNetLiq) {
        // Under DEFAULT, adds the account's projected net liq minus the net liq of the TOS futures
        // positions. Under TDAML, adds the securities margin result's liquidation value. Any other
        // method returns resultNetLiq unchanged.
        if (pmc.getAccountSummary().getMarginingMethod() == MarginingMethod.DEFAULT) {
            resultNetLiq += pmc.getAccountMarginContext().getProjectedNetLiqCalculator().calculate(pmc.getAccountSummary());
            resultNetLiq -= pmc.getAccountMarginContext().getProjectedNetLiqCalculator().calculateTOSFuturePositionsNetLiq();
        } else if (pmc.getAccountSummary().getMarginingMethod() == MarginingMethod.TDAML) {
            MarginResult tdamlResult = tdaMarginWrapper.getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator);
            resultNetLiq += tdamlResult.getCurrentAccount().getAccountBalance().getLiquidationValue();
        }
        return resultNetLiq;
    }

    @SuppressWarnings("deprecation")
    private static double getFuturesOthers(PositionMarginContext pmc, CoercedStrikeCalculator coercedStrikeCalculator, TDAMarginWrapper tdaMarginWrapper, double resultNetLiq) {
        // Under DEFAULT, adds the TOS futures positions' net liq plus the futures subaccount
        // balance. Under TDAML, adds the futures margin result's liquidation value. Any other
        // method adds nothing.
        if (pmc.getAccountSummary().getFuturesMarginingMethod() == MarginingMethod.DEFAULT) {
            resultNetLiq += pmc.getAccountMarginContext().getProjectedNetLiqCalculator().calculateTOSFuturePositionsNetLiq()
                    + tdaMarginWrapper.getTosAccount().getFuturesSubaccountBalance();
        } else if (pmc.getAccountSummary().getFuturesMarginingMethod() == MarginingMethod.TDAML) {
            MarginResult tdamlFutResult = tdaMarginWrapper.getMarginResult(MLTradingType.FUTURES, coercedStrikeCalculator);
            resultNetLiq += tdamlFutResult.getCurrentAccount().getAccountBalance().getLiquidationValue();
        }
        return resultNetLiq;
    }

    private static double getUnderlyingPrice(MarginablePricing pricing, PositionMarginContext pmc) {
        // Non-forex positions, and forex positions with no balance entries, use the plain
        // underlying price.
        if (!pmc.getPosition().isForex()) {
            return pricing.getUnderlyingPrice();
        }

        if (pmc.getPosition().getBalanceCount() < 1) {
            return pricing.getUnderlyingPrice();
        }

        // bid is true when the first balance is zero or positive and false when it is negative.
        boolean bid = pmc.getPosition().getBalance(0).getBalance() >= 0;
        return ExtendedPricingHelper.getUnderlyingPrice(pricing, bid, true);
    }

    /**
     * Determines whether PNR is reachable or not and returns {@link com.fenvetro.tos.math.PositionMargining.PnrEprRelation}
     * to describe that.
     */
    public PositionMargining.PnrEprRelation getPnrToEprRelation(boolean up, PositionMarginContext pmc, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Without a stored PNR the relation is NOT_CALCULATED, which is distinct from
        // UNREACHEABLE.
        if (lastCalculatedPnr == null) {
            return PositionMargining.PnrEprRelation.NOT_CALCULATED;
        }
        // up selects the positive PNR; otherwise the negative PNR is used.
        return comparePnrWithEpr(up ? lastCalculatedPnr.getPositivePnr(coercedStrikeCalculator) : lastCalculatedPnr.getNegativePnr(coercedStrikeCalculator), pmc);
    }

    /**
     * Compares PNR value and current EPR.
     *
     * @param pnrValue negative or positive PNR value
     * @return whether PNR with given value is reachable or not
     */
    private static PositionMargining.PnrEprRelation comparePnrWithEpr(double pnrValue, PositionMarginContext pmc) {
        // NaN means unreachable
        if (Double.compare(Double.NaN, pnrValue) == 0) {
            // Double.compare(NaN, x) returns 0 only when x is NaN, a case a plain == comparison
            // would never detect.
            return PositionMargining.PnrEprRelation.UNREACHEABLE;
        }
        ExpectedPriceRange epr = pmc.getMarginingContext().getEpr(pmc.getUnderlying(), true);
        if (epr == null) {
            // With no EPR available for the underlying, the PNR counts as unreachable.
            return PositionMargining.PnrEprRelation.UNREACHEABLE;
        }
        // The PNR is reachable only when the EPR includes the value within DOUBLE_PRECISION.
        return epr.includes(pnrValue, ExpectedPriceRange.DOUBLE_PRECISION) ? PositionMargining.PnrEprRelation.REACHEABLE : PositionMargining.PnrEprRelation.UNREACHEABLE;
    }
}
