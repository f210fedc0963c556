/*
 * Notifies everyone who follows a shared config item's lineage. It is never broadcast, and it is
 * delivered on the topic "share." plus the lineage id.
 * MessageTopics.isReceivedShareMessageCoordinate recognizes that topic.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.config.SharedConfigItem;

import java.util.List;

public class SharedConfigItemLineageUpdateMessage extends MessageBase {
    private static final long serialVersionUID = 1398987169547617367L;

    public static final String TOPIC_PREFIX = "share.";
    private final SharedConfigItem sharedConfigItem;

    public SharedConfigItemLineageUpdateMessage(SharedConfigItem sharedConfigItem) {
        // The item's user id is passed to the base constructor, so a null item throws here.
        super(sharedConfigItem.getUserId());
        this.sharedConfigItem = sharedConfigItem;
    }

    public static String getTopicFromLineageId(String lineageId) {
        // Example: lineage "abc" gives "share.abc".
        return TOPIC_PREFIX + lineageId;
    }

    public SharedConfigItem getSharedConfigItem() {
        return sharedConfigItem;
    }

    @Override
    public boolean isBroadcastMessage() {
        return false;
    }

    public void addMessageTopics(List<String> topics) {
        // Exactly one lineage topic is added. Because the message is never broadcast, this topic
        // is its only route.
        topics.add(getTopicFromLineageId(sharedConfigItem.getLineageId()));
    }

    @Override
    public String toString() {
        return "SharedConfigItemLineageUpdateMessage{" +
                "sharedConfigItem=" + sharedConfigItem +
                '}';
    }
}
