/*
 * Describes a video news source: the shared base settings with the feed type fixed to VIDEO, plus
 * hashtag filters, a single-post timestamp, a title and a URL. A nonzero timestamp marks the
 * configuration as a single post; the builder defaults it to NOT_A_SINGLE_POST. The builder starts
 * from the video default thumbnail and can be seeded from an existing instance through toBuilder,
 * and isSimilar adds the four extra fields to the base comparison.
 */
package com.fenvetro.tos.newsfeed.sources;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.enums.Segment;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class VideoSourceConfiguration extends NewsFeedSourceConfiguration {
    private static final long serialVersionUID = -7596438947293112850L;

    private final Collection<String> filterHashtags;
    private final long singlePostTimestamp;
    private final String sourceTitle;
    private final String url;

    public VideoSourceConfiguration(
            final int sourceId,
            final long lastNewsUpdateTime,
            final long lastConfigurationUpdateTime,
            final boolean isActive,
            final int sourceThumbnailId,
            final Set<Segment> associatedSegments,
            final Set<IRoleInfo> associatedRoles,
            final boolean isPreview,
            final Collection<String> filterHashtags,
            final long singlePostTimestamp,
            final String sourceTitle,
            final String url) {
        // The feed type is supplied here rather than by the caller, so every instance reports
        // VIDEO.
        super(sourceId, lastNewsUpdateTime, lastConfigurationUpdateTime, NewsFeedType.VIDEO, isActive, sourceThumbnailId,
                associatedSegments, associatedRoles, isPreview);
        this.filterHashtags = filterHashtags;
        this.singlePostTimestamp = singlePostTimestamp;
        this.sourceTitle = sourceTitle;
        this.url = url;
    }

    public Collection<String> getFilterHashtags() {
        return filterHashtags;
    }

    public long getSinglePostTimestamp() {
        return singlePostTimestamp;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Any nonzero timestamp counts as a single post; the builder's default of NOT_A_SINGLE_POST,
     * which is zero, gives false.
     */
    public boolean isSinglePost() {
        return singlePostTimestamp != NOT_A_SINGLE_POST;
    }

    @Override
    public boolean isSimilar(final Object obj) {
        if (!super.isSimilar(obj)) {
            return false;
        }

        // This cast cannot fail, because super.isSimilar returns true only for an object of
        // exactly this class.
        final VideoSourceConfiguration otherConfig = (VideoSourceConfiguration) obj;
        // Sorting before joining makes the comparison ignore tag order: ["b", "a"] and ["a", "b"]
        // both become "ab", while an empty collection gives "none".
        final String thisConfigTags = filterHashtags.stream().sorted().reduce((s1, s2) -> s1 + s2).orElse("none");
        final String otherConfigTags = otherConfig.filterHashtags.stream()
                .sorted()
                .reduce((s1, s2) -> s1 + s2)
                .orElse("none");

        // Also requires equal single-post timestamps; title and URL are compared with this
        // instance's values as receivers, so both must be non-null here, and the builder defaults
        // both to "".
        return thisConfigTags.equals(otherConfigTags)
                && singlePostTimestamp == otherConfig.singlePostTimestamp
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
        return "VideoSourceConfiguration{" +
            "filterHashtags=" + filterHashtags +
            ", singlePostTimestamp=" + singlePostTimestamp +
            ", sourceTitle='" + sourceTitle + '\'' +
            ", url='" + url + '\'' +
            ", " + super.toString();
    }

    /**
     * The hashtag collection is kept by reference, both in the builder and in the configuration it
     * builds, unlike the base sets, which are copied.
     */
    public static class Builder extends NewsFeedSourceConfiguration.BaseBuilder<Builder> {
        private Collection<String> filterHashtags = Collections.emptyList();
        private long singlePostTimestamp = NOT_A_SINGLE_POST;
        private String sourceTitle = "";
        private String url = "";

        public Builder() {
            // Replaces the base default thumbnail id with the one defined for the VIDEO feed type.
            sourceThumbnailId = NewsFeedType.VIDEO.getDefaultThumbnailId();
        }

        public Builder(final VideoSourceConfiguration initFrom) {
            super(initFrom);
            // Takes the same hashtag collection object as initFrom; only the base segment and role
            // sets are copied by super.
            this.filterHashtags = initFrom.filterHashtags;
            this.singlePostTimestamp = initFrom.singlePostTimestamp;
            this.sourceTitle = initFrom.sourceTitle;
            this.url = initFrom.url;
        }

        public Builder setFilterHashtags(final Collection<String> filterHashtags) {
            this.filterHashtags = filterHashtags;
            return this;
        }

        public Builder setSinglePostTimestamp(final long singlePostTimestamp) {
            this.singlePostTimestamp = singlePostTimestamp;
            return this;
        }

        public Builder setSourceTitle(final String sourceTitle) {
            this.sourceTitle = sourceTitle;
            return this;
        }

        public Builder setUrl(final String url) {
            this.url = url;
            return this;
        }

        @Override
        public VideoSourceConfiguration build() {
            return new VideoSourceConfiguration(sourceId, lastNewsUpdateTime, lastConfigurationUpdateTime, isActive,
                    sourceThumbnailId, associatedSegments, associatedRoles, isPreview, filterHashtags, singlePostTimestamp,
                    sourceTitle, url);
        }
    }
}
