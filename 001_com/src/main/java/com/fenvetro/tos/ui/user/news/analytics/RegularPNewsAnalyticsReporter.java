/*
 * Reports user actions in the non-detached personalized news panel. Its prefix stops at Activity
 * and Positions, so each method adds the section item itself: Personalized News for news actions,
 * or Smart Scroll followed by the target section. For example, reportActivate("H", "S") sends
 * general, Activity and Positions, Personalized News, activate news, H, S. Pin and switch account
 * send nothing.
 */
package com.fenvetro.tos.ui.user.news.analytics;

import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NotNull;

public class RegularPNewsAnalyticsReporter extends AbstractPNewsAnalyticsReporter {

    private static final String GENERAL_ITEM = "general";
    private static final String ACTIVITY_POSITIONS_ITEM = "Activity and Positions";
    /**
     * This prefix is shorter than the detached one; each method below adds the Personalized News
     * item itself when it needs it.
     */
    private static final String[] PREFIX_ITEMS = new String[] {GENERAL_ITEM, ACTIVITY_POSITIONS_ITEM};

    private static final String POSITION_STATEMENT_ITEM = "Position Statement";
    private static final String PERSONAL_NEWS_ITEM = "Personalized News";
    private static final String SMART_SCROLL_ITEM = "Smart Scroll";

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

    public RegularPNewsAnalyticsReporter(ContextDescriptor cd) {
        super(cd, PREFIX_ITEMS);
    }

    @Override
    public void reportPositionStatementSmartScroll() {
        // Smart Scroll comes before the section here, giving general, Activity and Positions,
        // Smart Scroll, Position Statement.
        report(SMART_SCROLL_ITEM, POSITION_STATEMENT_ITEM);
    }

    @Override
    public void reportPersonalizedNewsSmartScroll() {
        report(SMART_SCROLL_ITEM, PERSONAL_NEWS_ITEM);
    }

    @Override
    public void reportExpand(boolean expanded) {
        // After the Personalized News item, true sends expand and false sends collapse.
        report(PERSONAL_NEWS_ITEM, expanded ? EXPAND_ITEM : COLLAPSE_ITEM);
    }

    @Override
    public void reportActivate(String headline, String symbols) {
        report(PERSONAL_NEWS_ITEM, ACTIVATE_ITEM, headline, symbols);
    }

    @Override
    public void reportSortByTime(@NotNull SortingMode sorting) {
        // A null sorting throws from the switch in convertSortingModeToItem before report is
        // reached, so the base class's catch never logs it.
        report(PERSONAL_NEWS_ITEM, SORT_BY_TIME_ITEM, convertSortingModeToItem(sorting));
    }

    /**
     * Any SortingMode other than DESC or ASC is reported as NAT.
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
        // The headline and then the similar headline follow the action item, in that order.
        report(PERSONAL_NEWS_ITEM, expanded ? EXPAND_SIMILAR_NEWS_ITEM : COLLAPSE_SIMILAR_NEWS_ITEM,
            headline, similarHeadline);
    }

    @Override
    public void reportSortByMostRelevant() {
        report(PERSONAL_NEWS_ITEM, SORT_ITEM, MOST_RELEVANT_ITEM);
    }

    @Override
    public void reportSortByMostRecent() {
        report(PERSONAL_NEWS_ITEM, SORT_ITEM, MOST_RECENT_ITEM);
    }

    @Override
    public void reportResize() {
        report(PERSONAL_NEWS_ITEM, RESIZE_NEWS_ITEM);
    }

    @Override
    public void reportOpenExternalUrl(String headline, String url) {
        report(PERSONAL_NEWS_ITEM, OPEN_EXTERNAL_URL_ITEM, headline, url);
    }

    @Override
    public void reportDetach() {
        report(PERSONAL_NEWS_ITEM, DETACH_ITEM);
    }

    /**
     * Unlike the detached reporter, this one does not report pinning or switching accounts.
     */
    @Override
    public void reportPin() {
        // do nothing
    }

    @Override
    public void reportSwitchAccount() {
        // do nothing
    }

}
