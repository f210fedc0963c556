/*
 * Remote interface, marked with RMIServiceInterface, for reading and updating trade limit data per
 * TradeLimitType, managing which users subscribe to each type and sending those subscribers a text
 * message. Every method can throw RemoteException.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.data.UserRecord;
import com.fenvetro.tos.enums.TradeLimitType;
import com.fenvetro.tos.orders.limits.TradeLimitData;

import java.rmi.RemoteException;
import java.util.Collection;

@RMIServiceInterface
public interface TradeLimitsControlService {

    void updateTradeLimit(TradeLimitData tradeLimitData) throws RemoteException;

    TradeLimitData getTradeLimit(TradeLimitType tradeLimitType) throws RemoteException;

    void addTradeLimitSubscriber(TradeLimitType tradeLimitType, UserRecord userRecord) throws RemoteException;

    void deleteTradeLimitSubscriber(TradeLimitType tradeLimitType, UserRecord userRecord) throws RemoteException;

    /**
     * Subscribers are added and removed as UserRecord values but read back as UserProfile values.
     */
    Collection<UserProfile> getTradeLimitSubsProfiles(TradeLimitType tradeLimitType) throws RemoteException;

    void notifySubscribers(TradeLimitType tradeLimitType, String message) throws RemoteException;

}
