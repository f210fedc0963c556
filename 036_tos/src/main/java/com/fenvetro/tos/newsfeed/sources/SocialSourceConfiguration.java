/*
 * Describes a social news source: the shared base settings with the feed type fixed to SOCIAL,
 * plus hashtag filters, a title and a URL. Its builder starts from the social default thumbnail
 * and can be seeded from an existing instance through toBuilder. isSimilar adds these three fields
 * to the base comparison.
 */
package com.fenvetro.tos.newsfeed.sources;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.enums.Segment;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class SocialSourceConfiguration extends NewsFeedSourceConfiguration {
    private static final long serialVersionUID = 6731186082348457190L;

    private final Collection<String> filterHashtags;
    private final String sourceTitle;
    private final String url;

    public SocialSourceConfiguration(
            final int sourceId,
            final long lastNewsUpdateTime,
            final long lastConfigurationUpdateTime,
            final boolean isActive,
            final int sourceThumbnailId,
            final Set<Segment> associatedSegments,
            final Set<IRoleInfo> associatedRoles,
            final boolean isPreview,
            final Collection<String> filterHashtags,
            final String sourceTitle,
            final String url) {
        // The feed type is supplied here rather than by the caller, so every instance reports
        // SOCIAL.
        super(sourceId, lastNewsUpdateTime, lastConfigurationUpdateTime, NewsFeedType.SOCIAL, isActive, sourceThumbnailId,
                associatedSegments, associatedRoles, isPreview);
        this.filterHashtags = filterHashtags;
        this.sourceTitle = sourceTitle;
        this.url = url;
    }

    public Collection<String> getFilterHashtags() {
        return filterHashtags;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isSimilar(final Object obj) {
        if (!super.isSimilar(obj)) {
            return false;
        }

        // This cast cannot fail, because super.isSimilar returns true only for an object of
        // exactly this class.
        final SocialSourceConfiguration otherConfig = (SocialSourceConfiguration) obj;
        // Sorting before joining makes the comparison ignore tag order: tags ["b", "a"] become
        // "ab", as do ["a", "b"]. An empty collection gives "none".
        final String thisConfigTags = filterHashtags.stream().sorted().reduce((s1, s2) -> s1 + s2).orElse("none");
        final String otherConfigTags = otherConfig.filterHashtags.stream()
                .sorted()
                .reduce((s1, s2) -> s1 + s2)
                .orElse("none");

        // Uses this instance's title and URL as receivers, so each must be non-null; the builder
        // defaults both to "".
        return thisConfigTags.equals(otherConfigTags)
                && sourceTitle.equals(otherConfig.sourceTitle)
                && url.equals(otherConfig.url);
    }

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
        return "SocialSourceConfiguration{" +
                "filterHashtags=" + filterHashtags +
                ", sourceTitle='" + sourceTitle + '\'' +
                ", url='" + url + '\'' +
                ", " + super.toString();
    }

    /**
     * Unlike the base sets, the hashtag collection is stored as given, both here and in the built
     * configuration.
     */
    public static class Builder extends NewsFeedSourceConfiguration.BaseBuilder<Builder> {
        private Collection<String> filterHashtags = Collections.emptyList();
        private String sourceTitle = "";
        private String url = "";

        public Builder() {
            // Replaces the base default thumbnail id with the one defined for the SOCIAL feed
            // type.
            sourceThumbnailId = NewsFeedType.SOCIAL.getDefaultThumbnailId();
        }

        public Builder(final SocialSourceConfiguration copyFrom) {
            super(copyFrom);
            // Takes the same hashtag collection object as copyFrom, not a copy.
            filterHashtags = copyFrom.filterHashtags;
            sourceTitle = copyFrom.sourceTitle;
            url = copyFrom.url;
        }

        public Builder setFilterHashtags(Collection<String> filterHashtags) {
            this.filterHashtags = filterHashtags;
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

        @Override
        public SocialSourceConfiguration build() {
            return new SocialSourceConfiguration(sourceId, lastNewsUpdateTime, lastConfigurationUpdateTime, isActive,
                    sourceThumbnailId, associatedSegments, associatedRoles, isPreview, filterHashtags, sourceTitle, url);
        }
    }
}
