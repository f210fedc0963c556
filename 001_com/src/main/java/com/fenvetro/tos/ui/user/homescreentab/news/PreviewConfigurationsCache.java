/*
 * Registers itself in the context under KEY and keeps the preview-marked configurations, keyed by
 * source id, so isPreview is a simple id lookup. Each update fully replaces the previous contents.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.newsfeed.sources.NewsFeedSourceConfiguration;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PreviewConfigurationsCache {
    public static final PropertyKey<PreviewConfigurationsCache> KEY = new PropertyKey<>(PreviewConfigurationsCache.class);

    private final Map<Integer, NewsFeedSourceConfiguration> cache = new HashMap<>();

    public PreviewConfigurationsCache(ContextDescriptor cd) {
        // The key is bound before the value is set on the context.
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

    public boolean isPreview(int configurationId) {
        return cache.containsKey(configurationId);
    }

    public void update(List<NewsFeedSourceConfiguration> configs) {
        // The cache is emptied before collecting, so if toMap throws IllegalStateException on two
        // preview configs sharing a source id, the cache is left empty.
        cache.clear();
        cache.putAll(configs.stream().filter(NewsFeedSourceConfiguration::isPreview)
            .collect(Collectors.toMap(NewsFeedSourceConfiguration::getSourceId, Function.identity())));
    }
}
