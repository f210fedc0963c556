package com.fenvetro.tos.alerts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.AlertReceiver;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Service for alert receiver operations.
 */
@RMIServiceInterface
public interface AlertReceiverService {
    /**
     * Returns map of alert id to alert receivers
     * @return map of alert id to alert receivers
     * @throws RemoteException in case of RMI error
     */
    Map<Long, List<AlertReceiver>> getAlertReceivers() throws RemoteException;

    /**
     * Returns list of alert receivers for specified alert id
     * @param alertId alert id
     * @return list of alert receivers
     * @throws RemoteException in case of RMI error
     */
    @NotNull
    List<AlertReceiver> getAlertReceiver(long alertId) throws RemoteException;

    /**
     * Saves given alert receiver and returns it
     * @param alertReceiver alert receiver
     * @return saved alert receiver
     * @throws RemoteException in case of RMI error
     */
    @NotNull
    AlertReceiver createAlertReceiver(@NotNull AlertReceiver alertReceiver) throws RemoteException;
}
