// Stand-in for the chart engine (com.fenvetro.toschart): the crosshair of a chart area.
package com.fenvetro.toschart.crosshair;

public class CrosshairMixin<M, L> implements com.fenvetro.toschart.facade.mixins.SubgraphMixin<M, L> {
    private final RegularCrosshairBehaviour behaviour;

    public CrosshairMixin(RegularCrosshairBehaviour behaviour) {
        this.behaviour = behaviour;
    }

    public RegularCrosshairBehaviour getBehaviour() {
        return behaviour;
    }
}
