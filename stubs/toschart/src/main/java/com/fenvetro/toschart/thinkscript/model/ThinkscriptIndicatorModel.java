// Stand-in for the chart engine (com.fenvetro.toschart): the model of a chart area with thinkScript studies.
package com.fenvetro.toschart.thinkscript.model;

import java.io.Serializable;

/**
 * The model of a chart area with a thinkScript indicator.
 */
public class ThinkscriptIndicatorModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String type;
    private final ThinkscriptCalculateSettings calculateSettings;
    private final Serializable uiSettings;
    private final Serializable dataBoxSettings;

    /**
     * @param type              the kind of indicator
     * @param calculateSettings what the indicator calculates
     * @param uiSettings        how it is painted, kept as given
     * @param dataBoxSettings   how the data box shows it, kept as given
     */
    public ThinkscriptIndicatorModel(String type, ThinkscriptCalculateSettings calculateSettings,
                                     Serializable uiSettings, Serializable dataBoxSettings) {
        this.type = type;
        this.calculateSettings = calculateSettings;
        this.uiSettings = uiSettings;
        this.dataBoxSettings = dataBoxSettings;
    }

    public String getType() {
        return type;
    }

    public ThinkscriptCalculateSettings getCalculateSettings() {
        return calculateSettings;
    }

    public Serializable getUiSettings() {
        return uiSettings;
    }

    public Serializable getDataBoxSettings() {
        return dataBoxSettings;
    }
}
