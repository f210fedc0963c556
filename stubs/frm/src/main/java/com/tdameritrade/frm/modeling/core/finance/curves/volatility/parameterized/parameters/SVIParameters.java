// Stands in for com.tdameritrade.frm...parameters.SVIParameters of the outside volatility
// modelling library, which no registry serves: written from the client's calls.
package com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters;

/**
 * A set of SVI smile parameters.
 */
public class SVIParameters implements ISVIParameters {
    private final double alpha;
    private final double beta;
    private final double rho;
    private final double mu;
    private final double sigma;

    private SVIParameters(double alpha, double beta, double rho, double mu, double sigma) {
        this.alpha = alpha;
        this.beta = beta;
        this.rho = rho;
        this.mu = mu;
        this.sigma = sigma;
    }

    @Override
    public double getAlpha() {
        return alpha;
    }

    @Override
    public double getBeta() {
        return beta;
    }

    @Override
    public double getRho() {
        return rho;
    }

    @Override
    public double getMu() {
        return mu;
    }

    @Override
    public double getSigma() {
        return sigma;
    }

    public static class SVIParametersBuilder {
        private double alpha = Double.NaN;
        private double beta = Double.NaN;
        private double rho = Double.NaN;
        private double mu = Double.NaN;
        private double sigma = Double.NaN;

        public SVIParametersBuilder setAlpha(double alpha) {
            this.alpha = alpha;
            return this;
        }

        public SVIParametersBuilder setBeta(double beta) {
            this.beta = beta;
            return this;
        }

        public SVIParametersBuilder setRho(double rho) {
            this.rho = rho;
            return this;
        }

        public SVIParametersBuilder setMu(double mu) {
            this.mu = mu;
            return this;
        }

        public SVIParametersBuilder setSigma(double sigma) {
            this.sigma = sigma;
            return this;
        }

        /**
         * @throws IllegalArgumentException when a parameter is not a number, beta is negative,
         * rho is not within [-1, 1] or sigma is not positive
         */
        public ISVIParameters buildSVIParameters() {
            if (Double.isNaN(alpha) || Double.isNaN(mu) || !(beta >= 0) || !(Math.abs(rho) <= 1) || !(sigma > 0))
                throw new IllegalArgumentException("Invalid SVI parameters: alpha=" + alpha + ", beta=" + beta +
                    ", rho=" + rho + ", mu=" + mu + ", sigma=" + sigma);
            return new SVIParameters(alpha, beta, rho, mu, sigma);
        }
    }
}
