// Stand-in for the chart engine (com.fenvetro.toschart): when a drawing alert fires.
package com.fenvetro.toschart.facade.alertdrawing;

public enum DrawingAlertCondition {
    CROSSES_ABOVE,
    CROSSES_BELOW,
    WHATEVER
}
