/*
 * Holds a changeable set of margining parameters and turns it into a fixed
 * MarginingParametersValues snapshot. A new instance starts from
 * MarginingParametersValues.DEFAULT. assign overwrites the fields from any MarginingParameters,
 * and the setters change single fields. value() copies the current fields into a new snapshot, so
 * later setter calls don't reach snapshots already taken. Because the class itself implements
 * MarginingParameters, its getters can also be read directly, but they show whatever was last set.
 */
package com.fenvetro.margining.kit;

import com.fenvetro.margining.MarginingParameters;

/**
 * Mutable margining parameters. Starts from {@link MarginingParametersValues#DEFAULT}; {@link
 * #value()} takes an immutable snapshot.
 */
public class MarginingParametersFactory implements MarginingParameters {
    /**
     * The thirteen double fields and eight boolean fields map one to one onto the
     * MarginingParameters getters, and value() passes them in the same order.
     */
    private double stockInitialPercentage;
    private double stockMaintenancePercentage;
    private double stockPriceA;
    private double stockFixedA;
    private double stockPriceB;
    private double stockFixedB;
    private double optionPercentageA;
    private double optionPercentageB;
    private double optionFixed;
    private double maxLongLoan;
    private double maxShortLoan;
    private double underlyingDTBPEffectMultiplier;
    private double optionDTBPEffectMultiplier;
    private boolean canadian;
    private boolean cashOnly;
    private boolean denySpreads;
    private boolean noNaked;
    private boolean denyUnbalanced;
    private boolean vix;
    private boolean forexSimpleMargin;
    private boolean fundMargin;

    /**
     * Seeding from DEFAULT means a caller only has to set the parameters that differ from it
     * before calling value().
     */
    public MarginingParametersFactory() {
        assign(MarginingParametersValues.DEFAULT);
    }

    /**
     * Copies every parameter from the given set.
     */
    public void assign(MarginingParameters p) {
        // Overwrites all twenty-one fields with p's getter results, so nothing from the earlier
        // state is kept. Passing a MarginingParametersValues, such as CASH_ONLY, resets the
        // factory to that set. A null p throws NullPointerException on the first getter call.
        stockInitialPercentage = p.getStockInitialPercentage();
        stockMaintenancePercentage = p.getStockMaintenancePercentage();
        stockPriceA = p.getStockPriceA();
        stockFixedA = p.getStockFixedA();
        stockPriceB = p.getStockPriceB();
        stockFixedB = p.getStockFixedB();
        optionPercentageA = p.getOptionPercentageA();
        optionPercentageB = p.getOptionPercentageB();
        optionFixed = p.getOptionFixed();
        maxLongLoan = p.getMaxLongLoan();
        maxShortLoan = p.getMaxShortLoan();
        underlyingDTBPEffectMultiplier = p.getUnderlyingDTBPEffectMultiplier();
        optionDTBPEffectMultiplier = p.getOptionDTBPEffectMultiplier();
        canadian = p.isCanadian();
        cashOnly = p.isCashOnly();
        denySpreads = p.isDenySpreads();
        noNaked = p.isNoNaked();
        denyUnbalanced = p.isDenyUnbalanced();
        vix = p.isVIX();
        forexSimpleMargin = p.isForexSimpleMargin();
        fundMargin = p.isFundMargin();
    }

    /**
     * @return an immutable copy of the current parameters.
     */
    public MarginingParametersValues value() {
        // The MarginingParametersValues constructor is positional, with runs of doubles and
        // booleans. Swapping two arguments of the same type would still compile but would put a
        // value into the wrong parameter, so this order must match the constructor's parameter
        // list exactly.
        return new MarginingParametersValues(stockInitialPercentage, stockMaintenancePercentage,
            stockPriceA, stockFixedA, stockPriceB, stockFixedB,
            optionPercentageA, optionPercentageB, optionFixed,
            maxLongLoan, maxShortLoan, underlyingDTBPEffectMultiplier, optionDTBPEffectMultiplier,
            canadian, cashOnly, denySpreads, noNaked, denyUnbalanced, vix, forexSimpleMargin, fundMargin);
    }

    /**
     * Each getter returns the live field value, so two reads can differ if a setter runs in
     * between; take value() when a stable set is needed.
     */
    @Override public double getStockInitialPercentage() { return stockInitialPercentage; }
    @Override public double getStockMaintenancePercentage() { return stockMaintenancePercentage; }
    @Override public double getStockPriceA() { return stockPriceA; }
    @Override public double getStockFixedA() { return stockFixedA; }
    @Override public double getStockPriceB() { return stockPriceB; }
    @Override public double getStockFixedB() { return stockFixedB; }
    @Override public double getOptionPercentageA() { return optionPercentageA; }
    @Override public double getOptionPercentageB() { return optionPercentageB; }
    @Override public double getOptionFixed() { return optionFixed; }
    @Override public double getMaxLongLoan() { return maxLongLoan; }
    @Override public double getMaxShortLoan() { return maxShortLoan; }
    @Override public double getUnderlyingDTBPEffectMultiplier() { return underlyingDTBPEffectMultiplier; }
    @Override public double getOptionDTBPEffectMultiplier() { return optionDTBPEffectMultiplier; }
    @Override public boolean isCanadian() { return canadian; }
    @Override public boolean isCashOnly() { return cashOnly; }
    @Override public boolean isDenySpreads() { return denySpreads; }
    @Override public boolean isNoNaked() { return noNaked; }
    @Override public boolean isDenyUnbalanced() { return denyUnbalanced; }
    @Override public boolean isVIX() { return vix; }
    @Override public boolean isForexSimpleMargin() { return forexSimpleMargin; }
    @Override public boolean isFundMargin() { return fundMargin; }

    /**
     * Each setter stores the value exactly as given, with no range check. For example,
     * setMaxLongLoan(-1) leaves -1 in the next value() snapshot.
     */
    public void setStockInitialPercentage(double v) { stockInitialPercentage = v; }
    public void setStockMaintenancePercentage(double v) { stockMaintenancePercentage = v; }
    public void setStockPriceA(double v) { stockPriceA = v; }
    public void setStockFixedA(double v) { stockFixedA = v; }
    public void setStockPriceB(double v) { stockPriceB = v; }
    public void setStockFixedB(double v) { stockFixedB = v; }
    public void setOptionPercentageA(double v) { optionPercentageA = v; }
    public void setOptionPercentageB(double v) { optionPercentageB = v; }
    public void setOptionFixed(double v) { optionFixed = v; }
    public void setMaxLongLoan(double v) { maxLongLoan = v; }
    public void setMaxShortLoan(double v) { maxShortLoan = v; }
    public void setUnderlyingDTBPEffectMultiplier(double v) { underlyingDTBPEffectMultiplier = v; }
    public void setOptionDTBPEffectMultiplier(double v) { optionDTBPEffectMultiplier = v; }
    public void setCanadian(boolean v) { canadian = v; }
    public void setDenySpreads(boolean v) { denySpreads = v; }
    public void setNoNaked(boolean v) { noNaked = v; }
    public void setDenyUnbalanced(boolean v) { denyUnbalanced = v; }
    public void setVIX(boolean v) { vix = v; }
    public void setForexSimpleMargin(boolean v) { forexSimpleMargin = v; }
    public void setFundMargin(boolean v) { fundMargin = v; }
}
