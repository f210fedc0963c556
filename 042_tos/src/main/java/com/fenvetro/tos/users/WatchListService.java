package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.PublicScriptUniquenessException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.api.WatchListUniquenessException;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.wlsync2.SyncSource;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.scanner.PublicScript;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Its methods are exposed as an RMI service, so arguments and results cross the remote boundary.
 */
@RMIServiceInterface
public interface WatchListService {

	/**
	 * Lookup for market snapshots of symbols described in given watchlists.
	 * @param watchListIds - watchlists identifiers.
	 * @return market snapshots of interested symbols in the watchlists.
	 */
	List<WatchListResult> getWatchListResults(Set<Integer> watchListIds) throws RemoteException;

	/**
	 * Declares UserNotFoundException for a session whose user cannot be resolved.
	 */
	Collection<WatchList> getWatchListsBySessionId(String sessionId) throws RemoteException, UserNotFoundException;

	/**
	 * Gets watch lists available to the specified user (owned and shared by other users).
	 * @param userKey the key of the user
	 * @return collection of watch lists available to the user.
	 */
	Collection<WatchList> getWatchLists(UserKey userKey) throws RemoteException, UserNotFoundException;

	/**
	 * Unlike getWatchLists(UserKey), this covers owned lists only, not those shared by other
	 * users.
	 */
	Collection<WatchList> getOwnedWatchLists(UserKey userKey) throws RemoteException, UserNotFoundException;

	/**
	 * Gets watch lists with specified IDs.
	 * If permission check is enabled then only the watchlists available to the specified session will be returned.
	 * If permission check is disabled and watchlist with given ID does not exist - default watchlist
	 * with the given ID must be returned.
	 * @param watchListIds the IDs of watch lists to fetch
	 * @param enablePermissionCheck whether to check permissions
	 * @return collection of watch lists
	 */
	Collection<WatchList> getWatchLists(Collection<Integer> watchListIds, boolean enablePermissionCheck) throws RemoteException;

	/**
	 * Creates or updates specified watch list for the given user
	 * and propagates that change to corresponding storages and all clients.
	 * @return the updated watch list.
	 */
	WatchList updateWatchList(WatchList watchList) throws RemoteException, UserNotFoundException, WatchListUniquenessException;

	/**
	 * Creates or updates specified watch list for the given user
	 * and propagates that change to corresponding storages and all clients.
	 * @return the updated watch list or null if there was not owned watch list with specified id found.
	 */
	WatchList updateWatchList(WatchList watchList, SyncSource syncSource) throws RemoteException, UserNotFoundException, WatchListUniquenessException;

	/**
	 * Atomically deletes watch list with specified ID and propagates that change to corresponding storages and all clients.
	 * @param watchListId the ID of watch list to delete
	 */
	void deleteWatchList(int watchListId) throws RemoteException, UserNotFoundException;

	/**
	 * Same deletion as the single-argument form, with the source of the change passed explicitly.
	 */
	void deleteWatchList(int watchListId, SyncSource syncSource) throws RemoteException, UserNotFoundException;

	List<Integer> getWatchListsIdsByName(UserKey userKey, List<String> watchListNames) throws RemoteException, UserNotFoundException;

	/**
	 * The only method here that declares no checked exceptions, not even RemoteException.
	 */
	List<WatchList> getWatchListsByUserId(int userId);

	/**
	 * Filtered by script type, using the codes defined in PublicScript.ScriptType.
	 */
	Collection<PublicScript> getPublicScripts(PublicScript.ScriptType type) throws RemoteException;

	/**
	 * Declares PublicScriptUniquenessException, so callers must handle a rejected update.
	 */
	PublicScript updatePublicScript(PublicScript publicScript) throws RemoteException, PublicScriptUniquenessException;

	/**
	 * Unlike updateWatchList, this declares no UserNotFoundException.
	 */
	WatchList updateWatchListInternal(WatchList watchList, SyncSource syncSource) throws RemoteException, WatchListUniquenessException;
}
