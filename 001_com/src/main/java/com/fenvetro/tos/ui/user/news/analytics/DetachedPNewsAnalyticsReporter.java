/*
 * Reports user actions in the detached personalized news window. Its prefix already ends with the
 * personalized news and detached items, so each method passes only the action and its details. For
 * example, reportSortByMostRecent sends general, Activity and Positions, Personalized News,
 * detached, sort, Most recent. Smart scroll events are ignored here, while pin and switch account
 * are reported.
 */
package com.fenvetro.tos.ui.user.news.analytics;

import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NotNull;

public class DetachedPNewsAnalyticsReporter extends AbstractPNewsAnalyticsReporter {

    private static final String GENERAL_ITEM = "general";
    private static final String ACTIVITY_POSITIONS_ITEM = "Activity and Positions";
    private static final String PERSONAL_NEWS_ITEM = "Personalized News";
    private static final String DETACHED_ITEM = "detached";

    /**
     * Passed to the base constructor, which keeps it as the fixed prefix of every report from this
     * class.
     */
    private static final String[] PREFIX_ITEMS = new String[] {
        GENERAL_ITEM,
        ACTIVITY_POSITIONS_ITEM,
        PERSONAL_NEWS_ITEM,
        DETACHED_ITEM
    };

    private static final String SORT_BY_TIME_ITEM = "sort by time";

        private static final String DIRECTION_ASC_ITEM = "ASC";
        private static final String DIRECTION_DESC_ITEM = "DESC";
        private static final String DIRECTION_NAT_ITEM = "NAT";

    private static final String COLLAPSE_ITEM = "collapse";
    private static final String EXPAND_ITEM = "expand";
    private static final String EXPAND_SIMILAR_NEWS_ITEM = "expand similar news";
    private static final String COLLAPSE_SIMILAR_NEWS_ITEM = "collapse similar news";
    private static final String RESIZE_NEWS_ITEM = "resize news table";
    private static final String SORT_ITEM = "sort";
        private static final String MOST_RELEVANT_ITEM = "Most relevant";
        private static final String MOST_RECENT_ITEM = "Most recent";
    private static final String OPEN_EXTERNAL_URL_ITEM = "activate external link";
    private static final String ACTIVATE_ITEM = "activate news";
    private static final String DETACH_ITEM = "detach";
    private static final String PIN_ITEM = "pin";
    private static final String SWITCH_ACCOUNT_ITEM = "switch account";

    public DetachedPNewsAnalyticsReporter(ContextDescriptor cd) {
        super(cd, PREFIX_ITEMS);
    }

    /**
     * Both smart scroll methods send nothing, so these events never reach the analytics service
     * from a detached window.
     */
    @Override
    public void reportPositionStatementSmartScroll() {
        // not supported, do nothing
    }

    @Override
    public void reportPersonalizedNewsSmartScroll() {
        // not supported, do nothing
    }

    @Override
    public void reportExpand(boolean expanded) {
        // One call covers both directions: true sends expand and false sends collapse.
        report(expanded ? EXPAND_ITEM : COLLAPSE_ITEM);
    }

    @Override
    public void reportActivate(String headline, String symbols) {
        report(ACTIVATE_ITEM, headline, symbols);
    }

    @Override
    public void reportSortByTime(@NotNull SortingMode sorting) {
        // The direction is resolved before report runs, so a null sorting throws from the switch
        // here rather than being caught and logged by the base class.
        report(SORT_BY_TIME_ITEM, convertSortingModeToItem(sorting));
    }

    /**
     * DESC and ASC map to their own items. Any other SortingMode constant falls to the default and
     * is reported as NAT.
     */
    private static String convertSortingModeToItem(SortingMode sorting) {
        switch (sorting) {
            case DESC: return DIRECTION_DESC_ITEM;
            case ASC: return DIRECTION_ASC_ITEM;
            default: return DIRECTION_NAT_ITEM;
        }
    }

    @Override
    public void reportSimilarNewsExpand(boolean expanded, String headline, String similarHeadline) {
        // Sends the action, then the headline, then the similar headline, in that order after the
        // prefix.
        report(expanded ? EXPAND_SIMILAR_NEWS_ITEM : COLLAPSE_SIMILAR_NEWS_ITEM, headline, similarHeadline);
    }

    @Override
    public void reportSortByMostRelevant() {
        report(SORT_ITEM, MOST_RELEVANT_ITEM);
    }

    @Override
    public void reportSortByMostRecent() {
        report(SORT_ITEM, MOST_RECENT_ITEM);
    }

    @Override
    public void reportResize() {
        report(RESIZE_NEWS_ITEM);
    }

    @Override
    public void reportOpenExternalUrl(String headline, String url) {
        report(OPEN_EXTERNAL_URL_ITEM, headline, url);
    }

    @Override
    public void reportDetach() {
        report(DETACH_ITEM);
    }

    @Override
    public void reportPin() {
        // Sent with no details. CombinedNewsPanel calls this only when always-on-top turns on, so
        // unpinning is never reported.
        report(PIN_ITEM);
    }

    @Override
    public void reportSwitchAccount() {
        report(SWITCH_ACCOUNT_ITEM);
    }

}
