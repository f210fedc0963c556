package com.fenvetro.tos.ui.user.util.rtd;

import com.fenvetro.logging.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Keeps two maps in step: each column and symbol pair maps to its list of topic ids, and each
 * topic id maps back to its one pair. Every change goes through put and removeTopic, which keep
 * both maps matching.
 */
public class RtdTopicsContainer {
    @NonNls
    private static final Logging log = Logging.getLogging(RtdTopicsContainer.class);

    static {
        log.configureDebugEnabled(false);
    }

    private final Map<RtdSubscriptionParams, List<Integer>> paramsTopicsMap = new HashMap<RtdSubscriptionParams, List<Integer>>();
    private final Map<Integer, RtdSubscriptionParams> topicsParamsMap = new HashMap<Integer, RtdSubscriptionParams>();

    public void put(RtdSubscriptionParams subscription, int topicId) {
        // Removing the topic first means a topic id put again with another pair moves to that pair
        // instead of sitting in two lists.
        removeTopic(topicId);

        topicsParamsMap.put(topicId, subscription);

        List<Integer> topicsList = paramsTopicsMap.get(subscription);
        if (topicsList == null) {
            topicsList = new ArrayList<Integer>();
        }
        topicsList.add(topicId);
        paramsTopicsMap.put(subscription, topicsList);
    }

    public List<Integer> get(RtdSubscriptionParams subscription) {
        List<Integer> topicsList = paramsTopicsMap.get(subscription);
        // Callers get null instead of an empty list, and the list they get cannot be modified.
        if (topicsList == null || topicsList.isEmpty())
            return null;
        else
            return Collections.unmodifiableList(topicsList);
    }

    public void removeTopic(int topicId) {
        RtdSubscriptionParams subscriptionParams = topicsParamsMap.remove(topicId);
        if (subscriptionParams != null) {
            log.debug("Removing subscription for the topic id: " + topicId + "; subscriptionParams: " + subscriptionParams);

            List<Integer> topicIds = paramsTopicsMap.get(subscriptionParams);
            // The entry is dropped together with its last topic, so the map never holds an empty
            // list.
            if (topicIds.size() == 1)
                paramsTopicsMap.remove(subscriptionParams);
            else
                topicIds.remove(Integer.valueOf(topicId));
        }
    }

    public RtdSubscriptionParams getSubscriptionParamsByTopicId(int topicId) {
        return topicsParamsMap.get(topicId);
    }
}
