/*
 * Holds a parsed alert expression: the study and plot it names, its unnamed and named inspector
 * parameters, the aggregation period, the referencing flag and the raw expression text. EMPTY is a
 * shared instance with no study, plot or parameters string, empty parameter collections and the
 * DAY period.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlertExpression {

    public static final AlertExpression EMPTY =
            new AlertExpression(null, null, Collections.emptyList(), Collections.emptyMap(),
                    ChartAggregationPeriod.DAY, "", false, null);
    public final String study;
    public final String plot;
    public final List<InspectorParameter> unnamedParameters;
    public final boolean withReferencing;
    public final String parametersString;
    public final Map<String, InspectorParameter> parameters;
    public final ChartAggregationPeriod aggregationPeriod;
    public final String expression;

    public AlertExpression(String study, String plot, List<InspectorParameter> unnamedParameters,
                           Map<String, InspectorParameter> parameters, ChartAggregationPeriod aggregationPeriod, String expression,
                           boolean withReferencing, String parametersString) {
        this.study = study;
        this.plot = plot;
        this.parameters = parameters;
        this.aggregationPeriod = aggregationPeriod;
        this.expression = expression;

        // The unnamed list is exposed through a read-only view, while the parameters map is stored
        // as passed and stays mutable through this public field.
        this.unnamedParameters = Collections.unmodifiableList(unnamedParameters);
        this.withReferencing = withReferencing;
        this.parametersString = parametersString;
    }

}
