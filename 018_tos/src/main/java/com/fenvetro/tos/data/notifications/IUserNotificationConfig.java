/*
 * Read-only view, serializable so it can be returned from remote calls, of one user's notification
 * settings. It covers the phone, two email slots with defined and confirmed flags, a packed
 * confirmation byte, an optional language, mobile devices and a configuration string per
 * UserNotificationType.
 */
package com.fenvetro.tos.data.notifications;

import com.fenvetro.tos.enums.UserLanguage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface IUserNotificationConfig extends Serializable {
    int getUserId();

    String getEmail1();

    String getEmail2();

    boolean isAnyEmailConfirmed();

    boolean isFirstEmailConfirmed();

    boolean isFirstEmailDefined();

    boolean isSecondEmailConfirmed();

    boolean isSecondEmailDefined();

    byte getConfirmationState();

    String getPhone();

    /**
     * Annotated Nullable, so callers must handle a missing language.
     */
    @Nullable
    UserLanguage getLanguage();

    List<MobileDevice> getDevices();

    boolean isDeviceDefined();

    String getConfiguration(UserNotificationType event);

    Map<UserNotificationType, String> getConfigurations();

    boolean isPhoneConfirmed();

    boolean isAnyEmailDefined();

    String getEmails();

    String getConfirmedEmails();

    boolean isPhoneDefined();

}
