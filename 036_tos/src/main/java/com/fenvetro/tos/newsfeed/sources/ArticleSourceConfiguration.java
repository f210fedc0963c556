/*
 * Holds the configuration of an article-type news feed source: the common source settings plus a
 * display title, a link and a single-post timestamp. The fields are final, so changes go through
 * toBuilder, which copies every field into a Builder whose chained setters feed build. isSimilar
 * adds the three article fields to the parent's comparison, and accept sends a visitor to its
 * article overload.
 */
package com.fenvetro.tos.newsfeed.sources;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.enums.Segment;

import java.util.Objects;
import java.util.Set;

/**
 * Custom configuration for News feed source of type Article
 * -- NewsFeedSourceConfiguration
 * ----   sourceTitle - title that will be displayed on the widget
 * ----   url - link to original article
 * ----   singlePostTimestamp - Timestamp of post, if the source contains only one, 0 otherwise
 */
public class ArticleSourceConfiguration extends NewsFeedSourceConfiguration {

    private static final long serialVersionUID = 4707338507809194376L;

    private final String sourceTitle;
    private final String url;
    /**
     * Zero means the source holds more than one post; any other value is the time of its only
     * post, which is what isSinglePost checks.
     */
    private final long singlePostTimestamp;

    public ArticleSourceConfiguration(int sourceId,
                                      long lastNewsUpdateTime,
                                      long lastConfUpdateTime,
                                      boolean isActive,
                                      int sourceThumbnail,
                                      Set<Segment> segments,
                                      Set<IRoleInfo> userRoles,
                                      boolean previewRestricted,
                                      String sourceTitle, String url,
                                      long singlePostTimestamp) {
        super(sourceId, lastNewsUpdateTime, lastConfUpdateTime, NewsFeedType.ARTICLE, isActive, sourceThumbnail,
                segments, userRoles, previewRestricted);
        this.sourceTitle = sourceTitle;
        this.url = url;
        this.singlePostTimestamp = singlePostTimestamp;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public String getUrl() {
        return url;
    }

    public long getSinglePostTimestamp() {
        return singlePostTimestamp;
    }

    public boolean isSinglePost() {
        return singlePostTimestamp != 0;
    }

    /**
     * The cast assumes super.isSimilar returns true only when other is an
     * ArticleSourceConfiguration. The title and url are compared null-safely through
     * Objects.equals.
     */
    @Override
    public boolean isSimilar(Object other) {
        if (!super.isSimilar(other)) {
            return false;
        }

        ArticleSourceConfiguration that = (ArticleSourceConfiguration) other;
        return singlePostTimestamp == that.singlePostTimestamp &&
                Objects.equals(sourceTitle, that.sourceTitle) &&
                Objects.equals(url, that.url);
    }

    /**
     * Double dispatch: this calls the visitor's overload for this exact type, so each visitor
     * handles articles in a method of their own.
     */
    @Override
    public <T> T accept(NewsSourceConfigurationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "ArticleSourceConfiguration{" +
                "singlePostTimestamp=" + singlePostTimestamp +
                ", sourceTitle='" + sourceTitle + '\'' +
                ", url='" + url + '\'' +
                ", " + super.toString();
    }

    /**
     * A new builder starts with timestamp 0 and an empty title and url. If no setter is called,
     * the built source is a multi-post article with empty strings instead of nulls.
     */
    public static class Builder extends BaseBuilder<Builder> {

        private long singlePostTimestamp = 0;
        private String sourceTitle = "";
        private String url = "";

        /**
         * Only the no-argument builder picks the article default thumbnail; the copying
         * constructor keeps the copied source's thumbnail through super.
         */
        public Builder() {
            this.sourceThumbnailId = NewsFeedType.ARTICLE.getDefaultThumbnailId();
        }

        public Builder(ArticleSourceConfiguration value) {
            super(value);
            this.sourceTitle = value.sourceTitle;
            this.url = value.url;
            this.singlePostTimestamp = value.singlePostTimestamp;
        }

        public Builder setSinglePostTimestamp(long timestamp) {
            this.singlePostTimestamp = timestamp;
            return this;
        }

        public Builder setSourceTitle(String sourceTitle) {
            this.sourceTitle = sourceTitle;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * The common settings come from the inherited builder fields. They must follow the
         * constructor's order, because several neighbouring parameters share a type and a swap
         * would still compile.
         */
        @Override
        public ArticleSourceConfiguration build() {
            return new ArticleSourceConfiguration(sourceId, lastNewsUpdateTime, lastConfigurationUpdateTime, isActive,
                    sourceThumbnailId, associatedSegments, associatedRoles, isPreview, sourceTitle, url,
                    singlePostTimestamp);
        }
    }
}
