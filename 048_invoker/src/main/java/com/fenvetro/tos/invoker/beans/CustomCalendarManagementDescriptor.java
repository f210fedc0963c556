/*
 * Registers the calendar and event operations of CustomCalendarManagementService on one shared
 * descriptor, each through the add helper while the class initializes.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarManagementService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.Collection;

public class CustomCalendarManagementDescriptor extends BeanDescriptor {
    /**
     * Protected rather than private, so subclasses can call it.
     */
    protected CustomCalendarManagementDescriptor() {
        super(22, "com.fenvetro.tos.ccalendar.CustomCalendarManagementService", CustomCalendarManagementService.class);
    }

    /**
     * Fields that call add must stay below this line. add reads INSTANCE inside a method, so the
     * compiler would not catch a field placed above it; that field would run addMethod on null and
     * fail during class initialization.
     */
    public static final CustomCalendarManagementDescriptor INSTANCE = new CustomCalendarManagementDescriptor();

    public static final BeanMethod ADD_CALENDAR = add("addCalendar", CustomCalendar.class);
    public static final BeanMethod UPDATE_CALENDAR = add("updateCalendar", CustomCalendar.class);
    public static final BeanMethod REMOVE_CALENDAR = add("removeCalendar", int.class);
    public static final BeanMethod GET_CALENDAR_ICON = add("getCalendarIcon", int.class);
    public static final BeanMethod ADD_EVENTS = add("addEvents", Collection.class);
    public static final BeanMethod UPDATE_EVENTS = add("updateEvents", Collection.class);
    public static final BeanMethod REMOVE_EVENTS = add("removeEvents", Collection.class);
    public static final BeanMethod GET_ACTIVE_EVENTS = add("getActiveEvents");
    /**
     * Three primitive int arguments, recorded only by type and position.
     */
    public static final BeanMethod GET_EVENTS = add("getEvents", int.class, int.class, int.class);

    /**
     * Forwards to INSTANCE.addMethod.
     */
    protected static BeanMethod add(String methodName, Class<?>... methodParameters) {
        return INSTANCE.addMethod(methodName, methodParameters);
    }
}
