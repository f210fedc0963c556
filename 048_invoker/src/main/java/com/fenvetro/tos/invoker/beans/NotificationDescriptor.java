/*
 * Creates one descriptor for the notification service and registers six of its methods, including
 * two overloads of getUserDayMessages that differ only in their parameter classes.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.access.NotificationService;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.Collection;

public class NotificationDescriptor extends BeanDescriptor {
    public static final NotificationDescriptor INSTANCE = new NotificationDescriptor();

    private NotificationDescriptor() {
        super(8, "com.fenvetro.tos.access.NotificationService", NotificationService.class);
    }

    public static final BeanMethod SEND_MESSAGE = INSTANCE.addMethod("sendMessage", Collection.class);
    /**
     * No parameter classes are given, so this stands for the zero-argument overload. The next line
     * registers the UserLanguage overload as a separate BeanMethod.
     */
    public static final BeanMethod GET_USER_DAY_MESSAGES = INSTANCE.addMethod("getUserDayMessages");
    public static final BeanMethod GET_USER_DAY_MESSAGES_LAN = INSTANCE.addMethod("getUserDayMessages", UserLanguage.class);
    public static final BeanMethod SAVE_SCHEDULED_MESSAGE = INSTANCE.addMethod("saveScheduledMessage", Collection.class);
    public static final BeanMethod GET_SAVED_SCHEDULED_MESSAGES = INSTANCE.addMethod("getSavedScheduledMessages");
    /**
     * The registered name is deleteSavedScheduledMessage, with a single primitive int parameter.
     */
    public static final BeanMethod DELETE_SAVED_MESSAGES = INSTANCE.addMethod("deleteSavedScheduledMessage", int.class);
}
