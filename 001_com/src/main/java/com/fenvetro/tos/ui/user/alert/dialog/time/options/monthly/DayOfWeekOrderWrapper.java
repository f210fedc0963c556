package com.fenvetro.tos.ui.user.alert.dialog.time.options.monthly;

import com.fenvetro.tos.enums.GuiNameProvider;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.DayOfWeekOrder;

/**
 * The constructor takes the label first and the order second, the reverse of the field order.
 */
public enum DayOfWeekOrderWrapper implements GuiNameProvider {

    FIRST(LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.DayOfWeekOrderWrapper.First",
            "1st"), DayOfWeekOrder.FIRST),
    SECOND(LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.DayOfWeekOrderWrapper.Second",
            "2nd"), DayOfWeekOrder.SECOND),
    THIRD(LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.DayOfWeekOrderWrapper.Third",
            "3rd"), DayOfWeekOrder.THIRD),
    FOURTH(LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.DayOfWeekOrderWrapper.Fourth",
            "4th"), DayOfWeekOrder.FORTH),
    LAST(LocalizerHook.getString_u("userbase.alert.dialog.time.options.monthly.DayOfWeekOrderWrapper.Last",
            "last"), DayOfWeekOrder.LAST);

    private final DayOfWeekOrder order;
    private final String name;

    DayOfWeekOrderWrapper(String name, DayOfWeekOrder order) {
        this.order = order;
        this.name = name;
    }

    @Override
    public String getGuiName() {
        return name;
    }

    public DayOfWeekOrder getDayOfWeekOrder() {
        return order;
    }

    /**
     * A linear scan over the constants that returns the first match. Every constant holds a
     * non-null order, so a null argument matches none and reaches the exception.
     */
    public static DayOfWeekOrderWrapper getByDayOrder(DayOfWeekOrder order) {
        for (DayOfWeekOrderWrapper dayOfWeekOrderWrapper : DayOfWeekOrderWrapper.values()) {
            if (dayOfWeekOrderWrapper.getDayOfWeekOrder() == order) {
                return dayOfWeekOrderWrapper;
            }
        }
        throw new IllegalArgumentException("There is no order wrapper by this day order.");
    }
}
