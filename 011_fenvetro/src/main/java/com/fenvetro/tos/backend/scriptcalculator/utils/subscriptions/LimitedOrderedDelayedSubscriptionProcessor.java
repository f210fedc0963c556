/*
 * Defers subscribe and unsubscribe calls to an upstream SubscriptionHost onto background workers,
 * and caps how many keys are subscribed upstream at one time. Caller-facing subscribe and
 * unsubscribe only swap an immutable per-key State in a concurrent map and enqueue the key.
 * Workers poll the two queues in the configured order and move each key through its statuses with
 * compare-and-replace loops. One shared mainListener is registered upstream per key and passes
 * each update on to that key's current listener set.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils.subscriptions;

import com.fenvetro.logging.Logging;
import com.fenvetro.monitoring.MetricRegistry;
import com.fenvetro.tos.backend.scriptcalculator.utils.Listener;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LimitedOrderedDelayedSubscriptionProcessor<K, V> implements SubscriptionHost<K, V> {
  private static final Logging log = Logging.getLogging(LimitedOrderedDelayedSubscriptionProcessor.class);

  private final SubscriptionHost<K, V> upstream;
  private final DelayedSubscriptionOrder order;
  /**
   * Entries change only through replace or remove against the exact State that was read, so
   * concurrent writers retry instead of overwriting each other. An entry is removed only after an
   * unsubscription finishes with no listeners left.
   */
  private final ConcurrentMap<K, State<K, V>> subscriptionStatus = new ConcurrentHashMap<>();
  private final Queue<Holder<K>> subscriptionQueue = new ConcurrentLinkedQueue<>();
  /**
   * Keys whose listener set became empty; workers also put a key back here while its subscription
   * is still in progress.
   */
  private final Queue<Holder<K>> unsubscriptionQueue = new ConcurrentLinkedQueue<>();
  /**
   * Shared sequence source, so each queued Holder gets a strictly increasing id.
   */
  private final AtomicLong counter = new AtomicLong();
  /**
   * Incremented only after upstream subscribe returns and decremented only after upstream
   * unsubscribe returns, so a call that throws leaves the count unchanged.
   */
  private final AtomicInteger subscribedRightNow = new AtomicInteger(0);
  /**
   * Read by the workers on every poll, so setSubscriptionLimit takes effect on the next poll;
   * lowering it unsubscribes nothing and only holds back new subscriptions.
   */
  private final AtomicInteger maximumAmountOfRequests;

  private final Listener<K, V> mainListener = new Listener<K, V>() {

    @Override
    public void onUpdate(K k, V update) {
      // Listener sets are never mutated after they are stored, so this loop walks a stable
      // snapshot even while other threads add or remove listeners.
      State<K, V> state = subscriptionStatus.get(k);
      if (state == null || state.listeners.isEmpty()) {
        return;
      }
      for (Listener<K, V> listener : state.listeners) {
        listener.onUpdate(k, update);
      }

    }
  };

  public LimitedOrderedDelayedSubscriptionProcessor(
      SubscriptionHost<K, V> upstream,
      DelayedSubscriptionOrder order,
      Executor executorService,
      int amountOfProcessors,
      int maximumAmountOfRequests,
      MetricRegistry metricRegistry) {
    this.maximumAmountOfRequests = new AtomicInteger(maximumAmountOfRequests);
    this.upstream = upstream;
    this.order = order;
    // The Worker holds only the processor reference, so one instance is submitted repeatedly;
    // amountOfProcessors 4 runs the same loop on four executor tasks.
    Worker w = new Worker(this);
    for (int i = 0; i < amountOfProcessors; i++) {
      executorService.execute(w);
    }

    metricRegistry.registerObservable("expression.pending", "", subscriptionQueue::size);
    metricRegistry.registerObservable("unsubscribe-queue", "", unsubscriptionQueue::size);
  }

  public void setSubscriptionLimit(int newValue) {
    maximumAmountOfRequests.set(newValue);
  }

  public int getSubscriptionLimit() {
    return maximumAmountOfRequests.get();
  }

  @Override
  public void subscribe(K key, Listener<K, V> listener) {
    State<K, V> zeroState = new State<>(Status.WAITING_FOR_PROCESSING, Collections.singleton(listener));
    do {
      State<K, V> current;
      // Only the caller that creates the entry enqueues the key, so a fresh key is queued once
      // however many listeners arrive.
      if ((current = subscriptionStatus.putIfAbsent(key, zeroState)) == null) {
        subscriptionQueue.add(new Holder<>(key, counter));
        return;
      }
      Set<Listener<K, V>> listeners = new HashSet<>(current.listeners);
      if (!listeners.add(listener)) {
        return;
      }
      // The status is kept as is: a key already subscribed or in progress needs no new queue
      // entry, because mainListener picks up the new listener.
      State<K, V> newState = new State<>(current.status, listeners);
      // Fails when another thread swapped the state in the meantime; the loop then rereads the
      // state and retries.
      if (subscriptionStatus.replace(key, current, newState)) {
        break;
      }
    } while (true);
  }

  @Override
  public void unsubscribe(K key, Listener<K, V> listener) {
    State<K, V> current;
    while ((current = subscriptionStatus.get(key)) != null) {
      if (!current.listeners.contains(listener)) {
        return;
      }
      Set<Listener<K, V>> newSet = new HashSet<>(current.listeners);
      newSet.remove(listener);
      State<K, V> newState = new State<>(current.status, newSet);
      if (subscriptionStatus.replace(key, current, newState)) {
        // Only the removal that empties the set enqueues the key; the entry stays in the map, with
        // no listeners, until a worker handles it.
        if (newSet.isEmpty()) {
          unsubscriptionQueue.add(new Holder<>(key, counter));
        }
        return;
      }
    }
  }

  public int getSubcriptionQueueSize() {
    return subscriptionQueue.size();
  }

  public int getUnsubscriptionQueueSize() {
    return unsubscriptionQueue.size();
  }

  public int getTotalAmountOfSubscribed() {
    return subscribedRightNow.intValue();
  }

  private boolean processNext() {
    // Returns true when one queue item was handled and false when nothing was ready, which makes
    // the worker sleep.
    switch (order) {
      case UNSUBSCRIPTION_FIRST:
        return processInUnsubscriptionFirstOrder();
      case SUBSCRIPTION_FIRST:
        return processInSubscriptionFirstOrder();
    }
    return false;
  }

  private boolean processInUnsubscriptionFirstOrder() {
    Holder<K> next = unsubscriptionQueue.poll();
    if (next != null) {
      processRealUnsubscription(next.key);
      return true;
    }
    // With a limit of 100 and 100 keys subscribed, pending subscriptions stay queued and this
    // returns false once no unsubscriptions are left.
    if (subscribedRightNow.get() < maximumAmountOfRequests.get()) {
      next = subscriptionQueue.poll();
      if (next != null) {
        processRealSubscription(next.key);
        return true;
      }
    }
    return false;

  }

  private boolean processInSubscriptionFirstOrder() {
    Holder<K> next;
    if (subscribedRightNow.get() < maximumAmountOfRequests.get()) {
      next = subscriptionQueue.poll();
      if (next != null) {
        processRealSubscription(next.key);
        return true;
      }
    }
    // Unsubscriptions still drain here when the limit blocks new subscriptions.
    next = unsubscriptionQueue.poll();
    if (next != null) {
      processRealUnsubscription(next.key);
      return true;
    }
    return false;
  }

  private void processRealSubscription(K key) {
    State<K, V> currentState = subscriptionStatus.get(key);
    boolean locked = false;
    // Locks the key only while it is waiting and still has listeners; if it was emptied or removed
    // meanwhile, this queue entry is dropped and the unsubscription path takes over the key.
    while (!locked && currentState != null && currentState.status == Status.WAITING_FOR_PROCESSING && !currentState.listeners.isEmpty()) {
      State<K, V> lockedState = new State<>(Status.SUBSCRIPTION_IN_PROGRESS, currentState.listeners);
      if (subscriptionStatus.replace(key, currentState, lockedState)) {
        locked = true;
        break;
      }
      currentState = subscriptionStatus.get(key);
    }
    if (locked) {
      boolean processedCorrectly = false;
      try {
        // Runs while the key is marked SUBSCRIPTION_IN_PROGRESS, which makes unsubscription
        // workers requeue the key instead of touching it.
        upstream.subscribe(key, mainListener);
        subscribedRightNow.incrementAndGet();
        processedCorrectly = true;
      } finally {
        // Runs even when upstream throws, so the key never stays in progress; the exception then
        // goes up to the worker, which logs it.
        force(key, Status.SUBSCRIPTION_IN_PROGRESS, processedCorrectly ? Status.SUBSCRIBED : Status.SUBSCRIPTION_FAILED);
      }
    }

  }

  /**
   * Both in-progress statuses are left out, so a key is never locked twice at once.
   */
  private static final Set<Status> ALLOWED_FOR_UNSUBSCRIPTION_STATUSES = EnumSet.of(
      Status.WAITING_FOR_PROCESSING,
      Status.SUBSCRIBED,
      Status.SUBSCRIPTION_FAILED);

  private void processRealUnsubscription(K key) {
    State<K, V> currentState = subscriptionStatus.get(key);
    // The key is put back at the tail and retried after the subscription settles.
    if (currentState != null && currentState.status == Status.SUBSCRIPTION_IN_PROGRESS) {
      unsubscriptionQueue.add(new Holder<>(key, counter));
      return;
    }
    boolean locked = false;
    // Once a listener has come back, the set is no longer empty and this unsubscription is
    // dropped.
    while (!locked && currentState != null && ALLOWED_FOR_UNSUBSCRIPTION_STATUSES.contains(currentState.status) && currentState.listeners.isEmpty()) {
      State<K, V> lockedState = new State<>(Status.UNSUBSCRIPTION_IN_PROGRESS, currentState.listeners);
      if (subscriptionStatus.replace(key, currentState, lockedState)) {
        locked = true;
        break;
      }
      currentState = subscriptionStatus.get(key);
    }
    if (locked) {
      // Uses the state read before locking: only SUBSCRIBED keys hold an upstream subscription,
      // while waiting or failed keys skip straight to cleanup.
      boolean shouldPerformUnsubscription = currentState.status == Status.SUBSCRIBED;
      boolean unsubscriptionCorrect = false;
      try {
        if (shouldPerformUnsubscription) {
          upstream.unsubscribe(key, mainListener);
          subscribedRightNow.decrementAndGet();
        }
        unsubscriptionCorrect = true;
      } catch (Throwable e) {
        if (unsubscriptionCorrect) {
          while (true) {
            State<K, V> current = subscriptionStatus.get(key);
            if (current == null) {
              break;
            } else if (current.listeners.isEmpty()) {
              if (subscriptionStatus.remove(key, current)) {
                break;
              }
            } else {
              State<K, V> newState = new State<>(Status.WAITING_FOR_PROCESSING, current.listeners);
              if (subscriptionStatus.replace(key, current, newState)) {
                subscriptionQueue.add(new Holder<>(key, counter));
                break;
              }
            }
          }
        } else {
          force(key, Status.UNSUBSCRIPTION_IN_PROGRESS, Status.SUBSCRIBED);
        }
        throw e;
      }
      if (unsubscriptionCorrect) {
        // The entry is removed if it is still empty; otherwise listeners arrived during the
        // unsubscription, so the key is reset to waiting and queued again. Both operations are
        // conditional, so a concurrent change causes a retry.
        while (true) {
          State<K, V> current = subscriptionStatus.get(key);
          if (current == null) {
            break;
          } else if (current.listeners.isEmpty()) {
            if (subscriptionStatus.remove(key, current)) {
              return;
            }
          } else {
            State<K, V> newState = new State<>(Status.WAITING_FOR_PROCESSING, current.listeners);
            if (subscriptionStatus.replace(key, current, newState)) {
              subscriptionQueue.add(new Holder<>(key, counter));
              return;
            }
          }
        }
      } else {
        force(key, Status.UNSUBSCRIPTION_IN_PROGRESS, Status.SUBSCRIBED);
      }
    }
  }

  /**
   * Keeps the listeners and changes only the status; returns false if the key is absent or has
   * already left the from status.
   */
  private boolean force(K key, Status from, Status to) {
    State<K, V> current;
    while ((current = subscriptionStatus.get(key)) != null && current.status == from) {
      State<K, V> newState = new State<>(to, current.listeners);
      if (subscriptionStatus.replace(key, current, newState)) {
        return true;
      }
    }
    return false;
  }

  /**
   * State does not override equals, so the map's replace and remove succeed only against the very
   * instance read earlier.
   */
  private static class State<K, V> {
    private final Status status;
    private final Set<Listener<K, V>> listeners;

    private State(Status status, Set<Listener<K, V>> listeners) {
      this.status = status;
      this.listeners = listeners;
    }
  }

  /**
   * A key normally goes from waiting, through subscription in progress, to subscribed or failed;
   * once emptied it goes through unsubscription in progress and is then removed or set back to
   * waiting.
   */
  private enum Status {
    WAITING_FOR_PROCESSING,
    SUBSCRIPTION_IN_PROGRESS,
    SUBSCRIBED,
    SUBSCRIPTION_FAILED,
    UNSUBSCRIPTION_IN_PROGRESS,
  }

  private static class Worker implements Runnable {
    private final LimitedOrderedDelayedSubscriptionProcessor<?, ?> processor;

    private Worker(LimitedOrderedDelayedSubscriptionProcessor<?, ?> processor) {
      this.processor = processor;
    }

    @Override
    public void run() {
      // Sleeps 10 ms when idle. An InterruptedException restores the flag so the loop exits, while
      // any other error is logged and the loop carries on.
      while (!Thread.interrupted()) {
        try {
          if (!processor.processNext()) {
            Thread.sleep(10);
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        } catch (Throwable e) {
          log.error("Not supposed, but!", e);
        }
      }
    }
  }

  /**
   * A queue entry whose id comes from the processor's shared counter; the queues themselves are
   * plain FIFO.
   */
  private static class Holder<K> implements Comparable<Holder<K>> {
    private final K key;
    private final long id;

    private Holder(K key, AtomicLong counter) {
      this.key = key;
      this.id = counter.incrementAndGet();
    }

    @Override
    public int compareTo(Holder<K> o) {
      // Compares the ids directly instead of subtracting them, so large ids cannot overflow.
      return id < o.id ? -1 : (id == o.id ? 0 : 1);
    }
  }
}
