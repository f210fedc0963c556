// Stand-in for the chart engine (com.fenvetro.toschart): draws a product curve between points.
package com.fenvetro.toschart.facade.productcurve;

public interface Approximator {
    ApproximationType getType();

    /**
     * The degree of the smoothing.
     */
    int getPower();

    void setPower(int power);

    int getMinPower();

    int getMaxPower();
}
