/*
 * Tracks a weekly list of time frames against server time and reports whether the current moment
 * lies inside a frame (LIVE) or outside one (ONDEMAND). start sets the schedule active and runs
 * checkMode, which recomputes the mode through calcCurrentMode, tells the listener when the mode
 * changed, and arms a one-shot timer for the next frame boundary. When the timer fires,
 * actionPerformed runs checkMode again, so each boundary schedules the next. The frame search
 * resumes from currentFrame between checks, and stop resets it. setFrames sorts the caller's array
 * in place and restarts a running schedule when the frames differ.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv.futuresnow;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.futuresnow.FuturesNowTimeFrame;
import com.fenvetro.tos.data.futuresnow.FuturesNowTimeFrameComparator;
import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.reccurence.DayOfWeekUtil;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.util.TosTimeUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Date;

import org.jetbrains.annotations.NonNls;

public class FuturesNowSchedule implements ActionListener {
    @NonNls
    private static final Logging log = Logging.getLogging(FuturesNowSchedule.class);


    private final ContextDescriptor cd;
    private final FuturesNowScheduleListener listener;
    private final Timer timer;

    /**
     * Sorted by FuturesNowTimeFrameComparator; the search below relies on weekday codes not
     * decreasing along the array.
     */
    private FuturesNowTimeFrame[] frames;
    private Mode mode;
    /**
     * Server time of the next mode boundary, or null when calcCurrentMode found none, in which
     * case no timer is armed.
     */
    private Date nextEventExecution;
    private boolean active;
    /**
     * Index where the next search resumes; it is reset to 0 by stop and by the week wrap in
     * calcCurrentMode.
     */
    private int currentFrame;

    /**
     * The timer starts with zero delay and does not repeat; nothing is scheduled until start is
     * called.
     */
    public FuturesNowSchedule(ContextDescriptor cd, FuturesNowTimeFrame[] frames, FuturesNowScheduleListener listener) {
        this.cd = cd;
        this.listener = listener;
        timer = Threads.createTimer(0, this);
        timer.setRepeats(false);
        setFrames(frames);
    }

    public Mode getMode() {
        return mode;
    }

    public void setFrames(FuturesNowTimeFrame[] frames) {
        // Sorting comes before the comparison, so the same frames given in another order count as
        // equal and do not restart the schedule.
        Arrays.sort(frames, new FuturesNowTimeFrameComparator());
        // On the first call this.frames is null, so deepEquals is false and the frames are always
        // stored.
        if (!Arrays.deepEquals(this.frames, frames)) {
            boolean wasActive = active;
            // A running schedule is stopped and restarted so the search begins again at frame 0
            // against the new array.
            if (wasActive) stop();
            this.frames = frames;
            if (log.debugEnabled()) {
                log.debug("setFrames " + frames.length + " timeframes: " + FuturesNowScheduleUtil.timeFramesToString(frames) + FuturesNowScheduleUtil.getServerTimezoneName());
            }
            if (wasActive) start();
        } else {
            log.debug("setFrames does not update frames because it's equals");
        }
    }

    public Date getNextEventExecution() {
        return TosTimeUtil.dateCopy(nextEventExecution);
    }

    /**
     * Calling it twice does nothing. The mode is cleared to null without notifying the listener.
     */
    public void stop() {
        if (!active) return;
        active = false;
        timer.stop();
        mode = null;
        currentFrame = 0;
        log.debug("stopped");
    }

    public void start() {
        // After construction or stop the mode is null, and calcCurrentMode always sets a non-null
        // mode, so the first check after start always notifies the listener.
        if (active) return;
        active = true;
        checkMode();
        if (log.debugEnabled()) {
            log.debug("started " + FuturesNowScheduleUtil.formatServerDate(FuturesNowScheduleUtil.getCurrentServerDate(cd)));
        }
    }

    private void checkMode() {
        // A timer callback that arrives after stop is ignored here.
        if (!active) return;
        Mode currentMode = mode;
        calcCurrentMode();
        if (mode != currentMode) {
            log.debug("Change mode to " + (mode == null ? null : mode.name()) + " from " + (currentMode == null ? null : currentMode.name()));
            listener.setMode(mode);
        } else {
            log.debug("Mode not changed");
        }
        if (nextEventExecution != null) {
            long diff = nextEventExecution.getTime() - FuturesNowScheduleUtil.getCurrentServerDate(cd).getTime();
            // If the boundary has already passed, the mode is recomputed at once instead of arming
            // the timer, repeating until a future boundary is found or none is planned.
            if (diff <= 0) {
                log.debug("Next event occurs now");
                checkMode();
            } else {
                if (log.debugEnabled()) {
                    log.debug("Next event occurs in " + diff + " msec, at " + FuturesNowScheduleUtil.formatServerDate(nextEventExecution));
                }
                timer.setInitialDelay((int) diff);
                timer.start();
            }
        } else {
            log.debug("Next event is not planned");
        }
    }

    /**
     * Walks the frames from currentFrame to find the mode for the current server time and the time
     * it next changes. With no frames the result is ONDEMAND with no next event. The labeled block
     * lets a match jump straight to the assignments at the end.
     */
    private void calcCurrentMode() {
        Mode plannedMode = Mode.ONDEMAND;
        Date nextEvent = null;
        calcMode:
        {
            if (frames.length > 0) {
                Date currentTime = FuturesNowScheduleUtil.getCurrentServerDate(cd);
                Date startOfTheDay = TosTimeUtil.getStartOfTheDay(currentTime, FuturesNowScheduleUtil.TIMEZONE_SERVER);
                if (log.debugEnabled()) {
                    log.debug("Current server time is " + FuturesNowScheduleUtil.formatServerDate(currentTime));
                    log.debug("Start of the day is " + FuturesNowScheduleUtil.formatServerDate(startOfTheDay));
                }


                DayOfWeek dayOfWeek = DayOfWeekUtil.getDayOfWeek(currentTime, FuturesNowScheduleUtil.TIMEZONE_SERVER);
                FuturesNowTimeFrame lastFrame = frames[frames.length - 1];
                // We are past this week's last frame on a later weekday, or on the same weekday
                // at or after its end. The search then wraps to the first frame.
                boolean lastFrameCheck = dayOfWeek == lastFrame.getDayOfWeek();
                if (lastFrameCheck) {
                    try {
                        lastFrameCheck = !currentTime.before(FuturesNowScheduleUtil.applyTimeFrameTimeToDate(startOfTheDay, lastFrame.getEndTime()));
                    } catch (FuturesNowScheduleUtil.InvalidTimeException e) {
                        // An end time that cannot be placed on today's date is treated as not yet
                        // passed.
                        lastFrameCheck = false;
                        log.error("Last frame has daylight saving time collision: " + lastFrame.getEndTime(), e);
                    }
                }

                // Once past the last frame, the base day moves from today's weekday to the first
                // frame's weekday, or forward one whole week when today already is that weekday.
                if (dayOfWeek.getCode() > lastFrame.getDayOfWeek().getCode() || lastFrameCheck) {
                    FuturesNowTimeFrame firstFrame = frames[0];
                    if (dayOfWeek == firstFrame.getDayOfWeek()) {
                        startOfTheDay = TosTimeUtil.addWeeks(startOfTheDay, FuturesNowScheduleUtil.TIMEZONE_SERVER, 1);
                    } else {
                        startOfTheDay = TosTimeUtil.addDays(startOfTheDay, FuturesNowScheduleUtil.TIMEZONE_SERVER, dayOfWeek, firstFrame.getDayOfWeek());
                    }
                    dayOfWeek = firstFrame.getDayOfWeek();
                    currentFrame = 0;
                }
                Date startTime;
                Date endTime;
                // For example, with a Wednesday frame 09:30-16:00: at Wednesday 08:00 the mode is
                // ONDEMAND until 09:30; at 10:00 it is LIVE until 16:00; at 16:00 the frame has
                // ended and the search moves on.
                while (currentFrame < frames.length) {
                    FuturesNowTimeFrame frame = frames[currentFrame];
                    // Frames on weekdays earlier than the base day are skipped.
                    if (frame.getDayOfWeek().getCode() < dayOfWeek.getCode()) {
                        currentFrame++;
                        continue;
                    }
                    // For a later weekday the base day advances to that frame's day, so the times
                    // below are placed on its date.
                    if (frame.getDayOfWeek().getCode() > dayOfWeek.getCode()) {
                        startOfTheDay = TosTimeUtil.addDays(startOfTheDay, FuturesNowScheduleUtil.TIMEZONE_SERVER, dayOfWeek, frame.getDayOfWeek());
                        dayOfWeek = frame.getDayOfWeek();
                    }
                    try {
                        startTime = FuturesNowScheduleUtil.applyTimeFrameTimeToDate(startOfTheDay, frame.getStartTime());
                    } catch (FuturesNowScheduleUtil.InvalidTimeException e) {
                        log.error("Start time has daylight saving time collision, skip: " + frame.getStartTime(), e);
                        currentFrame++;
                        continue;
                    }
                    try {
                        endTime = FuturesNowScheduleUtil.applyTimeFrameTimeToDate(startOfTheDay, frame.getEndTime());
                    } catch (FuturesNowScheduleUtil.InvalidTimeException e) {
                        log.error("End time has daylight saving time collision, skip: " + frame.getEndTime(), e);
                        currentFrame++;
                        continue;
                    }
                    if (currentTime.getTime() < startTime.getTime()) {
                        plannedMode = Mode.ONDEMAND;
                        nextEvent = startTime;
                        break calcMode;
                    }
                    if (currentTime.before(endTime)) {
                        plannedMode = Mode.LIVE;
                        nextEvent = endTime;
                        break calcMode;
                    }

                    // The frame has ended; if no frame is left, the result is ONDEMAND with no
                    // next event.
                    currentFrame++;
                }
            }
        }
        // Both fields are written only here, after the search.
        mode = plannedMode;
        nextEventExecution = nextEvent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        checkMode();
    }
}
