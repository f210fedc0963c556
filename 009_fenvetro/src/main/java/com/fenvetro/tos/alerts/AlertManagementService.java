package com.fenvetro.tos.alerts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.AlertNotFoundException;
import com.fenvetro.tos.api.AlertStateException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.data.InvalidStructureException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Service for alert operations.
 */
@RMIServiceInterface
public interface AlertManagementService {

    AlertData createAlert(AlertData alert, String noteText) throws RemoteException, UserNotFoundException;

    /**
     * Batch form of createAlert. The request carries the alerts, one shared note text and an
     * optional watch list to create.
     */
    List<AlertData> createAlerts(CreateAlertsRequest request) throws RemoteException, UserNotFoundException;

    /**
     * Returns a list of alerts affected by a transaction list update (order/position)
     *
     * @param transactions List of transactions ids
     * @return list of affected alerts
     * @throws RemoteException RMI exception
     */
    @NotNull
    List<AlertData> getAffectedAlerts(@NotNull Iterable<Integer> transactions) throws RemoteException;

    /**
     * The request's notification details are never null when set through its setter, which rejects
     * null.
     */
    void cancelAlert(CancelAlertRequest request) throws RemoteException, AlertNotFoundException, AlertStateException;

    List<AlertData> getInterestingAlertList(GetInterestingAlertsRequest request) throws RemoteException, UserNotFoundException;

    List<AlertData> getAssociatedAlerts(AccountKey account) throws RemoteException, AccountNotFoundException;

    /**
     * Returns map of alert id to alert receivers
     * @return map of alert id to alert receivers
     * @throws RemoteException in case of RMI error
     */
    Map<Long, List<AlertReceiver>> getAlertReceivers() throws RemoteException;

    /**
     * The request's filter accepts all alerts unless replaced, and both support flags start false.
     */
    List<AlertData> getActiveAlertList(GetActiveAlertListRequest request) throws RemoteException;

    AlertData getAlert(long id) throws RemoteException, AlertNotFoundException;

    /**
     * The request says which steps are wanted: an update if an UpdateAlertRequest is set, order
     * triggering if both price and field values are set, and triggering if an alert id is set.
     */
    void triggerAlert(@NotNull TriggerAlertRequest request) throws RemoteException, AlertNotFoundException, InvalidStructureException, AlertStateException;

    void updateAlert(UpdateAlertRequest request) throws RemoteException, AlertNotFoundException;

    /**
     * Saves given alert receivers
     *
     * @param request request with receivers and filters
     * @return response with alerts and their alert receivers
     * @throws RemoteException     in case of RMI error
     * @throws UserNotFoundException if no such user
     */
    CreateAlertReceiversResponse createAlertReceivers(CreateAlertReceiversRequest request) throws RemoteException, UserNotFoundException;
}
