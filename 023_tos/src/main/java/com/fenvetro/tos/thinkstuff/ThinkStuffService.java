package com.fenvetro.tos.thinkstuff;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.messages.ThinkStuffMessage;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 * Service that provides access to thinkstuff API.
 */
@RMIServiceInterface
public interface ThinkStuffService {

    /**
     * Sends thinkstuff message.
     *
     * @param message thinkstuff message
     * @throws RemoteException on RMI error
     */
    void sendMessage(ThinkStuffMessage message) throws RemoteException;

    /**
     * Deletes thinkstuff message.
     *
     * @param messageId thinkstuff message id
     * @throws RemoteException on RMI error
     */
    void deleteMessage(long messageId) throws RemoteException;

    /**
     * Gets all messages for a day.
     *
     * @return all messages for a day
     * @throws RemoteException on RMI error
     */
    Collection<ThinkStuffMessage> getDayMessages() throws RemoteException;
}
