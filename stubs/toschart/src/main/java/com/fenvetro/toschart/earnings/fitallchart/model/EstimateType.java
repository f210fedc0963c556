// Stand-in for the chart engine (com.fenvetro.toschart): what an earnings estimate is of.
package com.fenvetro.toschart.earnings.fitallchart.model;

public enum EstimateType {
    EPS,
    REVENUE
}
