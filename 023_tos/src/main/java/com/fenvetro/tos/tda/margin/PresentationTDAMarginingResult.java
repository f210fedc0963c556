/*
 * Freezes a TDAMarginingResult into plain values. Strategies and orders are copied into reusable
 * presentation objects, and BP effect, margin, RegT margin, equity, PNR and a warnings flag are
 * cached. The constructor takes the first snapshot and updatePresentation takes each later one.
 * The getters ignore their pricing, composite and calculator arguments, so they report the state
 * at the last copy even after the changing result is recalculated. The generic copyValues
 * reconciles presentation objects with originals by position.
 */
package com.fenvetro.tos.tda.margin;

import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.Strategy;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.math.PnrContainer;
import com.fenvetro.tos.math.PresentationOrder;
import com.fenvetro.tos.math.PresentationStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class PresentationTDAMarginingResult implements MarginingResult, PnrContainer, PresentationResult {
    private final TDAMarginingResult changingResult;

    private final List<PresentationStrategy> strategies = new ArrayList<>();
    private final List<PresentationOrder> orders = new ArrayList<>();
    /**
     * The calculator fixed at construction is used for every snapshot, including PNR values,
     * whatever calculator a getter receives.
     */
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    private boolean warningsEmpty;

    private double bpEffect, margin, equity, regtMargin, positivePnr, negativePnr;

    public PresentationTDAMarginingResult(TDAMarginingResult result, CoercedStrikeCalculator coercedStrikeCalculator) {
        this.changingResult = result;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        copyValues();
    }

    public void copyValues(){
        // These locals shadow the fields of the same names, so the calculate calls below receive
        // the raw sets from the changing result, not the presentation lists.
        Set<Strategy> strategies = changingResult.getStrategiesInternal(coercedStrikeCalculator);
        // Existing PresentationStrategy objects are updated in place; new ones are made only when
        // there are more strategies than before.
        copyValues(strategies, this.strategies, (o, p) -> p.copyValues(changingResult, o, coercedStrikeCalculator),
                o -> new PresentationStrategy(changingResult, o, coercedStrikeCalculator));

        Set<Order> orders = changingResult.getOrdersInternal(coercedStrikeCalculator);
        copyValues(orders, this.orders, (o, p) -> p.copyValues(changingResult, o, coercedStrikeCalculator),
                o -> new PresentationOrder(changingResult, o, coercedStrikeCalculator));

        Account tosAccount = changingResult.getTosAccount();
        this.warningsEmpty = changingResult.getWarningsInternal(coercedStrikeCalculator).isEmpty();
        this.bpEffect = TDAMarginingResult.calculateBPEffect(strategies, orders, tosAccount);
        this.margin = TDAMarginingResult.calculateMargin(strategies, orders, tosAccount);
        this.regtMargin = TDAMarginingResult.calculateRegTMargin(strategies, orders);
        this.equity = TDAMarginingResult.calculateEquity(strategies, orders);
        this.positivePnr = changingResult.getPositivePnr(coercedStrikeCalculator);
        this.negativePnr = changingResult.getNegativePnr(coercedStrikeCalculator);
    }

    /**
     * Pairs items by iteration order. Matched pairs go to copier, surplus presentations are
     * removed through the iterator, and surplus originals go through producer and are appended.
     * For example, 3 originals against 5 presentations update 3 and remove 2, while 5 originals
     * against 2 presentations update 2 and append 3. The presentation collection must support
     * Iterator.remove and add. With sets as originals, pairing follows the set's iteration order,
     * not object identity.
     */
    public static <O, P> void copyValues(Collection<O> originals, Collection<P> presentations,
                                         BiConsumer<O, P> copier, Function<O, P> producer) {
        Iterator<O> oIterator = originals.iterator();
        Iterator<P> pIterator = presentations.iterator();
        while (oIterator.hasNext() && pIterator.hasNext()) {
            copier.accept(oIterator.next(), pIterator.next());
        }
        // Runs only when the originals ran out first, in which case the appending loop below has
        // nothing to do.
        while (pIterator.hasNext()) {
            pIterator.next();
            pIterator.remove();
        }
        // Appending happens after pIterator is no longer used, so the list is not changed under an
        // active iterator.
        while (oIterator.hasNext()) {
            presentations.add(producer.apply(oIterator.next()));
        }
    }

    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
                                     MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        //do nothing
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
                                   CoercedStrikeCalculator coercedStrikeCalculator, double multiplier) {
        // The cached BP effect is scaled, so 250 with multiplier 2 adds 500; warnings then add a
        // fixed -1.0 illegal-shares coefficient that the multiplier does not scale.
        acc.addFreeCoef(getBPEffect(pricing, composite, coercedStrikeCalculator) * multiplier);
        if(!warningsEmpty) acc.addIllegalSharesCoef(-1.0);
    }

    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
                                                       CoercedStrikeCalculator coercedStrikeCalculator) {
        return null;
    }

    @Override
    public double getBPEffect(MarginablePricing pricing, MarginableComposite composite,
                              CoercedStrikeCalculator coercedStrikeCalculator) {
        return bpEffect;
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite,
                            CoercedStrikeCalculator coercedStrikeCalculator) {
        return margin;
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite,
                            CoercedStrikeCalculator coercedStrikeCalculator) {
        return equity;
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
                                          CoercedStrikeCalculator coercedStrikeCalculator) {
        // For example, a cached RegT margin of 1200 and a margin of 800 give 400.
        return regtMargin - margin;
    }

    public MarginingResultType getType() {
        return null;
    }

    public Collection<PresentationStrategy> getStrategies() {
        // The internal list itself, so its contents change in place on the next
        // updatePresentation.
        return strategies;
    }

    public Collection<PresentationOrder> getOrders() {
        return orders;
    }

    @Override
    public double getNegativePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
        return negativePnr;
    }

    @Override
    public double getPositivePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
        return positivePnr;
    }

    @Override
    public void updatePresentation() {
        copyValues();
    }

    public TDAMarginingResult getChangingResult() {
        return changingResult;
    }
}
