/*
 * Defines hooks for subscription, unsubscription, shrink, time-machine creation, external
 * subscription and close events, and offers two ready instances. DO_NOTHING ignores every event,
 * while LOG_DUMPER writes each event as a debug message to this class's logger. Each LOG_DUMPER
 * hook checks debugEnabled first, so its message strings are concatenated only when debug output
 * is on.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineUpdateListener;

import java.util.Set;

public abstract class MarketCentralCruiseControl {
  /**
   * Used by LOG_DUMPER's hooks; DO_NOTHING never touches it.
   */
  private static final Logging log = Logging.getLogging(MarketCentralCruiseControl.class);

  /**
   * MarketCentral.LOGGER refers to this instance, so its hook calls there have no effect.
   */
  public static final MarketCentralCruiseControl DO_NOTHING = new MarketCentralCruiseControl() {

    @Override
    public void onSubscription(TimeMachineSubscription subscription, TimeMachineUpdateListener<?> listener) {}

    @Override
    public void onUnsubscription(TimeMachineSubscription subscription, TimeMachineUpdateListener<?> listener) {}

    @Override
    public void onShrinkSubscription() {}

    @Override
    public void afterShrinkSubscription(Set<TimeMachineSubscription> realSubscriptions,
        Set<TimeMachineSubscription> subscriptionsWithTimeMachines,
        Set<TimeMachineSubscription> allRequestedSubscriptions) {}

    @Override
    public void onTimeMachineCreation(TimeMachineSubscription subscription, TimeMachine tm) {}

    @Override
    public void onClose() {}

    @Override
    public void onCloseSubscriptions() {}

    @Override
    public void onExternalSubscription(TradeHistorySubscription subscription) {}

    @Override
    public void onExternalUnsubscription(ISubscription subscr) {}
  };

  /**
   * Assigned to MarketCentral.LOGGER, this would route its hooks to debug output, which still
   * appears only when debug is enabled for this class's logger.
   */
  public static final MarketCentralCruiseControl LOG_DUMPER = new MarketCentralCruiseControl() {

    @Override
    public void onSubscription(TimeMachineSubscription subscription, TimeMachineUpdateListener<?> listener) {
      if (log.debugEnabled())
        log.debug("Subscription arrives [" + subscription + "] with listener [" + listener + "]");
    }

    @Override
    public void onUnsubscription(TimeMachineSubscription subscription, TimeMachineUpdateListener<?> listener) {
      if (log.debugEnabled())
        log.debug("Unsubscription arrives [" + subscription + "] with listener [" + listener + "]");
    }

    @Override
    public void onShrinkSubscription() {
      if (log.debugEnabled())
        log.debug("Shrinking subscription");

    }

    @Override
    public void afterShrinkSubscription(Set<TimeMachineSubscription> realSubscriptions,
        Set<TimeMachineSubscription> subscriptionsWithTimeMachines,
        Set<TimeMachineSubscription> allRequestedSubscriptions) {
      // Prints each of the three sets on its own line using their toString output.
      if (log.debugEnabled())
        log.debug("Shrinking subscription is done: " + "\nReal subscriptions: " + realSubscriptions
            + "\nSubscriptions with TimeMachines: " + subscriptionsWithTimeMachines + "\nRequested subscriptions set:"
            + allRequestedSubscriptions);
    }

    @Override
    public void onTimeMachineCreation(TimeMachineSubscription subscription, TimeMachine tm) {
      if (log.debugEnabled())
        log.debug("Time Machine for [" + subscription + "] was created [" + tm + "]");

    }


    @Override
    public void onClose() {
      if (log.debugEnabled())
        log.debug("Market central is going to close.");

    }


    @Override
    public void onCloseSubscriptions() {
      if (log.debugEnabled())
        log.debug("Market central is going to clear all subscriptions.");

    }


    @Override
    public void onExternalSubscription(TradeHistorySubscription subscription) {
      if (log.debugEnabled())
        log.debug("External subscription for " + subscription);

    }


    @Override
    public void onExternalUnsubscription(ISubscription subscr) {
      if (log.debugEnabled())
        log.debug("Removing from external subscription. " + subscr);

    }

  };

  /**
   * Receives the subscription key and the listener being registered for it.
   */
  public abstract void onSubscription(TimeMachineSubscription subscription, TimeMachineUpdateListener<?> listener);

  public abstract void onUnsubscription(TimeMachineSubscription subscription, TimeMachineUpdateListener<?> listener);

  /**
   * MarketCentral calls this at the start of shrinkSubscription, before any set is rebuilt.
   */
  public abstract void onShrinkSubscription();

  /**
   * From MarketCentral, realSubscriptions is the key set last handed on, and the other two are the
   * repository's key sets, all passed as read-only views.
   */
  public abstract void afterShrinkSubscription(Set<TimeMachineSubscription> realSubscriptions,
      Set<TimeMachineSubscription> subscriptionsWithTimeMachines, Set<TimeMachineSubscription> allRequestedSubscriptions);

  public abstract void onTimeMachineCreation(TimeMachineSubscription subscription, TimeMachine tm);

  /**
   * MarketCentral calls this first in close, before the external subscriber is closed.
   */
  public abstract void onClose();

  /**
   * MarketCentral calls this first in closeAllSubscriptions, before any time machine is disposed.
   */
  public abstract void onCloseSubscriptions();

  public abstract void onExternalSubscription(TradeHistorySubscription subscription);

  public abstract void onExternalUnsubscription(ISubscription subscr);
}
