package com.fenvetro.tos.ui.user.news;

/**
 * Represents the type of personalized news.
 */
public enum PersonalizedNewsType {
    /**
     * One kind for each of the two news lists the panel shows.
     */
    SYMBOL_NEWS,

    INDUSTRY_NEWS
}
