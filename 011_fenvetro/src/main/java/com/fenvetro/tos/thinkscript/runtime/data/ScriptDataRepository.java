/*
 * Keeps one script's subscriptions to time-machine data in the data repository that the core
 * configuration supplies. There is one primary subscription, whose key comes from the
 * configuration, and any number of secondary subscriptions keyed by TimeMachineSubscription. Each
 * subscription hands its updates to a DataUpdateMultiplexer that holds that subscription's
 * listeners. onReinitData must run first: it fetches the repository, sets up the primary
 * subscription and moves the stage to INITIALIZED. The secondary methods, unsubscribePrimary and
 * subscribePrimaryForSecondaryLogic all require that stage. A secondary multiplexer is created on
 * the first subscribe for its key and torn down when its last listener leaves, and afterReinitData
 * and dispose insist that none remain.
 */
package com.fenvetro.tos.thinkscript.runtime.data;

import com.fenvetro.tos.thinkscript.data.ScriptCoreConfigurationApi;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data repository for script.
 */
public class ScriptDataRepository {
    private final String name;
    private final ScriptCoreConfigurationApi coreConfiguration;
    /**
     * Holds one multiplexer per secondary key, from the first subscribe for that key until its
     * last listener is removed; a request with a larger historical offset swaps in a fresh
     * multiplexer under the same entry.
     */
    private final Map<TimeMachineSubscription, DataUpdateMultiplexer> secondarySubscriptions =
        new ConcurrentHashMap<>();
    /**
     * Created once in the constructor and kept across reinits; when the primary key changes, this
     * same object is unsubscribed under the old key and subscribed under the new one.
     */
    private final DataUpdateMultiplexer primaryDataUpdateListener;
    /**
     * Remembers which time machine got the primary multiplexer as an MI data listener, so
     * removeCurrentPrimarySubscription can detach it from that machine.
     */
    private ITimeMachine tmWhichHasPrimaryDataUpdateListener;
    private TimeMachineSubscription primarySubscription;
    /**
     * Refetched from the configuration on each onReinitData and null before the first one, so any
     * method that reads it earlier throws NullPointerException.
     */
    private DataRepository<ITimeMachine> currentDataRepository;

    /**
     * NOT_INITIALIZED before the first onReinitData and after dispose, IN_REINIT while
     * onReinitData runs, and INITIALIZED afterwards; ensureInitialized rejects both other stages.
     */
    private enum InitializationStage {NOT_INITIALIZED, IN_REINIT, INITIALIZED}

    private InitializationStage currentStage = InitializationStage.NOT_INITIALIZED;

    public ScriptDataRepository(String name, ScriptCoreConfigurationApi coreConfiguration) {
        this.name = name;
        this.coreConfiguration = coreConfiguration;
        this.primaryDataUpdateListener = new DataUpdateMultiplexer("Primary subscription for " + name);
    }

    public void onReinitData() {
        // Set first, so initialized-only methods called while the reinit is in progress are
        // rejected.
        currentStage = InitializationStage.IN_REINIT;
        currentDataRepository = coreConfiguration.getDataRepository();
        TimeMachineSubscription newPrimaryKey = createNewProposedSubscription();

        // An unchanged key keeps its existing subscription and only a different key drops the old
        // one, while updatePrimarySubscription below runs in both cases.
        if (primarySubscription != null && !primarySubscription.equals(newPrimaryKey)) {
            removeCurrentPrimarySubscription();
        }

        updatePrimarySubscription(newPrimaryKey);

        finishReinitData();
    }

    private void finishReinitData() {
        // Fails if the stage moved away from IN_REINIT while the reinit steps ran, for example
        // because dispose reset it.
        if (currentStage != InitializationStage.IN_REINIT) {
            throw new IllegalStateException("Can't process. Stage of current class is wrong");
        }
        currentStage = InitializationStage.INITIALIZED;
    }

    /**
     * Only checks, changing nothing: every secondary subscription must have been released through
     * unsubscribeSecondary, and the primary key must still equal what the configuration proposes
     * now.
     */
    public void afterReinitData() {
        if (!secondarySubscriptions.isEmpty()) {
            throw new IllegalStateException("Secondary subscription was not cleared properly.");
        }
        if (primarySubscription == null) {
            throw new IllegalStateException("Primary key was not initialized properly");
        }
        if (!createNewProposedSubscription().equals(primarySubscription)) {
            throw new IllegalStateException("Primary key was not changed properly");
        }
    }

