/*
 * Tracks the days left in a 60-day paper-money trial and reports each change to a listener.
 * startDaysLeftUpdater first asks the server for the registration date. On success, tick runs for
 * trial users: it computes the remaining days, notifies the listener only when the number changes,
 * and schedules itself again at the next day boundary until the count reaches zero.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.TimeDef;

import java.util.function.Consumer;

public class TrialUserSupport {

    private static final int DAY_IN_MILLIS = 86400000;
    private final ContextDescriptor cd;
    private final Consumer<Integer> daysLeftListener;
    private Long registrationDate;
    /**
     * getDaysLeft never returns -1, so the first tick always notifies the listener. The field is
     * read and written from both the request callback and timer callbacks.
     */
    private volatile int lastCheckDaysLeft = -1;

    private TrialUserSupport(ContextDescriptor cd, Consumer<Integer> daysLeftListener) {
        this.cd = cd;
        this.daysLeftListener = daysLeftListener;
    }

    /**
     * Returns true if the user is trial and server is demo.
     */
    public static boolean isTrial(ContextDescriptor cd) {
        UserPassport passport = UserPassportProperty.lookup(cd);
        UserSegment userSegment = passport.getUserSegment();
        // Both conditions are required: a demo server and a user in the PAPER_MONEY segment.
        return isPaperMoney(cd) && userSegment == UserSegment.PAPER_MONEY;
    }

    public static boolean isPaperMoney(ContextDescriptor cd) {
        return ConnectionStrategy.isDemoServer(cd);
    }

    public static void startDaysLeftUpdater(ContextDescriptor cd, Consumer<Integer> daysLeftListener) {
        new TrialUserSupport(cd, daysLeftListener).requestData();
    }

    private void requestData() {
        new Request(this, cd, UserManagementDescriptor.GET_USER_REGISTRATION_DATE)
            .setListener(request -> {
                if (!request.checkError()) {
                    // The date is snapped to the server day start, so the count drops at a day
                    // boundary rather than at the hour of registration.
                    registrationDate = TimeDef.SERVER.getByTime((long) request.getResult()).day_start;
                    if (TrialUserSupport.isTrial(cd)) {
                        tick();
                    }
                } else { // in case of error log that
                    request.getError().printStackTrace();
                }
            }).send();
    }

    private void tick() {
        int daysLeft = getDaysLeft();

        if (lastCheckDaysLeft != daysLeft) {
            lastCheckDaysLeft = daysLeft;
            daysLeftListener.accept(daysLeft);
        }

        // At zero days no new timer is scheduled, so the updates stop.
        if (daysLeft > 0) {
            Threads.createTimer(getSleepDelay(), e -> tick()).setRepeats(false).start();
        }
    }

    private int getDaysLeft() {
        if (!isTrial(cd)) {
            return 0;
        }

        int daysLeft = 60;

        // For example, a registration 10 days and 5 hours ago gives 60 - 10 = 50. After 61 days,
        // the result is clamped to 0. Without a date, the full 60 days is returned.
        if (registrationDate != null)
            daysLeft = Math.max(60 - (int) ((System.currentTimeMillis() - registrationDate) / DAY_IN_MILLIS), 0);

        return daysLeft;
    }

    private int getSleepDelay() {
        // If the registration day start lies in the future, the wait lasts until that moment.
        if (registrationDate > System.currentTimeMillis()) {
            return (int) (registrationDate - System.currentTimeMillis());
        }
        // For example, if 10 days and 3 hours have passed since the registration day start, the
        // wait is 21 hours, which reaches the next whole-day mark.
        return DAY_IN_MILLIS - (int) ((System.currentTimeMillis() - registrationDate) % DAY_IN_MILLIS);
    }
}
