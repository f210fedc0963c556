// Stand-in for the chart engine (com.fenvetro.toschart): the server service that suggests news
// keywords for what the user types.
package com.fenvetro.toschart.news.keywords.service;

import com.dxfeed.promise.Promise;

import java.util.Collection;

public interface NewsKeywordDataProvider {
    /**
     * The keywords that match the pattern, once the server has answered.
     */
    Promise<Collection<String>> getRelevantKeywords(String pattern);
}
