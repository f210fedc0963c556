/*
 * Declares the personalized news analytics events that the UI can report, and the context key
 * under which a reporter is stored.
 */
package com.fenvetro.tos.ui.user.news.analytics;

import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;

public interface PNewsAnalyticsReporter {

    /**
     * CombinedNewsPanel binds this key on its own context and stores there the reporter made by
     * its view strategy.
     */
    PropertyKey<PNewsAnalyticsReporter> KEY = new PropertyKey<>();

    static PNewsAnalyticsReporter get(PropertyContext context) {
        return KEY.getValue(context);
    }

    void reportPositionStatementSmartScroll();
    void reportPersonalizedNewsSmartScroll();
    void reportExpand(boolean expanded);
    void reportActivate(String headline, String symbols);
    void reportSortByTime(SortingMode sorting);
    void reportSimilarNewsExpand(boolean expanded, String headline, String similarHeadline);
    void reportSortByMostRelevant();
    void reportSortByMostRecent();
    void reportResize();
    void reportOpenExternalUrl(String headline, String url);
    void reportDetach();
    void reportPin();
    void reportSwitchAccount();

}
