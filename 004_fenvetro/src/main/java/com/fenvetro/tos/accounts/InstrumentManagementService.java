/*
 * Exposes the backend instrument management operations as an RMI service. It also adds watch-list
 * results by ssid and integer codes for the lookupType argument.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.qdext.scanner.WatchListResult;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

@RMIServiceInterface
public interface InstrumentManagementService extends BackendInstrumentManagementInterface {
    int LOOKUP_SYMBOL = 0;
    int LOOKUP_NAME = 1;
    int LOOKUP_UNDERLYING = 2;
    int LOOKUP_OPTION_SYMBOL = 3;
    int LOOKUP_HALTED = 5;

    // == Custom Instrument Watch Lists interface ==

    List<WatchListResult> getWatchListResults(Set<Integer> ssids) throws RemoteException;

}
