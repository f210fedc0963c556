/*
 * Turns each new collection of time-machine subscriptions into changes to the time machine
 * repository and to the external trade-history subscriptions. processNewSubscription diffs the
 * stored SubscriptionState against the new one, and processSubscriptionDiff then walks removals,
 * replacements, stable entries and new entries. That walk gathers the machines for the
 * repository's next set plus the real subscriptions to add and remove, and applies them at the
 * end. A base subscription and its companions are mapped to one shared time machine. Forced
 * resubscription requests are held until the next processNewSubscription, which consumes them.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.collector.SubscriptionCollection;
import com.fenvetro.tos.thinkscript.qd.subscription.collector.SubscriptionCollector;
import com.fenvetro.tos.thinkscript.qd.subscription.collector.SubscriptionDiff;
import com.fenvetro.tos.thinkscript.qd.subscription.collector.SubscriptionState;
import com.fenvetro.tos.thinkscript.qd.subscription.collector.SubscriptionStateBuilder;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineUpdateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class TradeHistorySubscriptionsCentral<T extends TimeMachine> {

    private final TimeMachineRepository<T> repository;

    private final ExternalSubscriber externalSubscriber;

    private final TimeMachineBuilder<T> timeMachineBuilder;

    /**
     * Subscriptions named through forceSubscriptionToResubscribe; they are read while the next
     * diff is processed and cleared after it.
     */
    private final Set<TimeMachineSubscription> forcedToBeSubscriberAgain = new HashSet<>();
    /**
     * When set, the next processNewSubscription uses diffForceAll and resubscribes every stable
     * entry.
     */
    private final AtomicBoolean forceResubscribeAll = new AtomicBoolean(false);

    /**
     * Describes the subscriptions now applied; it starts EMPTY, so the first call treats every
     * base subscription as new.
     */
    private SubscriptionState currentState = SubscriptionStateBuilder.EMPTY;

    public TradeHistorySubscriptionsCentral(
        TimeMachineRepository<T> repository,
        ExternalSubscriber externalSubscriber,
        TimeMachineBuilder<T> timeMachineBuilder
    ) {
        this.repository = repository;
        this.externalSubscriber = externalSubscriber;
        this.timeMachineBuilder = timeMachineBuilder;
    }

    public void processNewSubscription(DataContext dataContext, SubscriptionCollection set) {
        SubscriptionState newState = SubscriptionStateBuilder.build(set);
        // Both flags are still set while processSubscriptionDiff runs, and its stable-entry loops
        // read them.
        SubscriptionDiff diff = forceResubscribeAll.get()
            ? SubscriptionCollector.diffForceAll(currentState, newState)
            : SubscriptionCollector.diff(
                currentState,
                newState,
                forcedToBeSubscriberAgain
            );
        processSubscriptionDiff(dataContext, currentState, newState, diff);
        // The state stored is built from newState and the diff, not taken from newState directly.
        currentState = SubscriptionCollector.applyRealDiff(newState, diff);
        // The forced requests are reset only after processing, so requests made during processing
        // are lost.
        forcedToBeSubscriberAgain.clear();
        forceResubscribeAll.set(false);
    }

    public void forceSubscriptionToResubscribe(TimeMachineSubscription... subscriptions) {
        Collections.addAll(forcedToBeSubscriberAgain, subscriptions);
    }

    public void forceAllSubscriptionsToResubscribe() {
        forceResubscribeAll.set(true);
    }

    public void clear() {
        // Works from currentState, because clear removes everything that is now applied, with no
        // diff involved.
        Collection<TimeMachineSubscription> allBaseSubscriptions = currentState.getAllBaseSubscriptions();
        List<TradeHistorySubscription> realSubscriptionToRemove = new ArrayList<>();
        for (TimeMachineSubscription subscription : allBaseSubscriptions) {
            doRemove(
                subscription,
                currentState.getRealSubscriptionForBaseSubscription(subscription),
                currentState,
                realSubscriptionToRemove
            );
        }
        // Machines were already disposed through doRemove, so only the external subscriptions
        // remain to drop.
        removeExternalSubscriptions(realSubscriptionToRemove);
        forceResubscribeAll.set(false);
        forcedToBeSubscriberAgain.clear();
        currentState = SubscriptionStateBuilder.EMPTY;
    }

    private void removeExternalSubscriptions(List<TradeHistorySubscription> realSubscriptionToRemove) {
        for (TradeHistorySubscription subscription : realSubscriptionToRemove) {
            MarketCentral.LOGGER.onExternalUnsubscription(subscription);
            externalSubscriber.removeFromExternalSubscription(subscription);
        }
    }

    private void processSubscriptionDiff(
        DataContext dataContext,
        SubscriptionState prevState,
        SubscriptionState nextState,
        SubscriptionDiff diff
    ) {
        List<TradeHistorySubscription> realSubscriptionToAdd = new ArrayList<>();
        List<TradeHistorySubscription> realSubscriptionToRemove = new ArrayList<>();
        Map<TimeMachineSubscription, T> futureTimeMachinesMap = new HashMap<>();
        Map<TimeMachineSubscription, T> updateTimeMachinesMap = new HashMap<>();
        // Removals run first, against prevState, because the removed subscriptions no longer exist
        // in nextState.
        for (TimeMachineSubscription subscription : diff.toRemoveSet()) {
            doRemove(
                subscription,
                diff.toRemove(subscription),
                prevState,
                realSubscriptionToRemove
            );
        }
        for (TimeMachineSubscription subscription : diff.toReplaceSet()) {
            SubscriptionDiff.Pair pair = diff.toReplace(subscription);
            TradeHistorySubscription prev = pair.first;
            TradeHistorySubscription next = pair.second;
            doResubscribeJob(
                dataContext,
                prevState,
                nextState,
                subscription,
                prev,
                next,
                futureTimeMachinesMap,
                realSubscriptionToAdd,
                realSubscriptionToRemove
            );
        }
        // A stable entry is resubscribed only when forced; it is torn down and rebuilt with its
        // same real subscription.
        for (TimeMachineSubscription subscription : diff.toKeepStableSet()) {
            if (!forceResubscribeAll.get()
                && !forcedToBeSubscriberAgain.contains(subscription)) {
                continue;
            }
            TradeHistorySubscription realSubscription = diff.toKeepStable(subscription);
            doResubscribeJob(
                dataContext,
                prevState,
                nextState,
                subscription,
                realSubscription,
                realSubscription,
                futureTimeMachinesMap,
                realSubscriptionToAdd,
                realSubscriptionToRemove
            );
        }
        // Unforced stable entries keep their machine or get a new one if the repository has none,
        // and are queued for update instead of resubscription.
        for (TimeMachineSubscription subscription : diff.toKeepStableSet()) {
            if (!forceResubscribeAll.get()
                && !forcedToBeSubscriberAgain.contains(subscription)) {
                T machine = repository.getTimeMachine(subscription);
                if (machine == null) {
                    TradeHistorySubscription ss = diff.toKeepStable(subscription);
                    assert ss != null;
                    machine = timeMachineBuilder.createMiData(ss, dataContext);
                    addTimeMachine(subscription, nextState, machine, futureTimeMachinesMap);
                } else {
                    futureTimeMachinesMap.put(subscription, machine);
                }
                checkCompanionsForTimeMachine(subscription, nextState, machine, futureTimeMachinesMap);
                updateTimeMachinesMap.put(subscription, machine);
            }
        }
        for (TimeMachineSubscription subscription : diff.toSubscribeSet()) {
            subscribe(
                subscription,
                diff.toSubscribe(subscription),
                dataContext,
                prevState,
                nextState,
                futureTimeMachinesMap,
                realSubscriptionToAdd
            );
        }
        // The repository's machine set is replaced by this map, so any subscription missing from
        // it loses its machine.
        repository.updateTimeMachinesSet(futureTimeMachinesMap);
        // Additions are sent before removals; a forced resubscription puts the same real
        // subscription in both lists.
        addExternalSubscriptions(realSubscriptionToAdd);
        removeExternalSubscriptions(realSubscriptionToRemove);
        // Kept machines are updated only after the repository and the external subscriptions have
        // changed.
        for (Map.Entry<TimeMachineSubscription, T> entry : updateTimeMachinesMap.entrySet()) {
            T timeMachine = entry.getValue();
            update(timeMachine, dataContext);
        }
    }

    private void addExternalSubscriptions(List<TradeHistorySubscription> realSubscriptionToAdd) {
        for (TradeHistorySubscription ss : realSubscriptionToAdd) {
            externalSubscriber.addToExternalSubscription(ss);
            MarketCentral.LOGGER.onExternalSubscription(ss);
        }
    }

    private void checkCompanionsForTimeMachine(
        TimeMachineSubscription subscription,
        SubscriptionState nextState,
        T timeMachine,
        Map<TimeMachineSubscription, T> futureTimeMachinesMap
    ) {
        // Companions of a kept machine must either have no machine or already share this one; the
        // check runs only when assertions are enabled.
        Set<TimeMachineSubscription> companionSubscriptions = nextState.getCompanionSubscriptions(subscription);
        for (TimeMachineSubscription companionSubscription : companionSubscriptions) {
            T existedTimeMachine = repository.getTimeMachine(companionSubscription);
            assert existedTimeMachine == null || existedTimeMachine == timeMachine;
        }
        for (TimeMachineSubscription ss : companionSubscriptions) {
            futureTimeMachinesMap.put(ss, timeMachine);
        }
    }

    private void doResubscribeJob(
        DataContext dataContext,
        SubscriptionState prevState,
        SubscriptionState nextState,
        TimeMachineSubscription subscription,
        TradeHistorySubscription prev,
        TradeHistorySubscription next,
        Map<TimeMachineSubscription, T> futureTimeMachinesMap,
        List<TradeHistorySubscription> realSubscriptionToAdd,
        List<TradeHistorySubscription> realSubscriptionToRemove
    ) {
        // currentState is still the previous state here, because processNewSubscription replaces
        // it only after processing returns.
        doRemove(subscription, prev, currentState, realSubscriptionToRemove);
        subscribe(
            subscription,
            next,
            dataContext,
            prevState,
            nextState,
            futureTimeMachinesMap,
            realSubscriptionToAdd
        );
    }

    private void subscribe(
        TimeMachineSubscription subscription,
        TradeHistorySubscription realSubscription,
        DataContext dataContext,
        SubscriptionState prevState,
        SubscriptionState nextState,
        Map<TimeMachineSubscription, T> futureTimeMachinesMap,
        List<TradeHistorySubscription> realSubscriptionToAdd
    ) {
        TimeMachineSubscription nextBaseSubscription = nextState.getBaseSubscriptionOrNull(subscription);
        // Only a subscription that is its own base in nextState can be subscribed; a companion
        // throws.
        if (nextBaseSubscription == null || !nextBaseSubscription.equals(subscription)) {
            throw new IllegalArgumentException("Can subscribe for base subscription only");
        }
        T machine =
            timeMachineBuilder.createMiData(
                realSubscription,
                dataContext);
        machine.establishDateShiftingListener(dataContext.getBeginDate());
        TimeMachineUpdateListener<T> subscriber = unsafeSubscriberCast(realSubscription);
        TimeMachineSubscription prevBaseSubscription = prevState.getBaseSubscriptionOrNull(subscription);
        // If it was also a base before, its old machine and the old companions' machines from
        // prevState are disposed first.
        if (prevBaseSubscription != null && subscription.equals(prevBaseSubscription)) {
            removeTimeMachines(subscription, prevState);
        }
        addTimeMachine(subscription, nextState, machine, futureTimeMachinesMap);
        repository.subscribe(subscription, subscriber);
        // An empty symbol flags the machine as erroneous and skips the external subscription,
        // while the machine stays registered.
        if (QDLiveHistoryDataSource.validateSubscriptionAndTimeMachine(realSubscription, machine)) {
            realSubscriptionToAdd.add(realSubscription);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private TimeMachineUpdateListener<T> unsafeSubscriberCast(TradeHistorySubscription subscription) {
        // Casting through the raw type lets the compiler accept T; because of erasure, T itself is
        // not checked at run time.
        return (TimeMachineUpdateListener<T>) (TimeMachineUpdateListener) subscription.getSubscriber();
    }

    /**
     * Disposes any machine now held by the subscription or its companions in state, then maps all
     * of them to one machine; for example, base A with companions B and C maps A, B and C to
     * machine.
     */
    private void addTimeMachine(
        TimeMachineSubscription subscription,
        SubscriptionState state,
        T machine,
        Map<TimeMachineSubscription, T> futureTimeMachinesMap
    ) {
        T prevTimeMachine = repository.getTimeMachine(subscription);
        if (prevTimeMachine != null) {
            repository.removeAndDisposeTimeMachine(subscription);
        }

        Set<TimeMachineSubscription> companionSubscriptions = state.getCompanionSubscriptions(subscription);
        for (TimeMachineSubscription companionSubscription : companionSubscriptions) {
            prevTimeMachine = repository.getTimeMachine(companionSubscription);
            if (prevTimeMachine != null) {
                repository.removeAndDisposeTimeMachine(companionSubscription);
            }
        }
        List<TimeMachineSubscription> all = new ArrayList<>(companionSubscriptions.size() + 1);
        all.add(subscription);
        all.addAll(companionSubscriptions);

        for (TimeMachineSubscription ss : all) {
            futureTimeMachinesMap.put(ss, machine);
        }
    }

    private void doRemove(
        TimeMachineSubscription subscription,
        TradeHistorySubscription realSubscription,
        SubscriptionState prevState,
        List<TradeHistorySubscription> realSubscriptionToRemove
    ) {
        TimeMachineSubscription baseSubscription = prevState.getBaseSubscriptionOrNull(subscription);
        // Only base subscriptions of prevState can be removed; anything else throws.
        if (baseSubscription == null || !baseSubscription.equals(subscription)) {
            throw new IllegalArgumentException("Can remove only base subscriptions!");
        }
        removeTimeMachines(subscription, prevState);
        // The real subscription is only queued here; the external removal happens later in a
        // batch.
        realSubscriptionToRemove.add(realSubscription);
    }

    private void removeTimeMachines(
        TimeMachineSubscription subscription,
        SubscriptionState prevState
    ) {
        TimeMachineSubscription baseSubscription = prevState.getBaseSubscriptionOrNull(subscription);
        // Companions are looked up in prevState and disposed only when the subscription has a base
        // there; its own machine is disposed in every case.
        if (baseSubscription != null) {
            Set<TimeMachineSubscription> companionSubscriptions = prevState.getCompanionSubscriptions(subscription);
            for (TimeMachineSubscription companionSubscription : companionSubscriptions) {
                repository.removeAndDisposeTimeMachine(companionSubscription);
            }
        }
        repository.removeAndDisposeTimeMachine(subscription);
    }

    /*
     * Adjusts timeMachine with applicable date range and corrections setting
     */
    private void update(T machine, DataContext dataContext) {
        assert machine != null;

        long beginDate = dataContext.getBeginDate();
        machine.establishDateShiftingListener(beginDate);
        // Both the listener and the offset follow the context's current begin date, so a changed
        // date shifts the kept machine.
        machine.refreshOffset(beginDate);

        // The correction setting is applied on every update, so a kept machine follows the current
        // context flag.
        if (dataContext.shouldApplyCorrections()) {
            machine.getData().enableCorrection();
        } else {
            machine.getData().disableCorrection();
        }
    }
}
