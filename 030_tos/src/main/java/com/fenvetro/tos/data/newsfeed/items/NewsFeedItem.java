/*
 * Holds the immutable fields shared by every feed item and declares the two hooks each concrete
 * kind implements: copying with a new status, and visitor dispatch. Identity is carried separately
 * by Key, built from source id, timestamp and post hash, so an item and its status-changed copy
 * give equal keys. Items and keys are Serializable.
 */
package com.fenvetro.tos.data.newsfeed.items;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;

import java.io.Serializable;
import java.util.Objects;

public abstract class NewsFeedItem implements Serializable {

    /**
     * Zero is not among the NewsFeedType default ids (1 to 4), so
     * NewsFeedType.isDefaultThumbnail(0) returns false.
     */
    public static final int DEFAULT_THUMBNAIL_ID = 0;
    private static final long serialVersionUID = -187851096694972121L;

    protected final int sourceId;
    protected final long timestamp;
    protected final int postHash;
    protected final String title;
    protected final int thumbnailId;
    protected final String text;
    protected final Status status;
    protected final NewsFeedType type;

    protected NewsFeedItem(int sourceId, long timestamp, int postHash, String title,
            int thumbnailId, String text, Status status, NewsFeedType type)
    {
        this.sourceId = sourceId;
        this.timestamp = timestamp;
        this.postHash = postHash;
        this.title = title;
        this.thumbnailId = thumbnailId;
        this.text = text;
        this.status = status;
        this.type = type;
    }

    public int getSourceId() {
        return sourceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPostHash() {
        return postHash;
    }

    public String getTitle() {
        return title;
    }

    public int getThumbnailId() {
        return thumbnailId;
    }

    public String getText() {
        return text;
    }

    public Status getStatus() {
        return status;
    }

    public NewsFeedType getType() {
        return type;
    }

    /**
     * Title, text, thumbnail, status and type stay out of the key; subclasses may override to add
     * fields, as EventNewsFeedItem does.
     */
    public Key getKey() {
        return new Key(sourceId, timestamp, postHash);
    }

    /**
     * Needed because every field is final; each shown implementation returns a new item of its own
     * class with all other fields copied.
     */
    public abstract NewsFeedItem cloneWithStatus(Status status);

    /**
     * Double dispatch: each subclass calls the visit overload matching its own class and returns
     * the visitor's result.
     */
    public abstract <T> T accept(NewsFeedItemVisitor<T> visitor);

    public static class Key implements Serializable {
        private static final long serialVersionUID = -4312178185365904042L;

        protected final int sourceId;
        protected final long timestamp;
        protected final int postHash;

        public Key(int sourceId, long timestamp, int postHash) {
            this.sourceId = sourceId;
            this.timestamp = timestamp;
            this.postHash = postHash;
        }

        public int getSourceId() {
            return sourceId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getPostHash() {
            return postHash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requiring the exact same class keeps subclass keys such as EventKey from equalling a
            // plain Key, which keeps equals symmetric.
            if (o == null || getClass() != o.getClass()) return false;
            Key key = (Key) o;
            return sourceId == key.sourceId &&
                    timestamp == key.timestamp &&
                    postHash == key.postHash;
        }

        @Override
        public int hashCode() {
            return Objects.hash(sourceId, timestamp, postHash);
        }
    }

    public enum Status {
        PUBLISHED, POST_DISABLED, MISSING_FROM_SOURCE;
    }
}
