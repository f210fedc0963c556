// Stand-in for the chart engine (com.fenvetro.toschart): how a product curve is drawn between points.
package com.fenvetro.toschart.facade.productcurve;

public enum ApproximationType {
    BEZIER(1, 10, 3),
    POLYNOMIAL(1, 10, 2);

    private final int minPower;
    private final int maxPower;
    private final int defaultPower;

    ApproximationType(int minPower, int maxPower, int defaultPower) {
        this.minPower = minPower;
        this.maxPower = maxPower;
        this.defaultPower = defaultPower;
    }

    /**
     * A new approximator of this type at its default power.
     */
    public Approximator createApproximator() {
        return new PowerApproximator(this);
    }

    /**
     * Holds the power of a curve approximation, kept within the limits of its type.
     */
    private static final class PowerApproximator implements Approximator {
        private final ApproximationType type;
        private int power;

        private PowerApproximator(ApproximationType type) {
            this.type = type;
            this.power = type.defaultPower;
        }

        @Override
        public ApproximationType getType() {
            return type;
        }

        @Override
        public int getPower() {
            return power;
        }

        @Override
        public void setPower(int power) {
            this.power = Math.max(type.minPower, Math.min(type.maxPower, power));
        }

        @Override
        public int getMinPower() {
            return type.minPower;
        }

        @Override
        public int getMaxPower() {
            return type.maxPower;
        }
    }
}
