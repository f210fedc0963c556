/*
 * Holds the settings shared by every kind of news feed source as an immutable value, and provides
 * a self-typed builder that subclasses extend to create and edit those values. A concrete subclass
 * fixes the feed type in its constructor, implements accept to call the matching visitor overload,
 * and supplies toBuilder so an existing configuration can be copied into a mutable builder,
 * changed and rebuilt. The builders copy the segment and role sets they receive, and the
 * constructor wraps them read-only, so the getters hand out unmodifiable views. isSimilar compares
 * only a few settings, and getAffectedAudience turns segments and roles into an audience only
 * while the source is active.
 */
package com.fenvetro.tos.newsfeed.sources;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.newsfeed.AffectedAudienceData;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class NewsFeedSourceConfiguration implements Serializable {

    /**
     * Zero-valued markers: UNRESOLVED_SOURCE_ID is the builder's default for both the source id
     * and the thumbnail id, and NOT_A_SINGLE_POST is the video builder's default single-post
     * timestamp.
     */
    public static final int UNKNOWN_UPDATE_TIME = 0;
    public static final int UNRESOLVED_SOURCE_ID = 0;
    public static final int NOT_A_SINGLE_POST = 0;

    private static final long serialVersionUID = 759225373168425557L;

    private final int sourceId;

    private final long lastNewsUpdateTime;

    private final long lastConfigurationUpdateTime;

    private final NewsFeedType newsFeedType;

    private final boolean isActive;

    private final int sourceThumbnailId;

    private final Set<Segment> associatedSegments;

    private final Set<IRoleInfo> associatedRoles;

    private final boolean isPreview;

    /**
     * The sets are wrapped, not copied, so later changes to the passed-in sets would show through
     * the getters; the builders avoid this by passing sets they copied themselves. A null set
     * fails here, because unmodifiableSet rejects null.
     */
    protected NewsFeedSourceConfiguration(
            final int sourceId,
            final long lastNewsUpdateTime,
            final long lastConfigurationUpdateTime,
            final NewsFeedType newsFeedType,
            final boolean isActive,
            final int sourceThumbnailId,
            final Set<Segment> associatedSegments,
            final Set<IRoleInfo> associatedRoles,
            final boolean isPreview) {
        this.sourceId = sourceId;
        this.lastNewsUpdateTime = lastNewsUpdateTime;
        this.lastConfigurationUpdateTime = lastConfigurationUpdateTime;
        this.newsFeedType = newsFeedType;
        this.isActive = isActive;
        this.sourceThumbnailId = sourceThumbnailId;
        this.associatedSegments = Collections.unmodifiableSet(associatedSegments);
        this.associatedRoles = Collections.unmodifiableSet(associatedRoles);
        this.isPreview = isPreview;
    }

    public int getSourceId() {
        return sourceId;
    }

    public NewsFeedType getNewsFeedType() {
        return newsFeedType;
    }

    /** Returns `true` if news updates are pushed in real time. */
    public boolean isUpdatedInRealTime() {
        return false;
    }

    public boolean isActive() {
        return isActive;
    }

    public int getSourceThumbnailId() {
        return sourceThumbnailId;
    }

    public Set<Segment> getAssociatedSegments() {
        return associatedSegments;
    }

    public Set<IRoleInfo> getAssociatedRoles() {
        return associatedRoles;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public long getLastNewsUpdateTime() {
        return lastNewsUpdateTime;
    }

    public long getLastConfigurationUpdateTime() {
        return lastConfigurationUpdateTime;
    }

    public AffectedAudienceData getAffectedAudience() {
        // An inactive source always yields the shared empty audience, whatever segments and roles
        // it holds.
        if (isActive()) {
            // Roles are reduced to their user ids, and collecting into a set merges duplicates:
            // roles with user ids 5, 5 and 7 give {5, 7}.
            final Set<Integer> associatedRoleIds = associatedRoles.stream()
                    .map(IRoleInfo::getUserId)
                    .collect(Collectors.toSet());
            return new AffectedAudienceData(associatedSegments, associatedRoleIds);
        } else {
            return AffectedAudienceData.getEmptyAudience();
        }
    }

    public abstract <T> T accept(NewsSourceConfigurationVisitor<T> visitor);

    public abstract BaseBuilder<? extends BaseBuilder<?>> toBuilder();

    /**
     * Checks that configurations are 'similar': of the same class, with the same source id, news feed type,
     * active and preview flags and thumbnail id.
     * @param obj any other object
     * @return true if configurations are similar.
     */
    public boolean isSimilar(final Object obj) {
        // The exact-class check runs first, so subclass overrides can cast obj without testing
        // again; a subclass instance is never similar to an instance of another subclass.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        final NewsFeedSourceConfiguration config = (NewsFeedSourceConfiguration) obj;
        // Update timestamps, segments and roles are not compared, so two configurations that
        // differ only in those are still similar.
        return (getSourceId() == config.getSourceId())
                && (getNewsFeedType() == config.getNewsFeedType())
                && (isActive() == config.isActive())
                && (isPreview() == config.isPreview())
                && (sourceThumbnailId == config.sourceThumbnailId);
    }

    /**
     * EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so an empty
     * input is mapped to noneOf instead; either way the result is a fresh mutable set.
     */
    private static Set<Segment> copy(final Set<Segment> origin) {
        return !origin.isEmpty() ? EnumSet.copyOf(origin) : EnumSet.noneOf(Segment.class);
    }

    @Override
    public String toString() {
        // Ends with "}" but opens no brace, because each subclass toString writes its class name
        // and "{" before appending this text; associatedRoles is not printed.
        return "sourceId=" + sourceId + ", lastNewsUpdateTime=" + lastNewsUpdateTime
                + ", lastConfigurationUpdateTime=" + lastConfigurationUpdateTime + ", newsFeedType=" + newsFeedType
                + ", isActive=" + isActive + ", sourceThumbnailId=" + sourceThumbnailId
                + ", associatedSegments=" + associatedSegments + ", isPreview=" + isPreview + "}";
    }

    /**
     * T is the concrete builder type, so inherited setters return the subclass builder and chained
     * calls can still reach subclass-only setters. The feed type has no setter because each
     * subclass constructor fixes it.
     */
    public abstract static class BaseBuilder<T extends BaseBuilder<T>> {
        protected int sourceId = UNRESOLVED_SOURCE_ID;
        protected long lastNewsUpdateTime;
        protected long lastConfigurationUpdateTime;
        /**
         * A new builder starts active, not preview, with both update times at zero and empty
         * immutable sets.
         */
        protected boolean isActive = true;
        protected int sourceThumbnailId = UNRESOLVED_SOURCE_ID;
        protected Set<Segment> associatedSegments = Collections.emptySet();
        protected Set<IRoleInfo> associatedRoles = Collections.emptySet();
        protected boolean isPreview;

        protected BaseBuilder() {
        }

        /**
         * Used by toBuilder: copies every base field, putting segments and roles into new mutable
         * sets so the builder never shares them with the source configuration.
         */
        protected BaseBuilder(final NewsFeedSourceConfiguration copyFrom) {
            sourceId = copyFrom.sourceId;
            isActive = copyFrom.isActive;
            sourceThumbnailId = copyFrom.sourceThumbnailId;
            associatedSegments = copy(copyFrom.associatedSegments);
            associatedRoles = new HashSet<>(copyFrom.associatedRoles);
            isPreview = copyFrom.isPreview;
            lastConfigurationUpdateTime = copyFrom.lastConfigurationUpdateTime;
            lastNewsUpdateTime = copyFrom.lastNewsUpdateTime;
        }

        public int getSourceId() {
            return sourceId;
        }

        public T setSourceId(final int sourceId) {
            this.sourceId = sourceId;
            return getThis();
        }

        public T setIsActive(final boolean isActive) {
            this.isActive = isActive;
            return getThis();
        }

        public T setSourceThumbnailId(final int sourceThumbnailId) {
            this.sourceThumbnailId = sourceThumbnailId;
            return getThis();
        }

        public T setAssociatedSegments(final Set<Segment> associatedSegments) {
            // Copies the given set, so later changes by the caller do not reach the builder or
            // anything it builds.
            this.associatedSegments = copy(associatedSegments);
            return getThis();
        }

        public T setAssociatedRoles(final Set<IRoleInfo> associatedRoleIds) {
            this.associatedRoles = new HashSet<>(associatedRoleIds);
            return getThis();
        }

        public T setIsPreview(final boolean isPreview) {
            this.isPreview = isPreview;
            return getThis();
        }

        public T setLastNewsUpdateTime(final long lastNewsUpdateTime) {
            this.lastNewsUpdateTime = lastNewsUpdateTime;
            return getThis();
        }

        public T setLastConfigurationUpdateTime(final long lastConfigurationUpdateTime) {
            this.lastConfigurationUpdateTime = lastConfigurationUpdateTime;
            return getThis();
        }

        /**
         * This unchecked cast holds only while each subclass passes itself as T, as in Builder
         * extends BaseBuilder<Builder>.
         */
        protected T getThis() {
            //noinspection unchecked
            return (T) this;
        }

        public abstract NewsFeedSourceConfiguration build();
    }
}
