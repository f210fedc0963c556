package com.fenvetro.tos.statisticsreporter;

import com.fenvetro.rmi.RMIServiceInterface;

import java.rmi.RemoteException;

/**
 * Provide operation for get client statistics from the client side
 */
@RMIServiceInterface
public interface ClientStatisticService {
    /**
     * This overload carries the throwable. The next one reports the cause alone.
     */
    void reportError(ClientEventType cause, Throwable t) throws RemoteException;

    void reportError(ClientEventType cause) throws RemoteException;

    void reportTime(TimeMonitoringType time, long duration) throws RemoteException;
}
