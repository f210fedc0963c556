// Stand-in for the chart engine (com.fenvetro.toschart): the data box of the chart areas, which
// shows the values at the crosshair.
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.crosshair.RegularCrosshairBehaviour;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @param <M> the model of the chart area
 * @param <L> the look and feel
 */
public class RegularDataBoxMixin<M, L> implements SubgraphMixin<M, L> {
    private final ChartContext context;
    private final RegularCrosshairBehaviour crosshairBehaviour;
    private final L lookAndFeel;
    private final List<DataBoxProvider<M, L>> providers;

    private RegularDataBoxMixin(ChartContext context, RegularCrosshairBehaviour crosshairBehaviour, L lookAndFeel,
            List<DataBoxProvider<M, L>> providers) {
        this.context = context;
        this.crosshairBehaviour = crosshairBehaviour;
        this.lookAndFeel = lookAndFeel;
        this.providers = Collections.unmodifiableList(new ArrayList<>(providers));
    }

    /**
     * @param providers the providers of the lines, in the order they are shown; the list is copied
     */
    public static <M, L> RegularDataBoxMixin<M, L> create(ChartContext context,
            RegularCrosshairBehaviour crosshairBehaviour,
            L lookAndFeel, List<DataBoxProvider<M, L>> providers) {
        return new RegularDataBoxMixin<>(context, crosshairBehaviour, lookAndFeel, providers);
    }

    public List<DataBoxProvider<M, L>> getProviders() {
        return providers;
    }
}
