/*
 * Creates one descriptor for the notification configuration service and registers twelve of its
 * methods as BeanMethod constants, each built from a method name and its parameter classes. Every
 * constant comes from calling addMethod on INSTANCE during class initialization, in declaration
 * order, so they all belong to this one instance.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.access.NotificationConfigService;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.List;
import java.util.Map;

public class NotificationConfigDescriptor extends BeanDescriptor {
    /**
     * This must be declared before the constants below, because static initializers run top to
     * bottom. A later position would make each INSTANCE.addMethod call dereference null.
     */
    public static final NotificationConfigDescriptor INSTANCE = new NotificationConfigDescriptor();

    private NotificationConfigDescriptor() {
        // The string repeats the fully qualified name of NotificationConfigService, the class
        // passed as the third argument.
        super(19, "com.fenvetro.tos.access.NotificationConfigService", NotificationConfigService.class);
    }

    public static final BeanMethod GET_NOTIFICATION_CONFIG = INSTANCE.addMethod("getNotificationConfig", UserKey.class);
    /**
     * Map.class is a raw class literal, so the map's key and value types are not part of the
     * registered parameter list.
     */
    public static final BeanMethod UPDATE_NOTIFICATION_CONFIG = INSTANCE.addMethod("updateNotificationConfig", UserKey.class, Map.class);
    public static final BeanMethod RESET_PHONE_NUMBER = INSTANCE.addMethod("resetPhoneNumber", UserKey.class);
    public static final BeanMethod REGISTER_PHONE_NUMBER = INSTANCE.addMethod("registerPhoneNumber", UserKey.class, String.class);
    /**
     * The registered method name is validateUserPhoneNumber, not the shorter form the constant
     * name suggests; the string is what names the method.
     */
    public static final BeanMethod VALIDATE_PHONE_NUMBER = INSTANCE.addMethod("validateUserPhoneNumber", UserKey.class, String.class);
    public static final BeanMethod REGISTER_EMAIL = INSTANCE.addMethod("registerEmail", UserKey.class, String.class, int.class);
    /**
     * Parameter order counts: here the List comes first and the UserKey second, the reverse of
     * most entries in this class.
     */
    public static final BeanMethod UNREGISTER_USER_DEVICES = INSTANCE.addMethod("unregisterUserDevices", List.class, UserKey.class);
    /**
     * These two constants say mobile devices, but the registered names are getAllUserDevices and
     * getUserDevices, told apart by the extra String parameter.
     */
    public static final BeanMethod GET_ALL_MOBILE_DEVICES = INSTANCE.addMethod("getAllUserDevices", UserKey.class);
    public static final BeanMethod GET_MOBILE_DEVICES = INSTANCE.addMethod("getUserDevices", UserKey.class, String.class);
    public static final BeanMethod RESET_EMAIL = INSTANCE.addMethod("resetEmail", UserKey.class, int.class);
    public static final BeanMethod VALIDATE_EMAIL = INSTANCE.addMethod("validateEmail", UserKey.class, String.class, int.class);
    public static final BeanMethod UPDATE_LANGUAGE = INSTANCE.addMethod("updateLanguage", UserKey.class, UserLanguage.class);
}
