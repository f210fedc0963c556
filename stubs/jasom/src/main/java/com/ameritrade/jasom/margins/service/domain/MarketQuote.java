// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;

/**
 * The quote of a security. Volatility inputs are NaN until set.
 */
public class MarketQuote implements MarketQuoteInterface, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private double bid = Double.NaN;
    private double ask = Double.NaN;
    private double last = Double.NaN;
    private double impliedVolatility = Double.NaN;
    private double impliedYield = Double.NaN;
    private double interestRate = Double.NaN;
    private double ivSmileBase = Double.NaN;
    private double ivSmileDelta1 = Double.NaN;
    private double ivSmileDelta2 = Double.NaN;
    private double ivCurveLowerLimit = Double.NaN;
    private double ivCurveUpperLimit = Double.NaN;
    private double ivCurveAlpha = Double.NaN;
    private double ivCurveBeta = Double.NaN;
    private double ivCurveMu = Double.NaN;
    private double ivCurveRho = Double.NaN;
    private double ivCurveSigma = Double.NaN;

    @Override public double getBid() { return bid; }
    public void setBid(double bid) { this.bid = bid; }
    @Override public double getAsk() { return ask; }
    public void setAsk(double ask) { this.ask = ask; }
    @Override public double getLast() { return last; }
    public void setLast(double last) { this.last = last; }
    @Override public double getImpliedVolatility() { return impliedVolatility; }
    public void setImpliedVolatility(double v) { impliedVolatility = v; }
    @Override public double getImpliedYield() { return impliedYield; }
    public void setImpliedYield(double v) { impliedYield = v; }
    @Override public double getInterestRate() { return interestRate; }
    public void setInterestRate(double v) { interestRate = v; }
    @Override public double getIvSmileBase() { return ivSmileBase; }
    public void setIvSmileBase(double v) { ivSmileBase = v; }
    @Override public double getIvSmileDelta1() { return ivSmileDelta1; }
    public void setIvSmileDelta1(double v) { ivSmileDelta1 = v; }
    @Override public double getIvSmileDelta2() { return ivSmileDelta2; }
    public void setIvSmileDelta2(double v) { ivSmileDelta2 = v; }
    @Override public double getIvCurveLowerLimit() { return ivCurveLowerLimit; }
    public void setIvCurveLowerLimit(double v) { ivCurveLowerLimit = v; }
    @Override public double getIvCurveUpperLimit() { return ivCurveUpperLimit; }
    public void setIvCurveUpperLimit(double v) { ivCurveUpperLimit = v; }
    @Override public double getIvCurveAlpha() { return ivCurveAlpha; }
    public void setIvCurveAlpha(double v) { ivCurveAlpha = v; }
    @Override public double getIvCurveBeta() { return ivCurveBeta; }
    public void setIvCurveBeta(double v) { ivCurveBeta = v; }
    @Override public double getIvCurveMu() { return ivCurveMu; }
    public void setIvCurveMu(double v) { ivCurveMu = v; }
    @Override public double getIvCurveRho() { return ivCurveRho; }
    public void setIvCurveRho(double v) { ivCurveRho = v; }
    @Override public double getIvCurveSigma() { return ivCurveSigma; }
    public void setIvCurveSigma(double v) { ivCurveSigma = v; }

    @Override
    public MarketQuote clone() {
        try {
            return (MarketQuote) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
