// Stand-in for the chart engine (com.fenvetro.toschart): the chart patterns of one chart: its own
// and the settings all charts share.
package com.fenvetro.toschart.patterns.model;

public class PatternsModel {
    private final MutableLocalPatternsModel localModel;
    private final GlobalPatternsModel globalModel;

    public PatternsModel(MutableLocalPatternsModel localModel, GlobalPatternsModel globalModel) {
        this.localModel = localModel;
        this.globalModel = globalModel;
    }

    public MutableLocalPatternsModel getLocalModel() {
        return localModel;
    }

    public GlobalPatternsModel getGlobalModel() {
        return globalModel;
    }
}
