// Stand-in for the chart engine (com.fenvetro.toschart): how a product curve point moved.
package com.fenvetro.toschart.facade.productcurve;

public enum CurvePointState {
    UP,
    DOWN,
    SAME
}
