// Stand-in for the chart engine (com.fenvetro.toschart): the features and data providers of one chart mode.
package com.fenvetro.toschart.facade.mixins;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.decorator.WholeComponentMixin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @param <M> the model of the chart areas
 * @param <P> the provider of the bars
 * @param <L> the look and feel
 */
public class ChartMixins<M, P, L> {
    private final List<SubgraphMixin<M, L>> subgraphMixins;
    private final List<WholeComponentMixin<L>> wholeComponentMixins;
    private final P mainDataProvider;
    private final List<AdditionalDataProvider<M>> providers;

    /**
     * @param subgraphMixins       the features of each chart area
     * @param wholeComponentMixins the features put around the whole chart
     * @param mainDataProvider     the provider of the bars
     * @param providers            the providers of further data, the main one among them or not
     */
    public ChartMixins(List<? extends SubgraphMixin<M, L>> subgraphMixins,
                       List<? extends WholeComponentMixin<L>> wholeComponentMixins, P mainDataProvider,
                       List<? extends AdditionalDataProvider<M>> providers) {
        this.subgraphMixins = Collections.unmodifiableList(new ArrayList<>(subgraphMixins));
        this.wholeComponentMixins = Collections.unmodifiableList(new ArrayList<>(wholeComponentMixins));
        this.mainDataProvider = mainDataProvider;
        this.providers = Collections.unmodifiableList(new ArrayList<>(providers));
    }

    public List<SubgraphMixin<M, L>> getSubgraphMixins() {
        return subgraphMixins;
    }

    public List<WholeComponentMixin<L>> getWholeComponentMixins() {
        return wholeComponentMixins;
    }

    public P getMainDataProvider() {
        return mainDataProvider;
    }

    public List<AdditionalDataProvider<M>> getProviders() {
        return providers;
    }
}
