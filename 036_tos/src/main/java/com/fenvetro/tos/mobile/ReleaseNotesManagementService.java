/*
 * Remote interface, marked for RMI, that searches release notes with a ReleaseNoteSearchRequest
 * and creates or updates single release notes. Every call may throw RemoteException.
 */
package com.fenvetro.tos.mobile;

import com.fenvetro.rmi.RMIServiceInterface;

import java.rmi.RemoteException;
import java.util.List;

@RMIServiceInterface
public interface ReleaseNotesManagementService {

	List<ReleaseNote> getReleaseNotes(ReleaseNoteSearchRequest searchRequest) throws RemoteException;

	Boolean createReleaseNotes(ReleaseNote request) throws RemoteException;

	Boolean updateReleaseNotes(ReleaseNote request) throws RemoteException;
}
