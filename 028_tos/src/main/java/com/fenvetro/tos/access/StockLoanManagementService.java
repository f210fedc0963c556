/*
 * RMI contract for per-clearing-firm stock loan switches. The messages flag is read and set as a
 * nullable Boolean, and the review-service flag is only read, as a primitive.
 */
package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.enums.ClearingFirm;

import java.rmi.RemoteException;

@RMIServiceInterface
public interface StockLoanManagementService {
    Boolean isStockLoanMessagesOn(ClearingFirm clearingFirm) throws RemoteException;

    boolean isStockLoanReviewServiceOn(ClearingFirm clearingFirm) throws RemoteException;

    void setStockLoanMessagesOn(ClearingFirm clearingFirm, Boolean stockLoanMessagesOn) throws RemoteException;
}
