/*
 * Wraps a margin entity as one table row. Each overridden getter forwards to the wrapped entity,
 * and the row adds a pnr fixed at construction and an epr fetched again on every call.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.AbstractMarginEntity;
import com.fenvetro.tos.math.MarginGroupingLeg;
import com.fenvetro.tos.math.PnrContainer;

import java.util.function.Supplier;

/**
 * A margin group table row: a margin entity together with its pnr and epr.
 */
public class MarginGroupTableEntity implements AbstractMarginEntity {

    private AbstractMarginEntity marginEntity;

    /**
     * Supplied once by the caller and never refreshed, unlike the epr.
     */
    private PnrContainer pnr;
    /**
     * In MarginGroupsModel this supplier reads the current epr through a per-row holder, so the
     * row falls back to its previous epr when the agent reports EMPTY_EPR.
     */
    private final Supplier<ExpectedPriceRange> eprSupplier;

    /**
     * Constructor.
     *
     * @param marginEntity AbstractMarginEntity to be stored.
     * @param pnr          instance of pnr computed while initialization.
     * @param eprSupplier  supplier of the current epr.
     */
    public MarginGroupTableEntity(AbstractMarginEntity marginEntity, PnrContainer pnr,
                                  Supplier<ExpectedPriceRange> eprSupplier) {
        this.marginEntity = marginEntity;
        this.pnr = pnr;
        this.eprSupplier = eprSupplier;
    }

    @Override
    public MarginableOrder getOrder() {
        return marginEntity.getOrder();
    }

    @Override
    public String getStrategyName() {
        return marginEntity.getStrategyName();
    }

    @Override
    public double getQuantity() {
        return marginEntity.getQuantity();
    }

    @Override
    public double getMargin() {
        return marginEntity.getMargin();
    }

    @Override
    public double getBPEffect() {
        return marginEntity.getBPEffect();
    }

    @Override
    public int getLegsCount() {
        return marginEntity.getLegsCount();
    }

    @Override
    public MarginGroupingLeg getLeg(int index) {
        return marginEntity.getLeg(index);
    }

    @Override
    public Currency getCurrency() {
        return marginEntity.getCurrency();
    }

    public PnrContainer getPnr() {
        return pnr;
    }

    /**
     * Nothing is cached here; each call runs the supplier, which may also update its holder.
     */
    public ExpectedPriceRange getEpr() {
        return eprSupplier.get();
    }

}
