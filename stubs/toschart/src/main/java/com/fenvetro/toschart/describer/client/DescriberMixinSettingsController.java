// Stand-in for the chart engine (com.fenvetro.toschart): the settings of the describer on a chart.
package com.fenvetro.toschart.describer.client;

public interface DescriberMixinSettingsController {
    /**
     * Whether the describer button is shown on the chart.
     */
    default boolean isDescriberShown() {
        return true;
    }
}
