// Stand-in for the TDA modelling library (com.tdameritrade.frm), which no registry serves.
package com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters;

import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.ISVIParameters;
import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.IVSAParameters;
import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.SVIParameters;
import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.VSAParameters;
import com.tdameritrade.frm.modeling.core.market.util.MarketDataInputs;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits smiles to market data by least squares weighted by vega squared, over the strikes with a
 * usable volatility. The limits are the log-moneyness range of those strikes.
 */
public final class VolatilityCurveParametersFactory {
    private VolatilityCurveParametersFactory() {
    }

    /**
     * Fits sqrt(volatility) = base + k * (k <= 0 ? delta1 : delta2).
     *
     * @return the fit, or null with fewer than three usable strikes or no unique solution.
     */
    public static IVolatilityCurveParameters<IVSAParameters> createVSACurveParameters(MarketDataInputs inputs) {
        List<double[]> points = points(inputs);   // {k, volatility, weight}
        if (points.size() < 3)
            return null;
        double[][] a = new double[3][3];
        double[] b = new double[3];
        for (double[] p : points) {
            double[] x = {1, p[0] <= 0 ? p[0] : 0, p[0] > 0 ? p[0] : 0};
            accumulate(a, b, x, Math.sqrt(p[1]), p[2]);
        }
        double[] s = solve(a, b);
        if (s == null)
            return null;
        IVolatilityCurveParameters<IVSAParameters> result = VSACurveParameters.createVSACurveParameters(
            new VSAParameters.VSAParametersBuilder().setSmileBase(s[0]).setSmileDelta1(s[1]).setSmileDelta2(s[2]).buildVSAParameters());
        setLimits(result, points);
        return result;
    }

    /**
     * Fits variance = alpha + beta * (rho * (k - mu) + sqrt((k - mu)^2 + sigma^2)): for each mu
     * and sigma of a grid the other three are linear, and the grid point with the least residual
     * that keeps beta not negative and rho within [-1, 1] wins.
     *
     * @return the fit, or null with fewer than five usable strikes or no admissible solution.
     */
    public static IVolatilityCurveParameters<ISVIParameters> createSVICurveParameters(MarketDataInputs inputs) {
        List<double[]> points = points(inputs);
        if (points.size() < 5)
            return null;
        double minK = Double.POSITIVE_INFINITY;
        double maxK = Double.NEGATIVE_INFINITY;
        for (double[] p : points) {
            minK = Math.min(minK, p[0]);
            maxK = Math.max(maxK, p[0]);
        }
        double[] best = null;
        double bestResidual = Double.POSITIVE_INFINITY;
        for (int im = 0; im <= 20; im++) {
            double mu = minK + (maxK - minK) * im / 20;
            for (int is = 0; is <= 20; is++) {
                double sigma = 0.005 * Math.pow(200, is / 20.0);   // 0.005 to 1
                double[][] a = new double[3][3];
                double[] b = new double[3];
                for (double[] p : points) {
                    double d = p[0] - mu;
                    accumulate(a, b, new double[] {1, d, Math.sqrt(d * d + sigma * sigma)}, p[1] * p[1], p[2]);
                }
                double[] s = solve(a, b);
                if (s == null || s[2] < 0 || s[2] == 0 && s[1] != 0 || s[2] > 0 && Math.abs(s[1] / s[2]) > 1)
                    continue;
                double residual = 0;
                for (double[] p : points) {
                    double d = p[0] - mu;
                    double e = s[0] + s[1] * d + s[2] * Math.sqrt(d * d + sigma * sigma) - p[1] * p[1];
                    residual += p[2] * e * e;
                }
                if (residual < bestResidual) {
                    bestResidual = residual;
                    best = new double[] {s[0], s[2], s[2] == 0 ? 0 : s[1] / s[2], mu, sigma};
                }
            }
        }
        if (best == null)
            return null;
        IVolatilityCurveParameters<ISVIParameters> result = SVICurveParameters.createSVICurveParameters(
            new SVIParameters.SVIParametersBuilder().setAlpha(best[0]).setBeta(best[1]).setRho(best[2])
                .setMu(best[3]).setSigma(best[4]).buildSVIParameters());
        setLimits(result, points);
        return result;
    }

    private static List<double[]> points(MarketDataInputs inputs) {
        List<double[]> points = new ArrayList<>();
        double forward = inputs.getForwardPrice();
        for (int i = 0; i < inputs.size(); i++) {
            double strike = inputs.getStrikePrice(i);
            double vol = inputs.getImpliedVolatility(i);
            double vega = inputs.getVega(i);
            if (!(strike > 0) || !(vol > 0) || Double.isNaN(vega) || !(forward > 0))
                continue;
            points.add(new double[] {Math.log(strike / forward), vol, vega * vega});
        }
        return points;
    }

    private static void setLimits(IVolatilityCurveParameters<?> parameters, List<double[]> points) {
        double lower = Double.POSITIVE_INFINITY;
        double upper = Double.NEGATIVE_INFINITY;
        for (double[] p : points) {
            lower = Math.min(lower, p[0]);
            upper = Math.max(upper, p[0]);
        }
        parameters.setLowerLimit(lower);
        parameters.setUpperLimit(upper);
    }

    private static void accumulate(double[][] a, double[] b, double[] x, double y, double w) {
        for (int i = 0; i < x.length; i++) {
            b[i] += w * x[i] * y;
            for (int j = 0; j < x.length; j++)
                a[i][j] += w * x[i] * x[j];
        }
    }

    /**
     * Gaussian elimination with partial pivoting.
     *
     * @return the solution, or null for a singular system.
     */
    private static double[] solve(double[][] a, double[] b) {
        int n = b.length;
        double[][] m = new double[n][n + 1];
        for (int i = 0; i < n; i++) {
            System.arraycopy(a[i], 0, m[i], 0, n);
            m[i][n] = b[i];
        }
        for (int c = 0; c < n; c++) {
            int pivot = c;
            for (int r = c + 1; r < n; r++) {
                if (Math.abs(m[r][c]) > Math.abs(m[pivot][c]))
                    pivot = r;
            }
            if (Math.abs(m[pivot][c]) < 1e-12)
                return null;
            double[] t = m[c];
            m[c] = m[pivot];
            m[pivot] = t;
            for (int r = 0; r < n; r++) {
                if (r == c)
                    continue;
                double f = m[r][c] / m[c][c];
                for (int k = c; k <= n; k++)
                    m[r][k] -= f * m[c][k];
            }
        }
        double[] x = new double[n];
        for (int i = 0; i < n; i++)
            x[i] = m[i][n] / m[i][i];
        return x;
    }
}
