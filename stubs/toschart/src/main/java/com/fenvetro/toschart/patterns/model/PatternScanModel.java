// Stand-in for the chart engine (com.fenvetro.toschart): a scan for chart patterns.
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.toschart.model.TimeFrame;

import java.util.Collections;
import java.util.Set;

/**
 * The patterns a scan looks for and the time frame it looks in. It is stored as JSON by its fields.
 */
public class PatternScanModel {
    private TimeFrame timeFrame;
    private Set<ClassicPatternName> patternTypes;
    private ClassicPatternParameters parameters;

    /**
     * A scan for no patterns yet.
     */
    public PatternScanModel(ClassicPatternParameters parameters, TimeFrame timeFrame) {
        this(parameters, timeFrame, Collections.emptySet());
    }

    public PatternScanModel(ClassicPatternParameters parameters, TimeFrame timeFrame,
            Set<ClassicPatternName> patternTypes) {
        this.parameters = parameters;
        this.timeFrame = timeFrame;
        this.patternTypes = patternTypes;
    }

    public TimeFrame getTimeFrame() {
        return timeFrame;
    }

    public Set<ClassicPatternName> getPatternTypes() {
        return patternTypes;
    }

    public ClassicPatternParameters getParameters() {
        return parameters;
    }
}
