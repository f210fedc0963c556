/*
 * Immutable message with a subject, body, deletion flag, source and event details, always reported
 * in the THINKSTUFF category. The shorter constructors chain into the full one. They fill in zero
 * message time, NATIVE source, zero event time, HASH_DEFAULT_VALUE and an empty event symbol.
 * Identity rests on originalId alone: equals and hashCode look only at it, so two messages with
 * the same id but different text are equal. compareTo sorts by message time first and by
 * originalId second. The nested Source enum maps integer ids to constants and falls back to NATIVE
 * for any unknown id.
 */
package com.fenvetro.tos.messages;

import java.util.HashMap;
import java.util.Map;

public class ThinkStuffMessage extends MessageBase implements Comparable<ThinkStuffMessage> {

    /**
     * Used as the id by the two-argument constructor, so all messages built that way share
     * originalId 0 and compare equal to one another.
     */
    public static final long ID_UNDEFINED = 0;


    private static final long serialVersionUID = 5728355763671832239L;

    public static final int HASH_DEFAULT_VALUE = 0;

    private final long originalId;
    private final String subject;
    private final String body;
    private final boolean isDeleted;
    private final Source source;
    private final long eventTime;
    private final int eventHash;
    private final String eventSymbol;


    public ThinkStuffMessage(String subject, String body) {
        this(ID_UNDEFINED, subject, body);
    }

    public ThinkStuffMessage(long originalId, String subject, String body) {
        this(originalId, subject, body, false);
    }

    public ThinkStuffMessage(long originalId, String subject, String body, boolean isDeleted) {
        // Defaults for a native message with no event attached: message time 0, event time 0,
        // default hash and an empty symbol.
        this(originalId, subject, body, isDeleted, 0, Source.NATIVE, 0, HASH_DEFAULT_VALUE, "");
    }

    public ThinkStuffMessage(long originalId,
        String subject,
        String body,
        boolean isDeleted,
        long messageTime,
        Source source,
        long eventTime,
        int eventHash,
        String eventSymbol)
    {
        super(messageTime);
        this.originalId = originalId;
        this.subject = subject;
        this.body = body;
        this.isDeleted = isDeleted;
        this.source = source;
        this.eventTime = eventTime;
        this.eventHash = eventHash;
        this.eventSymbol = eventSymbol;

    }

    public long getOriginalId() {
        return originalId;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public Source getSource() {
        return source;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getEventHash() {
        return eventHash;
    }

    public String getEventSymbol() {
        return eventSymbol;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ThinkStuffMessage that = (ThinkStuffMessage)o;

        // Only originalId is compared, which keeps equals consistent with hashCode below.
        return originalId == that.originalId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32 bits with XOR; for example, id 1 gives
        // 1, and id 2^32 + 1 gives 1 ^ 1 = 0.
        return (int)(originalId ^ (originalId >>> 32));
    }

    @Override
    public int compareTo(ThinkStuffMessage o) {
        if (getMessageTime() != o.getMessageTime()) {
            return Long.compare(getMessageTime(), o.getMessageTime());
        }
        return Long.compare(getOriginalId(), o.getOriginalId());
    }

    @Override
    public String toString() {
        return "ThinkStuffMessage{" +
            "originalId=" + originalId +
            ", isDeleted=" + isDeleted +
            ", source=" + source +
            ", subject='" + subject + '\'' +
            ", body='" + body + '\'' +
            ", eventTime='" + eventTime + '\'' +
            ", eventHash=" + eventHash +
            ", eventSymbol='" + eventSymbol + '\'' +
            '}';
    }
    public enum Source {
        NATIVE(0), EXECUTION_SCANNER(1);

        /**
         * Filled once by the static block below and only read afterwards.
         */
        private final static Map<Integer, Source> ID_TO_ELEMENT = new HashMap<Integer, Source>();

        static {
            for (Source source : Source.values()) {
                ID_TO_ELEMENT.put(source.getId(), source);
            }
        }

        public static Source getById(int id) {
            Source source = ID_TO_ELEMENT.get(id);
            // Any id with no constant, for example getById(7), yields NATIVE instead of null.
            return source != null ? source : NATIVE;
        }

        private final int id;

        Source(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.THINKSTUFF;
    }
}
