/*
 * Chooses whether background workers drain pending unsubscriptions or pending subscriptions first.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils.subscriptions;

public enum DelayedSubscriptionOrder {
  UNSUBSCRIPTION_FIRST,
  SUBSCRIPTION_FIRST,
}
