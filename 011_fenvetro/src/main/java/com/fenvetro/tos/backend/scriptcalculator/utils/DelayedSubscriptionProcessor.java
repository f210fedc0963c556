package com.fenvetro.tos.backend.scriptcalculator.utils;

import com.fenvetro.tos.backend.scriptcalculator.utils.subscriptions.SubscriptionHost;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * Per-key state machine. Every change builds a new state and applies it with replace, and a lost
 * race re-reads and retries. Only the thread whose putIfAbsent wins subscribes upstream. Only the
 * thread that installs UNSUBSCRIPTION_IN_PROGRESS unsubscribes upstream.
 */
public class DelayedSubscriptionProcessor<K,V> {
    private final ConcurrentMap<K, DelayedSubscriptionState<K,V>> data;
    private final SubscriptionHost<K,V> upstream;
    private final Listener<K,V> mainListener;

    public DelayedSubscriptionProcessor(ConcurrentMap<K, DelayedSubscriptionState<K,V>> data,
                                        SubscriptionHost<K, V> upstream, Listener<K,V> mainListener) {
        this.data = data;
        this.upstream = upstream;
        this.mainListener = mainListener;
    }

    public void subscribe(K key, Listener<K,V> subscriber) {
        final DelayedSubscriptionState<K,V> singletonState = new DelayedSubscriptionState<>(
                SubscriptionKeyState.SUBSCRIPTION_IN_PROGRESS, Collections.singleton(subscriber));
        DelayedSubscriptionState<K,V> current;

        loop1:
        while(true) {
            // Runs at most once because of the break.
            while((current = data.putIfAbsent(key, singletonState)) == null) {
                doRealSubscription(key);
                break loop1;
            }
            final Set<Listener<K,V>> nextSet = new HashSet<>(current.getListeners());

            // A listener already present changes nothing.
            if(!nextSet.add(subscriber)) {
                // Already has such listener. Notification will get from done subscription
                break loop1;
            }
            switch (current.getState()) {
                case SUBSCRIBED:
                case SUBSCRIPTION_FAILED:
                case SUBSCRIPTION_IN_PROGRESS:
                    //only on such states we allow to update listeners list. so we jus replace it with new one
                    final DelayedSubscriptionState<K,V> nextState = new DelayedSubscriptionState<>(current.getState(), nextSet);
                    // A failed replace breaks only out of the switch, and the outer loop re-reads
                    // the state.
                    if(data.replace(key, current, nextState)) {
                        //done. Notification should be delivered on real subscription thread
                        break loop1;
                    }
                break;
                // Spins until the pending unsubscription removes the entry. The next putIfAbsent
                // then starts a fresh upstream subscription.
                case UNSUBSCRIPTION_IN_PROGRESS:
                    //continue
                break;
            }
        }
    }

    /**
     * A key without state, or a listener that is not registered, is ignored.
     */
    public void unsubscribe(K key, Listener<K,V> subscriber) {
        DelayedSubscriptionState<K,V> current;
        subscription_loop:
        while(true) {
            current = data.get(key);
            if(current == null){
                break subscription_loop;
            }
            if(!current.getListeners().contains(subscriber)) {
                break subscription_loop;
            }
            final Set<Listener<K,V>> newListenersSet = new HashSet<>(current.getListeners());
            newListenersSet.remove(subscriber);

            // Only the last listener leaving a SUBSCRIBED or SUBSCRIPTION_FAILED key triggers the
            // upstream unsubscribe. During SUBSCRIPTION_IN_PROGRESS the empty set is stored
            // instead, and doRealSubscription unsubscribes when it finds no listeners.
            if(newListenersSet.isEmpty() &&
                    (current.getState() == SubscriptionKeyState.SUBSCRIBED
                            || current.getState() == SubscriptionKeyState.SUBSCRIPTION_FAILED)) {
                //only if it is in subscribed state we want to try to change it to unsubscription-in-progress
                // if it fails we will go to another iteration
                if(data.replace(key, current,
                        new DelayedSubscriptionState<K, V>(current.getState(), newListenersSet))
                        && doRealUnsubscription(key)) {
                    break subscription_loop;
                }
            } else {
                if(data.replace(key, current,
                        new DelayedSubscriptionState<K, V>(current.getState(), newListenersSet))) {
                    break;
                }
            }
        }
    }

