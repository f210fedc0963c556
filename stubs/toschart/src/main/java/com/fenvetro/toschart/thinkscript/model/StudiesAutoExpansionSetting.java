// Stand-in for the chart engine (com.fenvetro.toschart): whether a chart expands to fit its studies.
package com.fenvetro.toschart.thinkscript.model;

@FunctionalInterface
public interface StudiesAutoExpansionSetting {
    /**
     * Whether the price range widens so the studies show whole.
     */
    boolean isStudiesAutoExpand();
}
