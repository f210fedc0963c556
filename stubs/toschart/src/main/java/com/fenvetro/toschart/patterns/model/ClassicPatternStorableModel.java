// Stand-in for the chart engine (com.fenvetro.toschart): one classic chart pattern a chart looks
// for, as it is stored.
package com.fenvetro.toschart.patterns.model;

public class ClassicPatternStorableModel {
    private final ClassicPatternName patternName;
    private final ClassicPatternParameters parameters;
    private final PatternDisplayParameters patternDisplayParameters;

    public ClassicPatternStorableModel(ClassicPatternName patternName, ClassicPatternParameters parameters,
            PatternDisplayParameters patternDisplayParameters) {
        this.patternName = patternName;
        this.parameters = parameters;
        this.patternDisplayParameters = patternDisplayParameters;
    }

    public PatternDisplayParameters getPatternDisplayParameters() {
        return patternDisplayParameters;
    }
}