    /**
     * If upstream.subscribe throws, the key is marked failed and the exception propagates,
     * skipping the rest.
     */
    private boolean doRealSubscription(K key) {
        boolean subscriptionSucceeded = false;

        try {
            upstream.subscribe(key, mainListener);
            subscriptionSucceeded = true;
        } finally {
            if(!subscriptionSucceeded) {
                // Subscription failed: mark the key as failed, or drop it if no listeners are left.
                markSubscriptionAsFailed(key);
            }
        }

        // False means every listener left during the subscription. If new listeners arrive before
        // the unsubscription is claimed, marking is retried. This returns false only once the key
        // is unsubscribed.
        while(!markSubscriptionAsSubscribed(key, false)) {
            if(doRealUnsubscription(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no listeners left, the key is removed so a later subscribe starts over. Otherwise the
     * listeners are kept under SUBSCRIPTION_FAILED.
     */
    private void markSubscriptionAsFailed(K key) {
        DelayedSubscriptionState<K, V> current = data.get(key);

        while(current != null) {
            // We DO NOT assume current can not be null here. Current == null can be only in case
            // all listeners were unsubscribed from a key, but current was changed to
            // DelayedSubscriptionState(SUBSCRIPTION_FAILED, emptySet) - it contradicts unsubscription
            if(current.getListeners().isEmpty()) {
                if(data.remove(key, current)) {
                    break;
                }
            } else{
                final DelayedSubscriptionState<K, V> state = new DelayedSubscriptionState<>(SubscriptionKeyState.SUBSCRIPTION_FAILED, current.getListeners());
                if(data.replace(key, current, state)) {
                    break;
                }
            }
            current = data.get(key);
        }
    }

    /**
     * forceForEmptyListeners lets a failed upstream unsubscribe put the key back to SUBSCRIBED
     * with an empty set.
     */
    private boolean markSubscriptionAsSubscribed(K key, boolean forceForEmptyListeners) {
        DelayedSubscriptionState<K,V> current;

        while(true) {
            current = data.get(key);
            if(current == null
                    || (current.getListeners().isEmpty() && !forceForEmptyListeners)) {
                // no listeners left: all of them were removed but no doRealUnsubscription has been called yet
                return false;
            }

            final DelayedSubscriptionState<K, V> state =
                    new DelayedSubscriptionState<>(SubscriptionKeyState.SUBSCRIBED, current.getListeners());

            if(data.replace(key, current, state)) {
                return true;
            }
        }
    }

    /**
     * True when the key ended unsubscribed. False when listeners reappeared or another thread
     * already owns the unsubscription.
     */
    private boolean doRealUnsubscription(K key) {
        final DelayedSubscriptionState<K,V> unsubscriptionState = new DelayedSubscriptionState<>(
                SubscriptionKeyState.UNSUBSCRIPTION_IN_PROGRESS, Collections.<Listener<K, V>>emptySet());
        DelayedSubscriptionState<K,V> current;
        boolean stateCaptured = false;

        while(!stateCaptured) {
            current = data.get(key);
            if(current == null) {
                // Already unsubscribed
                return true;
            }
            if(!current.getListeners().isEmpty()) {
                //Already has new subscriptions
                return false;
            }
            if(current.getState() == SubscriptionKeyState.UNSUBSCRIPTION_IN_PROGRESS) {
                // Unsubscription is already in progress. Nothing to do
                return false;
            }
            // This replace claims the unsubscription.
            stateCaptured = data.replace(key, current, unsubscriptionState);
        }
        // We should make sure that real unsubscription is performed anyway
        boolean unsubscriptionSuccessful = false;
        try {
            upstream.unsubscribe(key, mainListener);
            unsubscriptionSuccessful = true;
        } finally {
            // If upstream.unsubscribe throws, the key returns to SUBSCRIBED with no listeners, and
            // the exception skips the remove below.
            if(!unsubscriptionSuccessful) {
                // Upstream unsubscription failed: restore the subscribed state.
                markSubscriptionAsSubscribed(key, true);
            }
        }
        // subscribe and unsubscribe never replace an UNSUBSCRIPTION_IN_PROGRESS state, so this
        // removes the state claimed above.
        data.remove(key);
        return true;
    }
}