    public void dispose() {
        // All secondary listeners must be unsubscribed first. The primary subscription is dropped
        // here, and the reset stage means another onReinitData is needed before initialized-only
        // calls work again.
        if (!secondarySubscriptions.isEmpty()) {
            throw new IllegalStateException("Trying to dispose not completely empty source");
        }
        if (primarySubscription != null) {
            removeCurrentPrimarySubscription();
        }
        currentStage = InitializationStage.NOT_INITIALIZED;
    }

    /**
     * Skips the stage check and returns the primary time machine at once; it still needs the
     * repository set by an earlier onReinitData.
     */
    public ITimeMachine subscribePrimary(DataUpdateListener listener) {
        primaryDataUpdateListener.addListener(listener);
        return getPrimaryTimeMachine();
    }

    public ITimeMachine getPrimaryTimeMachine() {
        return currentDataRepository.getTimeMachine(primarySubscription);
    }

    public ITimeMachine subscribePrimaryForPrimaryDataUpdate(DataUpdateListener listener) {
        // does not require the initialized stage
        primaryDataUpdateListener.addListenerToHead(listener);
        return currentDataRepository.getTimeMachine(primarySubscription);
    }

    /**
     * Subscribes primary listener which priority should be higher then others
     * Typically listener is based on secondary data update and should be called on the stage
     * before other listeners
     * @param listener - priority listener
     * @return - returns immediately current time machine instance
     */
    public ITimeMachine subscribePrimaryForSecondaryLogic(DataUpdateListener listener) {
        ensureInitialized();

        primaryDataUpdateListener.addListenerToHead(listener);
        return currentDataRepository.getTimeMachine(primarySubscription);
    }

    public void unsubscribePrimary(DataUpdateListener listener) {
        ensureInitialized();
        primaryDataUpdateListener.removeListener(listener);
    }

    /**
     * Subscribes external registry that will have nothing in common with script itself
     * @param key - key to subscribe
     * @param listener - listener to subscribe
     * @return - returns current time machine instance (whether it is existed or not)
     */
    public ITimeMachine subscribeSecondaryForExternalRegistry(
        TimeMachineSubscription key, DataUpdateListener listener)
    {
        // The external listener goes to the head of the key's multiplexer, whereas
        // subscribeSecondary appends. The multiplexer is then subscribed to the repository under
        // the key on every call.
        DataUpdateMultiplexer currentSecondarySubscription = createOrUpdateSecondaryMultiplexer(key);

        currentSecondarySubscription.addListenerToHead(listener);
        currentDataRepository.subscribe(key, currentSecondarySubscription);
        return currentDataRepository.getTimeMachine(key);
    }

    /**
     * Subscribes for secondary update.
     * @param key - key to subscribe
     * @param listener - listener to subscribe
     * @return - returns immediately current time machine instance
     */
    public ITimeMachine subscribeSecondary(TimeMachineSubscription key, DataUpdateListener listener) {
        DataUpdateMultiplexer currentSecondarySubscription = createOrUpdateSecondaryMultiplexer(key);

        currentSecondarySubscription.addListener(listener);
        currentDataRepository.subscribe(key, currentSecondarySubscription);

        return currentDataRepository.getTimeMachine(key);
    }

    /**
     * Returns a new multiplexer on the first use of a key, a replacement when the requested key's
     * historical offset is larger, and otherwise the existing one. Example: with a stored offset
     * of 10, a request for 50 gets a replacement, while a request for 5 keeps the offset-10
     * multiplexer.
     */
    private DataUpdateMultiplexer createOrUpdateSecondaryMultiplexer(TimeMachineSubscription key) {
        ensureInitialized();
        DataUpdateMultiplexer currentSecondarySubscription = secondarySubscriptions.get(key);

        // An entry whose multiplexer has no key would make the offset comparison below throw, so
        // it is reported as inconsistent state instead.
        if (currentSecondarySubscription != null && currentSecondarySubscription.getKey() == null) {
            throw new IllegalArgumentException("Can't process subscription for " + key
                + ". Inconsistent internal state. Key can't be null in that case.");
        }

        if (currentSecondarySubscription == null) {
            currentSecondarySubscription = internalSubscribeSecondary(key);
        } else if (currentSecondarySubscription.getKey().getHistoricalOffset() < key.getHistoricalOffset()) {
            // The multiplexer keeps its key, so a new multiplexer replaces the old one
            currentSecondarySubscription = internalUpdateSecondarySubscription(key);
        }
        return currentSecondarySubscription;
    }

