// Stand-in for the chart engine (com.fenvetro.toschart): the kinds of product curve data.
package com.fenvetro.toschart.facade.productcurve;

public enum PdcValueType {
    PRODUCT_CURVE_POINTS,
    HISTORICAL_PRODUCT_CURVE_POINTS
}
