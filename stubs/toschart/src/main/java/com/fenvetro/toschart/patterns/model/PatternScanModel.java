// Stand-in for the chart engine (com.fenvetro.toschart): a scan for chart patterns.
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.toschart.model.TimeFrame;

import java.util.Set;

/**
 * The patterns a scan looks for and the time frame it looks in. It is stored as JSON by its fields.
 */
public class PatternScanModel {
    private TimeFrame timeFrame;
    private Set<ClassicPatternName> patternTypes;
}
