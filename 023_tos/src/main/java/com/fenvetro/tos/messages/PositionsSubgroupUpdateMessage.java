package com.fenvetro.tos.messages;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.AccountKey;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A message about updated and deleted position subgroups of an account,
 * published to the account's own topic.
 */
public class PositionsSubgroupUpdateMessage extends MessageBase {

    private static final long serialVersionUID = -3542469627009378275L;
    /**
     * This prefix is separate from "accounts.", so these updates go to their own per-account
     * topic, such as "position.subgroups.42".
     */
    private static final String TOPIC_PREFIX = "position.subgroups.";

    /** Common unique account identifier */
    private final AccountKey accountKey;
    /** Set of updated subgroups ids */
    private final Set<Long> subgroupsIds;
    /**
     * Ids of removed subgroups, kept apart from the updated ones in subgroupsIds.
     */
    private final Set<Long> deletedSubgroupsIds;

    public PositionsSubgroupUpdateMessage(final AccountKey accountKey, final Set<Long> subgroupsIds, final Set<Long> deletedSubgroupsIds) {
        this.accountKey = accountKey;
        // Both sets are stored as given, without copying, so later changes by the caller show
        // through this message.
        this.subgroupsIds = subgroupsIds;
        this.deletedSubgroupsIds = deletedSubgroupsIds;
    }

    public PositionsSubgroupUpdateMessage(final int accountId, final Set<Long> subgroupsIds, final Set<Long> deletedSubgroupIds) {
        this(AccountKey.createById(accountId), subgroupsIds, deletedSubgroupIds);
    }

    public PositionsSubgroupUpdateMessage(final AccountKey accountKey) {
        // Both sets are empty: the account is updated without listing any particular subgroup.
        this(accountKey, Collections.emptySet(), Collections.emptySet());
    }

    public PositionsSubgroupUpdateMessage(final int accountId) {
        this(AccountKey.createById(accountId), Collections.emptySet(), Collections.emptySet());
    }

    /**
     * Builds message topic correspondingly to given account id
     *
     * @param accountId to identify the topic
     * @return A topic name to publish PositionsSubgroupUpdateMessage event
     */
    public static String getTopic(final int accountId) {
        if (accountId <= 0)
            throw new InvalidUsageException("undefined account");
        return TOPIC_PREFIX + accountId;
    }

    /**
     * Detects if it is possible to extract account id correspondingly to given topic
     *
     * @param topic message's topic to be parsed
     * @return accountId if PositionsSubgroupUpdateMessage topic construction rule found, 0 otherwise
     */
    public static int getTopicCoordinate(String topic) {
        // Reverse of getTopic. Null, other prefixes and non-numeric suffixes give 0, so 0 means no
        // match.
        if (topic == null || !topic.startsWith(TOPIC_PREFIX))
            return 0;
        try {
            return Integer.parseInt(topic.substring(TOPIC_PREFIX.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns Account Key associated with this message
     *
     * @return PositionsSubgroupUpdateMessage account identifier
     */
    public AccountKey getAccountKey() {
        return accountKey;
    }

    /**
     * Returns account's id associated with this message
     *
     * @return PositionsSubgroupUpdateMessage account identifier
     */
    public int getAccountId() {
        // accountKey must be non-null, because this method, toString and addMessageTopics all read
        // its id.
        return accountKey.getAccountId();
    }

    /**
     * Return an identifiers sub-groups where positions are changed
     */
    public Set<Long> getSubgroupsIds() {
        return subgroupsIds;
    }

    public Set<Long> getDeletedSubgroupsIds() {
        return deletedSubgroupsIds;
    }

    @Override
    public String toString() {
        return "PositionsSubgroupUpdateMSG(A#" + getAccountId()
                + ", subgroupsIds=" + subgroupsIds + ", deletedSubgroupsIds=" + deletedSubgroupsIds + ")";
    }

    @Override
    public boolean isBroadcastMessage() {
        return false;// always address to specific account
    }

    public void addMessageTopics(List<String> topics) {
        // Requires a positive account id. There is no guard here, so getTopic throws
        // InvalidUsageException for 0 or below.
        topics.add(getTopic(getAccountId()));
    }
}
