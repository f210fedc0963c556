/*
 * Serves keyword suggestions by forwarding each call to a remote NewsKeywordDataProvider proxy,
 * which is obtained once from the RMI client. A null client fails at construction, and the proxy's
 * promise is returned unchanged.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.rmi.RMIClient;
import com.fenvetro.toschart.news.keywords.service.NewsKeywordDataProvider;
import com.dxfeed.promise.Promise;

import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RmiKeywordDataProvider implements NewsKeywordDataProvider {
    private final NewsKeywordDataProvider proxy;

    public RmiKeywordDataProvider(@NotNull RMIClient rmiClient) {
        proxy = Objects.requireNonNull(rmiClient).getProxy(NewsKeywordDataProvider.class);
    }

    @Override
    public Promise<Collection<String>> getRelevantKeywords(String pattern) {
        return proxy.getRelevantKeywords(pattern);
    }
}
