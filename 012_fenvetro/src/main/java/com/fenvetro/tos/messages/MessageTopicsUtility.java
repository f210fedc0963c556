/*
 * Builds a message's delivery topics in order: its own topics from addMessageTopics, then its
 * category topic if it has one, then broadcast when isBroadcastMessage holds. With the base
 * defaults the list is just broadcast.
 */
package com.fenvetro.tos.messages;

import java.util.ArrayList;
import java.util.List;

public class MessageTopicsUtility {
    public static List<String> getMessageTopics(MessageBase message) {
        List<String> topics = new ArrayList<>();

        message.addMessageTopics(topics);

        if (message.getMessageCategoryCoordinate() != null) {
            topics.add(MessageCategory.getMessageCategoryTopic(message.getMessageCategoryCoordinate()));
        }

        if (message.isBroadcastMessage()) {
            topics.add(getBroadcastTopic());
        }

        return topics;
    }

	//topic added for broadcast messages
    public static String getBroadcastTopic() {
        return "broadcast";
    }
}
