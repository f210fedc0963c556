/*
 * Decides whether analysis recalculation runs on every quote or on a periodic timer, based on the
 * user property for analysis calculation speed. A positive speed turns real-time mode off and
 * makes the timer run the action at that delay in milliseconds. A speed of zero or below keeps
 * real-time mode, and the timer stays stopped. Property updates on the context retune the timer,
 * and manageAnalysisCalcTimer starts or stops it as event processing is switched on or off.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public class UpdateOnQuoteInvoker {

    private final ContextDescriptor cd;
    private final Timer analysisCalcTimer;
    private boolean analysisCalcRealTimeEnabled = true;
    /**
     * Stays 0 until the first property update, so the first update with a positive speed always
     * reconfigures and starts the timer.
     */
    private int analysisCalcSpeed;
    private final Runnable action;

    public UpdateOnQuoteInvoker(ContextDescriptor cd, Runnable action) {
        this.cd = cd;
        this.action = action;
        analysisCalcTimer = Threads.createTimer(getAnalysisCalcSpeed(), e -> action.run());
        if (getAnalysisCalcSpeed() > 0)
            this.analysisCalcRealTimeEnabled = false;
        cd.addListener((PropertyKey) UserProperties.KEY, key -> onUserPropertiesUpdate());
    }

    public boolean isAnalysisCalcRealTimeEnabled() {
        return analysisCalcRealTimeEnabled;
    }

    private void onUserPropertiesUpdate() {
        // While disconnected the timer is stopped, but the cached speed is kept, so reconnecting
        // with the same speed leaves the timer stopped.
        if (!SystemContext.ROOT.isConnected(cd)) {
            analysisCalcTimer.stop();
            return;
        }
        int newAnalysisCalcSpeed = getAnalysisCalcSpeed();
        if (analysisCalcSpeed == newAnalysisCalcSpeed)
            return;
        analysisCalcSpeed = newAnalysisCalcSpeed;
        // Stop, set delay, start, so the new delay takes effect at once.
        if (analysisCalcSpeed > 0) {
            analysisCalcTimer.stop();
            analysisCalcTimer.setDelay(analysisCalcSpeed);
            analysisCalcRealTimeEnabled = false;
            analysisCalcTimer.start();
        } else {
            analysisCalcRealTimeEnabled = true;
            analysisCalcTimer.stop();
            // Entering real-time mode runs the action once right away.
            action.run();
        }
    }

    private int getAnalysisCalcSpeed() {
        String analysisCalcSpeed = UserProperties.getUserPropValue(
            cd, UserProperty.ANALYSIS_CALCULATIONS_SPEED.getKey());
        // A missing value falls back to the property default; a non-numeric value makes parseInt
        // throw NumberFormatException.
        return analysisCalcSpeed != null ? Integer.parseInt(analysisCalcSpeed) :
            UserProperty.ANALYSIS_CALCULATIONS_SPEED.getDefValue();
    }

    public void manageAnalysisCalcTimer(boolean eventProcessingEnabled) {
        // The timer runs only in timed mode with event processing enabled; every other combination
        // stops it.
        if (!analysisCalcRealTimeEnabled && eventProcessingEnabled)
            analysisCalcTimer.start();
        else
            analysisCalcTimer.stop();
    }
  
}
