/*
 * Remote service for error reports. saveErrorReport returns an int, and the request, accept,
 * reject and attachment methods each take an int id. findErrorReports selects reports by filter.
 */
package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.data.ErrorReportFilter;

import java.rmi.RemoteException;
import java.util.Collection;

@RMIServiceInterface
public interface ErrorReportService {
    int saveErrorReport(ErrorReport errorReport) throws RemoteException;
    void requestErrorReport(int id) throws RemoteException;
    void rejectErrorReportRequest(int id) throws RemoteException;
    void acceptErrorReportRequest(int id) throws RemoteException;

    Collection<ErrorReport> findErrorReports(ErrorReportFilter filter) throws RemoteException;
    byte[] getAttachment(int id) throws RemoteException;
}
