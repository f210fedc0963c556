/*
 * Contract for persisting audit records one at a time or in batches; both calls may throw
 * RemoteException.
 */
package com.fenvetro.tos.audit;

import java.rmi.RemoteException;
import java.util.Collection;

public interface AuditStorageService {
	public void storeAuditRecord(AuditRecord auditRecord) throws RemoteException;
	public void storeAuditRecords(Collection<AuditRecord> auditRecordList) throws RemoteException;
}
