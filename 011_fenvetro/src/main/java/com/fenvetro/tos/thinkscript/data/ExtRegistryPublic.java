/*
 * Read-only view of a registry's subscriptions: their count and the list of time-machine
 * subscriptions.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.List;

public interface ExtRegistryPublic {

    int allAvailableSubscriptionKeysSize();

    List<TimeMachineSubscription> getAllSubscriptions();
}
