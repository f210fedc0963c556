package com.fenvetro.tos.newsfeed.sources;

/**
 * Visitor interface for news source configuration.
 *
 */
public interface NewsSourceConfigurationVisitor<T> {
    /** In case instance of {@link ArticleSourceConfiguration} should be processed. */
    T visit(ArticleSourceConfiguration articleConfig);

    /** In case instance of {@link VideoSourceConfiguration} should be processed. */
    T visit(VideoSourceConfiguration videoConfig);

    /** In case instance of {@link EventSourceConfiguration} should be processed. */
    T visit(EventSourceConfiguration eventConfig);

    /** In case instance of {@link SocialSourceConfiguration} should be processed .*/
    T visit(SocialSourceConfiguration socialConfig);
}
