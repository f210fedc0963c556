/*
 * Holds the monthly day choice as one of three localized labels plus a day number from 1 to 31.
 * Each setter stores a value and notifies the optional listener only when the value differs, which
 * lets a panel echo values back without looping. updateBuilder writes the choice into a
 * RecurrenceRule builder, and configureFromRule reads it back, with a null day order meaning a
 * numbered day.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options.monthly;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.DayOfWeekOrder;
import com.fenvetro.tos.reccurence.RecurrenceRule;

import org.jetbrains.annotations.Nullable;

public class DayOfMonthPanelModel {

    /**
     * Bounds and step for the day-number spinner.
     */
    public static final int MIN = 1;
    public static final int MAX = 31;
    public static final int STEP = 1;

    protected static final String NUMBER = LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.DayOfMonthPanelModel.Number",
            "Number");
    protected static final String FIRST_DAY = LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.DayOfMonthPanelModel.FirstDay",
            "First day");
    protected static final String LAST_DAY = LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.DayOfMonthPanelModel.LastDay",
            "Last day");

    @Nullable
    private final Listener listener;

    /**
     * Compared with equals against the three labels, so it must hold one of the strings from
     * getMonthTimeList.
     */
    private String monthTime = NUMBER;
    private int dayNumber = MIN;

    public DayOfMonthPanelModel(@Nullable Listener listener) {
        this.listener = listener;
    }

    public String[] getMonthTimeList() {
        return new String[]{NUMBER, FIRST_DAY, LAST_DAY};
    }

    public String getMonthTime() {
        return monthTime;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public void setMonthTime(String monthTime) {
        if (this.monthTime.equals(monthTime)){
            return;
        }
        this.monthTime = monthTime;
        if (listener != null){
            listener.onMonthTimeChanged();
        }
    }

    public void setDayNumber(int dayNumber) {
        if (this.dayNumber == dayNumber){
            return;
        }
        this.dayNumber = dayNumber;
        if (listener != null){
            listener.onDayNumberChanged();
        }
    }

    /**
     * The day number is written only for NUMBER, and any label other than NUMBER or FIRST_DAY
     * becomes LAST. For example, "Last day" with dayNumber 15 sets only the LAST order.
     */
    public void updateBuilder(RecurrenceRule.Builder builder) {
        if (monthTime.equals(NUMBER)) {
            builder.setDay(dayNumber);
        } else {
            if (monthTime.equals(FIRST_DAY)) {
                builder.setDayOrder(DayOfWeekOrder.FIRST);
            } else {
                builder.setDayOrder(DayOfWeekOrder.LAST);
            }
        }
    }

    /**
     * Any non-null order other than FIRST is shown as LAST_DAY; for example, a SECOND order loads
     * as "Last day". With an order present, the day number keeps its previous value.
     */
    public void configureFromRule(RecurrenceRule rule) {
        DayOfWeekOrder order = rule.getDayOrder();
        if (order == null) {
            setMonthTime(NUMBER);
            setDayNumber(rule.getDay());
        } else {
            if (order == DayOfWeekOrder.FIRST) {
                setMonthTime(FIRST_DAY);
            } else {
                setMonthTime(LAST_DAY);
            }
        }
    }

    public boolean isDayNumberVisible() {
        return monthTime.equals(NUMBER);
    }

    public interface Listener{
        void onMonthTimeChanged();
        void onDayNumberChanged();
    }
}
