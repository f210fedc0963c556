/*
 * Declares the RMI-marked remote contract through which a user's chart scripts, generic chart
 * entities and script revision history are read and changed. Every call except
 * getScriptRevisionLimits names the user with a UserKey and may fail with UserNotFoundException or
 * RemoteException. Reads come in two steps. The getAll...Infos calls return summaries, and their
 * uuids or keys are then passed to getScripts or getEntities to load the full content. Mutating
 * calls also take an operationId, a string with the same name as the one carried by
 * ChartScriptMessage and ChartEntityMessage.
 */
package com.fenvetro.tos.chart;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chart.ChartEntity;
import com.fenvetro.tos.data.chart.ChartEntityInfo;
import com.fenvetro.tos.data.chart.ChartScriptEntity;
import com.fenvetro.tos.data.chart.ChartScriptInfo;
import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.toschart.model.ChartScript;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RMIServiceInterface
public interface ChartEntitiesService {
    // Chart scripts

    @NotNull
    Collection<ChartScriptInfo> getAllScriptInfos(@NotNull UserKey userKey)
            throws UserNotFoundException, RemoteException;

    @NotNull
    Collection<ChartScriptEntity> getScripts(@NotNull UserKey userKey, @NotNull Collection<String> uuids)
            throws UserNotFoundException, RemoteException;

    int saveScript(@NotNull UserKey userKey, @NotNull String operationId, @NotNull ChartScript script,
                   String lastSaveVersion)
            throws UserNotFoundException, RemoteException;

    boolean removeScript(@NotNull UserKey userKey, @NotNull String operationId, @NotNull String uuid)
            throws UserNotFoundException, RemoteException;

    int saveCandlestickPattern(@NotNull UserKey userKey, @NotNull String operationId,
                               @NotNull ChartScript script, @Nullable String lastSaveVersion)
            throws UserNotFoundException, RemoteException;

    // Chart entities

    @NotNull
    Collection<ChartEntityInfo> getAllEntityInfos(@NotNull UserKey userKey)
            throws UserNotFoundException, RemoteException;

    @NotNull
    Collection<ChartEntity> getEntities(@NotNull UserKey userKey,
                                        @NotNull Collection<ChartEntityInfo.Key> keys)
            throws UserNotFoundException, RemoteException;

    /**
     * Entity content travels as a raw JSON string stored under a ChartEntityInfo.Key, so this
     * contract puts no type on the content itself.
     */
    int saveEntity(@NotNull UserKey userKey, @NotNull String operationId,
                   @NotNull ChartEntityInfo.Key key, @NotNull String json)
            throws UserNotFoundException, RemoteException;

    boolean removeEntity(@NotNull UserKey userKey, @NotNull String operationId,
                         @NotNull ChartEntityInfo.Key key)
            throws UserNotFoundException, RemoteException;

    // script history

    List<ChartScriptRevisionInfo> getScriptRevisions(@NotNull UserKey userKey, @NotNull String entityUuid)
            throws UserNotFoundException, RemoteException;

    String getRevisionCode(@NotNull UserKey userKey, @NotNull String scriptEntityUuid, @NotNull String revisionId)
            throws UserNotFoundException, RemoteException;

    void updateHistoricalRevisionTag(@NotNull UserKey userKey, @NotNull String operationId,
                                     String revisionId, @NotNull String entityUuid, @Nullable String updatedTag)
            throws UserNotFoundException, RemoteException;

    /**
     * Takes no UserKey and declares no checked exceptions, not even RemoteException. The result is
     * a serializable value object holding two ints.
     */
    ChartScriptHistoryRevisionLimits getScriptRevisionLimits();

    void removeRevisionsExceedingLimit(@NotNull UserKey userKey, @NotNull String operationId,
                                       String scriptEntityUuid)
            throws UserNotFoundException, RemoteException;
}
