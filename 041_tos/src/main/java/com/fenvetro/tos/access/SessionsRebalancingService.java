package com.fenvetro.tos.access;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Provides interface for using service for rebalancing sessions.
 */
public interface SessionsRebalancingService {

    /**
     * Adds redirect activity for the given accounts.
     * @param serverType          type of the server
     * @param account             list of accounts codes
     * @param ipAddr              IP addresses, may be null
     */
    public void addRedirectActivity(int serverType, Collection<String> account, @Nullable Set<String> ipAddr) throws RemoteException;

}
