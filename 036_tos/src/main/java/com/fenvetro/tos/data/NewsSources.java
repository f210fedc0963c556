/*
 * Pairs each chart-data NewsSource with a localized display name for the UI. toString returns that
 * name, so anything that renders the enum as text shows the localized label rather than the
 * constant name. byNewsSource maps the other way, from a NewsSource back to its UI entry. The
 * names live in a nested holder class because enum constants are created before the enum's own
 * static fields.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.Nullable;

public enum NewsSources {

    /**
     * Each constructor argument reads a field of the nested Constants class. Java initializes that
     * class on first access, so the names are ready before these constants are built.
     */
    CNBC(NewsSource.CNBC, Constants.CNBC_NAME),
    REUTERS(NewsSource.REUTERS, Constants.REUTERS_NAME),
    MIDNIGHT_TRADER(NewsSource.MIDNIGHT_TRADER, Constants.MIDNIGHT_TRADER_NAME),
    DOW_JONES(NewsSource.DOW_JONES, Constants.DOW_JONES_NAME),
    BUSINESS_WIRE(NewsSource.BUSINESS_WIRE, Constants.BUSINESS_WIRE_NAME),
    BENZINGA(NewsSource.BENZINGA, Constants.BENZIGNA_NAME),
    MARKET_WIRE(NewsSource.MARKET_WIRE, Constants.MARKET_WIRE_NAME),
    PR_NEWS_WIRE(NewsSource.PR_NEWS_WIRE, Constants.PR_NEWS_WIRE_NAME),
    GLOBE_NEWS_WIRE(NewsSource.GLOBE_NEWS_WIRE, Constants.GLOBE_NEWS_WIRE_NAME),
    IBINVESTOR(NewsSource.IBINVESTOR, Constants.IBINVESTOR_NAME);

    private final NewsSource source;
    private final String uiName;

    NewsSources(NewsSource id, String uiName) {
        this.source = id;
        this.uiName = uiName;
    }

    public NewsSource getSource() {
        return source;
    }

    public String getUiName() {
        return uiName;
    }

    /**
     * Returns uiName instead of the constant name, so text built from an entry shows the localized
     * label; for example, CNBC renders as the localized "CNBC".
     */
    @Override
    public String toString () {
        return uiName;
    }

    /**
     * Scans values() in declaration order and compares sources by identity, returning the first
     * match. It returns null when no entry wraps the given source, so callers must handle the
     * missing case. Each call walks a fresh copy of the constants array.
     */
    @Nullable
    public static NewsSources byNewsSource(NewsSource source) {
        for (NewsSources uiSource : values()) {
            if (uiSource.getSource() == source) return uiSource;
        }
        return null;
    }

    /**
     * Holding the names here avoids an illegal forward reference to static fields from the enum
     * constants. Each name is resolved once, when this class is first loaded.
     */
    private static class Constants {
        private final static String CNBC_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.Cnbc", "CNBC");
        private final static String REUTERS_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.Reuters", "Reuters");
        private final static String MIDNIGHT_TRADER_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.MTNewswires", "MT Newswires");
        private final static String DOW_JONES_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.DowJones", "Dow Jones and Company, Inc.");
        private final static String BUSINESS_WIRE_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.BusinessWire", "Business Wire");
        private final static String BENZIGNA_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.Benzinga", "Benzinga");
        private final static String MARKET_WIRE_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.MarketWire", "Market Wire");
        private final static String PR_NEWS_WIRE_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.PRNewswire", "PR Newswire");
        private final static String GLOBE_NEWS_WIRE_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.GlobeNewswire", "GlobeNewswire");
        private final static String IBINVESTOR_NAME = LocalizerHook.getString_u("commonmedia.alert.dialog.news.NewsSourceForUi.IBInvestorInc", "IBInvestor Inc");
    }
}
