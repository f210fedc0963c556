/*
 * Keeps a TimeMachineRepository and its trade-history subscriptions in step with the external
 * subscriptions a caller supplies. shrinkSubscription drives the main path: it builds one
 * subscription per repository key from that key's maximum historical offset, and swaps in the
 * caller's subscription for the same key when it begins no later. It then syncs the repository's
 * subscribe and unsubscribe calls with the external map, drops keys that are neither external nor
 * still listed, and hands the rest to TradeHistorySubscriptionsCentral. Two maps persist between
 * calls: the registered external subscriptions and a copy of the last result, which is kept for
 * logging.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.SubscriptionVisitor;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.collector.SubscriptionCollection;
import com.fenvetro.tos.thinkscript.qd.subscription.collector.SubscriptionRequest;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MarketCentral<T extends TimeMachine> {
  /**
   * DO_NOTHING makes every hook call on LOGGER a no-op, though the arguments, such as the sets
   * built after a shrink, are still computed.
   */
  final static MarketCentralCruiseControl LOGGER = MarketCentralCruiseControl.DO_NOTHING;
  
  /**
   * Snapshot of the subscription set last handed to tradeHistorySubscriptionsCentral; it is read
   * only to report realSubscriptions to LOGGER after a shrink.
   */
  private final Map<TimeMachineSubscription, TradeHistorySubscription> loggingCopyOfTradeHistorySubscriptions =
      new HashMap<TimeMachineSubscription, TradeHistorySubscription>();

  /**
   * External subscriptions currently subscribed in the repository, keyed by underlying
   * subscription; each value's subscriber is the listener registered for that key, so that same
   * object is what unsubscribe receives.
   */
  private final Map<TimeMachineSubscription, TradeHistorySubscription> externalTradeHistorySubscriptions =
      new HashMap<TimeMachineSubscription, TradeHistorySubscription>();

  private final TimeMachineRepository<T> timeMachineRepository;

  private final TradeHistorySubscriptionBuilder subscriptionBuilder;

  private final ExternalSubscriber externalSubscriber;

  private final TradeHistorySubscriptionsCentral<T> tradeHistorySubscriptionsCentral;

  public MarketCentral(TimeMachineBuilder<T> timeMachineBuilder, TimeMachineRepository<T> timeMachineRepository,
      TradeHistorySubscriptionBuilder subscriptionBuilder, ExternalSubscriber externalSubscriber) {
    super();
    this.timeMachineRepository = timeMachineRepository;
    this.subscriptionBuilder = subscriptionBuilder;
    this.externalSubscriber = externalSubscriber;
    // The time machine builder is held only by the central, which shares this repository and
    // external subscriber.
    this.tradeHistorySubscriptionsCentral =
        new TradeHistorySubscriptionsCentral<T>(timeMachineRepository, externalSubscriber, timeMachineBuilder);
  }

  public MarketCentral(TimeMachineBuilder<T> timeMachineBuilder, TimeMachineRepository<T> timeMachineRepository,
      ExternalSubscriber externalSubscriber) {
    // Repository keys get their subscriptions from a SimpleTradeHistorySubscriptionBuilder.
    this(timeMachineBuilder, timeMachineRepository, new SimpleTradeHistorySubscriptionBuilder(), externalSubscriber);
  }

  public void forceSubscriptionToResubscribe(TimeMachineSubscription ... changedSubscriptions) {
    tradeHistorySubscriptionsCentral.forceSubscriptionToResubscribe(changedSubscriptions);
  }

  public void forceAllSubscriptionsToResubscribe() {
    tradeHistorySubscriptionsCentral.forceAllSubscriptionsToResubscribe();
  }


  public void shrinkSubscription(DataContext dataContext) {
    // With an empty list, each registered external subscription is compared against null and, with
    // equals returning false for null, is unsubscribed, leaving only repository-derived
    // subscriptions.
    shrinkSubscription(dataContext, Collections.<ISubscription> emptyList());
  }

  public void shrinkSubscription(DataContext dataContext, List<ISubscription> newExternalSubscriptionsSet) {
    LOGGER.onShrinkSubscription();
    final List<TradeHistorySubscription> newSubscriptionSet = new ArrayList<TradeHistorySubscription>();
    for (ISubscription subscription : newExternalSubscriptionsSet) {
      // The visitor overrides only visit(TradeHistorySubscription), so only trade-history
      // subscriptions reach newSubscriptionSet.
      subscription.accept(new SubscriptionVisitor() {
        @Override
        public void visit(TradeHistorySubscription subscription) {
          newSubscriptionSet.add(subscription);
        }
      });
    }

    processRegularSubscriptions(newSubscriptionSet, dataContext);

    // Reports the keys just handed on, the keys with time machines and every key the repository
    // lists, each wrapped read-only.
    LOGGER.afterShrinkSubscription(
        Collections.unmodifiableSet(loggingCopyOfTradeHistorySubscriptions.keySet()),
        Collections.unmodifiableSet(timeMachineRepository.getSubscriptionsWithTimeMachines()),
        Collections.unmodifiableSet(timeMachineRepository.getAllSubscriptions()));
  }

  public void closeAllSubscriptions() {
    LOGGER.onCloseSubscriptions();
    // Copied so the loop does not walk a set that the removals below may change.
    Set<TimeMachineSubscription> subscriptionsWithTimeMachines =
        new HashSet<TimeMachineSubscription>(timeMachineRepository.getSubscriptionsWithTimeMachines());
    for (TimeMachineSubscription subscriptionsWithTimeMachine : subscriptionsWithTimeMachines) {
      timeMachineRepository.removeAndDisposeTimeMachine(subscriptionsWithTimeMachine);
    }

    // Clears the logging copy and the central, but leaves externalTradeHistorySubscriptions and
    // the external subscriber as they are.
    loggingCopyOfTradeHistorySubscriptions.clear();
    tradeHistorySubscriptionsCentral.clear();
  }

  public void close() {
    LOGGER.onClose();
    // The external subscriber is closed before any time machine is disposed; neither subscription
    // map is cleared here.
    externalSubscriber.close();

    Set<TimeMachineSubscription> aliveKey =
        new HashSet<TimeMachineSubscription>(timeMachineRepository.getSubscriptionsWithTimeMachines());
    for (TimeMachineSubscription subscription : aliveKey) {
      timeMachineRepository.removeAndDisposeTimeMachine(subscription);
    }

  }

  public void thinkBackHackRemoveFromExternalSubscription(ISubscription subscription) {
    externalSubscriber.removeFromExternalSubscription(subscription);
  }

  public TimeMachineRepository<T> getTimeMachineRepository() {
    return timeMachineRepository;
  }

  private void processRegularSubscriptions(List<TradeHistorySubscription> newExternalSubscriptionsList,
      DataContext dataContext) {

    // If two list entries share an underlying subscription, the later one wins.
    Map<TimeMachineSubscription, TradeHistorySubscription> newExternalSubscriptions =
        new HashMap<TimeMachineSubscription, TradeHistorySubscription>();
    for (TradeHistorySubscription subscription : newExternalSubscriptionsList) {
      newExternalSubscriptions.put(subscription.getUnderlyingSubscription(), subscription);
    }

    Map<TimeMachineSubscription, TradeHistorySubscription> futureSubscriptionSet =
        createFutureSubscriptionSet(dataContext, newExternalSubscriptionsList);

    // Runs before the alive filter, which therefore reads the repository after the subscribe and
    // unsubscribe calls made here.
    futureSubscriptionSet = processExternalSubscriptionSubSet(futureSubscriptionSet, newExternalSubscriptions);

    futureSubscriptionSet = filterOnlyAliveSubscriptions(newExternalSubscriptions, futureSubscriptionSet);

    List<SubscriptionRequest> request = new ArrayList<SubscriptionRequest>(futureSubscriptionSet.size());
    for (Map.Entry<TimeMachineSubscription, TradeHistorySubscription> entry : futureSubscriptionSet.entrySet()) {

      request.add(new SubscriptionRequest(entry.getKey(), entry.getValue()));
    }
    SubscriptionCollection collection = new SubscriptionCollection(request);
    tradeHistorySubscriptionsCentral.processNewSubscription(dataContext, collection);

    // Replaced only after the central has processed the set, so it reflects what was last passed
    // on.
    loggingCopyOfTradeHistorySubscriptions.clear();
    loggingCopyOfTradeHistorySubscriptions.putAll(futureSubscriptionSet);
  }

  private Map<TimeMachineSubscription, TradeHistorySubscription> filterOnlyAliveSubscriptions(
      Map<TimeMachineSubscription, TradeHistorySubscription> newExternalSubscriptions,
      Map<TimeMachineSubscription, TradeHistorySubscription> futureSubscriptionSet) {
    // A key survives if it is a new external or the repository still lists it; with externals {A}
    // and repository {B}, a future set {A, B, C} keeps A and B and drops C.
    Set<TimeMachineSubscription> aliveSubscriptions = timeMachineRepository.getAllSubscriptions();
    // Removals go to a copy so the key set being iterated is not changed during the loop.
    Map<TimeMachineSubscription, TradeHistorySubscription> tmp =
        new HashMap<TimeMachineSubscription, TradeHistorySubscription>(futureSubscriptionSet);
 
    for (TimeMachineSubscription subscription : futureSubscriptionSet.keySet()) {
      if (!newExternalSubscriptions.containsKey(subscription) && !aliveSubscriptions.contains(subscription)) {
        tmp.remove(subscription);
      }
    }
    futureSubscriptionSet = tmp;
    return futureSubscriptionSet;
  }


  /**
   * Makes the repository's registrations match newExternalSubscriptions and records them in
   * externalTradeHistorySubscriptions; futureSubscriptionSet is returned unchanged.
   */
  private Map<TimeMachineSubscription, TradeHistorySubscription> processExternalSubscriptionSubSet(
      Map<TimeMachineSubscription, TradeHistorySubscription> futureSubscriptionSet,
      Map<TimeMachineSubscription, TradeHistorySubscription> newExternalSubscriptions) {

    // 1. step unsubscribe from old subscriptions.
    Set<TimeMachineSubscription> removedExternalSubscriptionsSet = new HashSet<TimeMachineSubscription>();
    // Keys are collected first, because removing from the HashMap while iterating its entry set
    // would make the iterator throw ConcurrentModificationException.
    for (Map.Entry<TimeMachineSubscription, TradeHistorySubscription> entry : externalTradeHistorySubscriptions
        .entrySet()) {
      TimeMachineSubscription key = entry.getKey();
      // A key missing from the new list yields null, which fails the identity test and, under the
      // equals contract, the equals test, so the old entry is unsubscribed.
      TradeHistorySubscription newSubscription = newExternalSubscriptions.get(key);
      TradeHistorySubscription prevSubscription = entry.getValue();

      if (!mayBeReplaced(prevSubscription, newSubscription)) {
        removedExternalSubscriptionsSet.add(key);
      }
    }

    for (TimeMachineSubscription subscription : removedExternalSubscriptionsSet) {
      TradeHistorySubscription ss = externalTradeHistorySubscriptions.remove(subscription);
      TimeMachineUpdateListener<T> listener = unsafeSubscriberCast(ss);
      // Unsubscribes with the old entry's subscriber, the listener that was registered for this
      // key.
      timeMachineRepository.unsubscribe(subscription, listener);
    }

    for (Map.Entry<TimeMachineSubscription, TradeHistorySubscription> entry : newExternalSubscriptions.entrySet()) {
      TimeMachineSubscription key = entry.getKey();
      TradeHistorySubscription newSubscription = entry.getValue();

      // Runs after the removals, so a key whose old entry was just dropped is subscribed again
      // with the new subscriber, while a kept key is not subscribed twice.
      if (!externalTradeHistorySubscriptions.containsKey(key)) {
        TimeMachineUpdateListener<T> listener = unsafeSubscriberCast(newSubscription);
        timeMachineRepository.subscribe(key, listener);
      }
    }

    // Kept keys take their new value here; mayBeReplaced ensured it is the same object, or equal
    // with the same subscriber.
    externalTradeHistorySubscriptions.putAll(newExternalSubscriptions);

    return futureSubscriptionSet;
  }

  private static boolean mayBeReplaced(TradeHistorySubscription subscriptionTakenFromFutureSet,
      TradeHistorySubscription subscriptionFromExternals) {
    // && binds tighter than ||, so this means same object, or equal with the identical subscriber
    // object; equal subscriptions with different subscribers are not replaceable.
    return subscriptionTakenFromFutureSet == subscriptionFromExternals
        || subscriptionTakenFromFutureSet.equals(subscriptionFromExternals)
        && (subscriptionTakenFromFutureSet.getSubscriber() == subscriptionFromExternals.getSubscriber());
  }


  /**
   * Builds one subscription per repository key at that key's maximum offset, preferring the
   * caller's subscription for the same key when it reaches back at least as far; external keys the
   * repository lacks are added unchanged.
   */
  private Map<TimeMachineSubscription, TradeHistorySubscription> createFutureSubscriptionSet(
      DataContext dataContext, List<TradeHistorySubscription> newSubscriptionsList) {

    Map<TimeMachineSubscription, TradeHistorySubscription> newSubscriptionMap =
        new HashMap<TimeMachineSubscription, TradeHistorySubscription>();

    for (TradeHistorySubscription subscription : newSubscriptionsList) {
      newSubscriptionMap.put(subscription.getUnderlyingSubscription(), subscription);
    }

    Map<TimeMachineSubscription, Integer> newMaxHistoricalOffset = calculateMaxHistoricalOffset();
    Map<TimeMachineSubscription, TradeHistorySubscription> futureSubscriptionSet =
        new HashMap<TimeMachineSubscription, TradeHistorySubscription>();

    for (Map.Entry<TimeMachineSubscription, Integer> entry : newMaxHistoricalOffset.entrySet()) {
      TimeMachineSubscription subscription = entry.getKey();
      int offset = entry.getValue();

      // Built from the key's symbol and period with the computed maximum offset.
      TimeMachineSubscription compositeSubscription =
          new TimeMachineSubscription(subscription.getSymbol(), subscription.getPeriod(), offset);

      TradeHistorySubscription tradeHistorySubscription =
          subscriptionBuilder.buildSubscription(compositeSubscription, dataContext);

      // Removing the match leaves newSubscriptionMap holding only external keys the repository
      // does not list, which the second loop adds.
      TradeHistorySubscription externalSubscription = newSubscriptionMap.remove(subscription);
      // Checked only when assertions are enabled: an external subscription for the same key is
      // expected to share the built one's end date.
      assert externalSubscription == null
          || externalSubscription.getEndDate() == tradeHistorySubscription.getEndDate();

      // The external one wins when it begins no later: built begin 1000 with external begin 800 or
      // 1000 picks the external, while external begin 1200 keeps the built one.
      if (externalSubscription != null
          && externalSubscription.getBeginDate() <= tradeHistorySubscription.getBeginDate()) {
        tradeHistorySubscription = externalSubscription;
      }

      futureSubscriptionSet.put(subscription, tradeHistorySubscription);
    }

    for (Map.Entry<TimeMachineSubscription, TradeHistorySubscription> entry : newSubscriptionMap.entrySet()) {
      TimeMachineSubscription key = entry.getKey();
      TradeHistorySubscription value = entry.getValue();
      futureSubscriptionSet.put(key, value);
    }

    return futureSubscriptionSet;
  }

  /**
   * One entry per key the repository lists, valued by calculateMaximumHistoricalOffset for that
   * key.
   */
  private Map<TimeMachineSubscription, Integer> calculateMaxHistoricalOffset() {
    Set<TimeMachineSubscription> currentSubscriptions = timeMachineRepository.getAllSubscriptions();
    Map<TimeMachineSubscription, Integer> newMaxHistoricalOffset =
        new HashMap<TimeMachineSubscription, Integer>();

    for (TimeMachineSubscription subscription : currentSubscriptions) {
      int maxHistoricalOffset = timeMachineRepository.calculateMaximumHistoricalOffset(subscription);
      newMaxHistoricalOffset.put(subscription, maxHistoricalOffset);
    }
    return newMaxHistoricalOffset;
  }


  @SuppressWarnings({"unchecked", "rawtypes"})
  private TimeMachineUpdateListener<T> unsafeSubscriberCast(TradeHistorySubscription subscription) {
    // The raw cast compiles past generics; at run time only the TimeMachineUpdateListener type is
    // checked, so a subscriber not implementing it throws ClassCastException here, while T itself
    // is never checked.
    return (TimeMachineUpdateListener<T>) (TimeMachineUpdateListener) subscription.getSubscriber();
  }
}
