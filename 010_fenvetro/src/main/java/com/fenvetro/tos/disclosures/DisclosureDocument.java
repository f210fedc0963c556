/*
 * Immutable description of one version of a disclosure document, built only through its nested
 * Builder, which can also copy an existing document so a few fields can be changed. The
 * constructor normalizes the two collections: when CollectionUtils.isEmpty reports the segments
 * empty, they become a singleton holding DocumentDomainSegmentPair.UNDEFINED, and empty platforms
 * become an empty set. Non-empty sets of either kind are wrapped read-only. getNextRecurrenceDate
 * combines the publishing time with the attached DisclosureRecurrence entries to find the earliest
 * upcoming recurrence date. equals and hashCode cover all fields.
 */
package com.fenvetro.tos.disclosures;

import com.fenvetro.tos.data.DocumentDomainSegmentPair;
import com.fenvetro.tos.util.CollectionUtils;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class DisclosureDocument implements Serializable {

    private static final long serialVersionUID = -723323963240142543L;
    /**
     * Matches the builder's default int version of 0, so a document built without setVersion
     * reports this value.
     */
    public static final int UNDEFINED_VERSION = 0;

    private final int id;
    private final int rootId;
    private final String title;
    private final String body;
    private final int version;
    private final PublishingStatus publishingStatus;
    /**
     * Never empty after construction; it holds either the given segments or the single UNDEFINED
     * pair.
     */
    private final Set<DocumentDomainSegmentPair> associatedSegments;
    private final Set<DisclosurePlatform> platforms;
    private final UserNotificationType usersNotificationType;
    private final long lastUpdateTime;
    private final String lastUpdateAuthor;
    private final long publishingTime;
    private final DisclosureCategory category;
    /**
     * Stored exactly as the builder holds it, unlike the other sets, so it may be null or mutable.
     */
    private final Set<DisclosureRecurrence> recurrences;

    private DisclosureDocument(Builder builder) {
        id = builder.id;
        rootId = builder.rootId;
        title = builder.title;
        body = builder.body;
        version = builder.version;
        publishingStatus = builder.publishingStatus;
        // The UNDEFINED fallback means getAssociatedDomainSegments never returns an empty set.
        associatedSegments = CollectionUtils.isEmpty(builder.associatedSegments)
            ? Collections.singleton(DocumentDomainSegmentPair.UNDEFINED)
            : Collections.unmodifiableSet(builder.associatedSegments);
        usersNotificationType = builder.usersNotificationType;
        publishingTime = builder.publishingTime;
        lastUpdateTime = builder.lastUpdateTime;
        lastUpdateAuthor = builder.lastUpdateAuthor;
        platforms = CollectionUtils.isEmpty(builder.platforms) ? Collections.emptySet() : Collections.unmodifiableSet(builder.platforms);
        category = builder.category;
        // Not copied or wrapped, so getRecurrences returns the builder's own set or null.
        recurrences = builder.recurrences;
    }


    public int getId() {
        return id;
    }

    public int getRootId() {
        return rootId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getVersion() {
        return version;
    }

    public PublishingStatus getPublishingStatus() {
        return publishingStatus;
    }

    public Set<DocumentDomainSegmentPair> getAssociatedDomainSegments() {
        return associatedSegments;
    }

    public UserNotificationType getUsersNotificationType() {
        return usersNotificationType;
    }

    public long getPublishingTime() {
        return publishingTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getLastUpdateAuthor() {
        return lastUpdateAuthor;
    }

    public Set<DisclosurePlatform> getPlatforms() {
        return platforms;
    }

    public DisclosureCategory getCategory() {
        return category;
    }

    public Set<DisclosureRecurrence> getRecurrences() {
        return recurrences;
    }

    /**
     * Next recurrent date of a yearly re-published or re-accepted document
     * @return next recurrence date, Optional.empty, if
     * the document has no recurrence, or not published yet
     */
    public Optional<LocalDate> getNextRecurrenceDate() {
        // A publishingTime of 0 counts as unpublished, in the same way as a status other than
        // PUBLISHED.
        if (recurrences == null || recurrences.isEmpty()
                || publishingStatus != PublishingStatus.PUBLISHED || publishingTime == 0) {
            return Optional.empty();
        }
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        // Converts the epoch-millisecond publishing time to a calendar date in the JVM's default
        // time zone, so the resulting day can differ between zones near midnight.
        final LocalDate publishedDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(getPublishingTime()),
                TimeZone.getDefault().toZoneId()).toLocalDate();
        final Set<LocalDate> dates = recurrences.stream().map(rec -> {
            // Each recurrence date holds month and day only; appending '/' and the publication
            // year produces a full MM/dd/yyyy string. A malformed date string makes
            // LocalDate.parse throw DateTimeParseException.
            LocalDate date = LocalDate.parse(rec.getRecurrenceDate() + "/" + publishedDate.getYear(), formatter);
            // A date on or before the publication day moves forward by yearlyRecurrence years. For
            // example, if a document is published on day 10 of a month and the recurrence is day 5
            // of that month with a period of 2, the result lands two years after the publication
            // year. A date later in the publication year is kept as is.
            if (date.isBefore(publishedDate) || date.isEqual(publishedDate)) {
                date = date.plusYears(rec.getYearlyRecurrence());
            }
            return date;
        }).sorted().collect(Collectors.toCollection(LinkedHashSet::new));
        return dates.stream().findFirst();
    }

    @Override
    public String toString() {
        return "DisclosureDocument{" +
            "id=" + id +
            ", rootId=" + rootId +
            ", title='" + title + '\'' +
            ", version=" + version +
            ", publishingStatus=" + publishingStatus +
            ", associatedSegments=" + associatedSegments +
            ", usersNotificationType=" + usersNotificationType +
            ", lastUpdateTime=" + lastUpdateTime +
            ", lastUpdateAuthor='" + lastUpdateAuthor + '\'' +
            ", publishingTime=" + publishingTime +
            ", platforms=" + platforms +
            ", category=" + category +
            ", recurrences=" + recurrences +
            '}';
    }

    /**
     * Includes the contents of the recurrence set, whose elements hash by document id, so this
     * does not recurse back into the document.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, rootId, title, body, version, publishingStatus, associatedSegments,
            usersNotificationType, lastUpdateTime, lastUpdateAuthor, publishingTime, platforms, category, recurrences);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // recurrences is compared by reference; every other field is compared by value.
        DisclosureDocument other = (DisclosureDocument) o;
        return (id == other.id) && (rootId == other.rootId) && Objects.equals(title, other.title)
            && Objects.equals(body, other.body) && (version == other.version)
            && (publishingStatus == other.publishingStatus)
            && Objects.equals(associatedSegments, other.associatedSegments)
            && (usersNotificationType == other.usersNotificationType) && (lastUpdateTime == other.lastUpdateTime)
            && Objects.equals(lastUpdateAuthor, other.lastUpdateAuthor) && (publishingTime == other.publishingTime)
            && Objects.equals(platforms, other.platforms) && (category == other.category)
            && (recurrences == other.recurrences);
    }


    public static class Builder {

        private int id;
        private int rootId;
        private String title;
        private String body;
        private int version;
        private PublishingStatus publishingStatus;
        private Set<DocumentDomainSegmentPair> associatedSegments;
        private Set<DisclosurePlatform> platforms;
        private UserNotificationType usersNotificationType;
        private long lastUpdateTime;
        private String lastUpdateAuthor;
        private long publishingTime;
        /**
         * Defaults to REGULAR, and setCategory ignores null, so a built document always has a
         * category.
         */
        private DisclosureCategory category = DisclosureCategory.REGULAR;
        private Set<DisclosureRecurrence> recurrences;

        /**
         * Copies every field and gives the builder its own mutable copies of the segment and
         * platform sets, while recurrences is shared by reference. A document built with no
         * segments copies back a set holding UNDEFINED, not an empty set.
         */
        public Builder fromDocument(DisclosureDocument doc) {
            this.id = doc.id;
            this.rootId = doc.rootId;
            this.title = doc.title;
            this.body = doc.body;
            this.version = doc.version;
            this.publishingStatus = doc.publishingStatus;
            this.associatedSegments = doc.associatedSegments.isEmpty()
                ? Collections.emptySet() : new HashSet<>(doc.associatedSegments);
            // Copies into an EnumSet when the platforms are non-empty.
            this.platforms = doc.platforms.isEmpty()
                ? Collections.emptySet() : EnumSet.copyOf(doc.platforms);
            this.usersNotificationType = doc.usersNotificationType;
            this.lastUpdateTime = doc.lastUpdateTime;
            this.lastUpdateAuthor = doc.lastUpdateAuthor;
            this.publishingTime = doc.publishingTime;
            this.category = doc.category;
            this.recurrences = doc.recurrences;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setPublishingStatus(PublishingStatus publishingStatus) {
            this.publishingStatus = publishingStatus;
            return this;
        }

        /**
         * Takes a defensive HashSet copy, so later changes to the caller's collection do not reach
         * the built document.
         */
        public Builder setAssociatedSegments(Collection<DocumentDomainSegmentPair> associatedSegments) {
            this.associatedSegments = CollectionUtils.isEmpty(associatedSegments)
                ? Collections.emptySet() : new HashSet<>(associatedSegments);
            return this;
        }

        public Builder setPlatforms(Collection<DisclosurePlatform> platforms) {
            // EnumSet.copyOf throws for an empty collection that is not itself an EnumSet, so the
            // empty case is handled separately here.
            this.platforms = CollectionUtils.isEmpty(platforms)
                ? Collections.emptySet() : EnumSet.copyOf(platforms);
            return this;
        }

        public Builder setUsersNotificationType(UserNotificationType type) {
            this.usersNotificationType = type;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setRootId(int rootId) {
            this.rootId = rootId;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setPublishingTime(long publishingTime) {
            this.publishingTime = publishingTime;
            return this;
        }

        public Builder setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
            return this;
        }

        public Builder setLastUpdateAuthor(String lastUpdateAuthor) {
            this.lastUpdateAuthor = lastUpdateAuthor;
            return this;
        }

        public Builder setCategory(DisclosureCategory category) {
            // A null category is ignored and the previous value is kept.
            if (category != null) {
                this.category = category;
            }
            return this;
        }

        public Builder setRecurrences(Set<DisclosureRecurrence> recurrences) {
            // Kept by reference with no copy and no null check.
            this.recurrences = recurrences;
            return this;
        }

        /**
         * No field is required. Unset id, version and times stay 0, and unset title, body, status
         * and notification type stay null.
         */
        public DisclosureDocument build() {
            return new DisclosureDocument(this);
        }

    }

}
