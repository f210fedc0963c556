package com.fenvetro.ddelink;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What a server tells about itself on the system topic: the topics it offers.
 */
public class MetaInfoManager {
    private final Set<String> topics = new CopyOnWriteArraySet<String>();

    /**
     * Adds a topic to those the server lists.
     */
    public void announceTopic(String topic) {
        topics.add(topic);
    }

    /**
     * The topics listed, tab-separated, as the system topic's Topics item answers.
     */
    public String getTopicsList(String systemTopic) {
        StringBuilder sb = new StringBuilder(systemTopic);
        for (String topic : topics) {
            sb.append('\t').append(topic);
        }
        return sb.toString();
    }
}
