/*
 * Remote audit query interface, marked for RMI, built on AuditStorageService. Two lookups take an
 * AuditFilters, one takes a record id, and every method may throw RemoteException.
 */
package com.fenvetro.tos.audit;

import com.fenvetro.rmi.RMIServiceInterface;

import java.rmi.RemoteException;
import java.util.List;

@RMIServiceInterface
public interface AuditsService extends AuditStorageService {

    List<AuditRecord> lookupAudits(AuditFilters auditFilters) throws RemoteException;

    List<AuditRecord> lookupAuditsMetadata(AuditFilters auditFilters) throws RemoteException;

    List<AuditRecord> getCoupledRecords(long recordId) throws RemoteException;
}
