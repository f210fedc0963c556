/*
 * Lists four states a subscription key can be in.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils;

public enum SubscriptionKeyState {
    SUBSCRIPTION_IN_PROGRESS,
    UNSUBSCRIPTION_IN_PROGRESS,
    SUBSCRIPTION_FAILED,
    SUBSCRIBED
}
