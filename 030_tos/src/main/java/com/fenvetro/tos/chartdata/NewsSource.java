package com.fenvetro.tos.chartdata;

import org.jetbrains.annotations.Nullable;

/**
 * News source providers.
 */
public enum NewsSource {
    /**
     * NewsSummary and PersonalizedNewsArticle stream these constants by ordinal. Reordering,
     * removing or inserting constants changes what stored data decodes to, so new sources belong
     * at the end and NULL must stay first.
     */
    @Deprecated
    NULL,
    ACQUIRE,
    COMTEX,
    CNBC,
    DEBUG,
    FBMEDIA,
    REUTERS,
    MIDNIGHT_TRADER,
    DOW_JONES("Dow Jones and Company, Inc."),
    BUSINESS_WIRE("Business Wire"),
    BENZINGA("Benzinga"),
    MARKET_WIRE("Marketwire"),
    PR_NEWS_WIRE("PR Newswire"),
    CANADA_NEWS_WIRE("Canada Newswire"),
    GLOBE_NEWS_WIRE("GlobeNewswire"),
    IBINVESTOR("IBInvestor Inc"),
    REUTERS_VIDEO,
    ACCESSWIRE("Accesswire");

    private NewsSource() {
        this(null);
    }

    private NewsSource(String code) {
        this.code = code;
    }

    /**
     * @return the english-readable code of the source, if defined. For the sources without human-readable code,
     * returns null
     */
    @Nullable
    public String getCode() {
        return code;
    }

    /**
     * Finds news source by the english-readable code
     * @param code the english-readable code
     * @return the source with requested code if exists, null otherwise
     */
    public static NewsSource findByCode(String code) {
        // code must not be null, or this throws NullPointerException. Sources declared without a
        // code never match.
        for (NewsSource newsSource : values()) {
            if (code.equals(newsSource.code)) {
                return newsSource;
            }
        }
        return null;
    }

    private final String code;
}
