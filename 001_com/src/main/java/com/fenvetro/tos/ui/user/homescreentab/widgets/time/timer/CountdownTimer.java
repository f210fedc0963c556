/*
 * Counts down to a target time on the shared AnimationClock, feeding a NumberAnimationListener
 * with flip-clock digits and an EventNotifyListener with timing events. start shows days, hours
 * and minutes while at least one day remains, otherwise hours, minutes and seconds, then registers
 * an endless animation whose every tick recomputes the remaining time. The sub-second remainder
 * decides whether digits are flipping or settled, and flips cascade upward when a lower unit
 * wraps. setListeners has to be called before start, since start uses the number listener at once.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timer;

import com.fenvetro.tos.ui.seahorselaf.util.animation.AnimationClock;
import com.fenvetro.tos.ui.seahorselaf.util.animation.AnimationListener;

import java.util.Calendar;

public class CountdownTimer {
    /**
     * A unit keeps flipping while its shown value is 0 if more than almost one such unit remains;
     * for example with secondValue 0 and 75 s left the seconds still flip over to 59.
     */
    private static final long WAIT_ALMOST_A_DAY = 22 * 60 * 60 * 1000L;
    private static final long WAIT_ALMOST_AN_HOUR = 58 * 60 * 1000L;
    private static final long WAIT_ALMOST_A_MINUTE = 58 * 1000L;
    /**
     * Remainders from 0 to 200 ms and above 800 ms form the flip window around each whole-second
     * boundary; in between, the digits stay settled.
     */
    private static final long BEGIN_ANIMATE_TICK = 200L;
    private static final long END_ANIMATE_TICK = 800L;
    /**
     * Both durations are in milliseconds: the edge event fires within edgeLeadTime before the
     * target, start events run for endOfEventTime after it, and end events follow.
     */
    private final long edgeLeadTime;
    private final long endOfEventTime;
    private final Calendar targetTime = Calendar.getInstance();
    private NumberAnimationListener numberPanel;
    private EventNotifyListener eventListener;
    private int dayValue;
    private int hourValue;
    private int minuteValue;
    private int secondValue;
    private long waitTime;
    private boolean runningAnimation;

    public CountdownTimer() {
        this(60 * 1000L, 60 * 1000L);
    }

    public CountdownTimer(long edgeLeadTime, long endOfEventTime) {
        this.edgeLeadTime = edgeLeadTime;
        this.endOfEventTime = endOfEventTime;
    }

    public void setListeners(NumberAnimationListener numberPanel, EventNotifyListener eventListener) {
        this.numberPanel = numberPanel;
        this.eventListener = eventListener;
    }

    public long start(long timeinMillis) {
        // Truncation to whole seconds makes the remainder roll over exactly at second boundaries,
        // e.g. 12,345,678 becomes 12,345,000.
        timeinMillis = timeinMillis / 1000 * 1000;
        targetTime.setTimeInMillis(timeinMillis);
        calculateDisplayValues();
        boolean dayMode = dayValue > 0;
        numberPanel.setDayDisplayMode(dayMode);
        int[] values = dayMode ? new int[]{dayValue, hourValue, minuteValue}
            : new int[]{hourValue, minuteValue, secondValue};
        numberPanel.setInitialValues(values);
        // The returned id is what stop needs to remove this animation.
        return AnimationClock.getInstance().startEndlessAnimation(new AnimationListener() {
            @Override
            public void progress(double pos) {
                long currentMilliSeconds = calculateDisplayValues();
                numberPanel.setDayDisplayMode(dayValue > 0);
                // Once the target has passed, a flip still in progress is settled at zeros instead
                // of animating further.
                if (waitTime < 0 && runningAnimation) {
                    resetAnimation();
                } else {
                    notifyNumberAnimation(currentMilliSeconds);
                }
                notifyEvents();
            }

            private void notifyEvents() {
                // Ranges are checked on every tick, so listeners get repeated calls; with the
                // default one-minute values, edge fires during the last minute, start from the
                // target until one minute after, and end from then on.
                if (waitTime > 0 && waitTime < edgeLeadTime) {
                    eventListener.notifyEdgeEvent();
                } else if (waitTime <= 0 && Math.abs(waitTime) <= endOfEventTime) {
                    eventListener.notifyStartEvent();
                } else if (waitTime < 0 && Math.abs(waitTime) > endOfEventTime) {
                    eventListener.notifyEndEvent();
                }
            }

            private void notifyNumberAnimation(long currentMilliSeconds) {
                if (currentMilliSeconds >= BEGIN_ANIMATE_TICK && currentMilliSeconds <= END_ANIMATE_TICK) {
                    if (runningAnimation) {
                        resetAnimation();
                    }
                } else {
                    runningAnimation = true;
                    double sliderPos = getSliderPos(currentMilliSeconds);
                    if (isSecondAnimationAllowed()) {
                        numberPanel.showSecondAnimation(sliderPos);
                    }
                    if (isMinuteAnimationAllowed()) {
                        // A higher unit flips only while the unit below is wrapping, that is
                        // showing 0 before the boundary or its top value after it.
                        if (isFlippingZerotoFiftyNine(secondValue, sliderPos)) {
                            numberPanel.showMinuteAnimation(sliderPos);
                            if (isHourAnimationAllowed()) {
                                if (isFlippingZerotoFiftyNine(minuteValue, sliderPos)) {
                                    numberPanel.showHourAnimation(sliderPos);
                                    if (isDayAnimationAllowed()) {
                                        if (isFlippingZerotoTwentyThree(hourValue, sliderPos)) {
                                            numberPanel.showDayAnimation(sliderPos);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // With 0 seconds shown and at most 58 s left no second flip runs, so the final seconds
            // never wrap to 59.
            private boolean isSecondAnimationAllowed() {
                return secondValue > 0 || waitTime > WAIT_ALMOST_A_MINUTE;
            }

            private boolean isMinuteAnimationAllowed() {
                return minuteValue > 0 || waitTime > WAIT_ALMOST_AN_HOUR;
            }

            private boolean isHourAnimationAllowed() {
                return hourValue > 0 || waitTime > WAIT_ALMOST_A_DAY;
            }

            private boolean isDayAnimationAllowed() {
                return dayValue > 0;
            }

            private boolean isFlippingZerotoFiftyNine(int value, double position) {
                return value == 0 && position < 0.5 || value == 59 && position > 0.5;
            }

            private boolean isFlippingZerotoTwentyThree(int value, double position) {
                return value == 0 && position < 0.5 || value == 23 && position > 0.5;
            }

            private double getSliderPos(long milliSeconds) {
                if (milliSeconds <= BEGIN_ANIMATE_TICK) {
                    return 0.5 - (double) milliSeconds * 0.5 / (double) (BEGIN_ANIMATE_TICK);
                }
                // Worked: remainder 200 gives 0.0 and 0 gives 0.5; after the boundary 999 gives
                // about 0.5 and 800 gives 1.0, so the slider sweeps from 0 to 1 across each
                // second.
                return 1.0 - (double) (milliSeconds - END_ANIMATE_TICK) * 0.5 / (double) (BEGIN_ANIMATE_TICK);
            }
        });
    }

    public void stop(long animationId) {
        AnimationClock.getInstance().removeAnimation(animationId);
    }

    /**
     * Stopping passes the current values so the panels settle on them; which three units get
     * settled follows the day mode.
     */
    private void resetAnimation() {
        if (dayValue > 0) {
            numberPanel.stopDayAnimation(dayValue);
            numberPanel.stopHourAnimation(hourValue);
            numberPanel.stopMinuteAnimation(minuteValue);
        } else {
            numberPanel.stopHourAnimation(hourValue);
            numberPanel.stopMinuteAnimation(minuteValue);
            numberPanel.stopSecondAnimation(secondValue);
        }
        runningAnimation = false;
    }

    private long calculateDisplayValues() {
        waitTime = targetTime.getTimeInMillis() - System.currentTimeMillis();
        if (waitTime < 0) {
            secondValue = 0;
            minuteValue = 0;
            hourValue = 0;
            dayValue = 0;
            // animation stops at zeros, further timer continued to measure time
            return waitTime;
        }
        long timeDiff = waitTime;
        // Worked: 90,061,500 ms gives 1 day, 1 hour, 1 minute, 1 second and a 500 ms remainder,
        // which is returned.
        dayValue = (int) (timeDiff / (60 * 60 * 24 * 1000));
        timeDiff %= (60 * 60 * 24 * 1000);
        hourValue = (int) (timeDiff / (60 * 60 * 1000));
        timeDiff %= (60 * 60 * 1000);
        minuteValue = (int) (timeDiff / (60 * 1000));
        timeDiff %= (60 * 1000);
        secondValue = (int) (timeDiff / (1000));
        timeDiff %= 1000;
        // here is rest of value
        return timeDiff;
    }
}
