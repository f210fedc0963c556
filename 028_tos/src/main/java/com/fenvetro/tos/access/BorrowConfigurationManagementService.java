/*
 * Declares a remote contract for borrow configuration: reading the current, NgOms or a given
 * version, changing it by per-clearing-firm diff collections or by one delta, and publishing it.
 * Publishing is its own call, separate from the updates. Every method except the two NgOms ones
 * declares java.rmi.RemoteException.
 */
package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.borrow.BorrowInfoDiff;
import com.fenvetro.tos.data.borrow.BorrowListDelta;
import com.fenvetro.tos.data.cfg.BorrowConfiguration;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.enums.ClearingFirm;

import java.rmi.RemoteException;
import java.util.Collection;

@RMIServiceInterface
public interface BorrowConfigurationManagementService {

    BorrowConfiguration getBorrowConfiguration() throws RemoteException;

    BorrowConfiguration getNgOmsBorrowConfiguration();

    BorrowConfiguration getBorrowConfigurationByVersion(ConfigurationVersion version) throws RemoteException;

    void updateBorrowConfiguration(ClearingFirm cf, Collection<BorrowInfoDiff> borrowInfoDiffs)
        throws RemoteException;

    void updateBorrowConfiguration(BorrowListDelta delta)
        throws RemoteException;

    void publishBorrowConfiguration() throws RemoteException;

    void publishNgOmsBorrowConfiguration();
}
