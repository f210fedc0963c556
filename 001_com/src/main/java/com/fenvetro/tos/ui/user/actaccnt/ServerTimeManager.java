/*
 * Tracks server time for one context and publishes derived state under `KEY`. It listens for
 * server-time, on-demand-mode and time-zone changes. On each time update it warns once when local
 * clock drift exceeds five minutes, and again whenever the server reports a new clock adjustment.
 * It also computes the countdown to the open or close of the CST trading session and plays a bell
 * just after each boundary. After every update it sets itself on `KEY` again, and the key's
 * helpers give callers fallback values when no manager is bound.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.centrals.UrgentMessagesHandler;
import com.fenvetro.tos.ui.user.centrals.interaction.SoundAgent;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.SoundHelper;
import com.fenvetro.util.Timing;

import java.util.TimeZone;

public class ServerTimeManager implements PropertyListener {

    // Defines allowable difference between local and server time. Greater than that will trigger a warning.
    private static final long ALLOWABLE_TIME_ERROR = 5 * 60 * 1000L; // 5 minutes.

    /**
     * Millisecond offsets from the start of the CST day, e.g. (8*60+25)*60*1000 = 30,300,000 for
     * 8:25; the begin window is 8:25–8:30 and the end window is 14:55–15:00.
     */
    private static final long BEGIN_TRADING_START = (8 * 60 + 25) * 60 * 1000;
    private static final long BEGIN_TRADING_STOP =  (8 * 60 + 30) * 60 * 1000;
    private static final long END_TRADING_START =   (14 * 60 + 55) * 60 * 1000;
    private static final long END_TRADING_STOP =    (15 * 60) * 60 * 1000;
    private static final long BELLS_WINDOW = 10 * 1000; // Play bells 10 seconds after BEGIN_TRADING_STOP or END_TRADING_STOP

    private static final String MESSAGE_1 =
        LocalizerHook.getString_u("userbase.actaccnt.ServerTimeManager.Message1", "The local time on your computer differs from global time considerably. Please correct your local clock to prevent any possible confusion.");
    private static final String MESSAGE_2 =
        LocalizerHook.getString_u("userbase.actaccnt.ServerTimeManager.Message2", "The local time on your computer was adjusted considerably. Please restart client application to get rid of any possible residual effects.");

    public static class ServerTimeManagerKey extends AlwaysFirePropertyKey<ServerTimeManager> {
        public ServerTimeManagerKey() {
            super(false);
        }

        public boolean isCountdownActive(ContextDescriptor cd) {
            ServerTimeManager manager = getValue(cd);
            return manager != null && manager.isCountdownActive();
        }

        public long getCountdownTime(ContextDescriptor cd) {
            ServerTimeManager manager = getValue(cd);
            // Without a bound manager this returns 0, the same value an inactive countdown has.
            return manager == null ? 0 : manager.countDownTime;
        }

        public void setTimeZone(ContextDescriptor cd, TimeZone timeZone) {
            ServerTimeManager manager = getValue(cd);
            if (manager != null) {
                manager.setTimeZone(timeZone);
            }
        }

        public TimeZone getTimeZone(ContextDescriptor cd) {
            ServerTimeManager manager = getValue(cd);
            // Falls back to the JVM default zone when no manager is bound.
            return manager != null ? manager.getTimeZone() : TimeZone.getDefault();
        }
    }

    public static final ServerTimeManagerKey KEY = new ServerTimeManagerKey();

    private final ContextDescriptor cd;

    /**
     * Stays at the JVM default until a CURRENT_TIMEZONE change arrives through `propertyFired`.
     */
    private TimeZone timeZone = TimeZone.getDefault();
    /**
     * Never reset, so MESSAGE_1 is posted at most once per manager.
     */
    private boolean timeErrorNotified;
    /**
     * Starts at 0, so the first update that reports any non-zero adjustment posts MESSAGE_2.
     */
    private long lastTimeAdjustment;

    private long countDownTime;
    /**
     * CST-day offset seen by the previous update; 0 means no update has run yet, which suppresses
     * bells on the first one.
     */
    private long lastCheckedBells;

    public ServerTimeManager(ContextDescriptor cd) {
        this.cd = cd;
        // The key is bound to the context before the manager stores itself as its value.
        cd.bind(KEY);
        KEY.setValue(cd, this);
        cd.addListener(ServerTime.KEY, this);
        cd.addListener(OnDemandModeProperty.KEY, this);
        cd.addListener(TimeZoneManager.CURRENT_TIMEZONE, this);
        soundAgent = new SoundAgent(cd);
    }

    private void updateServerTime() {
        // Example: a drift of -360,000 ms has an absolute value above 300,000, so the warning
        // fires once.
        if (!timeErrorNotified && Math.abs(ServerTime.getTimeError(cd)) > ALLOWABLE_TIME_ERROR) {
            timeErrorNotified = true;
            fireTimeWarning(MESSAGE_1);
        }

        if (lastTimeAdjustment != ServerTime.getLastTimeAdjustment(cd)) {
            lastTimeAdjustment = ServerTime.getLastTimeAdjustment(cd);
            fireTimeWarning(MESSAGE_2);
        }

        long server_time = ServerTime.getServerTime(cd);

        // calculate if this is a weekend or holiday
        Timing.Day cst_day = Timing.CST.getByTime(server_time);
        boolean trading_day = !cst_day.isWeekend() && !cst_day.isHoliday();
        // Milliseconds elapsed since the CST day began, to compare against the window constants.
        long cst_time = server_time - cst_day.day_start;

        // Reset on every update so that outside both windows the countdown is 0 and
        // `isCountdownActive` returns false. Example: at 8:28 (30,480,000) the countdown is
        // 30,600,000 − 30,480,000 = 120,000 ms; at exactly 8:30 it is 0 and inactive.
        countDownTime = 0;
        if (trading_day && cst_time >= BEGIN_TRADING_START && cst_time <= BEGIN_TRADING_STOP)
            countDownTime = BEGIN_TRADING_STOP - cst_time;
        if (trading_day && cst_time >= END_TRADING_START && cst_time <= END_TRADING_STOP)
            countDownTime = END_TRADING_STOP - cst_time;

        // Bells are skipped on non-trading days and on the first update, but `lastCheckedBells` is
        // still advanced below in both cases.
        if (trading_day && lastCheckedBells != 0)
            playSoundOnTradingStartStopIfNecessary(cst_time);

        lastCheckedBells = cst_time;
        // Setting the value again notifies anyone listening on `KEY` that the countdown changed.
        KEY.setValue(cd, this);
    }

    // called by key
    void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        // Republishes so listeners on `KEY` see the new zone.
        KEY.setValue(cd, this);
    }

    // called by key
    TimeZone getTimeZone() {
        return timeZone;
    }

    // called by key
    boolean isCountdownActive() {
        return countDownTime > 0;
    }

 //----------------------------------------- play sound on trading start and stop ----------------------------------------
    private static SoundAgent soundAgent;

    private void playSoundOnTradingStartStopIfNecessary(long cstTime) {
        String soundOnTradingSetting = UserProperties.get(cd, UserProperty.SOUND_ON_TRADING_START_STOP);
        // The off option suppresses both bells.
        if ("TURNED_OFF_OPTION".equalsIgnoreCase(soundOnTradingSetting))
            return;

        // Fires only when the previous check was before the boundary and this one falls within 10
        // s after it. Previous 8:29:58 and now 8:30:03 rings the bell; previous 8:29:55 and now
        // 8:30:12 is past the window, so no bell rings.
        if (lastCheckedBells < BEGIN_TRADING_STOP && cstTime >= BEGIN_TRADING_STOP && cstTime <= BEGIN_TRADING_STOP + BELLS_WINDOW)
            playSoundOrDefault(soundOnTradingSetting, DefaultSound.BEGIN_TRADING);
        if (lastCheckedBells < END_TRADING_STOP && cstTime >= END_TRADING_STOP && cstTime <= END_TRADING_STOP + BELLS_WINDOW)
            playSoundOrDefault(soundOnTradingSetting, DefaultSound.END_TRADING);
    }

    private static void playSoundOrDefault(String sound, DefaultSound defaultSound) {
        // The default option, or a configured sound that cannot be played, falls back to the
        // built-in sound for that event.
        if ("DEFAULT_OPTION".equalsIgnoreCase(sound) || !SoundHelper.canPlaySound(sound))
            soundAgent.playSound(defaultSound);
        else
            soundAgent.playSound(sound);
    }

 //----------------------------------------- post urgent message ------------------------------------------------------
    private void fireTimeWarning(String text) {
        UrgentMessagesHandler.postUrgentMessage(cd, text);
    }

 //----------------------------------------- property listener methods ------------------------------------------------
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A server-time or on-demand-mode change recomputes everything; a zone change goes through
        // the key, so the manager republishes itself.
        if (key == ServerTime.KEY || key == OnDemandModeProperty.KEY)
            updateServerTime();
        else if (key == TimeZoneManager.CURRENT_TIMEZONE)
            KEY.setTimeZone(cd, TimeZoneManager.CURRENT_TIMEZONE.getValue(cd));
    }
}
