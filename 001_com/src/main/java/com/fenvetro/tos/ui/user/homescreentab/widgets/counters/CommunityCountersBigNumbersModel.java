/*
 * Feeds the community big-number widget: it owns a statistics agent, maps each counter key to a
 * title and a string value, and tells listeners that every key changed whenever the agent reports
 * new statistics.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.counters;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.fancystat.FancyStatAgent;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BaseBigNumberModel;

import java.util.Arrays;
import java.util.List;

public class CommunityCountersBigNumbersModel extends BaseBigNumberModel<CommunityCounter, String, String> {
    /**
     * Fixed-size list in the order the keys are reported; chat messages come first here, unlike
     * the enum's declaration order.
     */
    private static final List<CommunityCounter> KEYS = Arrays.asList(CommunityCounter.CHAT_MESSAGES, CommunityCounter.SHARED_TRADES, CommunityCounter.TRIGGERED_ALERTS);
    private final FancyStatAgent agent;

    public CommunityCountersBigNumbersModel(ContextDescriptor cd) {
        this.agent = new FancyStatAgent(cd);
        // The incoming statistics are ignored; a change is fired for all keys, and consumers read
        // fresh values back through getValue.
        this.agent.setListener((statistics) -> getKeys().forEach(this::fireValueChanged));
    }

    @Override
    public List<CommunityCounter> getKeys() {
        return KEYS;
    }

    @Override
    public String getTitle(CommunityCounter key) {
        return key.getTitle();
    }

    @Override
    public String getValue(CommunityCounter key) {
        // A category absent from the agent's statistics shows as an empty string, not null.
        return agent.getStatistics().getOrDefault(key.getCategory(), "");
    }
}