    public void unsubscribeSecondary(TimeMachineSubscription key, DataUpdateListener listener) {
        ensureInitialized();
        DataUpdateMultiplexer currentSecondarySubscription = secondarySubscriptions.get(key);

        // A missing entry and an unregistered listener are both reported as the same
        // double-unsubscribe error.
        if (currentSecondarySubscription == null) {
            throw new IllegalStateException("Can't remove listeners, some one has done that before");
        }

        if (!currentSecondarySubscription.removeListener(listener)) {
            throw new IllegalStateException("Can't remove listeners, some one has done that before");
        }

        // When the last listener leaves, the multiplexer and its repository subscription are
        // released, which afterReinitData and dispose require.
        if (currentSecondarySubscription.isEmpty()) {
            internalUnsubscribeSecondary(key);
        }
    }

    /**
     * Reverses internalSubscribeSecondary: it unsubscribes the multiplexer from the repository,
     * closes it and drops its map entry.
     */
    private void internalUnsubscribeSecondary(TimeMachineSubscription key) {
        DataUpdateMultiplexer currentSecondarySubscription = secondarySubscriptions.get(key);

        if (currentSecondarySubscription == null) {
            throw new IllegalStateException("Can't unsubscribe secondary. No secondary subscription for " + key);
        }
        currentDataRepository.unsubscribe(key, currentSecondarySubscription);
        currentSecondarySubscription.close();
        secondarySubscriptions.remove(key);
    }

    /**
     * @param key - key to subscribe
     */
    private DataUpdateMultiplexer internalSubscribeSecondary(TimeMachineSubscription key) {
        if (key == null) {
            throw new IllegalArgumentException("Key can't be null");
        }
        DataUpdateMultiplexer currentSecondarySubscription = secondarySubscriptions.get(key);
        if (currentSecondarySubscription != null) {
            throw new IllegalStateException("Can't subscribe secondary. Already subscribed for " + key);
        }

        ITimeMachine currentTm = currentDataRepository.getTimeMachine(key);
        currentSecondarySubscription = new DataUpdateMultiplexer(key, createSecondaryName(key), currentTm);

        secondarySubscriptions.put(key, currentSecondarySubscription);

        return currentSecondarySubscription;
    }

    /**
     * @param key - key to update the subscription for
     */
    private DataUpdateMultiplexer internalUpdateSecondarySubscription(TimeMachineSubscription key) {
        if (key == null) {
            throw new IllegalArgumentException("Key can't be null");
        }
        DataUpdateMultiplexer currentSecondarySubscription = secondarySubscriptions.get(key);

        if (currentSecondarySubscription == null) {
            throw new IllegalArgumentException(
                "Can't update subscription " + key  + ". Not subscribed yet.");
        }

        // The replacement is built from the old multiplexer, which is then closed and unsubscribed
        // under the same key; the caller subscribes the replacement afterwards.
        final DataUpdateMultiplexer newSubscription =
            new DataUpdateMultiplexer(key, createSecondaryName(key), currentSecondarySubscription);

        currentSecondarySubscription.close();
        currentDataRepository.unsubscribe(key, currentSecondarySubscription);

        secondarySubscriptions.put(key, newSubscription);

        return newSubscription;
    }

    private String createSecondaryName(TimeMachineSubscription key) {
        return "Secondary subscription on " + key + " for " + name;
    }

    /**
     * The repository unsubscribe needs the old key, so it runs before primarySubscription is
     * cleared.
     */
    private void removeCurrentPrimarySubscription() {
        currentDataRepository.unsubscribe(primarySubscription, primaryDataUpdateListener);
        primarySubscription = null;
        if (tmWhichHasPrimaryDataUpdateListener != null) {
            tmWhichHasPrimaryDataUpdateListener.removeMiDataListener(primaryDataUpdateListener);
        }
    }

    /**
     * Subscribes the primary multiplexer under the new key. When the repository already has a time
     * machine for that key, it also attaches the multiplexer to the head of that machine's MI data
     * listeners.
     */
    private void updatePrimarySubscription(TimeMachineSubscription key) {
        primarySubscription = key;

        currentDataRepository.subscribe(primarySubscription, primaryDataUpdateListener);
        ITimeMachine timeMachine = currentDataRepository.getTimeMachine(key);
        if (timeMachine != null) {
            tmWhichHasPrimaryDataUpdateListener = timeMachine;
            tmWhichHasPrimaryDataUpdateListener.addMiDataListenerToHead(primaryDataUpdateListener);
        }
    }

    /**
     * The primary key depends only on the core configuration; afterReinitData calls this again to
     * detect a configuration change since the reinit.
     */
    private TimeMachineSubscription createNewProposedSubscription() {
        return TimeMachineSubscription.createPrimaryKey(coreConfiguration);
    }

    private void ensureInitialized() {
        if (!(currentStage == InitializationStage.INITIALIZED)) {
            throw new IllegalStateException("Can't process this method on not initialized properly class: " +
                currentStage);
        }
    }
}
