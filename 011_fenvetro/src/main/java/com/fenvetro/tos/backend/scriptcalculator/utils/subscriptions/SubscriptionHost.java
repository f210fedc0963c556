/*
 * Contract for attaching a listener to a key's updates and detaching it again.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils.subscriptions;

import com.fenvetro.tos.backend.scriptcalculator.utils.Listener;

public interface SubscriptionHost<K, V> {
  void subscribe(K key, Listener<K, V> listener);
  void unsubscribe(K key, Listener<K, V> listener);
}
