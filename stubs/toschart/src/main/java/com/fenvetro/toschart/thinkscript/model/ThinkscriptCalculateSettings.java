// Stand-in for the chart engine (com.fenvetro.toschart): what a thinkScript study calculates.
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.IndicatorLocation;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ThinkscriptCalculateSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final Map<String, String> inputs;
    private final IndicatorLocation location;
    private final boolean volumeDependant;

    /**
     * @param id              the id of the study's script
     * @param inputs          the values of the study's inputs, by name
     * @param location        where the study is placed
     * @param volumeDependant whether the study reads volume
     */
    public ThinkscriptCalculateSettings(String id, Map<String, String> inputs, IndicatorLocation location,
                                        boolean volumeDependant) {
        this.id = id;
        this.inputs = Collections.unmodifiableMap(new LinkedHashMap<>(inputs));
        this.location = location;
        this.volumeDependant = volumeDependant;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getInputs() {
        return inputs;
    }

    public IndicatorLocation getLocation() {
        return location;
    }

    public boolean isVolumeDependant() {
        return volumeDependant;
    }
}
