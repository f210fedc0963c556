package com.fenvetro.tos.users.provider;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.enums.Platform;

import java.rmi.RemoteException;

/**
 * Provides information about platform which is run on server
 */
@RMIServiceInterface
public interface ServerPlatformProviderService {
    /**
     * @return - platform which is run on server
     */
    Platform getServerPlatform() throws RemoteException;
}
