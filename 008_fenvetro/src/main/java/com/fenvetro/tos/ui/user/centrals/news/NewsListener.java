/*
 * Callback receiving an agent's combined news subscription state after each change.
 */
package com.fenvetro.tos.ui.user.centrals.news;

public interface NewsListener {

    void newsUpdated(NewsSubscriptionState newState);

}
