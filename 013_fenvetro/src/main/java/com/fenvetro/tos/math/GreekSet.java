/*
 * Mutable holder for the five option sensitivities, delta, gamma, theta, rho and vega, which
 * callers fill, combine and rescale in place. Setters and arithmetic methods return this so calls
 * chain, and one instance can be reused between calculations through clear or setNaN. N_A is a
 * shared all-NaN instance whose setters and clear throw.
 */
package com.fenvetro.tos.math;

import java.io.Serializable;

/**
 * Set of greeks. Should be modifiable.
 * Same object can be reused to return different values.
 */

public class GreekSet implements Cloneable, Serializable {
    
    /**
     * Fixed stream identifier; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -7791996986639053271L;
    
    private double delta;
    private double gamma;
    private double theta;
    private double rho;
    private double vega;

    public GreekSet() {
    }

    public GreekSet(double delta, double gamma, double theta, double rho, double vega) {
        this.delta = delta;
        this.gamma = gamma;
        this.theta = theta;
        this.rho = rho;
        this.vega = vega;
    }

    public double getDelta() {
        return delta;
    }

    public GreekSet setDelta(double delta) {
        this.delta = delta;
        return this; // to allow chaining calls like g.setDelta(...).setGamma(...).setTheta(...)...
    }

    public double getGamma() {
        return gamma;
    }

    public GreekSet setGamma(double gamma) {
        this.gamma = gamma;
        return this; // to allow chaining calls like g.setDelta(...).setGamma(...).setTheta(...)...
    }

    public double getTheta() {
        return theta;
    }

    public GreekSet setTheta(double theta) {
        this.theta = theta;
        return this; // to allow chaining calls like g.setDelta(...).setGamma(...).setTheta(...)...
    }

    public double getRho() {
        return rho;
    }

    public GreekSet setRho(double rho) {
        this.rho = rho;
        return this; // to allow chaining calls like g.setDelta(...).setGamma(...).setTheta(...)...
    }

    public double getVega() {
        return vega;
    }

    public GreekSet setVega(double vega) {
        this.vega = vega;
        return this; // to allow chaining calls like g.setDelta(...).setGamma(...).setTheta(...)...
    }

    public GreekSet clear() {
        vega = 0;
        rho = 0;
        theta = 0;
        gamma = 0;
        delta = 0;
        return this; // to allow chaining calls like g.setDelta(...).setGamma(...).setTheta(...)...
    }

    /**
     * Marks every value as unknown; the NaNs then carry through any later add or multiply.
     */
    public GreekSet setNaN() {
        vega  = Double.NaN;
        rho   = Double.NaN;
        theta = Double.NaN;
        gamma = Double.NaN;
        delta = Double.NaN;
        return this; // to allow chaining calls like g.setDelta(...).setGamma(...).setTheta(...)...
    }

    /**
     * True only when all five values are NaN; a set with a single NaN greek still reports false.
     */
    public boolean isNaN() {
        return Double.isNaN(delta) && Double.isNaN(gamma) &&
                Double.isNaN(theta) && Double.isNaN(rho) && Double.isNaN(vega);
    }

    public GreekSet add(GreekSet other) {
        this.delta += other.delta;
        this.gamma += other.gamma;
        this.theta += other.theta;
        this.rho += other.rho;
        this.vega += other.vega;
        return this;
    }

    /**
     * Accumulates a scaled set, e.g. adding a greek set with delta 0.1 and multiplier 3 raises
     * delta by 0.3.
     */
    public GreekSet add(GreekSet other, double multiplier) {
        delta += other.delta * multiplier;
        gamma += other.gamma * multiplier;
        theta += other.theta * multiplier;
        rho += other.rho * multiplier;
        vega += other.vega * multiplier;
        return this; // to allow chaining calls like g.setDelta(...).setGamma(...).setTheta(...)...
    }

    public GreekSet multiply(double multiplier) {
        this.delta *= multiplier;
        this.gamma *= multiplier;
        this.theta *= multiplier;
        this.rho *= multiplier;
        this.vega *= multiplier;
        return this;
    }

    //Sets the BetaWeighted greekset. Sets the existing greekset only.
    public GreekSet betaWeight(final double weight) {
        this.delta *= weight;
        this.gamma *= weight * weight;
        return this;
    }

    @Override
    public String toString() {
        return "GreekSet[delta: " + delta + ", gamma: " + gamma + ", theta: " + theta +
                ", rho: " + rho + ", vega: " + vega + ']';
    }

    /**
     * A shallow copy is enough because every field is a primitive double.
     */
    public GreekSet clone() {
        try {
            return (GreekSet) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    //scales delta and gamma by the underlying factor, rho and vega down by 100
    GreekSet normalize(final double underlyingFactor) {
        // Delta and gamma follow the same linear and squared rule as betaWeight. Example: factor
        // 100 with delta 0.5, gamma 0.02 and vega 12 gives 50, 200 and 0.12.
        this.delta *= underlyingFactor;
        this.gamma *= underlyingFactor * underlyingFactor;
        this.rho /= 100.;
        this.vega /= 100.;
        return this;
    }

    // --- Constants ---

    public static final GreekSet N_A = new GreekSet(Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN) {
        private static final long serialVersionUID = -2821402451180497114L;

        // The setters and clear throw so callers cannot overwrite the shared constant through
        // them.
        public GreekSet setDelta(double delta) {
            throw new UnsupportedOperationException();
        }

        public GreekSet setGamma(double gamma) {
            throw new UnsupportedOperationException();
        }

        public GreekSet setTheta(double theta) {
            throw new UnsupportedOperationException();
        }

        public GreekSet setRho(double rho) {
            throw new UnsupportedOperationException();
        }

        public GreekSet setVega(double vega) {
            throw new UnsupportedOperationException();
        }

        public GreekSet clear() {
            throw new UnsupportedOperationException();
        }

        // Answers true directly, matching the NaN values passed to the constructor.
        public boolean isNaN() {
            return true;
        }

    };

}
