// Stand-in for the chart engine (com.fenvetro.toschart): the model of a chart area in seasonality
// mode, which lays the years of a symbol over each other.
package com.fenvetro.toschart.seasonality.model;

public class SeasonalityIndicatorModel {
}
