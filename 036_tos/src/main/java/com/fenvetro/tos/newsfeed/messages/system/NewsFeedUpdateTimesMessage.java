package com.fenvetro.tos.newsfeed.messages.system;

import java.util.Collections;
import java.util.Map;

/**
 * Message related to NewsFeed update times.
 * Map: keys - newsfeed's source Id, values - timestamp of last update for that source
 */
public class NewsFeedUpdateTimesMessage extends NewsFeedSystemMessage {
    private static final long serialVersionUID = -1058486190038940193L;
    private final Map<Integer, Long> sourceIdsToUpdateTimestamps;

    public NewsFeedUpdateTimesMessage(Map<Integer, Long> sourceIdsToUpdateTimestamps) {
        // This wraps the map rather than copying it, so the caller's later changes show through. A
        // null map throws NullPointerException.
        this.sourceIdsToUpdateTimestamps = Collections.unmodifiableMap(sourceIdsToUpdateTimestamps);
    }

    public Map<Integer, Long> getSourceIdsToUpdateTimestamps() {
        return sourceIdsToUpdateTimestamps;
    }

    @Override
    public String toString() {
        // Prints the whole map, with no limit on the number of entries.
        return "NewsFeedUpdateTimesMessage{" +
                "sourceIdsToUpdateTimestamps=" + sourceIdsToUpdateTimestamps +
                '}';
    }
}
