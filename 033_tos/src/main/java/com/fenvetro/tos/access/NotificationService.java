package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.alerts.messages.Message;
import com.fenvetro.tos.api.ClientNotFoundException;
import com.fenvetro.tos.api.DeviceNotFoundException;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.api.UserUniquenessException;
import com.fenvetro.tos.api.instruments.nga.NgaInstrumentTO;
import com.fenvetro.tos.autoliq.LiquidationInitialData;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.autoliq.AutoLiquidationRuleAction;
import com.fenvetro.tos.data.notifications.IUserNotificationConfig;
import com.fenvetro.tos.data.notifications.MobileDevice;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.TextMessage;

import java.awt.Color;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The <code>NotificationService</code> interface provides methods for message exchanging between AR and Client OMSs
 */

@RMIServiceInterface
public interface NotificationService {

    /**
     * Keyed by account rather than user, and declares no UserNotFoundException, unlike most
     * senders here.
     */
    void sendCryptoNotification(AccountKey key) throws RemoteException;

    void sendSystemLoginNotifications(UserKey user, String summary) throws RemoteException, UserNotFoundException;

    /**
     * Unlike sendSystemLoginNotifications, this variant can also fail with
     * ClientNotFoundException.
     */
    void sendLoginNotifications(UserKey user, String summary) throws RemoteException, UserNotFoundException,
                                    ClientNotFoundException;

    void sendTradeNotifications(OrderData order, ExecutionData execution, ExecutionData previousExecution)
        throws RemoteException, UserNotFoundException;

    /**
     * Declares no checked exceptions, not even RemoteException, so callers have nothing to catch.
     * It returns the account keys as a Set, so there are no duplicates.
     */
    Set<AccountKey> preloadNotificationCache();

    void sendOrderRejectedNotification(OrderData order) throws RemoteException, UserNotFoundException;

    /**
     * Notification sender for NGOMS
     */
    void sendNgomsOrderRejectedNotification(AccountKey accountKey, long referenceId)
        throws OrderNotFoundException, RemoteException, UserNotFoundException;

    void sendLiquidationNotification(LiquidationInitialData liquidationData, AutoLiquidationRuleAction ruleType)
        throws RemoteException, UserNotFoundException;

    /**
     * The whole collection goes in one remote call. A single UserNotFoundException is declared for
     * the batch.
     */
    void sendMessage(Collection<TextMessage> messages) throws RemoteException, UserNotFoundException;

    /**
     * Stores messages instead of sending them. They are read back through fetchScheduledMessages
     * and getSavedScheduledMessages.
     */
    void saveScheduledMessage(@NotNull Collection<TextMessage> messages) throws RemoteException, UserNotFoundException;

    void updateSavedScheduledMessage(@NotNull TextMessage message) throws RemoteException;

    /**
     * Scoped to one login, unlike getSavedScheduledMessages, which takes no filter.
     */
    Collection<TextMessage> fetchScheduledMessages(String login) throws RemoteException;

    Collection<TextMessage> getSavedScheduledMessages() throws RemoteException;

    void deleteSavedScheduledMessage(@NotNull int messageId) throws RemoteException;

    /**
     * Takes the same int id as deleteSavedScheduledMessage, so a caller can check a deletion by
     * id.
     */
    boolean checkIfDeleted(@NotNull int messageId) throws RemoteException;

    /**
     * deviceIds holds MobileDevice objects, not raw ids. Device lookup and uniqueness failures
     * surface as their own exceptions.
     */
    void sendApprovalMessage(String login, Set<MobileDevice> deviceIds,  String code)
        throws RemoteException, UserNotFoundException, DeviceNotFoundException, UserUniquenessException;

    Collection<TextMessage> getUserDayMessages() throws RemoteException, UserNotFoundException;

    /**
     * Overload with an explicit language, so the result is not tied to a language chosen
     * elsewhere.
     */
    Collection<TextMessage> getUserDayMessages(UserLanguage language) throws RemoteException, UserNotFoundException;

    /**
     * Sends broadcast message to every user in the system
     *
     * @param priority message priority
     * @param text     message text
     * @param color    text color
     */
    @Deprecated
    void sendBroadcast(TextMessage.Priority priority, String text, int duration, Color color)
        throws RemoteException, UserNotFoundException;

    /**
     * Sends message to every user in the system from the same domain
     * @param domain country domain
     * @param priority message priority
     * @param text     message text
     * @param color    text color
     */
    @Deprecated
    void sendDomain(DomainInfo domain, TextMessage.Priority priority, String text, int duration, Color color)
        throws RemoteException, UserNotFoundException;

    /**
     * Sends message for specific user by user identifier
     *
     * @param user     user identifier
     * @param priority message priority
     * @param text     message text
     * @param color    text color
     */
    @Deprecated
    void sendAddressed(UserKey user, TextMessage.Priority priority, String text, int duration, Color color)
        throws RemoteException, UserNotFoundException;

    /**
     * Settings arrive as a single String, and the timestamp is a plain long with no unit in the
     * signature.
     */
    void sendAdminNotifications(@NotNull AlertData alertData, @NotNull String settings, long timestamp)
            throws RemoteException;

    /**
     * @deprecated Use {@link #sendUserNotifications(AlertData, Collection, long)} instead.
     */
    @Deprecated
    void sendUserNotifications(@NotNull IUserNotificationConfig notificationConfig, @NotNull AlertData alertData,
                               @NotNull Collection<? extends Message> messages, long timestamp) throws RemoteException;

    /**
     * Send notification via OMS to user, which has appropriate notification configuration.
     * @param alertData alert context.
     * @param messages user notification parts.
     * @param timestamp timestamp of the calculation event that triggered the notification.
     * @throws RemoteException if something goes wrong.
     * @throws UserNotFoundException if target user does not exist in OMS: all notifications messages will be lost in that case.
     */
    void sendUserNotifications(@NotNull AlertData alertData, @NotNull Collection<? extends Message> messages,
                               long timestamp) throws RemoteException, UserNotFoundException;

    /**
     * Send option expiration notification via OMS to user, which has appropriate notification configuration.
     * @param userKey user who need to receive the notification.
     * @param accountKeys accounts to map by.
     * @param optionExpiration option expirations to map by.
     * @param nearestOptionExpirationsMessage user notification parts.
     * @throws RemoteException if something goes wrong.
     */
    void sendOptionExpirationNotifications(@NotNull UserKey userKey,
                                           @NotNull Collection<AccountKey> accountKeys,
                                           Collection<NgaInstrumentTO> optionExpiration,
                                           Message nearestOptionExpirationsMessage)
        throws RemoteException, UserNotFoundException;
}
