/*
 * Remote contract, marked for RMI export, to read the marginable symbols configuration, apply a
 * per-firm delta to it, and publish the configuration.
 */
package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.cfg.MarginableSymbolsConfiguration;
import com.fenvetro.tos.data.mrp.MarginableSymbolsDelta;

import java.rmi.RemoteException;

@RMIServiceInterface
public interface MarginableSymbolManagementService {

    MarginableSymbolsConfiguration getMarginableSymbolsConfiguration() throws RemoteException;

    void updateMarginableSymbolsForFirm(MarginableSymbolsDelta requestData) throws RemoteException;

    void publishMarginableSymbolsConfiguration() throws RemoteException;

}
