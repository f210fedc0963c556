/*
 * Remote interface, marked as an auxiliary service, for saving thread dump reports and finding
 * stored reports that match a map of string parameters.
 */
package com.fenvetro.tos.dumps;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.ThreadDumpReport;
import com.fenvetro.tos.rmi.RMIServiceType;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

@RMIServiceType(RMIServiceType.Type.AUXILIARY)
@RMIServiceInterface
public interface ThreadDumpService {
	List<ThreadDumpReport> findThreadDumpReports(Map<String, String> params) throws RemoteException;
	void saveThreadDump(ThreadDumpReport threadDumpReport) throws RemoteException;
}
