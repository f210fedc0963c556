/*
 * Declares the remote operations a client uses to keep a user's chart drawings in sync. It covers
 * creating, listing, renaming and removing named drawing sets, saving, fetching and removing
 * drawings inside them, and managing one default drawing per drawing type. Every method can throw
 * RemoteException, and the RMI annotations mark the interface as a remote service of the auxiliary
 * type. Most calls take both a user name and a UserKey, but the argument order differs: some put
 * userName first, others put userKey first, so check each signature. The checked exceptions show
 * which calls can fail because the user is unknown, a named set is missing, or a set name is
 * already taken.
 */
package com.fenvetro.tos.drawings.service;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.DrawingIndicatorViolationException;
import com.fenvetro.tos.api.DrawingSetNameOccupiedException;
import com.fenvetro.tos.api.DrawingSetNotFoundException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.drawings.DrawingSetsBatch;
import com.fenvetro.tos.data.drawings.DrawingsBatch;
import com.fenvetro.tos.rmi.RMIServiceType;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

@RMIServiceInterface
@RMIServiceType(RMIServiceType.Type.AUXILIARY)
public interface DrawingsSyncService {

    /**
     * No set name is passed here, yet DrawingSetNameOccupiedException is declared, so callers must
     * handle a name clash; createDefaultDrawingSet instead takes the name explicitly and declares
     * no such clash.
     */
    DrawingSetInfo createDrawingSet(String userName, UserKey userKey, String instrumentSymbol,
        String instrumentName, Set<Flavor> drawingFlavors)
        throws RemoteException, DrawingSetNameOccupiedException, UserNotFoundException;

    DrawingSetInfo createDefaultDrawingSet(String userName, UserKey userKey, String drawingSetName,
                                           String instrumentName)
        throws RemoteException, UserNotFoundException;

    /**
     * Batch creation keyed by UserKey alone, declaring neither a name-clash nor a not-found
     * exception.
     */
    void createDrawingSets(UserKey userKey, DrawingSetsBatch drawingSets)
        throws RemoteException, UserNotFoundException;

    /**
     * Takes only the UserKey, unlike getDrawingSetsInfo, which also takes a user name and returns
     * a flat set.
     */
    Map<String, Set<DrawingSetInfo>> getAllDrawingSetsInfo(UserKey userKey)
        throws RemoteException, UserNotFoundException;

    Set<DrawingSetInfo> getDrawingSetsInfo(UserKey userKey, String userName)
        throws RemoteException, UserNotFoundException;

    /**
     * Can fail because newDrawingSetName is already taken or because oldDrawingSetName does not
     * exist.
     */
    void renameDrawingSet(String userName, UserKey userKey, String oldDrawingSetName,
                          String newDrawingSetName)
        throws RemoteException, UserNotFoundException, DrawingSetNameOccupiedException, DrawingSetNotFoundException;

    void removeDrawingSet(String userName, UserKey userKey, String drawingSetName)
        throws RemoteException, UserNotFoundException, DrawingSetNotFoundException;

    /**
     * Unlike removeDrawingSet, declares no DrawingSetNotFoundException for names in the
     * collection.
     */
    void removeDrawingSets(String userName, UserKey userKey, Collection<String> drawingSetNames)
        throws RemoteException, UserNotFoundException;

    boolean setDrawingSetFlavors(String userName, UserKey userKey, String drawingSetName,
        Set<Flavor> drawingFlavors)
        throws UserNotFoundException, RemoteException, DrawingSetNotFoundException;

    /**
     * Besides user and set lookups, a batch can be rejected with
     * DrawingIndicatorViolationException.
     */
    void saveDrawings(String userName, UserKey userKey, String drawingSetName,
        DrawingsBatch drawingsBatch)
        throws RemoteException, UserNotFoundException, DrawingSetNotFoundException, DrawingIndicatorViolationException;

    DrawingsBatch getAllDrawings(UserKey userKey, String userName)
        throws RemoteException, UserNotFoundException, DrawingSetNotFoundException;

    /**
     * Limits the result to the named sets; getAllDrawings takes no set filter.
     */
    DrawingsBatch getDrawings(UserKey userKey, String userName, Set<String> drawingSetNames)
        throws RemoteException, UserNotFoundException, DrawingSetNotFoundException;

    /**
     * Drawings are addressed by String IDs within one named set.
     */
    void removeDrawings(String userName, UserKey userKey, String drawingSetName, Set<String> drawingIds)
        throws RemoteException, UserNotFoundException, DrawingSetNotFoundException;

    void removeAllDrawingsFromIndicator(UserKey userKey, String userName)
        throws RemoteException, UserNotFoundException;

    /**
     * Keyed by DrawingType, so at most one default model is returned per type; setDefaultDrawing
     * takes no type argument, while the reset calls select by type.
     */
    Map<DrawingType, DrawingModel> getDefaultDrawings(UserKey userKey)
        throws RemoteException, UserNotFoundException;

    void setDefaultDrawing(String userName, UserKey userKey, DrawingModel drawing)
        throws RemoteException, UserNotFoundException;

    void resetDefaultDrawing(String userName, UserKey userKey, DrawingType type)
        throws RemoteException, UserNotFoundException;

    void resetAllDefaultDrawings(String userName, UserKey userKey)
        throws RemoteException, UserNotFoundException;
}
