package com.fenvetro.tos.users.session;

import com.fenvetro.security.auth.data.AuthSession;
import com.fenvetro.tos.util.log.LogBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * A mutable builder. build() snapshots its state, so the builder can be changed and reused
 * afterwards.
 */
public final class UpdateSessionAttributesRequestBuilder {
    private String sessionId;
    /**
     * Enum-keyed collections, so a null attribute passed to put or remove throws
     * NullPointerException.
     */
    private final Map<SessionAttribute, String> putAttributes = new EnumMap<>(SessionAttribute.class);
    private final Set<SessionAttribute> removedAttributes = EnumSet.noneOf(SessionAttribute.class);

    private UpdateSessionAttributesRequestBuilder() {
    }

    public UpdateSessionAttributesRequestBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /**
     * Removes session attribute entry from the storage with the specified key
     * @param attribute - attribute to remove
     */
    public UpdateSessionAttributesRequestBuilder remove(SessionAttribute attribute) {
        // This leaves any pending put of the same attribute in place, and build() would then
        // reject the overlap. Call revertPut first.
        removedAttributes.add(attribute);
        return this;
    }

    /**
     * Removes the session entry from removal list.
     */
    public UpdateSessionAttributesRequestBuilder revertRemove(SessionAttribute attribute) {
        removedAttributes.remove(attribute);
        return this;
    }

    /**
     * Put new session attribute with the specified key. If entry with such key exists, insert operation is actually
     * equivalent to  the update operation.
     * @param attribute - added or updated attribute
     * @param value - new value of the added or updated attribute. Cannot be null. If the value is null,
     *              the exception is thrown - use remove method instead.
     */
    public UpdateSessionAttributesRequestBuilder put(SessionAttribute attribute, String value) {
        // Nulls are rejected so that getAttributesToPut keeps its non-null-value promise.
        if (value == null) {
            throw new IllegalArgumentException("Null values are not allowed to be inserted. Use remove method instead");
        }
        putAttributes.put(attribute, value);
        return this;
    }

    /**
     * Put new bool attribute with the specified key. If entry with such key exists, insert operaion is equivalent to
     * update operation
     * @param attribute - added or updated attribute
     * @param value - new value of the added or updated attribute.
     */
    public UpdateSessionAttributesRequestBuilder putBoolean(SessionAttribute attribute, boolean value) {
        // Stored as the string "true" or "false".
        putAttributes.put(attribute, Boolean.toString(value));
        return this;
    }

    /**
     * cancels previous put() request
     * @param attribute - attribute to revert put request.
     */
    public UpdateSessionAttributesRequestBuilder revertPut(SessionAttribute attribute) {
        putAttributes.remove(attribute);
        return this;
    }

    /**
     * Replaces pending put attributes with the ones from the provided map
     */
    public UpdateSessionAttributesRequestBuilder putAll(Map<SessionAttribute, String> putAttributes) {
        // Replaces pending puts rather than merging them, and leaves the removal set untouched.
        this.putAttributes.clear();
        this.putAttributes.putAll(putAttributes);
        return this;
    }

    public UpdateSessionAttributesRequestBuilder removeAll(Collection<SessionAttribute> removedAttributes) {
        // Replaces the removal set rather than adding to it, and leaves pending puts untouched.
        this.removedAttributes.clear();
        this.removedAttributes.addAll(removedAttributes);
        return this;
    }

    /**
     * Clear all append/update and remove actions
     */
    public UpdateSessionAttributesRequestBuilder clear() {
        this.removedAttributes.clear();
        this.putAttributes.clear();
        return this;
    }

    /**
     *  creates request. Copies the values provided to this method. In case of subsequent modification of the builder ,
     *  the provided request does not affect instance.
     * @return new request with provided values.
     */
    public UpdateSessionAttributesRequest build() {
        // These copies are taken so that later builder calls do not reach an already built
        // request.
        final Map<SessionAttribute, String> copyMap = new EnumMap<>(SessionAttribute.class);
        copyMap.putAll(putAttributes);
        // removedAttributes is an EnumSet, so copyOf works even when it is empty.
        final Set<SessionAttribute> copySet = EnumSet.copyOf(removedAttributes);
        return new RequestImpl(sessionId, copyMap, copySet);
    }

    /**
     * @return - builder instance to create new requests.
     */
    public static UpdateSessionAttributesRequestBuilder newInstance() {
        return new UpdateSessionAttributesRequestBuilder();
    }

    private static final class RequestImpl implements UpdateSessionAttributesRequest {
        private static final long serialVersionUID = 8380375435618029910L;

        private final String sessionId;
        private final Map<SessionAttribute, String> putAttributes;
        private final Set<SessionAttribute> removedAttributes;

        private RequestImpl(String sessionId, Map<SessionAttribute, String> putAttributes, Set<SessionAttribute> removedAttributes) {
            // The session ID is checked only at build time, so a builder without setSessionId
            // fails here.
            if (sessionId == null) {
                throw new IllegalArgumentException("Session id cannot be null");
            }

            // For example, put(LANGUAGE, "en") followed by remove(LANGUAGE) makes build() throw
            // until one of the two is reverted.
            if (!Collections.disjoint(putAttributes.keySet(), removedAttributes)) {
                throw new IllegalArgumentException("Same attributes cannnot be simultanuosly updated adn removed. But attributes to be updated:"
                        + putAttributes + ", attributes to be rmeoved:" + removedAttributes);
            }

            this.sessionId = sessionId;
            this.putAttributes = putAttributes;
            this.removedAttributes = removedAttributes;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public Map<SessionAttribute, String> getAttributesToPut() {
            return putAttributes;
        }

        @Override
        public Set<SessionAttribute> getAttributesToRemove() {
            return removedAttributes;
        }

        @Override
        public String toString() {
            // The session ID goes through AuthSession.secure before logging. The removal limit
            // equals the enum size, so the whole set always fits.
            return LogBuilder.create(RequestImpl.class)
                    .string("sessionId", AuthSession.secure(sessionId))
                    .map("update", putAttributes)
                    .collectionWithLimit("remove", removedAttributes, SessionAttribute.values().length)
                    .build();
        }
    }
}
