package com.fenvetro.tos.serverinfo;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.ServerInfo;

import java.rmi.RemoteException;

/**
 * Service interface for fetching server information from the client side.
 */
@RMIServiceInterface
public interface ServerInfoService {

    /**
     * Retrieves server information
     *
     * @return {@link ServerInfo} object
     * @throws RemoteException if a remote communication error occurs
     */
    ServerInfo getServerInfo() throws RemoteException;
}
