package com.fenvetro.tos.disclosures;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.DomainInfo;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * RMI service for disclosure documents: editing, publishing, acceptance by the current user, and
 * recurrences.
 */
@RMIServiceInterface
public interface DisclosuresService {

    /**
     * Finds document by documentId (regardless of user access rights)
     *
     * @param docId id of document to find
     * @return document with specified id or null if such document doesn't exist
     * @throws RemoteException top layer exception
     */
    DisclosureDocument getDocument(int docId) throws RemoteException;

    /**
     * Finds document by documentId (server sends a document only according to the user's access rights)
     *
     * @param docId id of document to find
     * @return document with specified id or null if such document doesn't exist
     * @throws RemoteException top layer exception
     */
    DisclosureDocument getUserDocument(int docId) throws RemoteException;

    /**
     * Retrieve all documents by ids
     *
     * @param docIds ids of documents to find
     * @return collection of document
     * @throws RemoteException top layer exception
     */
    Collection<DisclosureDocument> getDocuments(Set<Integer> docIds) throws RemoteException;

    /**
     * Create new document
     *
     * @param doc description for new document
     * @return new document
     * @throws RemoteException top layer exception
     */
    DisclosureDocument addDocument(DisclosureDocument doc) throws RemoteException;

    /**
     * Update document
     *
     * @param doc description for updated document
     * @return updated document
     * @throws RemoteException top layer exception
     */
    DisclosureDocument updateDocument(DisclosureDocument doc) throws RemoteException;

    /**
     * Get all documents
     *
     * @return collection of documents
     * @throws RemoteException top layer exception
     */
    Map<Integer, List<DisclosureDocument>> listAllDocuments() throws RemoteException;

    /**
     * Mark document as published.
     *
     * @param doc Document which should be published.
     * @return Document which was published (version could be increased)
     * @throws RemoteException top layer exception
     */
    DisclosureDocument publishDocument(DisclosureDocument doc) throws RemoteException;

    /**
     * Unpublish all versions of the document
     *
     * @param doc document description
     * @return true if unpublish was successful
     * @throws RemoteException if attempt to unpublishing resulted in an error
     */
    boolean unpublishDocument(DisclosureDocument doc) throws RemoteException;

    /**
     * Receives both the new document and its previous value, so the difference in associated
     * segments can be derived from the pair.
     */
    boolean updateAssociatedSegments(DisclosureDocument doc, DisclosureDocument oldValue) throws RemoteException;

    /**
     * Retrieve all acceptance records for specified user by its login
     *
     * @param accountId    userlogin for which records must be retrieved
     * @param domainInfo   domainInfo of user
     * @param documentType document type
     * @return collection of acceptance records
     * @throws RemoteException       top layer exception
     * @throws UserNotFoundException if specified account id is invalid
     */
    Collection<DisclosureAcceptanceRecord> getUserAcceptanceRecordsByRoot(String accountId, DomainInfo domainInfo, int documentType)
            throws RemoteException, UserNotFoundException;

    /**
     * Retrieve all unaccepted documents for current user
     *
     * @return list of documents
     */
    @NotNull
    List<DisclosureDocument> getNewDocumentsForCurrentUser();

    /**
     * Retrieve all unaccepted documents for current user with filter by category
     *
     * @param category type of disclosures category
     * @return list of documents
     * @throws RemoteException top layer exception
     */
    List<DisclosureDocument> getNewDocumentsForCurrentUser(DisclosureCategory category) throws RemoteException;

    /**
     * @return list of all published records for current user
     * @throws RemoteException top layer exception
     */
    Collection<DisclosureAcceptanceRecord> listAllPublishedDocumentsForCurrentUser() throws RemoteException;

    /**
     * Acceptance of document docId by the current user. The boolean reports the outcome, while
     * RemoteException reports transport failure.
     */
    boolean acceptDocument(int docId) throws RemoteException;

    /**
     * Counterpart of acceptDocument for documents treated as accepted without an explicit user
     * action.
     */
    boolean presumeAcceptedDocument(int docId) throws RemoteException;

    /**
     * Documents published while the current user was not connected.
     */
    Collection<DisclosureDocument> retrievePublishedWhileUserWasOffline() throws RemoteException;

    /**
     * Stores a changed platform set for the given document. An empty set elsewhere means all
     * platforms.
     */
    boolean updatePlatforms(DisclosureDocument document) throws RemoteException;

    /**
     * Unlike most methods here, this declares no RemoteException.
     */
    boolean areAllAcceptedForCategory(DisclosureCategory category);

    /**
     * Stores the recurrence settings of the given document.
     */
    boolean updateRecurrences(DisclosureDocument document) throws RemoteException;

    /**
     * Takes a recurrence root id, not a document id. It is the same kind of key as in
     * getLatestDisclosureByRootId.
     */
    boolean stopRecurrence(int rootId) throws RemoteException;

    /**
     * Return set of latest recurrence documents with root ID from Recurrence param in each document
     *
     * @return collection of recurrence documents
     * @throws RemoteException top layer exception
     */
    Collection<DisclosureDocument> getRecurrenceDisclosures() throws RemoteException;

    /**
     * Find latest document, which recurrence root ID equals given rootID
     *
     * @param rootId root ID of disclosures
     * @return latest disclosure document with specified root id
     * @throws RemoteException top layer exception
     */
    DisclosureDocument getLatestDisclosureByRootId(Integer rootId) throws RemoteException;

}
