/*
 * Fans out each data event it receives to an ordered list of DataUpdateListener instances, calling
 * them in list order. It is also a listener of an ITimeMachine: when built with one, or when it
 * inherits one from a previous multiplexer, it registers itself at the head of that machine's
 * listeners. When updateMiData delivers a new machine, it moves its registration there and
 * broadcasts onDataSourceChange with the new machine as the Timeline. close detaches it from the
 * current machine. The optional key records which subscription it serves; name is used only by
 * toString.
 */
package com.fenvetro.tos.thinkscript.runtime.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineUpdateListener;
import com.fenvetro.tos.thinkscript.runtime.Timeline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataUpdateMultiplexer implements DataUpdateListener, TimeMachineUpdateListener<ITimeMachine> {

    private static final Logging log = Logging.getLogging(DataUpdateMultiplexer.class);

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while an event loop runs; each loop
     * iterates a snapshot, so a listener removed mid-dispatch still receives the current event.
     */
    private final List<DataUpdateListener> subscriptions = new CopyOnWriteArrayList<>();
    private final String name;
    @Nullable
    private final TimeMachineSubscription key;
    /**
     * Machine this instance is currently registered with; null until one is supplied, then
     * replaced by each updateMiData call.
     */
    private ITimeMachine timeMachine;

    /**
     * Keyless instance with no machine; it registers with a machine only once updateMiData is
     * called.
     */
    public DataUpdateMultiplexer(String name) {
        this.name = name;
        this.key = null;
    }

    public DataUpdateMultiplexer(@NotNull TimeMachineSubscription key, String name, ITimeMachine timeMachine) {
        if (key == null) {
            throw new IllegalArgumentException("Subscription can't be null");
        }

        this.key = key;
        this.name = name;
        if (timeMachine != null) {
            this.timeMachine = timeMachine;
            timeMachine.addMiDataListenerToHead(this);
        }
    }

    /**
     * Copies the previous multiplexer's listeners in order and shares its machine, registering
     * this instance with it as well; prevMultiplexer is not closed here and a null prevMultiplexer
     * fails with a NullPointerException when its listeners are copied.
     */
    public DataUpdateMultiplexer(@NotNull TimeMachineSubscription key, String name,
                                 DataUpdateMultiplexer prevMultiplexer) {
        if (key == null) {
            throw new IllegalArgumentException("Subscription can't be null");
        }

        this.key = key;
        this.name = name;
        subscriptions.addAll(prevMultiplexer.subscriptions);
        timeMachine = prevMultiplexer.timeMachine;
        if (timeMachine != null) {
            timeMachine.addMiDataListenerToHead(this);
        }
    }

    /**
     * An existing listener is removed and re-added, so these calls never duplicate it and it moves
     * to the tail, being notified last.
     */
    public void addListener(DataUpdateListener listener) {
        if (subscriptions.contains(listener)) {
            subscriptions.remove(listener);
        }
        subscriptions.add(listener);
    }

    /**
     * Same as addListener but moves the listener to the head, so it is notified before all others.
     */
    public void addListenerToHead(DataUpdateListener listener) {
        if (subscriptions.contains(listener)) {
            subscriptions.remove(listener);
        }
        subscriptions.add(0, listener);
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean removeListener(DataUpdateListener listener) {
        return subscriptions.remove(listener);
    }

    @Override
    public void onIncrementalChange(Timeline data_source) {
        for (DataUpdateListener subscription : subscriptions) {
            subscription.onIncrementalChange(data_source);
        }
    }

    @Override
    public void onError(Timeline data_source) {
        for (DataUpdateListener subscription : subscriptions) {
            subscription.onError(data_source);
        }
    }

    @Override
    public void onCorpActionsChange(Timeline data_source) {
        for (DataUpdateListener subscription : subscriptions) {
            subscription.onCorpActionsChange(data_source);
        }
    }

    @Override
    public void onDataChanged(Timeline data_source, int new_changed_from) {
        for (DataUpdateListener subscription : subscriptions) {
            subscription.onDataChanged(data_source, new_changed_from);
        }
    }

    @Override
    public void onFullDataChange(Timeline data_source) {
        for (DataUpdateListener subscription : subscriptions) {
            subscription.onFullDataChange(data_source);
        }
    }

    @Override
    public void onDataSourceChange(Timeline newSource) {
        for (DataUpdateListener subscription : subscriptions) {
            subscription.onDataSourceChange(newSource);
        }
    }

    /**
     * Unregisters from the old machine first so its events stop arriving, then registers at the
     * head of the new one and tells every listener about the new source; a null mi_data fails
     * after the old registration is already removed.
     */
    @Override
    public void updateMiData(ITimeMachine mi_data) {
        if (timeMachine != null) {
            timeMachine.removeMiDataListener(this);
        }
        timeMachine = mi_data;
        mi_data.addMiDataListenerToHead(this);
        onDataSourceChange(mi_data);
    }

    /**
     * Leaves timeMachine and the listener list as they are, so a later updateMiData registers
     * again with the new machine.
     */
    public void close() {
        if (timeMachine != null) {
            timeMachine.removeMiDataListener(this);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Nullable
    public TimeMachineSubscription getKey() {
        return key;
    }

    /**
     * Returns a copy; changing it does not affect the listeners this instance notifies.
     */
    public List<DataUpdateListener> getAllListeners() {
        return new ArrayList<>(subscriptions);
    }

    public boolean isEmpty() {
        return subscriptions.isEmpty();
    }
}
