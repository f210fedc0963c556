package com.fenvetro.tos.ui.user.centrals.news;

public enum NewsSubscriptionState {

    /**
     * NO_SUBSCRIPTION is reported only when an agent has no symbols.
     */
    NO_SUBSCRIPTION,
    AWAITING_FIRST_DATA,
    DATA_ARRIVED,
    /**
     * <b>Meaning:</b> snapshot arrived and includes no records
     */
    EMPTY_SNAPSHOT_ARRIVED,
}
