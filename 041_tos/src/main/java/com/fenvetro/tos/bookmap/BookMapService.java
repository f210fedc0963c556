package com.fenvetro.tos.bookmap;

import com.fenvetro.rmi.RMIServiceInterface;

import java.rmi.RemoteException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Initialization BookMap service for TOSC/desktop
 */
@RMIServiceInterface
@NonNls
public interface BookMapService {
    /**
     * Sends initialization request to server and returns initialization data.
     *
     * @return initialization data
     * @throws RemoteException if remote service exception occurs
     * @throws BookMapException if errors occurred while preparing initialization data
     */
    @NotNull
    public BookMapInitResponse initialize() throws RemoteException;

    /**
     * Returns dxFeed API authentication token.
     *
     * @return dxFeed API authentication token
     */
    @NotNull
    public BookMapDxFeedToken getToken() throws RemoteException;

    /**
     * Sends subscribe request to server.
     *
     * @throws RemoteException if remote service exception occurs
     */
    public void subscribe() throws RemoteException;
}
