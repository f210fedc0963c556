/*
 * Declares a remote service, marked with RMIServiceInterface, that turns off SMS messages for a
 * user given by user name. Every method declares RemoteException along with user, device,
 * configuration, account and order-rejection exceptions, so a caller must handle each of these.
 */
package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.DeviceUniquenessException;
import com.fenvetro.tos.api.NotificationConfigNotFoundException;
import com.fenvetro.tos.api.OrderRejectedException;
import com.fenvetro.tos.api.UserNotFoundException;

import java.rmi.RemoteException;

import javax.annotation.Nullable;

/**
 * The <code>SmsConfigService</code> interface provides methods for updating sms configuration
 *
 */

@RMIServiceInterface
public interface SmsConfigService {

    void optOutSmsMessages(String userName)
        throws UserNotFoundException, DeviceUniquenessException, NotificationConfigNotFoundException, RemoteException,
        AccountNotFoundException, OrderRejectedException;

    /**
     * The phone argument is marked Nullable, so an implementation must accept a call made without
     * a phone number.
     */
    void optOutSmsMessages(String userName, @Nullable String phone)
        throws UserNotFoundException, DeviceUniquenessException, NotificationConfigNotFoundException, RemoteException,
        AccountNotFoundException, OrderRejectedException;

    /**
     * Takes the same argument and declares the same checked exceptions as the one-argument
     * opt-out, so a caller can switch between the two without changing its error handling.
     */
    void optOutSmsMessagesSilently(String userName)
        throws UserNotFoundException, DeviceUniquenessException, NotificationConfigNotFoundException, RemoteException,
        AccountNotFoundException, OrderRejectedException;
}
