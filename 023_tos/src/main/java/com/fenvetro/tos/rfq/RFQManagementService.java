/*
 * Remote interface, annotated with RMIServiceInterface, whose methods all declare RemoteException:
 * listing active or sent RFQs for a routing, processing or rejecting one by account id and foreign
 * id, and posting one for a symbol.
 */
package com.fenvetro.tos.rfq;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.RFQ;
import com.fenvetro.tos.enums.Routing;

import java.rmi.RemoteException;
import java.util.List;

@RMIServiceInterface
public interface RFQManagementService {

    List<RFQ> getActiveRFQs(Routing routing) throws RemoteException;

    void processQuote(Routing routing, int accountId, long foreignId) throws RemoteException;

    void rejectRFQ(Routing routing, int accountId, long foreignId, String excludePrevious) throws RemoteException;

    void postRFQ(String symbol) throws RemoteException;

    List<RFQ> getSentRFQs(Routing routing) throws RemoteException;
}
