/*
 * Drives on-demand replay for a context. Changes to on-demand mode and connection open or close a
 * ReplayModel, and while active a market data token is requested right away and again every
 * minute. User and global parameter properties set the replay quote tick interval. Each position
 * or state change returns an event id threshold from the replay model, and replay reports are
 * applied only once their last processed event id reaches it. State listeners get minor or major
 * updates: a position change defers its major flag until the next minor fire. Data listeners get
 * record buffers that are rewound before each call.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.util.Timing;
import com.dxfeed.ondemand.impl.MarketDataToken;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class OnDemandModelImpl implements PropertyListener, RequestListener, OnDemandModel {
    /**
     * Preference node that configure reads and storeConfiguration writes the time position under.
     */
    public static final Node<Long> POSITION = Node.ofLong("POSITION", null);

    private final ContextDescriptor cd;
    private final Set<OnDemandModelStateListener> stateListeners = new HashSet<>();
    private final Set<OnDemandModelDataListener> dataListeners = new HashSet<>();
    private OnDemandState state = OnDemandState.PAUSED;
    private boolean prebuffering;
    private long timePosition;
    /**
     * Set by setPosition and setState on the replay model; it filters replay reports in
     * replayStateChanged.
     */
    private long eventIdThreshold;
    private boolean serviceAvailable = true;
    private long dataAvailabilityStart;
    private long dataAvailabilityEnd;
    /**
     * Stops overlapping token requests; cleared when the token response arrives.
     */
    private boolean tokenRequestInProgress;
    private final ReplayModel replayModel = new ReplayModel(new ReplayModelCallback() {
        @Override
        public void replayStateChanged(ReplayStateSnapshot snapshot) {
            // Reports older than the latest position or state change are ignored; with a threshold
            // of 42, a snapshot whose last processed id is 41 is dropped.
            if (snapshot.getLastProcessedEventId() >= eventIdThreshold)
                updateState(snapshot.isPrebuffering(), snapshot.getPosition());
        }

        @Override
        public void snapshotRecordBufferAvailable(RecordBuffer buffer) {
            fireSnapshotBufferAvailable(buffer);
        }

        @Override
        public void updateRecordBufferAvailable(RecordBuffer buffer) {
            fireUpdateBufferAvailable(buffer);
        }
    });
    // Refreshes the market data token every minute while on-demand mode is active
    private final Timer timer = Threads.createTimer(60000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            requestToken();
        }
    });
    /**
     * Set by setTimePosition and cleared whenever a major update is fired.
     */
    private boolean majorUpdatePending;

    public OnDemandModelImpl(ContextDescriptor cd) {
        this.cd = cd;
        cd.addListener(OnDemandModeProperty.KEY, this);
        cd.addListener(GlobalParametersProperty.KEY, this);
        cd.addListener(ConnectionStatus.KEY, this);
        cd.addAndFireListener(UserProperties.KEY, this);
        // Gives an initial position; configure may replace it with a stored one later.
        resetTimePosition();
    }

    // ========== PropertyListener implementation ==========

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Replay opens only when the mode is on-demand and the connection is up; either key
        // failing closes it.
        if (key == OnDemandModeProperty.KEY || key == ConnectionStatus.KEY) { // on-demand mode / connected
            if (!OnDemandModeProperty.KEY.isOnDemand(cd) || !ConnectionStatus.isConnected(cd)) {
                replayModel.close();
                // Leaving on-demand mode forces PAUSED through setState, which also notifies
                // listeners. A disconnect keeps the current state and only passes it to the replay
                // model.
                if (key == OnDemandModeProperty.KEY) {
                    setState(OnDemandState.PAUSED);
                } else {
                    replayModel.setState(state);
                }
                timer.stop();
            } else {
                // Replay reopens at the last known timePosition.
                replayModel.open(timePosition);
                if (key == OnDemandModeProperty.KEY) {
                    setState(OnDemandState.PLAYING);
                } else {
                    replayModel.setState(state);
                }
                requestToken();
                timer.start();
            }
            // Every mode or connection change ends with a major update, which also clears any
            // pending one.
            fireMajorUpdate();
        } else if (key == UserProperties.KEY || key == GlobalParametersProperty.KEY) { // preferred speed
            // Note: speed comes from the user's quote speed setting
            long configuredDelay = UserProperties.get(cd, UserProperty.QUOTE_SPEED);
            // Note: global minimum quote delay
            long minimumDelay = GlobalParametersProperty.getGlobalParameters(cd).getQuoteDelay();
            // The larger of the two delays wins; for example, a user delay of 200 and a global
            // minimum of 500 give 500.
            replayModel.setQuoteTickInterval(Math.max(configuredDelay, minimumDelay));
        }
    }

    private void requestToken() {
        // The one-minute timer calls this too; a pending request makes later calls no-ops.
        if (tokenRequestInProgress)
            return;
        new Request(this, cd, ExternalServicesDescriptor.GET_ON_DEMAND_MARKET_DATA_TOKEN).setListener(this).send();
        tokenRequestInProgress = true;
    }

    // ========== RequestListener implementation ==========

    @Override
    public void requestCompleted(Request request) {
        // Only token responses are handled; the result is cast to MarketDataToken, and it
        // refreshes service availability and the data window before reaching the replay model.
        if (request.getMethod() == ExternalServicesDescriptor.GET_ON_DEMAND_MARKET_DATA_TOKEN) {
            tokenRequestInProgress = false;
            MarketDataToken marketDataToken = (MarketDataToken)request.getResult();
            serviceAvailable = marketDataToken.isServiceActive();
            dataAvailabilityStart = marketDataToken.getServiceMinTime();
            dataAvailabilityEnd = marketDataToken.getServiceMaxTime();
            replayModel.setToken(marketDataToken);
            fireMinorUpdate();
        }
    }

    // ========== OnDemandModel implementation ==========

    @Override
    public void configure(Preferences prefs) {
        // With no stored position, the default computed by resetTimePosition is used.
        Long position = prefs.get(POSITION);
        if (position != null)
            setTimePosition(position);
        else
            resetTimePosition();
    }

    @Override
    public void storeConfiguration(@NonNls Preferences prefs) {
        prefs.put(POSITION, timePosition);
    }

    @Override
    public void setSubscription(SubscriptionBuffer sb) {
        replayModel.setSubscription(sb);
    }

    /**
     * Called only from the replay callback after the event id threshold check.
     */
    private void updateState(boolean prebuffering, long position) {
        this.prebuffering = prebuffering;
        timePosition = position;
        fireMinorUpdate();
    }

    @Override
    public void addStateListener(OnDemandModelStateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void addDataListener(OnDemandModelDataListener listener) {
        dataListeners.add(listener);
    }

    @Override
    public long getDataAvailabilityStart() {
        return dataAvailabilityStart;
    }

    @Override
    public long getDataAvailabilityEnd() {
        return dataAvailabilityEnd;
    }

    @Override
    public boolean isPrebuffering() {
        return prebuffering;
    }

    @Override
    public long getTimePosition() {
        return timePosition;
    }

    @Override
    public void setTimePosition(long timePosition) {
        this.timePosition = timePosition;
        // Prebuffering stays true until a replay report at or past the new threshold says
        // otherwise.
        prebuffering = true;
        eventIdThreshold = replayModel.setPosition(timePosition);
        // Fires a minor update now and marks a major one for the next minor fire.
        scheduleMajorUpdate();
    }

    @Override
    public void resetTimePosition() {
        // Finds the latest regular trading session start up to the end of the day before
        // yesterday. For example, if today has day id 100, dayId becomes 98. If a start t1 is
        // found, the session start search is rerun from the beginning of t1's day and the earlier
        // time is kept. A zero t1 skips that step and becomes the position.
        Schedule schedule = GlobalTimingConfigurationProperty.getTimingConfiguration(cd).getSchedule(
                TimingKey.REGULAR_TRADING);
        Timing timing = Timing.EST;

        // Latest regular session start up to the end of the day before yesterday
        Timing.Day day = timing.getByTime(ServerTime.getServerTime(cd));
        day = timing.getById(day.day_id - 1);
        int dayId = day.day_id - 1;
        long t1 = schedule.getPreviousStartTime(timing.getById(dayId).day_end);
        if (t1 != 0) {
            // prefer the first session start of that day if it is earlier
            day = timing.getByTime(t1);
            long t2 = schedule.getNextStartTime(day.day_start);
            if (t2 < t1)
                t1 = t2;
        }
        long time = t1;

        setTimePosition(time);
    }

    @Override
    public OnDemandState getState() {
        return state;
    }

    @Override
    public void setState(OnDemandState state) {
        this.state = state;
        // A state change also moves the threshold, so reports from before it are ignored.
        eventIdThreshold = replayModel.setState(state);
        fireMinorUpdate();
    }

    @Override
    public boolean isServiceAvailable() {
        return serviceAvailable;
    }

    private void scheduleMajorUpdate() {
        majorUpdatePending = true;
        fireStateUpdated(false);
    }

    private void fireMajorUpdate() {
        majorUpdatePending = false;
        fireStateUpdated(true);
    }

    private void fireMinorUpdate() {
        // A pending major update takes the place of this minor one.
        if (majorUpdatePending)
            fireMajorUpdate();
        else
            fireStateUpdated(false);
    }

    private void fireStateUpdated(boolean major) {
        for (OnDemandModelStateListener listener : stateListeners)
            listener.stateUpdated(major);
    }

    private void fireSnapshotBufferAvailable(RecordBuffer buffer) {
        for (OnDemandModelDataListener listener : dataListeners) {
            // Rewound before each listener so every listener reads the buffer from the start.
            buffer.rewind();
            listener.snapshotAvailable(buffer);
        }
    }

    private void fireUpdateBufferAvailable(RecordBuffer buffer) {
        for (OnDemandModelDataListener listener : dataListeners) {
            buffer.rewind();
            listener.updateAvailable(buffer);
        }
    }
}
