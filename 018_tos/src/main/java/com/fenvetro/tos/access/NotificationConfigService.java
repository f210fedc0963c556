/*
 * Declares the remote service operations, marked with RMIServiceInterface, for reading and
 * changing one user's notification settings: phone, two email slots, language, per-event
 * configuration strings, mobile devices and SMS audit records. Most calls are keyed by a UserKey
 * and return IUserNotificationConfig or MobileDevice values. Every method except
 * createNotificationConfig declares RemoteException. The application exceptions each method
 * declares report an unknown user, configuration or device, or a device uniqueness clash.
 */
package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.DeviceNotFoundException;
import com.fenvetro.tos.api.DeviceUniquenessException;
import com.fenvetro.tos.api.NotificationConfigNotFoundException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.audit.SmsUserAuditRecord;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.notifications.IUserNotificationConfig;
import com.fenvetro.tos.data.notifications.MobileDevice;
import com.fenvetro.tos.data.notifications.MobileDeviceWithOwner;
import com.fenvetro.tos.data.notifications.UserNotificationType;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.enums.UserSegment;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@RMIServiceInterface
public interface NotificationConfigService {
    IUserNotificationConfig getNotificationConfig(UserKey userKey) throws UserNotFoundException, RemoteException;

    /**
     * Declares no checked exceptions, unlike every other method here, so callers need no
     * RemoteException handling at compile time.
     */
    IUserNotificationConfig createNotificationConfig(UserKey userKey, UserSegment userSegment, String phone);

    /**
     * The List return type allows several configurations per confirmed phone, and
     * NotificationConfigNotFoundException has a String constructor whose message names such a
     * phone.
     */
    List<IUserNotificationConfig> getNotificationConfigsByConfirmedPhone(String phone)
        throws NotificationConfigNotFoundException, RemoteException;

    /**
     * Takes numeric phone and user ids, while each returned SmsUserAuditRecord holds its phone as
     * text.
     */
    List<SmsUserAuditRecord> lookUpSmsUserAudit(long phoneId, long userId) throws RemoteException;

    /**
     * The map has the same shape as IUserNotificationConfig.getConfigurations: one String per
     * UserNotificationType.
     */
    IUserNotificationConfig updateNotificationConfig(UserKey userKey, Map<UserNotificationType, String> configurations)
        throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException, DeviceUniquenessException;

    void resetPhoneNumber(UserKey userKey)
        throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException;

    void registerPhoneNumber(UserKey userKey, String oldPhone)
        throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException;

    boolean validateUserPhoneNumber(UserKey userKey, String phone)
        throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException;

    void registerEmail(UserKey userKey, String email, int emailNumber)
        throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException;

    void registerEmailSilently(UserKey userKey, String email, int emailNumber)
        throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException;

    /**
     * Returns an int for one device, whereas registerUserDevices takes MobileDeviceWithOwner items
     * whose owner is a String, not a UserKey.
     */
    int registerUserDevice(MobileDevice device, UserKey userKey)
        throws RemoteException, UserNotFoundException;

    void registerUserDevices(List<MobileDeviceWithOwner> mobileDeviceWithOwners)
        throws RemoteException, UserNotFoundException;

    List<MobileDevice> getAllUserDevices(UserKey userKey)
        throws RemoteException, UserNotFoundException;

    /**
     * The appKey matches the value MobileDevice.getAppKey holds, such as the auth_app keys set by
     * createAuthAppDevice.
     */
    List<MobileDevice> getUserDevices(UserKey userKey, String appKey)
        throws RemoteException, UserNotFoundException;

    /**
     * Identifies devices by integer ids plus the owning UserKey, whereas unregisterInactiveDevices
     * takes strings and no user.
     */
    void unregisterUserDevices(List<Integer> devicesId, UserKey userKey)
        throws RemoteException, DeviceNotFoundException, UserNotFoundException;

    /**
     * Declares the widest set of application exceptions in this interface, including
     * DeviceUniquenessException, which updateNotificationConfig also declares.
     */
    MobileDevice updateUserDevice(MobileDevice mobileDevice, UserKey owner) throws RemoteException, DeviceNotFoundException, UserNotFoundException, DeviceUniquenessException, NotificationConfigNotFoundException;

    void unregisterInactiveDevices(Collection<String> uniqueIds) throws RemoteException, DeviceNotFoundException;

    void resetEmail(UserKey userKey, int emailNumber)
        throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException;

    boolean validateEmail(UserKey userKey, String email, int emailNumber)
        throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException;

    void updateLanguage(UserKey userId, UserLanguage language) throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException;

    /**
     * Deprecated; takes the phone and both emails in one call.
     */
    @Deprecated
    void forceUpdateNotificationConfig(UserKey userKey, String phone, String email1, String email2)
        throws RemoteException, UserNotFoundException, NotificationConfigNotFoundException;

    /**
     * Bulk variant keyed by Integer, one device list per key, declaring only RemoteException.
     */
    Map<Integer, List<MobileDevice>> loadAllUserDevicesByUserIds(Collection<Integer> userIds) throws RemoteException;
}
