/*
 * Immutable snapshot of one user's acceptance state for a disclosure document, assembled through
 * the nested Builder. The Builder can start from a document alone, or it can copy every field of
 * an existing record so a caller can change a few fields and build a new one. build() requires a
 * non-null document. The derived checks read acceptanceTime, where zero means not accepted,
 * together with the document's version and notification type. equals and hashCode cover all seven
 * fields.
 */
package com.fenvetro.tos.disclosures;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Acceptance and other user specific info related to a particular disclosure document
 */
public class DisclosureAcceptanceRecord implements Serializable {
    private static final long serialVersionUID = 5272169587116804474L;
    /**
     * Version number of a document that has never been updated; isSilentChange compares against
     * it.
     */
    private static final int DOCUMENT_FIRST_VERSION = 1;

    private final DisclosureDocument document;
    private final String username;
    /**
     * Zero means not accepted; isAccepted, isNewAndNotify and isSilentChange all rely on this.
     */
    private final long acceptanceTime;
    private final DisclosurePlatform platform;
    private final boolean presumed;
    private final int lastAcceptedVersion;
    private final long lastAcceptedTime;

    /**
     * Reachable only through Builder.build, which has already checked the document for null.
     */
    private DisclosureAcceptanceRecord(Builder builder) {
        document = builder.document;
        acceptanceTime = builder.acceptanceTime;
        username = builder.username;
        platform = builder.platform;
        presumed = builder.presumed;
        lastAcceptedVersion = builder.lastAcceptedVersion;
        lastAcceptedTime = builder.lastAcceptedTime;
    }

    public DisclosureDocument getDocument() {
        return document;
    }

    public String getUsername() {
        return username;
    }

    public long getAcceptanceTime() {
        return acceptanceTime;
    }

    public boolean isAccepted() {
        // Any nonzero time counts as accepted, whatever its value.
        return acceptanceTime != 0;
    }

    /**
     * A new or updated unaccepted document
     */
    public boolean isNewAndNotify() {
        // True for any unaccepted document unless its notification type is DO_NOT_NOTIFY. The
        // version is not checked, so a first version also qualifies.
        return getAcceptanceTime() == 0 && document.getUsersNotificationType() != UserNotificationType.DO_NOT_NOTIFY;
    }

    /**
     * An updated unaccepted silent document (change silently)
     */
    public boolean isSilentChange() {
        // Example: version 3 with acceptanceTime 0 gives true, and version 1 gives false. The
        // notification type is not checked, so a record can satisfy both this and isNewAndNotify.
        return !isDocumentFirstVersion() && getAcceptanceTime() == 0;
    }

    private boolean isDocumentFirstVersion() {
        return document.getVersion() == DOCUMENT_FIRST_VERSION;
    }

    public @Nullable DisclosurePlatform getPlatform() {
        return platform;
    }

    public boolean isPresumeAccepted() {
        return presumed;
    }

    public int getLastAcceptedVersion() {
        return lastAcceptedVersion;
    }

    public long getLastAcceptedTime() {
        return lastAcceptedTime;
    }

    @Override
    public String toString() {
        return "DisclosureAcceptanceRecord{" +
            "document= " + document +
            ", acceptanceTime=" + acceptanceTime +
            ", username='" + username + '\'' +
            ", platform=" + platform +
            ", presumed=" + presumed +
            ", lastAcceptedVersion=" + lastAcceptedVersion +
            ", lastAcceptedTime=" + lastAcceptedTime +
            '}';
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, which keeps the two consistent.
        return Objects.hash(document, acceptanceTime, username, platform, presumed, lastAcceptedVersion, lastAcceptedTime);
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a base-class instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DisclosureAcceptanceRecord other = (DisclosureAcceptanceRecord) o;
        // Document, username and platform use null-tolerant Objects.equals; the primitive fields
        // are compared directly.
        return Objects.equals(document, other.document) && (acceptanceTime == other.acceptanceTime)
            && Objects.equals(username, other.username) && Objects.equals(platform, other.platform)
            && (presumed == other.presumed) && (lastAcceptedVersion == other.lastAcceptedVersion)
            && (lastAcceptedTime == other.lastAcceptedTime);
    }

    public static class Builder {
        private DisclosureDocument document;
        /**
         * Defaults to an empty string rather than null. Platform stays null unless set, which
         * matches the nullable getPlatform.
         */
        private String username = "";
        private long acceptanceTime;
        private DisclosurePlatform platform;
        private boolean presumed;
        private int lastAcceptedVersion;
        private long lastAcceptedTime;

        public Builder(DisclosureDocument document) {
            this.document = document;
        }

        public Builder(DisclosureAcceptanceRecord rec) {
            // Copies each field; the document reference is shared, not duplicated.
            this(rec.document);
            this.username = rec.username;
            this.acceptanceTime = rec.acceptanceTime;
            this.platform = rec.platform;
            this.presumed = rec.presumed;
            this.lastAcceptedVersion = rec.lastAcceptedVersion;
            this.lastAcceptedTime = rec.lastAcceptedTime;
        }

        /**
         * May replace the constructor's document with null, which build() then rejects.
         */
        public Builder setDocument(DisclosureDocument document) {
            this.document = document;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setAcceptanceTime(long acceptanceTime) {
            this.acceptanceTime = acceptanceTime;
            return this;
        }

        public Builder setPlatform(DisclosurePlatform platform) {
            this.platform = platform;
            return this;
        }

        public Builder setPresumed(boolean presumed) {
            this.presumed = presumed;
            return this;
        }

        public Builder setLastAcceptedVersion(int lastAcceptedVersion) {
            this.lastAcceptedVersion = lastAcceptedVersion;
            return this;
        }

        public Builder setLastAcceptedTime(long lastAcceptedTime) {
            this.lastAcceptedTime = lastAcceptedTime;
            return this;
        }

        public DisclosureAcceptanceRecord build() {
            // Only the document is required. Every other field keeps its default: zero times and
            // version, false presumed, empty username.
            Objects.requireNonNull(document, "Disclosure Acceptance Record must have a valid Disclosure Document");
            return new DisclosureAcceptanceRecord(this);
        }
    }
}
