/*
 * Receives countdown display updates: day or seconds layout, starting digits, per-unit flip
 * progress as a slider position, and settled values that end a unit's flip.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timer;

public interface NumberAnimationListener {
    void setDayDisplayMode(boolean dayDisplayMode);

    void setInitialValues(int[] values);

    void showDayAnimation(double sliderPos);

    void stopDayAnimation(int day);

    void showHourAnimation(double sliderPos);

    void stopHourAnimation(int hour);

    void showMinuteAnimation(double sliderPos);

    void stopMinuteAnimation(int minute);

    void showSecondAnimation(double sliderPos);

    void stopSecondAnimation(int second);
}
