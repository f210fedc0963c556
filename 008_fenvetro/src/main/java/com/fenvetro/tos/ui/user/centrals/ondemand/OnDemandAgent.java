/*
 * Static helpers look up the OnDemandCentral stored under OnDemandCentral.KEY for a context and
 * read or change its on-demand or trading model. When no central is registered, getters return a
 * fallback (PAUSED, current server time, 0 or false) and setters do nothing. An agent instance
 * gets updates from its central through fireUpdate and passes them to a single listener.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

public class OnDemandAgent extends BaseAgent<OnDemandCentral> {
    /**
     * 10 * 60 * 1000 = 600000 milliseconds, the amount stepForward adds and stepBackward
     * subtracts.
     */
    private static final int TIME_STEP = 10 * 60 * 1000 /* 10 minutes */;

    private OnDemandListener listener;

    public OnDemandAgent(ContextDescriptor cd) {
        super(cd, OnDemandCentral.KEY);
    }

    public void setListener(OnDemandListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private so the central can reach it; with no listener set the update is dropped.
     */
    void fireUpdate(boolean major) {
        if (listener != null)
            listener.onDemandUpdated(major);
    }

    public static boolean isPrebuffering(ContextDescriptor cd) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        return central != null ? central.getModel().isPrebuffering() : false;
    }

    public static OnDemandState getState(ContextDescriptor cd) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        return central != null ? central.getModel().getState() : OnDemandState.PAUSED;
    }

    public static void setState(ContextDescriptor cd, OnDemandState state) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        if (central != null)
            central.getModel().setState(state);
    }

    public static long getPosition(ContextDescriptor cd) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        // Without a central the position falls back to the current server time rather than 0.
        return central != null ? central.getModel().getTimePosition() : ServerTime.getServerTime(cd);
    }

    public static void setPosition(ContextDescriptor cd, long position) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        if (central != null)
            central.getModel().setTimePosition(position);
    }

    public static void stepForward(ContextDescriptor cd) {
        step(cd, TIME_STEP);
    }

    public static void stepBackward(ContextDescriptor cd) {
        step(cd, -TIME_STEP);
    }

    /**
     * Reads the position and writes it back shifted, so the model's own setTimePosition handling
     * applies; for example, 1000000 plus TIME_STEP gives 1600000.
     */
    private static void step(ContextDescriptor cd, long delta) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        if (central == null)
            return;
        central.getModel().setTimePosition(central.getModel().getTimePosition() + delta);
    }

    public static void resetAccount(ContextDescriptor cd, int accountId) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        // Account resets go to the virtual trading model, not the on-demand model.
        if (central != null)
            central.getTradingModel().resetAccount(accountId);
    }

    public static void resetPosition(ContextDescriptor cd) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        if (central != null)
            central.getModel().resetTimePosition();
    }

    public static long getDataAvailabilityStart(ContextDescriptor cd) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        // 0 when no central is registered.
        return central != null ? central.getModel().getDataAvailabilityStart() : 0;
    }

    public static boolean isServiceAvailable(ContextDescriptor cd) {
        OnDemandCentral central = OnDemandCentral.KEY.getValue(cd);
        return central != null ? central.getModel().isServiceAvailable() : false;
    }
}
