/*
 * Remote RMI contract for AutoLiquidationRule objects and LiquidationInitialData, and every method
 * declares RemoteException. Rules are listed, saved and deleted, and saveRule returns a rule
 * object from the service. notify and liquidate take the same initial data, and only liquidate
 * declares OrderRejectedException.
 */
package com.fenvetro.tos.autoliq;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.OrderRejectedException;
import com.fenvetro.tos.data.autoliq.AutoLiquidationRule;

import java.rmi.RemoteException;
import java.util.Collection;

@RMIServiceInterface
public interface AutoLiquidationService {
        Collection<AutoLiquidationRule> listRules() throws RemoteException;

        AutoLiquidationRule saveRule(AutoLiquidationRule rule) throws AccountNotFoundException, RemoteException;
        void deleteRule(AutoLiquidationRule rule) throws RemoteException;

        void notify(LiquidationInitialData initialData) throws RemoteException, AccountNotFoundException;

        void liquidate(LiquidationInitialData initialData) throws AccountNotFoundException, RemoteException, OrderRejectedException;
}
