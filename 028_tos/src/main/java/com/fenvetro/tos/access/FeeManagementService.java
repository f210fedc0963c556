/*
 * Declares a remote contract for fees alone: futures fees in plain and NgOms forms, plus the
 * general fee schedule and fee entries. Its signatures match the fee methods of
 * ConfigurationManagementService, so one class can serve both. Every method declares
 * RemoteException. changeFuturesFees adds FuturesFeeUniquenessException, and both change methods
 * add ProductNotFoundException.
 */
package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.FuturesFeeUniquenessException;
import com.fenvetro.tos.api.ProductNotFoundException;
import com.fenvetro.tos.data.FeeData;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.FuturesFeeDataRequest;
import com.fenvetro.tos.data.Instrument;

import java.rmi.RemoteException;
import java.util.List;

@RMIServiceInterface
public interface FeeManagementService {

    List<FuturesFeeData> getFuturesFees() throws RemoteException;

    void changeFuturesFees(FuturesFeeDataRequest futuresFeesRequest)
        throws RemoteException, ProductNotFoundException, FuturesFeeUniquenessException;

    List<FuturesFeeData> getNgOmsFuturesFees() throws RemoteException;

    void changeNgOmsFuturesFees(FuturesFeeDataRequest futuresFeesRequest)
        throws RemoteException, ProductNotFoundException;

    List<FeeData> getFeeSchedule() throws RemoteException;

    void update(FeeData feeData) throws RemoteException;

    /**
     * The two addFee overloads differ only by the trailing Instrument argument.
     */
    FeeData addFee(String subAcctId, String feeId, double rebate, double markup)
        throws RemoteException;

    FeeData addFee(String subAcctId, String feeId, double rebate, double markup,
        Instrument instrument) throws RemoteException;
}
